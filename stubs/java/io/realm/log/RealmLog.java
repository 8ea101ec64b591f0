// Stand-in for Realm 3.x (io.realm, not served; the real one needs its native library): io.realm.log.RealmLog.
package io.realm.log;

import android.util.Log;

public final class RealmLog {

    private RealmLog() {
    }

    public static void debug(String message, Object... args) {
        Log.d("REALM", String.format(message, args));
    }
}
