/*
 * An empty landing-page placeholder that only inflates a fixed layout and ignores both drawer
 * events, so it never moves when the drawer opens or closes.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class PlaceholderFragment extends NavigationFragment {

    public static PlaceholderFragment newInstance() {
        return new PlaceholderFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_landing_page_placeholder, container, false);
    }

    @Override
    public final void onDrawerOpened() {
        // Ignore
    }

    @Override
    public final void onDrawerClosed() {
        // Ignore
    }
}
