/*
 * Hosts a pager of program pages with matching tabs and a replay button, and forwards user choices
 * to a ProgramTabsListener. newInstance packs the EPG id, programs, playing program and direct
 * flag into arguments, and onCreate reads them back. onCreateView inflates the layout once and
 * calls setUp, which builds the adapter, tabs and button. Two listeners keep the tabs and the
 * pager on the same position. The isDirect flag sets both the adapter focus and whether the replay
 * button is enabled, and the setters let the host push new state after creation.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;

public final class ProgramTabsFragment extends Fragment {

    /**
     * tabsContainer also marks the view as built, so onCreateView inflates and runs setUp at most
     * once per fragment instance. tabsHeader is shown only in landscape.
     */
    private View tabsHeader, tabsContainer;
    private TabLayout tabLayout;
    private ViewPager pager;

    /**
     * isDirect disables the replay button and is passed to adapter.setFocus. epgAvailable comes
     * from setEpgId's start-over lookup and decides whether the button is visible and whether a
     * second page is requested.
     */
    private boolean isDirect, epgAvailable;
    private Context context;

    private PlayerPagerAdapter adapter;

    private ArrayList<ChannelModel.Program> programs;
    private FrameLayout replayButton;


    private HttpClient cache = new HttpClient();
    private ChannelModel.Program playingProgram;

    /**
     * May be null; every callback below checks it before forwarding and does nothing otherwise.
     */
    public ProgramTabsListener listener;

    /**
     * The keys written here are the ones onCreate reads back, so a key renamed in one place must
     * be renamed in the other.
     */
    public static ProgramTabsFragment newInstance(int epgId, ArrayList<ChannelModel.Program> programs, ChannelModel.Program playingProgram, boolean isDirect) {

        ProgramTabsFragment fragment = new ProgramTabsFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("argument_epg_id", epgId);
        bundle.putParcelableArrayList("argument_programs", programs);
        bundle.putParcelable("argument_playing_program", playingProgram);
        bundle.putBoolean("argument_is_direct", isDirect);

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // context must be captured before setEpgId runs, because setEpgId passes it to
        // CacheManager.getInstance.
        context = getContext();
        Bundle bundle = getArguments();

        if (bundle != null) {
            // The adapter is still null at this point, so setEpgId only sets epgAvailable.
            setEpgId(bundle.getInt("argument_epg_id"));
            programs = bundle.getParcelableArrayList("argument_programs");
            playingProgram = bundle.getParcelable("argument_playing_program");
            isDirect = bundle.getBoolean("argument_is_direct");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        if (tabsContainer == null) {

            tabsContainer = inflater.inflate(R.layout.fragment_tabs, container, false);
            // When the activity is finishing or the fragment is leaving, the bare layout is
            // returned without setUp. Because tabsContainer is now set, later calls to
            // onCreateView also skip setUp.
            if (getActivity() == null || getActivity().isFinishing() || isRemoving() || isDetached()) {
                return tabsContainer;
            }

            setUp();
        }

        return tabsContainer;
    }

    public void setUp() {
        tabsHeader = tabsContainer.findViewById(R.id.tabs_header);
        tabLayout = (TabLayout) tabsContainer.findViewById(R.id.tabs);
        pager = (ViewPager) tabsContainer.findViewById(R.id.view_pager);

        // If getChildFragmentManager throws, the catch falls back to the activity's fragment
        // manager. In both branches twoPages is true only when start-over is available and
        // ChannelManager.noneAiring reports that some program is airing.
        try {
            FragmentManager fragmentManager = getChildFragmentManager();
            boolean twoPages = false;
            if (epgAvailable) {
                CacheManager.getInstance(context);
                twoPages = !ChannelManager.noneAiring(programs);
            }
            adapter = new PlayerPagerAdapter(fragmentManager, tabListener, replayClickListener, twoPages);
        } catch (Exception e1) {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            boolean twoPages = false;
            if (epgAvailable) {
                CacheManager.getInstance(context);
                twoPages = !ChannelManager.noneAiring(programs);
            }
            adapter = new PlayerPagerAdapter(fragmentManager, tabListener, replayClickListener, twoPages);
        }

        // Selection, items and focus are given to the adapter before it is attached to the pager.
        adapter.setSelectedItem(playingProgram);
        adapter.setItems(programs);
        adapter.setFocus(isDirect, false);

        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(pageListener);

        tabLayout.addOnTabSelectedListener(tabSelectedListener);

        replayButton = (FrameLayout) tabsContainer.findViewById(R.id.epg_button);

        // The replay button starts disabled at half alpha while isDirect is true, and enabled at
        // full alpha otherwise.
        if (isDirect) {
            replayButton.setEnabled(false);
            replayButton.setAlpha(0.5f);
            replayButton.setBackgroundResource(R.drawable.shape_player_replay_button_disabled);
        } else {
            replayButton.setEnabled(true);
            replayButton.setAlpha(1f);
            replayButton.setBackgroundResource(R.drawable.shape_player_replay_button);
        }

        // The text view is looked up by a support-library id and may be absent, hence the null
        // check.
        final TextView replayTextView = (TextView) tabsContainer.findViewById(android.support.v4.R.id.text);

        if (replayTextView != null) {
            replayTextView.setTypeface(SpanUtils.typefaceRegular);
        }

        if (replayButton != null) {
            replayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Acts only when a listener is set. After notifying, it disables the button,
                    // sets isDirect to true and refocuses the adapter with true as the second
                    // argument, where the other calls pass false.
                    if (listener != null) {
                        listener.onReplayButtonClicked();

                        replayButton.setEnabled(false);
                        replayButton.setAlpha(0.5f);
                        replayButton.setBackgroundResource(R.drawable.shape_player_replay_button_disabled);

                        isDirect = true;
                        adapter.setFocus(isDirect, true);
                    }
                }
            });
        }

        // The replay button is visible only when the EPG id has start-over.
        if (epgAvailable) {
            replayButton.setVisibility(View.VISIBLE);
        } else {
            replayButton.setVisibility(View.GONE);
        }

        // Tabs are rebuilt to match adapter.getCount(). Each tab gets a custom TextView, and the
        // one at the pager's current index is marked selected. If inflation fails, the tab keeps
        // its default text.
        tabLayout.removeAllTabs();

        final int size = adapter.getCount();

        for (int i = 0; i < size; i++) {
            tabLayout.addTab(tabLayout.newTab().setText(adapter.getPageTitle(i)));

            try {
                TextView textView = (TextView) getActivity().getLayoutInflater().inflate(R.layout.view_tab_textview, null);
                textView.setTypeface(SpanUtils.typefaceItalic);
                if (i == pager.getCurrentItem()) {
                    textView.setSelected(true);
                }
                textView.setText(adapter.getPageTitle(i));
                textView.setTypeface(SpanUtils.typefaceRegular);
                tabLayout.getTabAt(i).setCustomView(textView);
            } catch (Exception ignored) {
            }
        }

        if (isDirect) {
            replayButton.setEnabled(false);
            replayButton.setAlpha(0.5f);
            replayButton.setBackgroundResource(R.drawable.shape_player_replay_button_disabled);
        } else {
            replayButton.setEnabled(true);
            replayButton.setAlpha(1f);
            replayButton.setBackgroundResource(R.drawable.shape_player_replay_button);
        }

        updateTabsVisibility();
    }

    /**
     * With twoPages it refreshes page 1, otherwise page 0. A page not yet created comes back null
     * and is skipped.
     */
    public void refreshCurrentPage() {
        if (adapter != null) {
            final ProgramLoaderFragment fragment = adapter.pages.get(adapter.twoPages ? 1 : 0);

            if (fragment != null) {
                fragment.showUpcomingItems();
            }
        }
    }

    /**
     * Before setUp has built the adapter, the call has no effect.
     */
    public void setPlayingProgram(ChannelModel.Program program) {
        if (adapter != null) {
            adapter.setSelectedItem(program);
        }
    }

    /**
     * A null or empty list is ignored, so the previous programs stay in place.
     */
    public void setPrograms(ArrayList<ChannelModel.Program> programs) {
        if (programs != null && programs.size() > 0) {
            this.programs = programs;

            if (adapter != null) {
                adapter.setItems(programs);
            }
        }
    }

    /**
     * The flag is stored even without an adapter, so a later setUp uses it.
     */
    public void setDirect(boolean isDirect) {
        this.isDirect = isDirect;
        if (adapter != null) {
            adapter.setFocus(isDirect, false);
        }
    }

    /**
     * With an adapter present, twoPages is set straight from epgAvailable, unlike setUp, which
     * also requires a program to be airing. The selection and cached pages are then dropped and
     * the pager is told to rebuild.
     */
    public void setEpgId(int epgId) {
        epgAvailable = CacheManager.getInstance(context).cache.hasStartOver(epgId);
        if (adapter != null) {
            adapter.twoPages = epgAvailable;
            adapter.selectedItem = null;
            if (adapter.pages != null) {
                adapter.pages.clear();
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateTabsVisibility();
    }

    /**
     * Does nothing until setUp has assigned tabLayout. After that, the header is GONE in portrait
     * and VISIBLE in landscape.
     */
    private void updateTabsVisibility() {
        if (tabLayout != null) {
            if (!ScreenUtils.isLandscape(context)) {
                if (tabsHeader != null) {
                    tabsHeader.setVisibility(View.GONE);
                }
            } else {
                if (tabsHeader != null) {
                    tabsHeader.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Unregisters the two listeners that setUp added.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (pager != null) {
            pager.removeOnPageChangeListener(pageListener);
        }

        if (tabLayout != null) {
            tabLayout.removeOnTabSelectedListener(tabSelectedListener);
        }
    }

    public interface ProgramTabsListener {
        void onProgramStarted(ChannelModel.Program program, boolean isDirect);

        void onProgramSelected(ChannelModel.Program program);

        void onLiveSelected();

        void onReplay();

        void onReplayButtonClicked();
    }

    /**
     * Picking from the tab list starts the program with isDirect false and re-enables the replay
     * button. A removal is forwarded as onProgramSelected.
     */
    private final RecentItemsFragment.RecentItemsListener tabListener = new RecentItemsFragment.RecentItemsListener() {
        @Override
        public void onItemSelected(ChannelModel.Program item) {
            if (listener != null) {
                listener.onProgramStarted(item, false);

                replayButton.setEnabled(true);
                replayButton.setAlpha(1f);
                replayButton.setBackgroundResource(R.drawable.shape_player_replay_button);
            }
        }

        @Override
        public void onItemRemoved(ChannelModel.Program item) {
            if (listener != null) {
                listener.onProgramSelected(item);
            }
        }
    };

    /**
     * Same forwarding as tabListener, but the program starts with isDirect true and the replay
     * button is left unchanged.
     */
    private final RecentItemsFragment.RecentItemsListener replayClickListener = new RecentItemsFragment.RecentItemsListener() {
        @Override
        public void onItemSelected(ChannelModel.Program item) {
            if (listener != null) {
                listener.onProgramStarted(item, true);
            }
        }

        @Override
        public void onItemRemoved(ChannelModel.Program item) {
            if (listener != null) {
                listener.onProgramSelected(item);
            }
        }
    };

    /**
     * Moves the pager to the selected tab. The pager listener then selects the same tab back, and
     * ViewPager ignores a request for the page it already shows, so the two do not loop.
     */
    private final TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {

            pager.setCurrentItem(tab.getPosition());
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }
    };

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        // Position is checked against both the tab count and the adapter count. A page titled
        // exactly "Revoir" triggers onReplay and any other title triggers onLiveSelected.
        // Exceptions, such as a null tab, are swallowed.
        @Override
        public void onPageSelected(int position) {

            if (tabLayout != null && tabLayout.getTabCount() > position) {

                try {
                    tabLayout.getTabAt(position).select();

                    if (listener != null && adapter != null && adapter.getCount() > position) {
                        if (adapter.getPageTitle(position).equals("Revoir")) {
                            listener.onReplay();
                        } else {
                            listener.onLiveSelected();
                        }
                    }
                } catch (Exception e1) {
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };
}
