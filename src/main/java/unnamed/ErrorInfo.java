package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.adapter.rxjava.HttpException;
import com.google.gson.annotations.SerializedName;

/**
 * Error information.
 */
public class ErrorInfo {
    /**
     * Error title.
     */
    @SerializedName("title")
    public String title;
    /**
     * Error text.
     */
    @SerializedName("text")
    public String text;
    /**
     * Error code.
     */
    @SerializedName("code")
    public String code;

    /**
     * Hides the given view and shows a dialog with the error info.
     * The activity is finished when the dialog is dismissed or cancelled.
     *
     * @param activity activity context to show dialog on.
     * @param buttonOk view to hide.
     * @param errorInfo error info.
     */
    public static void showInfoDialog(final Activity activity, final View buttonOk, ErrorInfo errorInfo) {
        // Any failure while building or showing the dialog is swallowed. The view may already be
        // hidden by then, with no dialog shown.
        try {
            buttonOk.setVisibility(View.GONE);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Alert_Dialog_Style);
            String title = errorInfo.title;
            builder.setTitle(SpanUtils.spanValue(title));
            String text = errorInfo.text;
            builder.setMessage(SpanUtils.spanLabel(text));
            builder.setCancelable(true);
            // Every way of closing the dialog ends here: back, outside touch, and the cancel
            // button. The activity is therefore finished whenever the dialog goes away.
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public final void onDismiss(DialogInterface dialogInterface) {
                    activity.finish();
                }
            });
            String cancel = activity.getString(android.R.string.cancel);
            builder.setNegativeButton(SpanUtils.spanLabel(cancel), new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int i) {
                    try { activity.finish(); } catch (Exception ignore) { }
                }
            });
            builder.create().show();
        } catch (Exception ignore) { }
    }

    /**
     * Shows a simple error dialog, using the error details of an HTTP response if possible.
     * The activity is finished when the dialog is dismissed or confirmed.
     *
     * @param activity a context to show a dialog on.
     * @param throwable exception arisen.
     */
    public static void showErrorDialog(final Activity activity, Throwable throwable) {
        String message;
        String title;
        if (throwable instanceof HttpException) {
            try {
                // The error details are parsed from the response's error body as a JSON
                // object with "title", integer "code" and "message". For example,
                // {"title":"Denied","code":403,"message":"No access"} gives the title "Denied
                // (403)".
                final String response = ((HttpException) throwable).response().errorBody().string();
                ErrorInfo error = new ErrorInfo();
                JSONObject jObject = new JSONObject(response);
                error.title = jObject.getString("title");
                final int code = jObject.getInt("code");
                error.code = String.valueOf(code);
                error.text = jObject.getString("message");
                title = error.title + " ("+error.code+")";
                message = error.text;
            } catch (JSONException | IOException e) {
                title = activity.getString(R.string.appl_error);
                message = throwable.getMessage();
            }
        } else {
            title = activity.getString(R.string.appl_error);
            message = throwable.getMessage();
        }
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Alert_Dialog_Style);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setCancelable(true);
            // Both flags are fixed to true, so dismissing or confirming always finishes the
            // activity.
            final boolean finishOnDismiss = true;
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public final void onDismiss(DialogInterface dialogInterface) {
                    if (finishOnDismiss) {
                        activity.finish();
                    }
                }
            });
            final boolean finishOnClick = true;
            String okLabel = activity.getString(android.R.string.ok);
            builder.setPositiveButton(okLabel, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int i) {
                    try {
                        if (finishOnClick) {
                            activity.finish();
                        }
                    } catch (Exception ignore) { }
                }
            });
            builder.create().show();
        } catch (Exception ignore) { }
    }

}
