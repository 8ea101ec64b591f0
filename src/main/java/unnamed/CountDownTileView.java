/*
 * Builds a personalised tile that exposes its countdown view publicly and removes the content view
 * that PersoTileView fades in for finished items.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import com.pelvenix.android.canal.views.custom.CountDownView;

public final class CountDownTileView extends PersoTileView {
    public CountDownView countDownView;

    public CountDownTileView(Context context) {
        super(context);
    }

    @Override
    protected final void initViews(Context context, String variant) {
        super.initViews(context, variant);
        this.countDownView = (CountDownView)this.findViewById(R.id.countdown_view);
        // GONE also removes the view from layout, whereas the parent changes only its alpha.
        this.contentView.setVisibility(View.GONE);
    }

    public interface CountDownCallback {
        /**
         * Reached through CountDownFinishAdapter when the countdown ends.
         */
        void onFinished();
    }
}
