/*
 * Runs one embedded player fragment per channel id and keeps each player's lock state and status
 * text in step with the program airing now. The constructor builds the fragments and wires their
 * callbacks to the PlayerListener, tagging each event with the player's index. Two Handler loops
 * share programsByChannel: refreshRunnable reloads every channel's schedule through loadPrograms
 * every 300000 ms (5 minutes). visibilityRunnable reads it every 200 ms through getCurrentProgram
 * and updateStatus. Schedules start empty, so until a load fills them getCurrentProgram returns
 * null and no player is locked or updated.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.pelvenix.android.canal.fragments.player.ExoplayerFragment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.json.JSONObject;

public final class MultiPlayerManager {

    /**
     * Used for string resources, the start config and channel cache lookups.
     */
    Context context;
    /**
     * Equals channelIds.length, or 0 when channelIds is null; 0 builds no fragments and starts no
     * timers.
     */
    public int fragmentCount;
    /**
     * One fragment per channel, at the same index as in channelIds; every listener callback
     * reports this index.
     */
    public Vector<ExoplayerFragment> fragments = new Vector<>();
    private HttpClient requestClient = new HttpClient();
    PlayerListener listener;
    /**
     * Keyed by channel id, not by player index, so two players on the same channel id share one
     * program list.
     */
    Map<Integer, List<ChannelModel.Program>> programsByChannel = new HashMap<>();
    /**
     * Created without a Looper argument, so it binds to the constructing thread's Looper; both
     * loops, and the view and fragment work they do, run on that thread.
     */
    public Handler handler = new Handler();

    public MultiPlayerManager(Context context, int[] channelIds, PlayerListener listener) {
        this.fragmentCount = channelIds != null ? channelIds.length : 0;
        this.channelIds = channelIds;
        this.context = context;
        this.listener = listener;

        for (int i = 0; i < this.fragmentCount; i++) {
            final ExoplayerFragment fragment = new ExoplayerFragment();
            fragment.isMultiPlayerMode = true;
            fragment.isFullscreen = false;
            // Player 0 is the main player: its audio is the one muted while locked, and only it
            // can trigger onPlayerStarted.
            fragment.isMainPlayer = i == 0;
            fragment.playerIndex = i;
            // index and fragment are captured so each callback reports and flags its own player.
            final int index = i;
            fragment.playerCallback = new ExoplayerFragment.PlayerCallback() {

                @Override
                public final void onPlaybackReady() {
                    if (MultiPlayerManager.this.listener != null) {
                        MultiPlayerManager.this.listener.onPlayerReady(index);
                    }
                }

                @Override
                public final void onPlaybackStateChanged(int state) {

                }

                @Override
                public final void onPlaybackError(String str, Exception exoPlaybackException) {
                    int errorType;
                    String string = str;
                    Exception exc = exoPlaybackException;
                    // Set even with no listener; from then on visibilityRunnable skips this player
                    // and updateStatus stops sending it status text.
                    fragment.hasError = true;
                    if (MultiPlayerManager.this.listener != null) {
                        // The event name picks the message. For example, "onExoplayerError" with
                        // an exception whose message is "codec busy" gives the
                        // error_reading_internal_mediacodec text, two newlines, then "codec busy".
                        // With no exception message, only the resource text is used.
                        switch (str) {
                            case "onExoplayerError":
                                errorType = 1;
                                break;
                            case "onRendererInitializationError":
                                errorType = 2;
                                break;
                            case "onDrmSessionManagerError":
                                errorType = 3;
                                break;
                            case "onDecoderInitializationError":
                                errorType = 4;
                                break;
                            case "onCryptoError":
                                errorType = 5;
                                break;
                            case "onLoadError":
                                errorType = 6;
                                break;
                            default:
                                errorType = -1;
                                break;
                        }
                        switch (errorType) {
                            case 1:
                                if (exc == null || TextUtils.isEmpty(exc.getMessage())) {
                                    string = MultiPlayerManager.this.context.getString(R.string.error_reading_internal_mediacodec);
                                    break;
                                } else {
                                    string = MultiPlayerManager.this.context.getString(R.string.error_reading_internal_mediacodec) + "\n\n" + exc.getMessage();
                                    break;
                                }
                            case 2:
                                if (exc == null || TextUtils.isEmpty(exc.getMessage())) {
                                    string = MultiPlayerManager.this.context.getString(R.string.error_not_initializing_internal_audio_renderer);
                                    break;
                                } else {
                                    string = MultiPlayerManager.this.context.getString(R.string.error_not_initializing_internal_audio_renderer) + "\n\n" + exc.getMessage();
                                    break;
                                }
                            case 3:
                                // DRM session errors (3) and crypto errors (5) share one message
                                // builder, getDrmErrorMessage.
                                string = getDrmErrorMessage(exc);
                                break;
                            case 4:
                                if (exc == null || TextUtils.isEmpty(exc.getMessage())) {
                                    string = MultiPlayerManager.this.context.getString(R.string.error_unsufficient_resource_not_allow_to_play);
                                    break;
                                } else {
                                    string = MultiPlayerManager.this.context.getString(R.string.error_unsufficient_resource_not_allow_to_play) + "\n\n" + exc.getMessage();
                                    break;
                                }
                            case 5:
                                string = getDrmErrorMessage(exc);
                                break;
                            case 6:
                                // A load error always uses the error_websocket_is_close text and
                                // drops the exception message.
                                string = MultiPlayerManager.this.context.getString(R.string.error_websocket_is_close);
                                break;
                            default:
                                // An unknown event name is passed on as is, with the exception
                                // message appended after two newlines when there is one.
                                if (exc != null && !TextUtils.isEmpty(exc.getMessage())) {
                                    string = string + "\n\n" + exc.getMessage();
                                }
                                break;
                        }
                        MultiPlayerManager.this.listener.onPlayerError(index, string);
                    }
                }

                @Override
                public final void onServerError(String errorCode, String message) {
                    fragment.hasError = true;
                    if (MultiPlayerManager.this.listener != null) {
                        // For example, message "Busy" with code "E1" reaches the listener as
                        // "Busy", a newline, then "Code: E1".
                        MultiPlayerManager.this.listener.onPlayerError(index, message + "\nCode: " + errorCode);
                    }
                }

                @Override
                public final void onControlsVisibilityChanged(boolean visible) {

                }

                @Override
                public final void onPlayerReleased() {

                }

                @Override
                public final void onPlaybackStopped(boolean released) {
                    if (MultiPlayerManager.this.listener != null) {
                        MultiPlayerManager.this.listener.onPlayerStopped(index);
                    }
                }

                @Override
                public final void onPlaybackStarted() {

                }

                @Override
                public final void onPlaybackPaused() {

                }

                @Override
                public final void onPlaybackResumed() {

                }

                @Override
                public final void onPlaybackEnded() {
                    if (MultiPlayerManager.this.listener != null) {
                        MultiPlayerManager.this.listener.onPlayerEnded(index);
                    }
                }

                @Override
                public final void onBufferingStarted() {

                }

                @Override
                public final void onBufferingEnded() {

                }

                @Override
                public final void onPlayerInfo(PlayerInfo playerInfo) {

                }
            };
            this.fragments.add(fragment);
        }
        if (this.fragmentCount > 0) {
            // Removing before posting keeps each runnable queued at most once on this handler.
            // Both runnables are field initializers, which run before this constructor body, so
            // they are non-null here even though declared below.
            this.handler.removeCallbacks(this.visibilityRunnable);
            this.handler.post(this.visibilityRunnable);
            this.handler.removeCallbacks(this.refreshRunnable);
            // The first schedule refresh comes 300000 ms (5 minutes) after construction; until
            // then a player has programs only if loadPrograms was called for it.
            this.handler.postDelayed(this.refreshRunnable, 300000);
        }
    }

    private Runnable refreshRunnable = new Runnable() {

        @Override
        public final void run() {
            for (int i = 0; i < MultiPlayerManager.this.fragmentCount; i++) {
                // resume false only refreshes the schedule and status; playback is not restarted.
                MultiPlayerManager.this.loadPrograms(i, false);
            }
            // Reposts itself, so the refresh repeats every 5 minutes for as long as the handler
            // keeps running it.
            MultiPlayerManager.this.handler.postDelayed(this, 300000);
        }
    };
    /**
     * Every 200 ms, re-evaluates each player that has a current program, is added, and has no
     * error. A locked player shows its lock view, and the main player is
     * muted. Otherwise the lock view is hidden and main audio is restored.
     */
    private Runnable visibilityRunnable = new Runnable() {

        @Override
        public final void run() {
            for (int i = 0; i < MultiPlayerManager.this.fragmentCount; i++) {
                ChannelModel.Program currentProgram = MultiPlayerManager.this.getCurrentProgram(i);
                if (currentProgram != null) {
                    ExoplayerFragment fragment = MultiPlayerManager.this.fragments.get(i);
                    // isAdded skips fragments not yet attached; lockView may also be null, hence
                    // its separate checks below.
                    if (fragment.isAdded() && !fragment.hasError) {
                        // updateStatus also sends the status text to the listener, so the listener
                        // receives it on every 200 ms tick, not only when it changes.
                        if (MultiPlayerManager.this.updateStatus(currentProgram, i)) {
                            if (fragment.lockView != null) {
                                fragment.lockView.setVisibility(View.VISIBLE);
                            }
                            if (fragment.isMainPlayer) {
                                fragment.setAudioEnabled(false);
                            }
                        } else {
                            if (fragment.isMainPlayer) {
                                fragment.setAudioEnabled(true);
                            }
                            if (fragment.lockView != null) {
                                fragment.lockView.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
            MultiPlayerManager.this.handler.postDelayed(this, 200);
        }
    };
    /**
     * Channel id per player index; loadPrograms and getCurrentProgram read it by index.
     */
    private int[] channelIds;

    /**
     * Met à jour le verrouillage du lecteur et son message d'état selon le programme en cours
     */
    boolean updateStatus(ChannelModel.Program currentProgram, int index) {
        // Returns false for a null program without notifying the listener. Otherwise it stores the
        // result in fragment.isLocked and sends a status text, possibly null, for that player.
        boolean locked = false;
        if (currentProgram != null) {
            // An unknown channel gives a single space as the name in the offline message and
            // counts as blackout disabled.
            String str = CacheManager.getInstance(this.context).cache.getChannelById(currentProgram.channelId) != null
                    ? CacheManager.getInstance(this.context).cache.getChannelById(currentProgram.channelId).name : " ";
            boolean blackoutEnabled = CacheManager.getInstance(this.context).cache.getChannelById(currentProgram.channelId) != null
                    && CacheManager.getInstance(this.context).cache.getChannelById(currentProgram.channelId).blackoutEnabled;
            boolean forbidden = currentProgram.status.isForbidden();
            boolean ended = !currentProgram.status.isOnAir();
            // Blackout takes the player offline only when both the program and its channel say so.
            boolean offline = currentProgram.status.isBlackout() && blackoutEnabled;
            // A rating containing "zzzz", in any letter case, exempts the program from ended and
            // offline locking.
            boolean excluded = !TextUtils.isEmpty(currentProgram.getRating())
                    && currentProgram.getRating().toLowerCase().contains("zzzz");
            ExoplayerFragment fragment = this.fragments.get(index);
            // Evaluates as forbidden || ((ended || offline) && !excluded && rating not empty).
            // Example: an ended program rated "16" is locked. The same program with an empty
            // rating, or rated "ZZZZ", is not locked, though it still gets the ended message.
            fragment.isLocked = forbidden || (ended || offline) && !excluded && !TextUtils.isEmpty(currentProgram.getRating());
            // Later checks overwrite the text, so the order of precedence is forbidden, ended,
            // offline, then the age-limit text for any other lock, then null. An ended program on
            // a blackout channel therefore shows the ended message.
            String string = this.fragments.get(index).isLocked ? this.context.getString(R.string.message_player_age_limit) : null;
            if (offline) {
                string = this.context.getString(R.string.message_player_offline, str);
            }
            if (ended) {
                string = this.context.getString(R.string.message_player_ended);
            }
            if (forbidden) {
                string = this.context.getString(R.string.message_player_forbidden);
            }
            // No status is sent for a player with hasError, so its last onPlayerError message is
            // not followed by status updates.
            if (this.listener != null && !fragment.hasError) {
                this.listener.onStatusChanged(index, string);
            }
            locked = this.fragments.get(index).isLocked;
        }
        return locked;
    }

    /**
     * Checks are case-insensitive and run in order. A null exception or empty message gives the
     * empty-DRM-session text. "failed to open session" or "general drm error" gives
     * exo_drmGeneralError, and either vendor-defined spelling gives exo_drmVendorError.
     * "mediaserver died" on a rooted device gives exo_noWidevineRootedDevice. Anything else gives
     * error_drm_generic, two newlines, then the message.
     */
    private String getDrmErrorMessage(Exception exc) {
        if (exc != null && !TextUtils.isEmpty(exc.getMessage())) {
            String message = exc.getMessage();
            if (!TextUtils.isEmpty(message)) {
                if (!message.toLowerCase().contains("failed to open session")
                        && !message.toLowerCase().contains("general drm error")) {
                    if (!message.toLowerCase().contains("drm vendor-defined error")
                            && !message.toLowerCase().contains("drm vendor defined error")) {
                        if (message.toLowerCase().contains("mediaserver died")
                                && RootDetector.isDeviceRooted(this.context)) {
                            return this.context.getString(R.string.exo_noWidevineRootedDevice);
                        }
                        return this.context.getString(R.string.error_drm_generic) + "\n\n" + message;
                    }
                    return this.context.getString(R.string.exo_drmVendorError);
                }
                return this.context.getString(R.string.exo_drmGeneralError);
            }
            return this.context.getString(R.string.error_drm_generic);
        }
        return this.context.getString(R.string.error_exoplayer_drm_empty_drm_session);
    }

    public final void loadPrograms(final int index, final boolean resume) {
        StartConfig appConfig = ImageUrlResizer.getConfig(this.context);
        // Does nothing unless the config has a non-empty programsUrl, channelIds is set and index
        // is below fragmentCount.
        if (appConfig.urls != null && !TextUtils.isEmpty(appConfig.urls.programsUrl) && this.channelIds != null && index < this.fragmentCount) {
            final int channelId = this.channelIds[index];
            // "{0}" in programsUrl is replaced by the channel id, so "p/{0}" with channel 42
            // becomes "p/42".
            this.requestClient.sendSync(this.context, true, appConfig.urls.programsUrl.replace("{0}", String.valueOf(channelId)), null, null, 1, new HttpClient.ResponseListener() {

                @Override
                public final void onNetworkUnavailable() {

                }

                @Override
                public final void onComplete(byte[] result) {
                    try {
                        // Expects the body shaped as INFPRGS.CHLS.CH with @NM, @TP and @DATA
                        // strings, which RecordParser turns into the channel's programs. A missing
                        // key or bad JSON is swallowed and leaves the stored schedule unchanged.
                        JSONObject channelJson = new JSONObject(new String(result)).getJSONObject("INFPRGS")
                                .getJSONObject("CHLS").getJSONObject("CH");
                        String name = channelJson.getString("@NM");
                        String type = channelJson.getString("@TP");
                        String data = channelJson.getString("@DATA");
                        ChannelModel channelModel = new RecordParser(Integer.valueOf(channelId).intValue(), name, type, data);
                        int size = channelModel.getPrograms() != null ? channelModel.getPrograms().size() : 0;
                        // An empty parse keeps the previous schedule rather than wiping it.
                        if (size > 0) {
                            try {
                                // Clears the old list before replacing the map entry; when no
                                // entry exists yet, the resulting exception is ignored.
                                MultiPlayerManager.this.programsByChannel.get(channelId).clear();
                            } catch (Exception ignored) {

                            }
                            MultiPlayerManager.this.programsByChannel.put(channelId, channelModel.getPrograms());
                        }
                    } catch (Exception ignored) {

                    }
                }

                @Override
                public final void onSuccess(byte[] result) {
                    // Recomputes lock and status for this player from whatever schedule
                    // programsByChannel now holds.
                    ChannelModel.Program currentProgram = MultiPlayerManager.this.getCurrentProgram(index);
                    MultiPlayerManager.this.updateStatus(currentProgram, index);
                    // onPlayerStarted is reported only for the main player outside fullscreen, and
                    // only while a program is airing.
                    if (currentProgram != null && MultiPlayerManager.this.listener != null && MultiPlayerManager.this.fragments.get(index).isMainPlayer && !MultiPlayerManager.this.fragments.get(index).isFullscreen) {
                        MultiPlayerManager.this.listener.onPlayerStarted(index);
                    }
                    if (resume) {
                        // With resume true, the fragment also loads the channel by its id as a
                        // string.
                        MultiPlayerManager.this.fragments.get(index).loadChannel(String.valueOf(channelId), 0L, false);
                    }
                }

                @Override
                public final void onFailure(int statusCode, byte[] result) {

                }

            });
        }
    }

    /**
     * Returns null on any failure: no schedule yet for the channel, an index outside channelIds,
     * or a null channelIds.
     */
    public final ChannelModel.Program getCurrentProgram(int index) {
        try {
            int channelId = this.channelIds[index];
            List<ChannelModel.Program> list = this.programsByChannel.get(channelId);
            long time = System.currentTimeMillis();

            int size = list.size();

            for (int i = 0; i < size; i++) {
                ChannelModel.Program program = list.get(i);
                if (program != null) {
                    long start = program.getStartTime();
                    long end = program.getEndTime();

                    // The interval is half-open and the first match wins. With start 1000 and end
                    // 2000, time 1999 matches and time 2000 does not, so back-to-back programs
                    // never both match at their shared boundary.
                    if (start <= time && time < end) {
                        return program;
                    }
                }
            }
        } catch (Exception ignored) {

        }
        return null;
    }

    /**
     * An out-of-range index yields null instead of an exception.
     */
    public final ExoplayerFragment getFragment(int i) {
        try {
            return this.fragments.get(i);
        } catch (Exception ignored) {

        }
        return null;

    }

    /**
     * Clears all four static PlayerFlags fields; it touches no instance state.
     */
    public static void resetPlayerFlags() {
        PlayerFlags.player1 = false;
        PlayerFlags.player2 = false;
        PlayerFlags.player3 = false;
        PlayerFlags.player4 = false;
    }

    /**
     * Each int argument is the player index from the constructor's loop, 0 being the main player.
     */
    public interface PlayerListener {
        void onPlayerStarted(int i);

        void onPlayerError(int i, String str);

        void onPlayerReady(int i);

        void onStatusChanged(int i, String str);

        void onPlayerEnded(int i);

        void onPlayerStopped(int i);
    }
}
