/*
 * Forwards drawer broadcasts to a NavigationFragment. It updates the drawerOpened flag before
 * calling the matching hook, so isDrawerOpened already reports the new state inside that hook.
 */
package unnamed;

import com.pelvenix.android.tv.receivers.DrawerReceiver;

final class NavigationDrawerReceiver extends DrawerReceiver {

    final NavigationFragment fragment;

    NavigationDrawerReceiver(NavigationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDrawerOpened() {
        fragment.drawerOpened = true;
        fragment.onDrawerOpened();
    }

    @Override
    public void onDrawerClosed() {
        fragment.drawerOpened = false;
        fragment.onDrawerClosed();
    }

}
