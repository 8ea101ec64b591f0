/*
 * Handles the restart button of the dialog fetchMenu shows when no menu could be restored: it
 * dismisses the dialog, finishes the activity and starts a new instance of its class.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

final class RestartClickListener implements DialogInterface.OnClickListener {
    final Activity activity;

    RestartClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
        activity.finish();
        activity.startActivity(new Intent(activity, activity.getClass()));
    }
}
