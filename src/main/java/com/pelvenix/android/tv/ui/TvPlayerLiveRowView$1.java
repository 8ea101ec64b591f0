package com.pelvenix.android.tv.ui;

/**
 * Jumps the row to a fixed position without smooth scrolling.
 */
public final class TvPlayerLiveRowView$1 implements Runnable {
    final TvPlayerLiveRowView view;
    final int position;

    public TvPlayerLiveRowView$1(TvPlayerLiveRowView view, int position) {
        this.view = view;
        this.position = position;
    }

    @Override
    public final void run() {
        view.liveRecyclerView.scrollToPosition(position);
    }
}
