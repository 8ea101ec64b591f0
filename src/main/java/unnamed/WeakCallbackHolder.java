/*
 * Holds an AsyncHttpRequest only weakly, so this holder does not keep the request from being
 * garbage collected.
 */
package unnamed;

import com.loopj.android.http.AsyncHttpRequest;

import java.lang.ref.WeakReference;

public final class WeakCallbackHolder {
    final WeakReference<AsyncHttpRequest> target;

    public WeakCallbackHolder(AsyncHttpRequest target) {
        this.target = new WeakReference<AsyncHttpRequest>(target);
    }
}
