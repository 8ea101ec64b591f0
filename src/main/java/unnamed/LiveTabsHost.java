package unnamed;

/**
 * The host of the live tabs (BaseTabsFragment) and what it tells the adapter of its pages.
 */
public interface LiveTabsHost {

    /**
     * Told by the host of its tabs' state (TabPagerAdapter passes it on to its live pages).
     */
    interface TabChangeListener {
        void onTabsLoading();

        void refresh();

        void setEntryPoint(boolean entryPoint);

        void onTabsStopped();

        void onTabsResumed();
    }
}
