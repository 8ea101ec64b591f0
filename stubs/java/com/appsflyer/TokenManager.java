// Stand-in for the AppsFlyer SDK's token registration (GCM), not served: registers nothing.
package com.appsflyer;

import android.content.Context;

import java.lang.ref.WeakReference;

public class TokenManager {

    public static String register(WeakReference<Context> context, String projectNumber) {
        return null;
    }

    public static void store(Context context, Token token) {
    }

    public static void logError(Throwable throwable) {
    }
}
