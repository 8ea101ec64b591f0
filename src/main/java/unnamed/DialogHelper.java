/*
 * Builds an AlertDialog styled with the helper's theme, shows it at once, and forwards button
 * presses, cancels and dismissals to an optional DialogListener. showDialogById turns string
 * resource ids into text and hands off to showDialog. showDialog sets a click handler for each
 * button that is present, then the dismiss and cancel handlers. It then creates the dialog, shows
 * it and returns it so the caller can close it later.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

public final class DialogHelper {

    /**
     * Every callback is optional in practice, because each handler checks the listener for null
     * first. A button press calls its own callback and then onDismiss2, because the button handler
     * dismisses the dialog.
     */
    public interface DialogListener {

        void onPositive();

        void onNegative();

        void onCancel2();

        void onDismiss2();

    }

    public static Dialog showDialogById(Context ctx, @StringRes int title, @StringRes int msg, @StringRes int positive, @StringRes int negative, boolean isCancelable, @Nullable DialogListener listener) {
        Resources resources = ctx.getResources();

        // A negative title id gives a null title, and showDialog then adds no title. The message
        // id is always looked up, so it must be a valid resource.
        return showDialog(ctx, title >= 0 ? resources.getString(title) : null, resources.getString(msg), positive, negative, isCancelable, listener);
    }

    public static Dialog showDialog(Context ctx, CharSequence title, CharSequence message, @StringRes int positive, @StringRes int negative, boolean isCancelable, @Nullable DialogListener listener) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ctx, R.style.DialogHelperTheme);

        if (TextUtils.isEmpty(title)) {
        } else {
            dialogBuilder.setTitle(title);
        }

        dialogBuilder.setMessage(message);

        dialogBuilder.setCancelable(isCancelable);

        // A negative id leaves the button out. For example, passing -1 as negative gives a dialog
        // with one button.
        if (positive >= 0) {
            dialogBuilder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog , int id) {
                    if (listener != null) {
                        listener.onPositive();
                    }

                    // Dismissing here also fires the dismiss handler set below, so onDismiss2 runs
                    // right after onPositive.
                    dialog.dismiss();
                }
            });
        }

        if (negative >= 0) {
            dialogBuilder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog , int id) {
                    if (listener != null) {
                        listener.onNegative();
                    }

                    dialog.dismiss();
                }
            });
        }

        dialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (listener != null) {
                    listener.onDismiss2();
                }
            }
        });

        // Runs when the dialog is cancelled, for example by the back key while isCancelable is
        // true. Android then also runs the dismiss handler, so onCancel2 is followed by
        // onDismiss2.
        dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (listener != null) {
                    listener.onCancel2();
                }
            }
        });

        AlertDialog dialog = dialogBuilder.create();

        // The dialog is already on screen when it is returned.
        dialog.show();
        return dialog;
    }

}
