/*
 * Passes a CountDownView's finish event to a CountDownTileView.CountDownCallback by calling
 * onFinished; with a null callback the finish does nothing.
 */
package unnamed;

import com.pelvenix.android.canal.views.custom.CountDownView;

public final class CountDownFinishAdapter implements CountDownView.OnFinishListener {
    final CountDownTileView tileView;
    final CountDownTileView.CountDownCallback callback;

    public CountDownFinishAdapter(CountDownTileView tileView, CountDownTileView.CountDownCallback callback) {
        super();
        this.tileView = tileView;
        this.callback = callback;
    }

    @Override
    public final void onFinish() {
        if(this.callback != null) {
            this.callback.onFinished();
        }

    }
}
