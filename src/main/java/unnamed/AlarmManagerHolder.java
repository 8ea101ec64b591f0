/*
 * Fetches the system alarm service once from the given context and exposes it publicly.
 */
package unnamed;

import android.app.AlarmManager;
import android.content.Context;

public final class AlarmManagerHolder {
    public final AlarmManager alarmManager;

    public AlarmManagerHolder(final Context context) {
        this.alarmManager = (AlarmManager) context.getSystemService("alarm");
    }
}
