/*
 * Connects the app's content to the Android TV launcher. It builds deep-link URIs for a live
 * channel, an on-demand video or a page, and parses them back from launch intents. It also builds
 * the preview channel and its preview programs. It keeps one Watch Next row per video in the TV
 * provider and remembers each row id in AppPreferences, so later calls update or delete that row.
 * All deep links share one scheme and host, and a path segment such as playvideolive, playvideovod
 * or pagevod chooses the target.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.media.tv.Channel;
import android.support.media.tv.ChannelLogoUtils;
import android.support.media.tv.PreviewProgram;
import android.support.media.tv.TvContractCompat;
import android.support.media.tv.WatchNextProgram;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.pelvenix.android.tv.activities.TvSplashActivity;

import java.text.SimpleDateFormat;
import java.util.Locale;

public final class TvLauncherHelper {
    /**
     * Content URI of the provider's preview program table, exposed for callers.
     */
    public static final Uri PREVIEW_PROGRAM_URI = Uri.parse("content://android.media.tv/preview_program");
    /**
     * Formats times as hours, a literal h, then minutes in the device time zone, so 20:45 becomes
     * 20h45.
     */
    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH'h'mm", Locale.FRANCE);

    /**
     * True only when the data URI yields a positive live channel id or a non-empty video id, so a
     * channel id of 0 does not count.
     */
    public static boolean isLaunchIntent(Intent intent) {
        boolean isLaunchIntent = false;
        if (intent == null) {
            return false;
        }
        String dataString = intent.getDataString();
        if (!TextUtils.isEmpty(dataString)) {
            if (parseLiveChannelId(dataString) > 0 || !TextUtils.isEmpty(parseVodId(dataString))) {
                isLaunchIntent = true;
            }
            return isLaunchIntent;
        }
        return false;
    }

    public static int getLiveChannelId(Intent intent) {
        if (intent == null) {
            return -1;
        }
        String dataString = intent.getDataString();
        if (!TextUtils.isEmpty(dataString)) {
            return parseLiveChannelId(dataString);
        }
        return -1;
    }

    private static int parseLiveChannelId(String intentData) {
        if (!TextUtils.isEmpty(intentData) && !TextUtils.isEmpty(intentData)) {
            // The prefix is stripped rather than matched, so any other URI keeps its full text and
            // then fails to parse. The playvideolive prefix followed by 12 gives 12, while a
            // playvideovod URI gives -1.
            String channelId = intentData.replace("tvlauncher://launcher.example/playvideolive/", "");
            if (!TextUtils.isEmpty(channelId)) {
                try {
                    // Non-numeric or out-of-range text throws and ends in -1.
                    return Integer.parseInt(channelId);
                } catch (Exception e) {
                }
            }
        }
        return -1;
    }

    public static String getVodId(Intent intent) {
        if (intent == null) {
            return null;
        }
        String dataString = intent.getDataString();
        if (!TextUtils.isEmpty(dataString)) {
            return parseVodId(dataString);
        }
        return null;
    }

    private static String parseVodId(String intentData) {
        // Unlike the live parser, this one requires the prefix, and the bare prefix with nothing
        // after it returns null.
        if (TextUtils.isEmpty(intentData) || !intentData.startsWith("tvlauncher://launcher.example/playvideovod/")) {
            return null;
        }
        String vodId = intentData.replace("tvlauncher://launcher.example/playvideovod/", "");
        if (TextUtils.isEmpty(vodId)) {
            return null;
        }
        return vodId;
    }

    public static AppLink getVodPage(Intent intent) {
        if (intent == null) {
            return null;
        }
        String dataString = intent.getDataString();
        if (!TextUtils.isEmpty(dataString)) {
            // The rest of the URI is the JSON of an AppLink, as written by buildVodPreviewProgram
            // for non-vod items. Without the prefix, the whole string is parsed as JSON.
            String appLinkAsString = dataString.replace("tvlauncher://launcher.example/pagevod/", "");
            if (!TextUtils.isEmpty(appLinkAsString)) {
                return new Gson().fromJson(appLinkAsString, AppLink.class);
            }
        }
        return null;
    }

    public static Channel createPreviewChannel(Context context, String channelName, String packageName, String internalProviderId) {
        // The package name goes into the description field, the input id is built from the splash
        // activity's component, and opening the channel uses the startapp deep link.
        return new Channel.Builder().setDisplayName(channelName).setDescription(packageName).setType(TvContractCompat.Channels.TYPE_PREVIEW).setInputId(TvContractCompat.buildInputId(new ComponentName(context, TvSplashActivity.class))).setAppLinkIntentUri(Uri.parse("tvlauncher://launcher.example/startapp")).setInternalProviderId(internalProviderId).build();
    }

    public static void storeChannelLogo(Context context, long channelId) {
        // Decodes the launcher logo resource and stores it as the logo of the channel row with
        // this id.
        ChannelLogoUtils.storeChannelLogo(context, channelId, BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher_logo));
    }

    public static PreviewProgram buildLivePreviewProgram(Context context, long channelId, int priority, ChannelModel.Program program) {
        // Stays null when no program is given.
        PreviewProgram build = null;
        if (program != null) {
            Uri previewImageUri;
            // The image URL is the taglive string followed by the program id and a slash; for id
            // 42 that is the taglive value plus 42/.
            String imageUrl = context.getString(R.string.taglive) + program.id + "/";
            Uri videoUri = Uri.parse("tvlauncher://launcher.example/playvideolive/" + program.channelId);
            // Programs without a usable title fall back to the channel's image and name
            boolean defaultImage = false;
            if (TextUtils.isEmpty(program.getTitle()) || (!TextUtils.isEmpty(program.getTitle()) && program.getTitle().contains("zzzz"))) {
                defaultImage = true;
            }
            // The program's own image is used only for a positive id and a usable title; otherwise
            // the cached channel logo is shown.
            if (program.id > 0 && !defaultImage) {
                previewImageUri = Uri.parse(imageUrl);
            } else {
                previewImageUri = Uri.parse(CacheManager.getInstance(context).cache.getLogoById(program.channelId));
            }
            // With a default image, the cached channel label replaces the title, so both image and
            // title describe the channel.
            String programName = defaultImage ? CacheManager.getInstance(context).cache.getLabelById(program.channelId) : program.getTitle();
            String channelName = CacheManager.getInstance(context).cache.getNameById(program.channelId);
            // The description reads like "<channel> de 20h45 à 22h30", taken from the start and
            // end millis. The weight is the caller's priority, and the internal provider id is the
            // channel id, which the playvideolive link also carries.
            build = new PreviewProgram.Builder().setChannelId(channelId).setType(6).setTitle(programName).setDescription(channelName + " de " + TIME_FORMAT.format(Long.valueOf(program.getStartTime())) + " à " + TIME_FORMAT.format(Long.valueOf(program.getEndTime()))).setPosterArtUri(previewImageUri).setIntentUri(videoUri).setInternalProviderId(String.valueOf(program.channelId)).setWeight(priority).setPosterArtAspectRatio(0).build();
        }
        return build;
    }

    public static PreviewProgram buildVodPreviewProgram(Context context, long channelId, ContentItem item) {
        if (item == null) {
            return null;
        }
        // The poster is required; the channel logo is optional.
        String icon = item.getChannelLogoUrl(context);
        String posterArtUri = item.getImageUrl(context, false);

        if (TextUtils.isEmpty(posterArtUri)) {
            return null;
        }

        Uri intentUri;
        // Items of type vod, in any letter case, play directly by content id. Any other type opens
        // a page whose AppLink is embedded as JSON and read back by getVodPage.
        if (item.type.equalsIgnoreCase("vod")) {
            intentUri = Uri.parse("tvlauncher://launcher.example/playvideovod/" + item.contentId);
        } else {
            intentUri = Uri.parse("tvlauncher://launcher.example/pagevod/" + new Gson().toJson(item.onClick));
        }

        String title = item.title;
        String description = context.getString(R.string.startactivity_label);

        // Append the subtitle to the title when there is one
        if (!TextUtils.isEmpty(item.subtitle)) {
            title += " - " + item.subtitle;
        }

        // The two builders match except that this one also sets the logo.
        if (!TextUtils.isEmpty(icon)) {
            return new PreviewProgram.Builder()
                    .setChannelId(channelId)
                    .setType(4)
                    .setTitle(title)
                    .setDescription(description)
                    .setLogoUri(Uri.parse(icon))
                    .setPosterArtUri(Uri.parse(posterArtUri))
                    .setIntentUri(intentUri)
                    .setInternalProviderId(item.contentId)
                    .setWeight(50)
                    .setPosterArtAspectRatio(0)
                    .build();
        } else {
            return new PreviewProgram.Builder()
                    .setChannelId(channelId)
                    .setType(4)
                    .setTitle(title)
                    .setDescription(description)
                    .setPosterArtUri(Uri.parse(posterArtUri))
                    .setIntentUri(intentUri)
                    .setInternalProviderId(item.contentId)
                    .setWeight(50)
                    .setPosterArtAspectRatio(0)
                    .build();
        }
    }

    public static void upsertWatchNextProgram(final Context context, final String vid, final String title, final String description, final String posterUri, final String logoUri, int watchNextType) {
        // Without a video id or a poster URI nothing is written.
        if (TextUtils.isEmpty(vid) || TextUtils.isEmpty(posterUri)) {
            return;
        }

        // -1 means no row is known for this video yet.
        long watchNextProgramId = AppPreferences.getTvLauncherVodWatchNextProgramId(context, vid);
        WatchNextProgram watchNextProgram;
        if (!TextUtils.isEmpty(logoUri)) {
            // Each call stamps the current time as the last engagement, so an update moves the
            // row's engagement time forward.
            watchNextProgram = new WatchNextProgram.Builder()
                    .setWatchNextType(watchNextType)
                    .setLastEngagementTimeUtcMillis(System.currentTimeMillis())
                    .setType(4)
                    .setTitle(title)
                    .setDescription(description)
                    .setPosterArtUri(Uri.parse(posterUri))
                    .setLogoUri(Uri.parse(logoUri))
                    .setIntentUri(Uri.parse("tvlauncher://launcher.example/playvideovod/" + vid))
                    .setInternalProviderId(vid)
                    .build();
        } else {
            watchNextProgram = new WatchNextProgram.Builder()
                    .setWatchNextType(watchNextType)
                    .setLastEngagementTimeUtcMillis(System.currentTimeMillis())
                    .setType(4)
                    .setTitle(title)
                    .setDescription(description)
                    .setPosterArtUri(Uri.parse(posterUri))
                    .setIntentUri(Uri.parse("tvlauncher://launcher.example/playvideovod/" + vid))
                    .setInternalProviderId(vid)
                    .build();
        }

        // A new row is inserted, and its id, parsed from the returned URI, is stored for this
        // video. A returned URI ending in /7 stores 7.
        if (watchNextProgramId == -1) {
            // Provider failures are swallowed, and the stored id then stays -1.
            try {
                final Uri uri = context.getContentResolver().insert(TvContractCompat.WatchNextPrograms.CONTENT_URI, watchNextProgram.toContentValues());
                long programId = ContentUris.parseId(uri);
                AppPreferences.setTvLauncherVodWatchNextProgramId(context, vid, programId);
            } catch (Exception exception) {
            }
        } else {
            try {
                // If the update touched no row, the stored id is reset to -1 so the next call
                // inserts a new row instead of reusing this id.
                if (context.getContentResolver().update(TvContractCompat.buildWatchNextProgramUri(watchNextProgramId), watchNextProgram.toContentValues(), null, null) < 1) {
                    AppPreferences.setTvLauncherVodWatchNextProgramId(context, vid, -1L);
                }
            } catch (Exception exception) {
            }
        }
    }

    public static void removeWatchNextProgram(Context context, String vid) {
        final long watchNextProgramId = AppPreferences.getTvLauncherVodWatchNextProgramId(context, vid);
        // The stored id is cleared only after the delete call returns without throwing, so a
        // failed delete keeps it for a later attempt.
        if (watchNextProgramId != -1) {
            try {
                context.getContentResolver().delete(TvContractCompat.buildWatchNextProgramUri(watchNextProgramId), null, null);
                AppPreferences.setTvLauncherVodWatchNextProgramId(context, vid, -1L);
            } catch (Exception exception) {
            }
        }
    }
}
