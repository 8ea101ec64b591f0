package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * Test host of a TV page fragment, in the place of the TV home's content panel: it keeps the links
 * the page opens (ItemClickListener) instead of starting their screens.
 */
public class TvPageHost extends FragmentActivity implements ItemClickListener {

    final List<AppLink> opened = new ArrayList<>();

    @Override
    public void onItemSelected(AppLink link) {
        opened.add(link);
    }

    static TvPageHost show(Fragment page) {
        TvPageHost host = Robolectric.buildActivity(TvPageHost.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        return host;
    }
}
