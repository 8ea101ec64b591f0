/*
 * Horizontal, padded list of Rubrique tabs that centres the focused tab on selection and scrolls
 * to the chosen tab after new items arrive. TabAdapter reports selections to onTabSelected, which
 * scrolls and then forwards them to the listener given at construction. setItems and the delayed
 * scrollRunnable share pendingPosition, and detaching from the window drops any scroll still
 * queued.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.FrameLayout;

import com.pelvenix.android.tv.widgets.TvLinearRecyclerView;

import java.util.ArrayList;

public final class TvCarouselView extends TvLinearRecyclerView implements TvLinearRecyclerView.ChildViewProvider, TabAdapter.TabSelectListener {

    private TabAdapter adapter;

    private TabAdapter.TabSelectListener listener;

    /**
     * Read when the runnable runs, not when it is posted, so two setItems calls within 400 ms both
     * scroll to the later position.
     */
    private int pendingPosition = 0;
    private Handler scrollHandler = new Handler();

    private Runnable scrollRunnable = new Runnable() {

        @Override
        public final void run() {
            smoothScrollToPosition(pendingPosition);
        }
    };

    @Override
    public final void deactivateChildren() {
    }

    @Override
    public final void activateChildren() {
    }

    /**
     * Removing queued callbacks keeps a delayed scroll from running after the view is detached.
     */
    @Override
    public final void onDetachedFromWindow() {
        scrollHandler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    /**
     * Centres the focused tab as ContentRowView does, then forwards the selection; the constructor
     * requires listener to be non-null.
     */
    @Override
    public final void onTabSelected(View view, Rubrique tab, int position) {
        View child = getFocusedChild();
        if (null != child) {
            final int dx = getMeasuredWidth() / 2 - child.getMeasuredWidth() / 2;
            smoothScrollBy(child.getLeft() - dx, 0);
        }
        listener.onTabSelected(view, tab, position);
    }

    @Nullable
    @Override
    public final View getViewAt(int position) {
        return getLayoutManager().findViewByPosition(position);
    }

    public TvCarouselView(Context context, @NonNull TabAdapter.TabSelectListener listener) {
        super(context);

        this.listener = listener;

        // Layout manager
        LinearLayoutManager lm = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        setLayoutManager(lm);

        adapter = new TabAdapter(this);
        setAdapter(adapter);

        // Item decoration
        SpacingDecoration decoration = new SpacingDecoration(context);
        addItemDecoration(decoration);

        setHasFixedSize(true);

        // With clipToPadding off, tabs draw into the padding while scrolling. The bottom padding
        // is a quarter of the vertical value, so 40 px at the top gives 10 px at the bottom.
        setClipToPadding(false);
        final Resources resources = context.getResources();
        final int outH = resources.getDimensionPixelSize(R.dimen.rubrique_src);
        final int outV = resources.getDimensionPixelSize(R.dimen.rubrique_src_margin);
        setPadding(outH, outV, outH, outV / 4);

        final int height = resources.getDimensionPixelSize(R.dimen.tab_carousel_height);
        final int leftM = resources.getDimensionPixelSize(R.dimen.tab_carousel_lm);
        final int rightM = resources.getDimensionPixelSize(R.dimen.tab_carousel_rm);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                height);
        lp.setMargins(leftM, 0, rightM, 0);
        setLayoutParams(lp);
    }

    public final void setItems(ArrayList<Rubrique> rubriqueArray, int selectItemPos) {
        pendingPosition = selectItemPos;
        adapter.tabs = rubriqueArray;
        adapter.selectedIndex = selectItemPos;
        adapter.notifyDataSetChanged();

        scrollHandler.postDelayed(scrollRunnable, 400);
    }
}
