/*
 * The first test fills a RecordResponse from an EAD JSON record and checks its nested objects. It
 * then binds the record's suppressions in a vertical list through LiveProgramAdapter. The
 * recording on air shows its caption and progress, and the later one has caption, progress and
 * subtitle hidden. The second test binds one later recording with an empty image URL and checks
 * that its progress is still hidden. All times are in seconds, relative to the current time.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.BackendServer;

/**
 * The recordings that conflict with a new one (an EAD record's "suppressions"), as the recording page's
 * dialog lists them.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveProgramAdapterTest {

    @Test
    public void listsTheConflictingRecordingsOfARecord() throws Exception {
        // Times in the record are epoch seconds, so milliseconds are divided by 1000.
        long now = System.currentTimeMillis() / 1000;
        // The image URL points at the started backend.
        String image = BackendServer.start().baseUrl() + "/images/320x180/conflict.png";
        JSONObject json = new JSONObject("{\"recordUrl\": \"http://localhost:8089/ead/{ead}/record\","
                + " \"programInformation\": {\"title\": \"Le Grand Direct\", \"subtitle\": \"Magazine\"},"
                + " \"error\": {\"code\": 409, \"errorText\": \"Conflit\", \"button\": {\"title\": \"Supprimer\"}},"
                + " \"suppressions\": {\"contents\": ["
                + "{\"title\": \"Le Journal\", \"idDiffusion\": \"11\", \"day\": \"Lundi 20h00\", \"channelName\": \"Canal Stand-in\", \"URLImage\": \"" + image + "\","
                + " \"startTime\": " + (now - 600) + ", \"endTime\": " + (now + 600) + "},"
                + "{\"title\": \"Port-Royal\", \"idDiffusion\": \"12\", \"URLImage\": \"" + image + "\", \"startTime\": " + (now + 3600) + ", \"endTime\": " + (now + 7200) + "}]}}");
        RecordResponse ead = new RecordResponse();
        RecordResponse.populateFromJson(ead, json);

        assertEquals("Le Grand Direct", ead.programInformation.title);
        assertEquals(409, ead.error.code);
        assertEquals("Supprimer", ead.error.button.title);
        assertEquals("12", ead.suppressions.contents.get(1).idDiffusion);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(list);
        LiveProgramAdapter adapter = new LiveProgramAdapter(activity);
        // The conflicting recordings are copied into the adapter's list before it is attached, so
        // the first layout binds them.
        adapter.programs.addAll(ead.suppressions.contents);
        list.setAdapter(adapter);
        shadowOf(Looper.getMainLooper()).idle();

        View onAir = list.getChildAt(0);
        assertEquals("Le Journal", ((TextView) onAir.findViewById(android.support.v4.R.id.title)).getText().toString());
        assertEquals("Lundi 20h00 Canal Stand-in", ((TextView) onAir.findViewById(R.id.card_caption)).getText().toString());
        assertEquals(View.VISIBLE, onAir.findViewById(R.id.card_progress).getVisibility());
        View later = list.getChildAt(1);
        // The later recording has no caption, and no progress while it has not started.
        assertEquals(View.GONE, later.findViewById(R.id.card_caption).getVisibility());
        assertEquals(View.GONE, later.findViewById(R.id.card_progress).getVisibility());
        assertEquals(View.GONE, later.findViewById(R.id.card_subtitle).getVisibility());
    }

    @Test
    public void aRecordingWithoutAnImageStillGetsItsProgressHidden() {
        long now = System.currentTimeMillis() / 1000;
        ContentItem later = new ContentItem();
        later.title = "Port-Royal";
        // An empty image URL is the case under test: the progress must be hidden even without an
        // image.
        later.imageUrl = "";
        // The start and end times are stored as int seconds, one and two hours ahead.
        later.startTime = (int) (now + 3600);
        later.endTime = (int) (now + 7200);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(list);
        LiveProgramAdapter adapter = new LiveProgramAdapter(activity);
        adapter.programs.add(later);
        list.setAdapter(adapter);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.card_progress).getVisibility());
    }
}
