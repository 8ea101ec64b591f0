/*
 * Lists the app's external cache directories with their free and total space, and keeps a
 * preferred one in preferences. refreshCacheState picks a directory when no selection was ever
 * made or when the number of directories has changed, then stores its position, the count and its
 * path. getSelectedCacheDir maps the stored position back to a listed directory. Both fall back to
 * a single entry built from the primary external cache directory when listing fails.
 */
package unnamed;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import java.io.File;
import java.util.ArrayList;

public final class CacheDirs {
    public static final class CacheDir {
        public String path;
        /**
         * The space values come from DeviceUtils for the path; index is the directory's position
         * in the array returned by getExternalCacheDirs.
         */
        public float availableSpace;
        public float totalSpace;
        public int index;
    }

    public static CacheDir getSelectedCacheDir(Context context) {
        int sdcardStoragePosition = AppPreferences.getSdcardStoragePosition(context);
        CacheDir cacheDir = null;
        ArrayList<CacheDir> listCacheDirs = listCacheDirs(context);
        int size = listCacheDirs.size();
        for (int i = 0; i < size; i++) {
            if (listCacheDirs.get(i).index == sdcardStoragePosition) {
                cacheDir = listCacheDirs.get(i);
                break;
            }
        }
        // No listed directory has the stored position, so position 0 is rebuilt from the primary
        // external cache directory; if that lookup throws, path stays null.
        if (cacheDir == null) {
            cacheDir = new CacheDir();
            cacheDir.index = 0;
            try {
                cacheDir.path = context.getExternalCacheDir().getAbsolutePath() + File.separator;
            } catch (Exception e) {
            }
            cacheDir.availableSpace = DeviceUtils.getAvailableGb(cacheDir.path);
            cacheDir.totalSpace = DeviceUtils.getTotalGb(cacheDir.path);
        }
        return cacheDir;
    }

    /**
     * Truncates without rounding to one digit after the dot, so 12.38f gives "12.3"; a string with
     * no dot, such as NaN, is returned unchanged.
     */
    public static String formatFloat(float value) {
        String totalSizeString = String.valueOf(value);
        int indexOfDot = totalSizeString.indexOf(".");
        if (indexOfDot >= 0) {
            totalSizeString = totalSizeString.substring(0, indexOfDot + 2);
        }
        return totalSizeString;
    }

    public static void refreshCacheState(Context context) {
        ArrayList<CacheDir> listCacheDirs = listCacheDirs(context);
        int size = listCacheDirs.size();
        if (!AppPreferences.isSdcardSelection(context) || AppPreferences.getNbStorage(context) != size) {
            if (size > 1) {
                // Only the first two directories are compared, and the one with more available
                // space wins; a tie picks position 1, and 3.2 against 10.5 selects 1.
                if (listCacheDirs.get(0).availableSpace > listCacheDirs.get(1).availableSpace) {
                    AppPreferences.setSdcardStoragePosition(context, 0);
                } else {
                    AppPreferences.setSdcardStoragePosition(context, 1);
                }
            } else if (listCacheDirs.size() == 1) {
                AppPreferences.setSdcardStoragePosition(context, 0);
            }
            AppPreferences.setNbStorage(context, size);
            AppPreferences.enableSdcardSelection(context);
            AppPreferences.setSdcardStoragePath(context, getSelectedCacheDir(context).path);
        }
    }

    public static ArrayList<CacheDir> listCacheDirs(Context context) {
        ArrayList<CacheDir> dirs = new ArrayList<>();
        File[] externalCacheDirs = ContextCompat.getExternalCacheDirs(context);
        try {
            for (int i = 0, externalCacheDirsLength = externalCacheDirs.length; i < externalCacheDirsLength; i++) {
                CacheDir cacheDir = new CacheDir();
                cacheDir.path = externalCacheDirs[i].getAbsolutePath();
                cacheDir.availableSpace = DeviceUtils.getAvailableGb(cacheDir.path);
                cacheDir.totalSpace = DeviceUtils.getTotalGb(cacheDir.path);
                cacheDir.index = i;
                dirs.add(cacheDir);
            }
        } catch (Exception e) {
            // Any failure, such as a null entry for unavailable storage, discards the partial list
            // and returns only the fallback entry.
            dirs.clear();
            CacheDir cacheDir = new CacheDir();
            cacheDir.index = 0;
            try {
                cacheDir.path = context.getExternalCacheDir().getAbsolutePath() + File.separator;
            } catch (Exception e2) {
            }
            cacheDir.availableSpace = DeviceUtils.getAvailableGb(cacheDir.path);
            cacheDir.totalSpace = DeviceUtils.getTotalGb(cacheDir.path);
            dirs.add(cacheDir);
        }
        return dirs;
    }
}
