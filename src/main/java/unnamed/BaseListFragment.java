/*
 * Base of a live programme tab: it inflates a list with progress and empty views, gives a
 * ProgramAdapter the loaded programmes, and reports visibility to the subclass. The programs list
 * is the state shared with the subclass, which fills it from its own load and then calls
 * setLoading(false). The adapter gets only a copy of the list. The owner may set layoutManager,
 * scrollPosition, scrollDisabled and playerControl from outside; scrollPosition is applied each
 * time the view is created.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * A live tab (LiveTvFragment, created by TabPagerAdapter): the channels' programmes in a list
 * (ProgramAdapter) with a progress and an empty view. The subclass fills programs and ends its load
 * with setLoading(false), which shows them; onVisibilityChanged runs when the tab is resumed, shown,
 * hidden or refreshed.
 */
public abstract class BaseListFragment extends AbstractTitledFragment implements ProgramAdapter.ProgramListener {
    /**
     * Taken in onCreate and null before it. The application context outlives the activity, so a
     * load that finishes late does not hold on to the activity.
     */
    protected Context appContext;
    /**
     * The adapter receives a copy of this list in setLoading(false), so changes made afterwards
     * reach the screen only on the next setLoading(false).
     */
    protected final ArrayList<ChannelModel.Program> programs = new ArrayList<>();
    protected final HttpClient httpClient = new HttpClient();
    protected AsyncTask loadTask;
    protected View emptyView;
    private View progressView;
    private ProgramAdapter adapter;
    public LinearLayoutManager layoutManager;
    public int scrollPosition;
    public boolean scrollDisabled;
    public PlayerControl playerControl;
    protected boolean entryPoint;

    public abstract void onVisibilityChanged(boolean visible);

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getContext().getApplicationContext();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live_list, container, false);
        emptyView = view.findViewById(R.id.live_empty);
        progressView = view.findViewById(R.id.live_progress);
        RecyclerView list = (RecyclerView) view.findViewById(R.id.live_list);
        layoutManager = new LinearLayoutManager(getContext());
        list.setLayoutManager(layoutManager);
        // This fragment is the adapter's listener, so header, footer and item taps come back to
        // the methods below.
        adapter = new ProgramAdapter(getContext(), 0, false, false, -1, this);
        list.setAdapter(adapter);
        // Restores the saved row each time the view is created, putting that row at the top
        // (offset 0). scrollDisabled keeps the list at its first row.
        if (!scrollDisabled) {
            layoutManager.scrollToPositionWithOffset(scrollPosition, 0);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passes the current hint, so a tab that resumes while off screen is told false rather
        // than true.
        onVisibilityChanged(getUserVisibleHint());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A hint change before the tab is resumed is not reported; onResume reports it later with
        // the stored hint, so the subclass hears of it once, when it can act.
        if (isResumed()) {
            onVisibilityChanged(isVisibleToUser);
        }
    }

    public final void refresh() {
        // Does nothing while the tab is not resumed; the next onResume reloads anyway.
        if (isResumed()) {
            onVisibilityChanged(getUserVisibleHint());
        }
    }

    public final void setEntryPoint(boolean entryPoint) {
        this.entryPoint = entryPoint;
    }

    /**
     * While loading the progress shows; at the end the list shows the loaded programmes.
     */
    protected final void setLoading(boolean loading) {
        // Both views are null until onCreateView runs. A load that ends before that shows nothing,
        // because onCreateView does not push programs, so the list stays empty until the next
        // setLoading(false).
        if (progressView != null) {
            progressView.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
        // setLoading(true) leaves the list's current items on screen under the progress view.
        if (!loading && adapter != null) {
            adapter.setItems(new ArrayList<>(programs));
        }
    }

    @Override
    public void onHeaderClick() {
        // A tap on the list header reloads the tab through refresh, with the same resumed-only
        // rule.
        refresh();
    }

    @Override
    public void onFooterClick() {
    }

    @Override
    public void onItemClick(ChannelModel.Program channel) {
        // Without a playerControl the tap is ignored; BaseTabsFragment is one such control and
        // plays the channel.
        if (playerControl != null) {
            playerControl.onProgramClick(channel);
        }
    }

    @Override
    public void onItemAction(ChannelModel.Program channel) {
    }

    @Override
    public void onItemLongClick(ChannelModel.Program channel) {
    }
}
