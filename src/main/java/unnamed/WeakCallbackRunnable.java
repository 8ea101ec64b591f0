package unnamed;

import com.loopj.android.http.AsyncHttpRequest;

/**
 * Runnable that cancels a strongly held AsyncHttpRequest when run. It passes flag to cancel, and
 * the constructor always sets flag to true.
 */
final class WeakCallbackRunnable implements Runnable {
    final boolean flag;
    final AsyncHttpRequest callback;
    final WeakCallbackHolder holder;

    WeakCallbackRunnable(WeakCallbackHolder holder, AsyncHttpRequest callback) {
        this.holder = holder;
        this.callback = callback;
        this.flag = true;
    }

    @Override
    public final void run() {
        callback.cancel(flag);
    }
}
