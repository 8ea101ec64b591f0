/*
 * Tests of PersoService against BackendServer's personal data for one subscriber account. setUp
 * logs in over HTTP with OkHttp for a pass token, exchanges it for a CMS token, and opens the
 * service. tearDown clears the data and closes the service, so no test sees entries stored by
 * another. Each test calls fetch with a content id to request the perso URL built from the token,
 * and fetch waits for the receiver callback. The test then reads resume positions, progress,
 * history and last-watched keys through PersoService's static getters.
 */
package com.pelvenix.android.canal.perso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.BackendServer;
import unnamed.ContentItem3;

/**
 * The personal data of the subscriber account of the stand-in server (stubs/backend/data/perso),
 * fetched from perso URLs as a detail page gives them and read back through PersoService.
 */
@RunWith(RobolectricTestRunner.class)
public class PersoServiceTest {

    private Context context;
    private String base;
    /**
     * Put into every perso URL path, between /perso/ and the content id.
     */
    private String cmsToken;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        base = BackendServer.start().baseUrl();
        OkHttpClient http = new OkHttpClient();
        // Form login; the pass token is read from the "response" object of the reply.
        String passToken = json(http.newCall(new Request.Builder().url(base + "/passsdk/api/login")
                .post(new FormBody.Builder().add("email", "abonne@example.com").add("password", "abonne-2024").build())
                .build()).execute()).getAsJsonObject("response").get("passToken").getAsString();
        // The pass token goes in the query string, and the reply's top-level "token" becomes the
        // CMS token.
        cmsToken = json(http.newCall(new Request.Builder()
                .url(base + "/authenticate/androidtv/3.0?highResolution=1&isAuthenticated=1&passToken=" + passToken)
                .build()).execute()).get("token").getAsString();
        // Opened before any request; tearDown closes it after clearing the stored data.
        PersoService.open(context);
    }

    @After
    public void tearDown() {
        PersoService.clearData();
        PersoService.close(context);
    }

    private static JsonObject json(Response response) throws Exception {
        // string() consumes the body, so each response can be parsed only once. A reply that is
        // not a JSON object makes getAsJsonObject throw.
        return new JsonParser().parse(response.body().string()).getAsJsonObject();
    }

    /** Requests the perso of a content as its detail page does, and waits for the receiver to hear of it. */
    private ContentItem3 fetch(String contentId) throws InterruptedException {
        // A one-element array, because the anonymous receiver can only capture effectively final
        // locals; it writes its result into the slot.
        final ContentItem3[] heard = new ContentItem3[1];
        PersoService.PersoReceiver receiver = new PersoService.PersoReceiver() {
            @Override
            public void onPersoChanged(ContentItem3 updatedTile) {
                heard[0] = updatedTile;
            }
        };
        PersoService.requestPerso(context, base + "/perso/" + cmsToken + "/" + contentId, contentId, receiver);
        long end = System.currentTimeMillis() + 10000;
        // Idles the main looper every 20 ms until the receiver has run, for up to ten seconds.
        while (heard[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Unregistered before the assertion, so a timed-out fetch still removes its receiver.
        PersoService.unregisterReceiver(context, receiver);
        assertNotNull("no perso heard for " + contentId, heard[0]);
        return heard[0];
    }

    @Test
    public void contentWatchedPartWayResumesAtItsPosition() throws Exception {
        // Both are fetched first, since the getters below only read what fetch has stored.
        fetch("film-1001");
        fetch("film-1003");

        assertEquals(2448, PersoService.getResumePosition("film-1001"));
        ContentItem3 partWay = PersoService.getUserContent("film-1001");
        // A partly watched film shows 40 percent and is not in history.
        assertEquals(40, partWay.getDisplayProgress());
        assertFalse(partWay.getIsInHistory());
        // Content in the history counts as fully watched.
        ContentItem3 watched = PersoService.getUserContent("film-1003");
        assertTrue(watched.getIsInHistory());
        assertEquals(100, watched.getDisplayProgress());
        // Nothing fetched for it: nothing to resume.
        assertEquals(0, PersoService.getResumePosition("film-1002"));
        assertNull(PersoService.getUserContent("film-1002"));
    }

    @Test
    public void showOpensItsLastWatchedEpisode() throws Exception {
        // Fetching a season stores its three episodes along with it.
        ContentItem3 season = fetch("serie-2001-s01");
        assertEquals(3, season.getEpisodes().size());

        // For the show, the last watched key is this season; within the season, it is the third
        // episode.
        assertEquals("serie-2001-s01", PersoService.getLastWatchedKey("serie-2001"));
        assertEquals("serie-2001-s01e03", PersoService.getEpisodeKey("serie-2001-s01"));
        // The season's episodes are stored with it, each with its own resume position.
        assertEquals(1320, PersoService.getResumePosition("serie-2001-s01e03"));
        assertEquals(100, PersoService.getUserContent("serie-2001-s01e01").getDisplayProgress());
        // A show never fetched has no last watched key.
        assertNull(PersoService.getLastWatchedKey("serie-2002"));
    }

    @Test
    public void logoutForgetsThePersonalData() throws Exception {
        fetch("film-1001");
        fetch("serie-2001-s01");

        // After clearing, every getter answers as for content never fetched: 0 for positions, null
        // for items and keys.
        PersoService.clearData();

        assertEquals(0, PersoService.getResumePosition("film-1001"));
        assertNull(PersoService.getUserContent("serie-2001-s01e03"));
        assertNull(PersoService.getLastWatchedKey("serie-2001"));
        assertNull(PersoService.getEpisodeKey("serie-2001-s01"));
    }
}
