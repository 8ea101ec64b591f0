/*
 * Shows a title, a progress view and a horizontal channel list backed by ChannelAdapter3, all
 * inflated from one layout. The adapter reports clicks, selections and checks to this view. On a
 * click the view centers the focused item, and it passes every event on to a single Listener.
 * Loading updates from ProgressListener turn the adapter off while loading. Focus search stops at
 * both ends of the row, and anything pending on the public handler is dropped when the view
 * detaches.
 */
package com.pelvenix.android.tv.ui;

import com.pelvenix.android.canal.R;
import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelvenix.android.tv.widgets.TvLinearRecyclerView;

import unnamed.ChannelAdapter3;
import unnamed.ChannelModel;
import unnamed.ProgressListener;
import unnamed.SpacingDecoration;

public class TvPlayerLiveRowView extends FrameLayout implements TvLinearRecyclerView.ChildViewProvider,
        ChannelAdapter3.ChannelListener, ProgressListener {
    public TextView titleView;
    public TvLinearRecyclerView liveRecyclerView;

    private Listener listener;
    public Handler handler = new Handler();

    public ChannelAdapter3 rowAdapter;

    public ChannelModel.Program firstPlayedProgram;
    public boolean programCentric = true;
    public View progressView;
    public boolean scrollToFirstPlayed = true;

    public TvPlayerLiveRowView(Context context) {
        super(context);
        initViews(context);
    }

    public TvPlayerLiveRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public TvPlayerLiveRowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Centers the focused child, which is not necessarily v. With a list width of 1000 and a
     * 200-wide child at left 700, scrollX = 700 - (500 - 100) = 300, which brings the child to
     * left 400. Nothing scrolls when no child has focus. The listener then receives onItemSelected
     * along with the view.
     */
    @Override
    public final void onItemClick(View v, Object value, int position) {
        View focusedChild = liveRecyclerView.getFocusedChild();
        if (focusedChild != null) {
            int scrollX = focusedChild.getLeft() - (liveRecyclerView.getMeasuredWidth() / 2 - focusedChild.getMeasuredWidth() / 2);
            liveRecyclerView.smoothScrollBy(scrollX, 0);
        }

        // Callback
        if (listener != null)
            listener.onItemSelected(v, value, position);
    }

    /**
     * Adapter selections reach the listener as onItemClick, which carries no view.
     */
    @Override
    public final void onItemSelected(Object value, int position) {
        // Callback
        if (listener != null)
            listener.onItemClick(value, position);
    }

    @Override
    public final void onItemChecked(Object value, int position, boolean isChecked) {
        // Callback
        if (listener != null)
            listener.onItemAction(value, position, isChecked);
    }

    /**
     * Returns null when the position is not currently laid out.
     */
    @Override
    public final View getViewAt(int position) {
        return liveRecyclerView.getLayoutManager().findViewByPosition(position);
    }

    public void setProgramCentric(boolean programCentric) {
        rowAdapter.programCentric = programCentric;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setFirstPlayedProgram(ChannelModel.Program firstPlayedProgram) {
        this.firstPlayedProgram = firstPlayedProgram;
    }

    public interface Listener {
        void onItemClick(Object value, int position);
        void onItemAction(Object value, int position, boolean isChecked);
        void onItemSelected(View v, Object value, int position);
    }

    @Override
    public final void onReady() {}

    /**
     * The adapter stays disabled for as long as loading lasts.
     */
    @Override
    public final void onLoadingChanged(boolean isLoading) {
        rowAdapter.enabled = !isLoading;
    }

    @Override
    public View focusSearch(View focused, int direction) {
        // Prevents from 'unexpected' rectangle navigation
        try {
            // Position 0 moving left, or the last index moving right, returns null, so focus stays
            // inside the row at its ends. Other cases, or an exception from the lookup, fall back
            // to the default search.
            int position = liveRecyclerView.getChildLayoutPosition(focused);
            if (position == 0 && direction == View.FOCUS_LEFT)
                return null;
            else if (position == rowAdapter.getItemCount() - 1 && direction == View.FOCUS_RIGHT)
                return null;
        } catch(Exception ignored) {}

        return super.focusSearch(focused, direction);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Pending handler work is removed first so it cannot run on a detached row.
        handler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.impl_tv_ui_live_row, this);
        titleView = findViewById(R.id.tv_player_title);
        liveRecyclerView = findViewById(R.id.tv_player_live);
        progressView = findViewById(R.id.tv_player_live_progress);

        liveRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        liveRecyclerView.setFocusIntervalTime(100);

        // Setting this view as the adapter's listener is how it receives the callbacks above.
        rowAdapter = new ChannelAdapter3();
        rowAdapter.listener = this;
        liveRecyclerView.setAdapter(rowAdapter);
        liveRecyclerView.addItemDecoration(new SpacingDecoration(context));
    }

    /**
     * Jumps the given row's list to one position without animation. It keeps a strong reference to
     * the row until it runs or is removed.
     */
    public static final class ScrollToPositionTask implements Runnable {
        final TvPlayerLiveRowView view;
        final int position;

        public ScrollToPositionTask(TvPlayerLiveRowView view, int position) {
            this.view = view;
            this.position = position;
        }

        @Override
        public final void run() {
            view.liveRecyclerView.scrollToPosition(position);
        }
    }
}
