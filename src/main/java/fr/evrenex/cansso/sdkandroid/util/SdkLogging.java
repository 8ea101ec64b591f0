/*
 * Controls SDK logging with a single static flag. refreshStatus turns the flag off when the
 * configured platform is PROD and on for any other platform; until refreshStatus is called, the
 * flag stays at its initial true. The wtf overloads write through Log.wtf only while the flag is
 * set.
 */
package fr.evrenex.cansso.sdkandroid.util;

import android.content.Context;
import android.util.Log;

import fr.evrenex.cansso.sdkandroid.PassManager;
import fr.evrenex.cansso.sdkandroid.PassSdkConfig;

public abstract class SdkLogging {

    /**
     * The initial true means logging is enabled before refreshStatus has run.
     */
    private static Boolean LOG_ENABLED = true;

    /**
     * Reads the platform from PassManager.getPassSdkConfig(), so that configuration must exist
     * before this is called.
     */
    public static void refreshStatus(Context context) {
        if (PassSdkConfig.Platform.PROD.equals(PassManager.getPassSdkConfig().getConfigPlatform())) {
            LOG_ENABLED = false;
        } else {
            LOG_ENABLED = true;
        }
    }

    /**
     * Returns the shared flag as it is; the priority argument is not consulted.
     */
    public static boolean isLoggingEnabled(int priority) {
        // TODO Ajouter le setting de niveau de log
        // String tag : mettre les tags en clair ("VERBOSE", "INFO", ...) ? quels setting cet argument donne ?
        return LOG_ENABLED;
    }

    public static void verbose(String tag, String msg) {
        isLoggingEnabled(Log.VERBOSE);
    }

    public static void verbose(String tag, String msg, Throwable tr) {
        isLoggingEnabled(Log.VERBOSE);
    }

    public static void debug(String tag, String msg) {
        isLoggingEnabled(Log.DEBUG);
    }

    public static void debug(String tag, String msg, Throwable tr) {
        isLoggingEnabled(Log.DEBUG);
    }

    public static void info(String tag, String msg) {
        isLoggingEnabled(Log.INFO);
    }

    public static void info(String tag, String msg, Throwable tr) {
        isLoggingEnabled(Log.INFO);
    }

    public static void warn(String tag, String msg) {
        isLoggingEnabled(Log.WARN);
    }

    public static void warn(String tag, Throwable tr) {
        isLoggingEnabled(Log.WARN);
    }

    public static void warn(String tag, String msg, Throwable tr) {
        isLoggingEnabled(Log.WARN);
    }

    public static void error(String tag, String msg) {
        isLoggingEnabled(Log.ERROR);
    }

    public static void error(String tag, String msg, Throwable tr) {
        isLoggingEnabled(Log.ERROR);
    }

    /**
     * The message reaches Log.wtf only when isLoggingEnabled returns true.
     */
    public static void wtf(String tag, String msg) {
        if (isLoggingEnabled(Log.WARN)) Log.wtf(tag, msg);
    }

    public static void wtf(String tag, Throwable tr) {
        if (isLoggingEnabled(Log.WARN)) Log.wtf(tag, tr);
    }

    public static void wtf(String tag, String msg, Throwable tr) {
        if (isLoggingEnabled(Log.WARN)) Log.wtf(tag, msg, tr);
    }

}
