/*
 * Base of the live tabs screen: it builds the tab strip, the pager and a placeholder, and sets up
 * the activity's toolbar only when the host is a MainActivity. It then calls setupTabs, which must
 * assign adapter, because onResume and onStop call the adapter without a null check. It also acts
 * as the PlayerControl of its pages and opens the player for a picked programme.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvenix.android.canal.MainActivity;
import com.pelvenix.android.canal.activities.PlayerActivity;

import java.util.ArrayList;

/**
 * The live tabs screen (LiveTabsHost): a tab strip over a pager of live programme lists, filled by
 * the subclass in setupTabs while the placeholder shows. A programme picked in a list plays its
 * channel live.
 */
public abstract class BaseTabsFragment extends Fragment implements LiveTabsHost, PlayerControl {
    protected TabLayout tabLayout;
    protected ViewPager viewPager;
    protected View placeholderView;
    protected TabPagerAdapter adapter;
    /**
     * Passed to the pages as their auto-play flag
     */
    protected boolean tabType;

    protected abstract void setupTabs();

    protected void configureTabMode() {
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live_tabs, container, false);
        tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        placeholderView = view.findViewById(R.id.tabs_placeholder);
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setupToolbar((Toolbar) view.findViewById(R.id.toolbar), null);
        }
        // Runs before setupTabs adds any tab; scrollable is the default, and a subclass overrides
        // this to choose another mode.
        configureTabMode();
        // The two listeners keep the tab strip and the pager in step both ways: a swipe selects
        // the tab, and a tab tap moves the pager.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
        setupTabs();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tells the pages, through the adapter, that the screen is in the foreground again.
        adapter.onTabsResumed();
    }

    @Override
    public void onStop() {
        // The pages are told to stop before the fragment itself stops.
        adapter.onTabsStopped();
        super.onStop();
    }

    /**
     * The loaded programmes are ignored here; a subclass overrides this to use them.
     */
    @Override
    public void onProgramsLoaded(ArrayList<ChannelModel.Program> programs) {
    }

    @Override
    public void onProgramClick(ChannelModel.Program program) {
        // Plays the programme's channel live, passing its channelId as the EPG id; the programme's
        // own times are not sent.
        startActivity(new Intent(getContext(), PlayerActivity.class)
                .putExtra(PlayerActivity.EXTRA_IS_LIVE, true)
                .putExtra(PlayerActivity.EXTRA_EPG_ID, program.channelId));
    }
}
