package com.pelvenix.android.canal.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.pelvenix.android.canal.R;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.BackendServer;
import unnamed.AppLink;
import unnamed.ContentItem;
import unnamed.ItemRouter;

/**
 * The phone detail page of a show on the stand-in backend, opened by ItemRouter's detail
 * templates: its seasons open their page, whose episodes play in the phone player.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailShowActivityTest {

    /** The detail page the activity started, once its page is loaded. */
    private static DetailShowActivity next(FragmentActivity from) throws Exception {
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(DetailShowActivity.class.getName(), started.getComponent().getClassName());
        DetailShowActivity page = Robolectric.buildActivity(DetailShowActivity.class, started).setup().get();
        long end = System.currentTimeMillis() + 10000;
        while (page.detailPage == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
        assertTrue("no detail page", page.detailPage != null);
        return page;
    }

    @Test
    public void aShowsSeasonOpensItsPageWhoseEpisodePlays() throws Exception {
        String base = BackendServer.start().baseUrl();
        String token;
        try (Reader reader = new InputStreamReader(new URL(base + "/authenticate/android/3.0?isAuthenticated=0")
                .openStream(), StandardCharsets.UTF_8)) {
            token = new JsonParser().parse(reader).getAsJsonObject().get("token").getAsString();
        }
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ContentItem item = new ContentItem();
        item.onClick = new AppLink();
        item.onClick.displayTemplate = "detailShow";
        item.onClick.urlPage = base + "/detail/" + token + "/serie-2001";
        ItemRouter.getInstance().route(home, item, false);
        DetailShowActivity show = next(home);
        assertEquals("Port-Royal", ((TextView) show.findViewById(R.id.detail_title)).getText().toString());

        // The show lists its seasons; the first opens the season's page.
        LinearLayout seasons = (LinearLayout) show.findViewById(R.id.detail_items);
        assertEquals("Saison 1", ((TextView) seasons.getChildAt(0)).getText().toString());
        seasons.getChildAt(0).performClick();
        DetailShowActivity season = next(show);

        // Its first episode plays from its medias page.
        LinearLayout episodes = (LinearLayout) season.findViewById(R.id.detail_items);
        episodes.getChildAt(0).performClick();
        Intent play = shadowOf(season).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(base + "/medias/" + token + "/serie-2001-s01e01",
                play.getStringExtra(PlayerActivity.EXTRA_VOD_URL_MEDIAS));
        assertEquals(0L, play.getLongExtra(PlayerActivity.EXTRA_VOD_START_TIME, -1));
    }
}
