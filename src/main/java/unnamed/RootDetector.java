/*
 * Reports whether the device looks rooted by combining three checks: build tags and known su file
 * paths, a which su lookup, and an Xposed framework jar reporting a positive version. Each check
 * swallows its own errors, and the || chain stops at the first one that answers yes.
 */
package unnamed;

import android.content.Context;
import android.os.Build;

import dalvik.system.DexClassLoader;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

public final class RootDetector {


    public static boolean isDeviceRooted(Context context) {

        return detectRootManagementApps() || checkForBinary() || getXposedVersion(context) > 0;
    }

    private static boolean detectRootManagementApps() {

        boolean test_keys = false;
        String str = Build.TAGS;
        // A build signed with test keys counts as rooted without checking the file paths.
        if (str != null && str.contains("test-keys"))
            test_keys = true;
        if (test_keys)
            return true;

        String[] paths = {"/system/app/Superuser.apk", "/sbin/su",
                "/system/bin/su", "/system/xbin/su", "/data/local/xbin/su",
                "/data/local/bin/su", "/system/sd/xbin/su",
                "/system/bin/failsafe/su", "/data/local/su"};
        boolean root = false;
        for (String path : paths) {
            if (new File(path).exists()) {
                root = true;
                break;
            }
        }

        return root;
    }

    private static boolean checkForBinary() {
        boolean suInstalled = false;

        Process process = null;
        try {
            process = Runtime.getRuntime().exec(new String[]{"/system/xbin/which", "su"});
            // readLine returns null when which prints nothing, and calling equals on that throws,
            // so the catch leaves suInstalled false. Any output line counts as su being found.
            suInstalled = !new BufferedReader(new InputStreamReader(process.getInputStream())).readLine().equals(null);
        } catch (Throwable ignored) {
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        return suInstalled;
    }

    private static int getXposedVersion(Context context) {
        try {
            File xposedBridgeJar = new File("/system/framework/XposedBridge.jar");
            if (xposedBridgeJar.exists()) {

                // The jar is loaded with the app's private dex directory as its output location,
                // and getXposedVersion is invoked reflectively as a static method. Any failure
                // along the way counts as version 0.
                File dexOutputDir = context.getDir("dex", 0);
                DexClassLoader loader = new DexClassLoader(xposedBridgeJar.getPath(), dexOutputDir.getPath(), null, ClassLoader.getSystemClassLoader());
                Class xposedBridge = loader.loadClass("de.robv.android.xposed.XposedBridge");
                Method getVersionMethod = xposedBridge.getDeclaredMethod("getXposedVersion");

                if (!getVersionMethod.isAccessible()) {
                    getVersionMethod.setAccessible(true);
                }
                int version = (Integer) getVersionMethod.invoke(null);
                return version;
            }
            return 0;
        } catch (Exception localException) {
        }
        return 0;
    }

}
