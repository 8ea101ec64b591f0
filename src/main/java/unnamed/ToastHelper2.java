/*
 * Shows toasts one at a time. Every show method first cancels the toast held in the static field,
 * then stores and shows the new one. The newest toast can therefore be closed through cancelToast,
 * and earlier ones do not pile up.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

public final class ToastHelper2 {

    private static Toast currentToast = null;

    public static void showCustomToast(Context ctx) {
        cancelToast();

        LayoutInflater mInflater = LayoutInflater.from(ctx);
        // Inflated without a parent, because the system attaches a toast's view.
        View v = mInflater.inflate(2130968847, null);

        currentToast = new Toast(ctx);
        currentToast.setDuration(Toast.LENGTH_LONG);
        currentToast.setView(v);
        currentToast.show();
    }

    public static void showToastById(Context ctx , @StringRes int messageResId) {
        showTextToast(ctx, ctx.getString(messageResId), Toast.LENGTH_LONG);
    }

    public static void showTextToast(Context ctx , String message, int length) {
        cancelToast();

        currentToast = Toast.makeText(ctx, message, length);
        currentToast.show();
    }

    public static void cancelToast() {
        if(currentToast != null) {
            currentToast.cancel();
            // Cleared so that a second call, or a later show, has nothing left to cancel.
            currentToast = null;
        }
    }

}
