/*
 * Gives each subclass callbacks for the drawer opening and closing, and an optional navigation
 * target. The drawer receiver is created in onCreate and registered only between onResume and
 * onPause, so the hooks fire only while the fragment is resumed.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.pelvenix.android.tv.receivers.DrawerReceiver;

/**
 * Base class for landing-page fragments
 * <p>
 * Track drawer events
 */
public abstract class NavigationFragment extends Fragment {

    protected ItemClickListener navigation;
    /**
     * Starts as open until a drawer event or a subclass sets it.
     */
    protected boolean drawerOpened = true;

    private DrawerReceiver drawerReceiver;

    protected abstract void onDrawerOpened();

    protected abstract void onDrawerClosed();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        drawerReceiver = new NavigationDrawerReceiver(this);

        if (getActivity() instanceof ItemClickListener) {
            // Stays null when the activity does not implement ItemClickListener.
            navigation = (ItemClickListener) getActivity();
        } else {
            new StringBuilder("WARNING: the activity '").append(getActivity().getLocalClassName())
                    .append("' should implement NavigationInterface");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        DrawerReceiver.register(getActivity(), drawerReceiver);
    }

    @Override
    public void onPause() {
        DrawerReceiver.unregister(getActivity(), drawerReceiver);
        super.onPause();
    }

    protected final boolean isDrawerOpened() {
        return drawerOpened;
    }

}
