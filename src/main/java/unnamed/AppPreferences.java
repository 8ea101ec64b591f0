/*
 * Persists app settings and cached objects in the default SharedPreferences of the given Context,
 * through static set/get pairs keyed by fixed string literals. Each setter opens its own editor
 * and calls apply(), so a later read in the same process sees the new value at once while the disk
 * write finishes in the background. Structured objects such as the geozone, start config, profile
 * configuration and authentication are written as JSON with Gson and parsed again on every read.
 * Some keys are built by appending a position, content id or package name to a prefix, and two
 * bulk helpers scan every stored entry. A getter and a setter only agree when they spell the key
 * identically, so renaming a key on one side leaves the other reading its default.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import fr.evrenex.cansso.sdkandroid.PassManager;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Holds only static methods and one constant, and every method reaches the same default
 * preferences file, directly or through a sibling method here.
 */
public final class AppPreferences {

    /**
     * Simple class name, for use as a log tag.
     */
    public static final String TAG = AppPreferences.class.getSimpleName();

    /**
     * Stored as a long; getTvChannelId returns -1 when nothing was written, so -1 is the value
     * callers can test for "no channel yet".
     */
    public static void setTvChannelId(Context context, long tvChannelId) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("PREFS_TV_CHANNEL_ID", tvChannelId).apply();
    }

    /**
     * The key is the prefix followed by the decimal position, so pos 3 writes
     * "PREFS_TV_LAUNCHER_LIVE_PROGRAM_ID3"; getTvLauncherLiveProgramId must be given the same pos
     * to read it back.
     */
    public static void setTvLauncherLiveProgramId(Context context, int pos, long tvProgramId) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putLong("PREFS_TV_LAUNCHER_LIVE_PROGRAM_ID" + String.valueOf(pos), tvProgramId)
                .apply();
    }

    /**
     * The contentId is appended with no separator, one entry per content id; a null contentId
     * becomes the text "null" through string concatenation.
     */
    public static void setTvLauncherVodProgramId(Context context, String contentId, long tvProgramId) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putLong("PREFS_TV_LAUNCHER_VOD_PROGRAM_ID" + contentId, tvProgramId).apply();
    }

    /**
     * Uses a different prefix from setTvLauncherVodProgramId, so the same contentId can hold both
     * ids without one overwriting the other.
     */
    public static void setTvLauncherVodWatchNextProgramId(Context context, String contentId, long tvProgramId) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putLong("PREFS_TV_LAUNCHER_VOD_WATCH_NEXT_PROGRAM_ID" + contentId, tvProgramId).apply();
    }

    /**
     * Read back by isTvAppRunning, which returns false until this has stored true.
     */
    public static void setTvAppRunning(Context context, boolean isRunning) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("PREFS_MYCANAL_TV_RUNNING", isRunning).apply();
    }

    /**
     * Read back by isPlayerLevel3, default false.
     */
    public static void setPlayerLevel3(Context context, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("PLAYER_LEVEL3", value).apply();
    }

    /**
     * Only ever writes true; isWidevineWarned reads it, and no method in this class sets it back
     * to false.
     */
    public static void markNoWidevineWarned(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("PREFS_WARNED_NO_WIDEVINE", true).apply();
    }

    /**
     * Get the stored geozone config
     */
    @Nullable
    public static ZoneConfig getGeoZone(Context context) {
        // Null when the geozone was never stored or was cleared through setGeoZone(context, null).
        String jsonZoneConfig = PreferenceManager.getDefaultSharedPreferences(context).getString("PREF_GEOZONE_JSON", null);
        // A new Gson is built per call; a malformed stored string makes fromJson throw, and that
        // exception is not caught here.
        return jsonZoneConfig != null ? new Gson().fromJson(jsonZoneConfig, ZoneConfig.class) : null;
    }

    /**
     * Get url for geozone
     */
    @Nullable
    public static String getGeoZoneUrl(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("PREFS_GEOZONE_URL", null);
    }

    /**
     * Set the geozone config and the geozone url
     */
    public static void setGeoZone(Context context, ZoneConfig zoneConfig) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // putString with null works like remove on SharedPreferences, so after this getGeoZone
        // returns null.
        if (zoneConfig == null) {
            sharedPreferences.edit().putString("PREF_GEOZONE_JSON", null).apply();
        } else {
            final String jsonZoneConfig = new Gson().toJson(zoneConfig);
            sharedPreferences.edit().putString("PREF_GEOZONE_JSON", jsonZoneConfig).apply();
        }
        // Runs whether or not zoneConfig was null, always storing the geozoneAutoUrl resource
        // text; it uses a second editor, so the config and the URL are committed by two separate
        // apply calls.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("PREFS_GEOZONE_URL", context.getString(R.string.geozoneAutoUrl)).apply();
    }

    /**
     * Set the start object
     */
    public static void setStart(final Context context, final StartConfig startItem) {
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A null startItem serializes to the JSON text "null"; getStart later parses that back to
        // a null StartConfig because it neither is empty nor starts with "[".
        final String jsonStart = new Gson().toJson(startItem);
        sharedPreferences.edit().putString("start", jsonStart).apply();
    }

    public static void setConfiguration(final Context context, final ProfileConfig configuration) {
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // As in setStart, a null configuration is stored as the text "null", which
        // getConfiguration turns back into null.
        final String jsonConfiguration = new Gson().toJson(configuration);
        sharedPreferences.edit().putString("configuration", jsonConfiguration).apply();
    }

    public static void setPersoToken(Context context, String persoToken) {
        // Read by getPersoToken, which returns null when unset.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("PREFS_PERSO_TOKEN", persoToken).apply();
    }

    public static void setMacrosAndMicros(Context context, String macros, String micros) {
        // Both values go through one editor, so they are committed together by a single apply.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("PREFS_MACROS", macros).putString("PREFS_MICROS",
                micros).apply();
    }

    public static String getMacros(Context context) {
        // Returns "" rather than null when unset, which is what hasMacrosAndMicros tests for.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("PREFS_MACROS", "");
    }

    public static String getMicros(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("PREFS_MICROS", "");
    }

    public static boolean hasMacrosAndMicros(Context context) {
        // True only when both stored strings are non-empty; TextUtils.isEmpty treats null and ""
        // alike, so a stored empty micros string makes this false.
        return !TextUtils.isEmpty(getMicros(context)) && !TextUtils.isEmpty(getMacros(context));
    }

    /**
     * Set the never ask again quality
     */
    public static void setDlNeverAskAgainQuality(Context context, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("DIALOG_DL_NEVER_ASK_AGAIN_QUALITY", value).apply();
    }

    /**
     * Get the never ask again quality
     */
    public static boolean isDlNeverAskAgainQuality(Context context) {
        // Default false until setDlNeverAskAgainQuality stores a value.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("DIALOG_DL_NEVER_ASK_AGAIN_QUALITY", false);
    }

    /**
     * Set the d2g wifi only
     */
    public static void setD2gWifiOnly(Context context, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("PREF_D2G_WIFI_ONLY", value).apply();
    }

    /**
     * Get the d2g wifi only
     */
    public static boolean isD2gWifiOnly(Context context) {
        // Default true, so wifi-only applies until false is stored explicitly.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("PREF_D2G_WIFI_ONLY", true);
    }

    /**
     * Set the sdcard path number
     */
    public static void setSdcardStoragePosition(Context context, int value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("PREF_SDCARD_STORAGE_POSITION", value).apply();
    }

    /**
     * Get the sdcard path number
     */
    public static int getSdcardStoragePosition(Context context) {
        // Default 0 when no position was stored.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("PREF_SDCARD_STORAGE_POSITION", 0);
    }

    /**
     * Set the sdcard path
     */
    public static void setSdcardStoragePath(Context context, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("PREF_SDCARD_STORAGE_PATH", value).apply();
    }

    /**
     * Get the sdcard path
     */
    public static String getSdcardStoragePath(Context context) {
        // The default argument is evaluated before getString runs, so
        // CacheDirs.getSelectedCacheDir is called on every read, even when a path is already
        // stored.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("PREF_SDCARD_STORAGE_PATH",
                CacheDirs.getSelectedCacheDir(context).path);
    }

    /**
     * Set the d2g quality
     */
    public static void setD2gQuality(Context context, int value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("PREF_D2G_QUALITY", value).apply();
    }

    /**
     * Get the d2g quality
     */
    public static int getD2gQuality(Context context) {
        // Default 1 when no quality was stored.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("PREF_D2G_QUALITY", 1);
    }

    /**
     * Set the player resize mode
     */
    public static void setPlayerResizeMode(Context context, int resizeMode) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("playerResizeMode", resizeMode).apply();
    }

    /**
     * Get the player resize mode
     */
    public static int getPlayerResizeMode(Context context) {
        // Default 0 when no resize mode was stored.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("playerResizeMode", 0);
    }

    /**
     * Enable the sdcard selection
     */
    public static void enableSdcardSelection(Context context) {
        // Only ever stores true; nothing in this class turns the flag back off.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("PREF_SDCARD_SELECTION", true).apply();
    }

    /**
     * Is the sdcard selection enabled
     */
    public static boolean isSdcardSelection(Context context) {
        // Default false until enableSdcardSelection has run.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("PREF_SDCARD_SELECTION", false);
    }

    /**
     * Set the nb storage
     */
    public static void setNbStorage(Context context, int value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("PREF_NB_STORAGE", value).apply();
    }

    /**
     * Get the nb storage
     */
    public static int getNbStorage(Context context) {
        // Default 0 when no count was stored.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("PREF_NB_STORAGE", 0);
    }

    /* REMOTE HELPER */

    /**
     * Set whether a remote is paired
     */
    public static void setRemotePaired(Context context, boolean paired) {
        // Read back by isRemotePaired, default false.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("remotePaired", paired).apply();
    }

    public static boolean isRemotePaired(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("remotePaired", false);
    }

    /**
     * Set the remote tactile
     */
    public static void setRemoteTactile(Context context, boolean tactile) {
        // Read back by isRemoteTactile, default false.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("remoteTactile", tactile).apply();
    }

    public static boolean isRemoteTactile(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("remoteTactile", false);
    }

    /**
     * Set the atv ip
     */
    public static void setATvIp(Context context, String ip) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("aTvIp", ip).apply();
    }

    /**
     * Get the atv ip
     */
    @Nullable
    public static String getATvIp(Context context) {
        // Null when no address was stored, so callers must handle a missing value.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("aTvIp", null);
    }

    /**
     * Set the r7 ip
     */
    public static void setR7Ip(Context context, String ip) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("r7Ip", ip).apply();
    }

    /**
     * Get the r7 ip
     */
    @Nullable
    public static String getR7Ip(Context context) {
        // Null when unset, like the other stored addresses.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("r7Ip", null);
    }

    /**
     * Set the r5 ip
     */
    public static void setR5Ip(Context context, String ip) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("r5Ip", ip).apply();
    }

    /**
     * Get the r5 ip
     */
    @Nullable
    public static String getR5Ip(Context context) {
        // Null when unset.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("r5Ip", null);
    }

    /**
     * Set the freebox ip
     */
    public static void setFreeboxIp(Context context, String ip) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("freeboxIp", ip).apply();
    }

    /**
     * Get the freebox ip
     */
    @Nullable
    public static String getFreeboxIp(Context context) {
        // Null when unset.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("freeboxIp", null);
    }

    /**
     * Set the last freebox code provided
     */
    public static void setFreeboxCode(Context context, String code) {
        // Overwrites any earlier code under the same key, so only the most recent one is kept.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("freeboxCode", code).apply();
    }

    /**
     * Get the last freebox code provided
     */
    @Nullable
    public static String getFreeboxCode(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("freeboxCode", null);
    }

    /**
     * Set the favorite channels
     */
    public static void setFavChannels(Context context, String favChannels) {
        // Stores comma-separated text that getFavChannelIds splits and parses into integer ids.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("PREFS_STORE_FAV_CHANNELS", favChannels).apply();
    }

    /**
     * Set the ALD selection contentIds
     */
    public static void setAldSelectionContentIds(Context context, String contentIds) {
        // Stored as raw text; getAldSelectionContentIds returns it unchanged, or null when unset.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("PREFS_STORE_ALD_SELECTION_CONTENTIDS", contentIds).apply();
    }

    /**
     * Get the ALD selection contentIds
     */
    @Nullable
    public static String getAldSelectionContentIds(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("PREFS_STORE_ALD_SELECTION_CONTENTIDS", null);
    }

    /**
     * Get the fav channels
     */
    @Nullable
    public static String getFavChannels(Context context) {
        // Null when unset; getFavChannelIds treats that the same as an empty string.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("PREFS_STORE_FAV_CHANNELS", null);
    }

    /**
     * Get the fav channel ids, skipping entries that are not numbers
     */
    @NonNull
    public static int[] getFavChannelIds(Context context) {
        // Reads the raw comma-separated string stored by setFavChannels.
        final String channels = getFavChannels(context);
        int[] array;
        // Null and "" both give an empty array, so the result is never null.
        if (TextUtils.isEmpty(channels)) {
            array = new int[0];
        } else {
            // String.split drops trailing empty strings, so "5,9," gives two parts, while a
            // leading comma gives an empty first part that fails to parse and is skipped.
            final String[] splited = channels.split(",");
            // Sized for every part; slots for parts that fail to parse stay unused and are cut off
            // below.
            array = new int[splited.length];
            int i = 0;
            for (String channel : splited) {
                try {
                    // parseInt accepts no surrounding spaces, so " 7" is skipped; for "12,abc,7"
                    // the loop fills 12 and 7 and leaves i at 2.
                    final int channelId = Integer.parseInt(channel);
                    array[i] = channelId;
                    i++;
                } catch (NumberFormatException ignored) {
                }
            }
            // Trims the unused tail only when some part was skipped; continuing the example, the
            // length-3 array is copied down to [12, 7].
            if (i != array.length) {
                array = Arrays.copyOf(array, i);
            }
        }
        return array;
    }

    /* AUDIO TRACK HELPER */

    /**
     * Set the audio track
     */
    public static void setAudioTrack(Context context, String audioTrack) {
        // Read back by getAudioTrack.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("audioTrack", audioTrack).apply();
    }

    /**
     * Get the audio track. Default "fre"
     */
    public static String getAudioTrack(Context context) {
        // Returns "fre" when no track was stored.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("audioTrack", "fre");
    }

    /* SUBTITLES HELPER */

    /**
     * Set the subtitles
     */
    public static void setSubtitles(Context context, String subtitles) {
        // Read back by getSubtitles.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("subtitles", subtitles).apply();
    }

    /**
     * Get the subtitles
     */
    public static String getSubtitles(Context context) {
        // The default is the four-letter text "null", not a null reference, so callers compare
        // against that text to detect the unset case.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("subtitles", "null");
    }

    /**
     * Set the audio description
     */
    public static void setAudioDescription(Context context, boolean audioDescription) {
        // Read back by isAudioDescription, default false.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("audioDescription", audioDescription).apply();
    }

    /**
     * Is audiodescription activated
     */
    public static boolean isAudioDescription(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("audioDescription", false);
    }

    /**
     * Set the closed caption
     */
    public static void setClosedCaption(Context context, boolean closedCaption) {
        // Read back by isClosedCaption, default false.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("closedCaption", closedCaption).apply();
    }

    /**
     * Is closed caption activated
     */
    public static boolean isClosedCaption(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("closedCaption", false);
    }

    /**
     * Set the extra info
     */
    public static void setExtraInfo(Context context, String extraInfo) {
        // Write-only here; no getter for this key exists in this class.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("PREFS_GET_EXTRAINFO", extraInfo).apply();
    }

    /**
     * Set the activated status
     */
    public static void setActivated(Context context, boolean isActivated) {
        // Write-only here; the flag has no reader in this class.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("PREFS_GET_IS_ACTIVATED", isActivated).apply();
    }

    /**
     * Set the hybrid epg id
     */
    public static void setEpgIdHybrid(Context context, String epgIdHybrid) {
        // Stored under its own key, separate from the one used by setEpgId.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("PREFS_GET_EPGID_HYBRID", epgIdHybrid).apply();
    }

    public static void setVideoTrackBitrate(Context context, int maxVideoBitrate) {
        // Read back by getVideoTrackBitrate, which returns 0 when unset.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("PREFS_VIDEO_TRACK_BITRATE", maxVideoBitrate).apply();
    }

    public static void setEpgId(Context context, String epgId) {
        // Stored under a different key from setEpgIdHybrid, so the two ids do not overwrite each
        // other.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("PREFS_GET_EPGID", epgId).apply();
    }

    public static void setNotificationSms(Context context, boolean isNotificationSms) {
        // Write-only here, like the other flags that have no matching getter.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("PREFS_IS_NOTIFICATION_SMS", isNotificationSms).apply();
    }

    public static int getVideoTrackBitrate(Context context) {
        // 0 when no bitrate was stored.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("PREFS_VIDEO_TRACK_BITRATE", 0);
    }

    public static void setAuthenticated(Context context, boolean isAuthenticated) {
        // Write-only here; this key is separate from the JSON stored by setAuthentication.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("PREFS_IS_AUTHENTICATED", isAuthenticated).apply();
    }

    /* AUTHENTICATION HELPER */

    /**
     * Set the current authentication information
     *
     * @param authentication User's information after authentication request
     */
    public static void setAuthentication(Context context, @Nullable AuthInfo authentication) {
        final Gson mapper = new Gson();
        // Stays null for a null authentication, and storing null removes the key, so
        // getAuthentication then returns null.
        String jsonAuth = null;
        if (authentication != null) {
            jsonAuth = mapper.toJson(authentication);
        }
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("Authenticate", jsonAuth).apply();
    }

    /**
     * Get the current authentication information
     *
     * @return {@link AuthInfo} that stands authentication information, may return null.
     */
    @Nullable
    public static AuthInfo getAuthentication(Context context) {
        // Reads the JSON written by setAuthentication.
        final String jsonAuth = PreferenceManager.getDefaultSharedPreferences(context).getString("Authenticate", null);
        AuthInfo authentication = null;
        // Skips parsing when the key is missing or empty, leaving the result null.
        if (!TextUtils.isEmpty(jsonAuth)) {
            try {
                final Gson mapper = new Gson();
                // Both caught exceptions are swallowed, so unreadable stored JSON gives null, the
                // same result as a missing entry.
                authentication = mapper.fromJson(jsonAuth, AuthInfo.class);
            } catch (AuthException ignored) {
            } catch (JsonParseException ignored) {
            }
        }
        return authentication;
    }

    /**
     * Get the start object, or the first one if a list was stored
     */
    @Nullable
    public static StartConfig getStart(Context context) {
        // Reads the JSON written by setStart.
        final String jsonStart = PreferenceManager.getDefaultSharedPreferences(context).getString("start", null);
        StartConfig startItem;
        if (TextUtils.isEmpty(jsonStart)) {
            startItem = null;
        } else {
            final GsonBuilder builder = new GsonBuilder();
            // This static field must be assigned before fromJson runs, because the deserializer
            // registered below uses it; the application context's resources are used so no
            // shorter-lived context is held in the static field.
            TextResourcesDeserializer.resources = context.getApplicationContext().getResources();
            // The adapter is registered for StartItem, so it applies to StartItem values nested
            // inside the StartConfig being parsed.
            builder.registerTypeAdapter(StartItem.class, new TextResourcesDeserializer());
            final Gson mapper = builder.create();
            // Accepts either one JSON object or a JSON array; for an array only the first element
            // is returned.
            if (jsonStart.startsWith("[")) {
                List list = (List) mapper.fromJson(jsonStart, new TypeToken<List<StartConfig>>() {}.getType());
                // A null list or an empty array "[]" yields null; otherwise element 0 is cast to
                // StartConfig.
                startItem = list != null && !list.isEmpty() ? (StartConfig) list.get(0) : null;
            } else {
                // The stored text "null" written for a null start object parses to null here.
                startItem = mapper.fromJson(jsonStart, StartConfig.class);
            }
        }
        return startItem;
    }

    /**
     * Get the stored configuration
     */
    @Nullable
    public static ProfileConfig getConfiguration(Context context) {
        final String jsonConfiguration = PreferenceManager.getDefaultSharedPreferences(context).getString("configuration", null);
        // Empty or missing text gives null; the text "null" written for a null configuration also
        // parses to null.
        return !TextUtils.isEmpty(jsonConfiguration) ? new Gson().fromJson(jsonConfiguration, ProfileConfig.class) : null;
    }

    /**
     * Set the appsFlyerDevKey
     */
    public static void setAppsFlyerDevKey(Context context, String appsFlyerDevKey) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("appsFlyerDevKey", appsFlyerDevKey).apply();
    }

    /**
     * Get the appsFlyerDevKey
     */
    public static String getAppsFlyerDevKey(Context context) {
        // Falls back to the appsFlyerDevKey string resource when no value was stored.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString("appsFlyerDevKey", context.getString(R.string.appsFlyerDevKey));
    }

    /**
     * Set the authenticate token
     */
    public static void setAuthenticateToken(Context context, String authenticateToken) {
        // Read back by getAuthenticateToken, which falls back to a string resource when unset.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("Authenticate.token", authenticateToken).apply();
    }

    /* IS FIRST TIME HELPER */

    /**
     * Is first time using the app?
     */
    public static boolean isAppFirstLaunch(Context context) {
        // Defaults to true, so the first launch is reported until markAppNotFirstLaunch stores
        // false.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("appFirstLaunch", true);
    }

    /**
     * Set first app launch
     */
    public static void markAppNotFirstLaunch(Context context) {
        // Only ever stores false; nothing in this class sets the flag back to true.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("appFirstLaunch", false).apply();
    }

    /* STARTUP NOTIFICATION HELPER */

    /**
     * Set startup notification status for a package
     */
    public static void setStartupNotifications(Context context, String packageName,
                                               boolean startupNotification) {
        // One key per package, the prefix plus the package name, so package "a.b" is stored under
        // "startupNotifications_a.b".
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("startupNotifications_" + packageName, startupNotification).apply();
    }

    /**
     * Get startup notification status for a package, false if it was never set
     */
    public static boolean isStartupNotificationEnabled(Context context, String packageName) {
        // Returns false both when false was stored and when nothing was stored; use
        // hasStartupNotification to tell those cases apart.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("startupNotifications_" + packageName, false);
    }

    /**
     * Whether a startup notification status was stored for a package
     */
    public static boolean hasStartupNotification(Context context, String packageName) {
        // contains() reports whether any value exists under the per-package key, whatever that
        // value is.
        return PreferenceManager.getDefaultSharedPreferences(context).contains("startupNotifications_" + packageName);
    }

    /* DISPLAY NAME HELPER */

    /**
     * Set display name
     */
    public static void setDisplayName(Context context, String displayName) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("displayName", displayName).apply();
    }

    /**
     * Get the display name
     */
    @Nullable
    public static String getDisplayName(Context context) {
        // Null when no display name was stored.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("displayName", null);
    }

    /**
     * Set the limit video bitrate
     */
    public static void setLimitVideoBitrate(Context context, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("limitVideoBitrate", value).apply();
    }

    /**
     * Is limit video bitrate?
     */
    public static boolean isLimitVideoBitrate(Context context) {
        // Default true, so the limit applies until false is stored.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("limitVideoBitrate", true);
    }

    /* GENERIC LONG PREFERENCE */

    /**
     * Set a long type preference
     */
    public static void setLongPreference(Context context, String key, long value) {
        // The caller picks the key, and it shares one namespace with every fixed key in this
        // class, so passing one of those names overwrites that setting.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(key, value).apply();
    }

    /**
     * Get a long type application preference
     */
    public static long getLongPreference(Context context, String key) {
        // Returns 0 when the key is absent; reading a key that holds a non-long value makes
        // SharedPreferences throw ClassCastException.
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(key, 0L);
    }

    /**
     * Set a null shared preference
     */
    private static void clearPreference(Context context, String key) {
        // Storing null removes the key; used by clearGabaritLists and clearRubs.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, null).apply();
    }

    public static void setPagerPosition(Context context, int position) {
        // Read back by getPagerPosition.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("PREF_PAGER_POSITION", position).apply();
    }

    public static int getPagerPosition(Context context) {
        // With no stored value, the default is recomputed on every call: 1 when
        // PassManager.isSubscriber returns true, otherwise 0.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("PREF_PAGER_POSITION", PassManager.isSubscriber(context) ? 1 : 0);
    }

    /* SCROLL POSITION */

    /**
     * Set scroll position
     */
    public static void setScrollPosition(Context context, int position) {
        // Write-only here; the scroll position has no reader in this class.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("PREF_SCROLL_POSITION", position).apply();
    }

    public static void clearLiveFilters(Context context) {
        // Writing null removes the key.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("PREF_LIVE_FILTERS", null).apply();
    }

    public static void clearLiveFiltersIcon(Context context) {
        // Removes the key, like clearLiveFilters but for the icon entry.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("PREF_LIVE_FILTERS_ICON", null).apply();
    }

    public static void setLastGlobalChannels(Context context, long date) {
        // Stored as a long; getLastGlobalChannels returns 0 until a value is written.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("lastGlobalChannels", date).apply();
    }

    public static long getLastGlobalChannels(Context context) {
        // 0 when never set.
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("lastGlobalChannels", 0);
    }

    public static void setInitLiveTvDate(Context context, long date) {
        // Read back by getInitLiveTvDate.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("initLiveTvDate", date).apply();
    }

    public static long getInitLiveTvDate(Context context) {
        // 0 when never set.
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("initLiveTvDate", 0);
    }

    public static void setSmartLock(Context context, boolean isSmartLock) {
        // Read back by isSmartLock, default false.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("SmartLock", isSmartLock).apply();
    }

    public static boolean isSmartLock(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("SmartLock", false);
    }

    public static void setSmartLockEmail(Context context, String email) {
        // Read back by getSmartLockEmail.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("SmartLockEmail", email).apply();
    }

    @Nullable
    public static String getSmartLockEmail(Context context) {
        // Null when no email was stored.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("SmartLockEmail", null);
    }

    public static void markRootWarningPrompted(Context context) {
        // Only ever stores true; isRootWarningPrompted reads it.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("rootWarningPrompted", true).apply();
    }

    @Nullable
    public static boolean isRootWarningPrompted(Context context) {
        // Default false until markRootWarningPrompted has run.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("rootWarningPrompted", false);
    }

    /* DRAWER AIDE */

    /**
     * Set did learn drawer status
     *
     * @param isDidLearnDrawer Whether user pref shows drawer was learnt
     */
    public static void setDidLearnDrawer(Context context, boolean isDidLearnDrawer) {
        // Read back by isDidLearnDrawer.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("didLearnDrawer", isDidLearnDrawer).apply();
    }

    /**
     * Is did learn drawer status?
     *
     * @return Whether user pref shows drawer was learnt
     */
    public static boolean isDidLearnDrawer(Context context) {
        // Default false until true is stored.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("didLearnDrawer", false);
    }

    /* OAUTH2 HELPER */

    /**
     * Set whether the user is connected by oauth2
     *
     * @param oauth2Connected oauth2 connection status
     */
    public static void setOauth2Connected(Context context, boolean oauth2Connected) {
        // Read back by isOauth2Connected.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("oauth2Connected", oauth2Connected).apply();
    }

    /**
     * Is already connected by oauth2 ?
     *
     * @return status of oauth2connected persisted
     */
    public static boolean isOauth2Connected(Context context) {
        // Default false when nothing was stored.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("oauth2Connected", false);
    }

    /* SWITCH PLUS DATA */

    /**
     * Set the switch plus data
     *
     * @param switchPlusJsonData switch plus info
     */
    public static void setSwitchPlusData(Context context, String switchPlusJsonData) {
        // Stored as an opaque string; getSwitchPlusData returns it unchanged, without parsing.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("switchPlusData", switchPlusJsonData).apply();
    }

    /**
     * Get the switchPlus data
     *
     * @return switch plus info
     */
    @Nullable
    public static String getSwitchPlusData(Context context) {
        // Null when no data was stored.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("switchPlusData", null);
    }

    /* START OVER */

    /**
     * Increase START OVER clicked count
     */
    public static void incrementStartOverClicked(Context context) {
        // Reads the current count, which is 0 when unset, then stores count plus one; so the first
        // call writes 1 and the second writes 2.
        final int startOverClickedCount = getStartOverClickedCount(context);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("PREFS_TV_START_OVER_CLICKED_COUNT", startOverClickedCount + 1).apply();
    }

    /**
     * Get START OVER clicked count
     */
    public static int getStartOverClickedCount(Context context) {
        // 0 until incrementStartOverClicked has run at least once.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("PREFS_TV_START_OVER_CLICKED_COUNT", 0);
    }

    /**
     * Set number of shown START OVER texts popup
     */
    public static void setStartOverMessagesCount(Context context, int popupsShown) {
        // Overwrites the stored count with the given value instead of adding to it.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("PREFS_TV_START_OVER_MESSAGES_COUNT", popupsShown).apply();
    }

    /**
     * Get number of shown START OVER texts popup
     */
    public static int getStartOverMessagesCount(Context context) {
        // 0 when never set.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("PREFS_TV_START_OVER_MESSAGES_COUNT", 0);
    }

    /**
     * Set episode detail showed
     */
    public static void setEpisodesDetail(Context context, boolean episodesdetail) {
        // Read back by isEpisodesDetail.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("PREFS_EPISODES_DETAIL", episodesdetail).apply();
    }

    /**
     * Get the details popup episode
     */
    public static boolean isEpisodesDetail(Context context) {
        // Default false when nothing was stored.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("PREFS_EPISODES_DETAIL", false);
    }

    public static boolean isTvAppRunning(Context context) {
        // Reads the flag written by setTvAppRunning; false when unset.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("PREFS_MYCANAL_TV_RUNNING", false);
    }

    public static long getTvChannelId(Context context) {
        // -1 when no channel id was stored.
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("PREFS_TV_CHANNEL_ID", -1);
    }

    public static long getTvLauncherLiveProgramId(Context context, int pos) {
        // Must be given the same pos used in setTvLauncherLiveProgramId; -1 when nothing is stored
        // under that key.
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("PREFS_TV_LAUNCHER_LIVE_PROGRAM_ID" + String.valueOf(pos), -1);
    }

    public static long getTvLauncherVodProgramId(Context context, String contentId) {
        // -1 when no program id exists for this contentId.
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("PREFS_TV_LAUNCHER_VOD_PROGRAM_ID" + contentId, -1);
    }

    public static long getTvLauncherVodWatchNextProgramId(Context context, String contentId) {
        // -1 when no watch-next id exists for this contentId.
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("PREFS_TV_LAUNCHER_VOD_WATCH_NEXT_PROGRAM_ID" + contentId, -1);
    }

    @Nullable
    public static String getPersoToken(Context context) {
        // Null when no token was stored.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("PREFS_PERSO_TOKEN", null);
    }

    public static boolean isWidevineWarned(Context context) {
        // False until markNoWidevineWarned has stored true.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("PREFS_WARNED_NO_WIDEVINE", false);
    }

    public static boolean isPlayerLevel3(Context context) {
        // False until setPlayerLevel3 stores true.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("PLAYER_LEVEL3", false);
    }

    public static String getAuthenticateToken(Context context) {
        // Falls back to the authenticateToken string resource when setAuthenticateToken was never
        // called.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString("Authenticate.token", context.getString(R.string.authenticateToken));
    }

    public static boolean isAutoplayNextEpisode(Context context) {
        // Default true, so autoplay stays on until false is stored.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("PREFS_AUTOPLAY_NEXT_EPISODE", true);
    }

    public static void setAutoplayNextEpisode(Context context, boolean autoplayNextEpisode) {
        // Read back by isAutoplayNextEpisode.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("PREFS_AUTOPLAY_NEXT_EPISODE", autoplayNextEpisode)
                .apply();
    }

    /**
     * Clears the preference named by each string value containing the gabarit list marker;
     * non-string values are skipped
     */
    public static void clearGabaritLists(Context context) {
        // Works on the map of all entries returned by getAll and tests their values, not their
        // keys.
        Map<String, ?> prefs = PreferenceManager.getDefaultSharedPreferences(context).getAll();
        for (String key : prefs.keySet()) {
            try {
                // The cast throws ClassCastException for non-string values, and the catch below
                // skips them; for a string value such as "PREFS_LIVETV_GABARITLIST_3", the
                // preference whose key is that text is removed.
                if (((String) prefs.get(key)).contains("PREFS_LIVETV_GABARITLIST")) {
                    // The value itself is passed as the key to remove, not the map key it was
                    // found under.
                    clearPreference(context, (String) prefs.get(key));
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Clears the preference named by each string value containing the rub marker;
     * non-string values are skipped
     */
    public static void clearRubs(Context context) {
        // Same scan as clearGabaritLists, with a different marker text.
        Map<String, ?> prefs = PreferenceManager.getDefaultSharedPreferences(context).getAll();
        for (String key : prefs.keySet()) {
            try {
                // Non-string values throw on the cast and are skipped; a string value containing
                // the marker is taken as the name of the preference to remove.
                if (((String) prefs.get(key)).contains("PREFS_LIVETV_RUB")) {
                    clearPreference(context, (String) prefs.get(key));
                }
            } catch (Exception ignored) {
            }
        }
    }

    public static void setAbTestPopulation(Context context, String abTestPopulation) {
        // Read back by getAbTestPopulation.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("PREFS_AB_TEST_POPULATION", abTestPopulation).apply();
    }

    public static String getAbTestPopulation(Context context) {
        // Returns "" rather than null when unset.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("PREFS_AB_TEST_POPULATION", "");
    }
}
