/*
 * Puts the channel grid into a bare FragmentActivity once the live service has been started, then
 * checks its layout and selection. The screen qualifier fixes the width at 800dp, which is what
 * gives six columns. Clicking the first chip marks that channel's item as selected and brings its
 * overlay to full alpha and full scale after the animation time.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelvenix.android.canal.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The channel grid: the live service's channels, as many abreast as the width allows, and a frame
 * on the channel picked.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h600dp")
public class SuggestionsFragmentTest {

    @Test
    public void showsTheChannelsSixAbreastOn800dpAndFramesThePickedOne() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The list of channels returned here is what the grid must show, one item per channel.
        ChannelManager channels = LiveTvFragmentTest.startLiveService(activity);

        SuggestionsFragment fragment = new SuggestionsFragment();
        // commitNow attaches the fragment synchronously, so its view exists right after this line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Runs the work posted to the main looper so that the grid is laid out and its first child
        // exists.
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView grid = fragment.getView().findViewById(R.id.recycler_view);
        // Six columns follow from the 800dp width set by the Config qualifiers.
        assertEquals(6, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(channels.channels.size(), grid.getAdapter().getItemCount());

        View chip = grid.getChildAt(0);
        chip.performClick();
        // Lets 500 ms pass on the main looper so the selection animation completes before alpha
        // and scale are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(fragment.adapter.items.get(0).selected);
        assertEquals(1f, chip.findViewById(R.id.chip_overlay).getAlpha(), 0.01f);
        assertEquals(1f, chip.findViewById(R.id.chip_overlay).getScaleX(), 0.01f);
    }
}
