/*
 * Keeps a launcher preview channel in sync on Android O and later. onCreate starts a handler
 * thread that repeats two messages. Every minute it creates or removes the channel depending on
 * subscriber status and refetches channel groups. Every 15 minutes it authenticates and fills the
 * row through AuthenticateMapper, AuthenticateSubscriber and CoverPageSubscriber. As a cache
 * listener, onLoaded inserts or updates live programs for the favorite channels. The channelId
 * field is shared by the handler, the cache callback and the subscribers, and -1 means no channel
 * exists.
 */
package com.pelvenix.android.tv.services;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.media.tv.TvContract;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.media.tv.Channel;
import android.support.media.tv.PreviewProgram;
import android.support.media.tv.TvContractCompat;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.pelvenix.android.canal.R;
import fr.evrenex.cansso.sdkandroid.PassManager;

import java.util.ArrayList;

import unnamed.AppPreferences;
import unnamed.ApiServices;
import unnamed.CacheManager;
import unnamed.ChannelManager;
import unnamed.ChannelModel;
import rx.Observable;
import unnamed.PassAuth;
import unnamed.PassUrlBuilder;
import unnamed.RxUtils;
import rx.Subscription;
import unnamed.TvLauncherHelper;

@TargetApi(Build.VERSION_CODES.O)
public class TvChannelsService extends Service implements ChannelManager.Listener {
    private final int msgRefreshChannels = 1;
    private final int msgRefreshPrograms = 2;
    /**
     * Launcher channel row id, re-read from AppPreferences on each channel refresh. While it is
     * -1, onLoaded does nothing.
     */
    long channelId;
    private Handler handler;
    private final String tag = "TvChannelsService";
    /**
     * True from the refresh that inserted the channel row until the next program load. onLoaded then
     * inserts new programs instead of updating stored ids, which may point at rows of an earlier
     * channel.
     */
    private boolean channelCreated;
    /**
     * Held so that the subscribers and onDestroy can unsubscribe. Each program refresh replaces
     * the reference.
     */
    Subscription channelsSubscription;
    Subscription previewSubscription;

    /**
     * Does nothing below Android O, because the preview channel APIs this service uses start at
     * that level.
     */
    public static void start(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            context.startService(new Intent(context, TvChannelsService.class));
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so no binder is returned.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        PassAuth.initSdk(this);
        CacheManager.getInstance(this).cache.syncTime();
        CacheManager.getInstance(this).cache.addListener(this);
        HandlerThread handlerThread = new HandlerThread(tag);
        handlerThread.start();
        // Both refresh messages run on this dedicated thread, which keeps the content resolver
        // calls off the main thread. The channel refresh is queued first, so channelId is read
        // before programs are fetched.
        handler = new Handler(handlerThread.getLooper(), new MessageHandler());
        handler.sendEmptyMessage(msgRefreshChannels);
        handler.sendEmptyMessage(msgRefreshPrograms);
    }

    @Override
    public void onDestroy() {
        CacheManager.getInstance(this).cache.removeListener(this);
        // Pending and delayed refresh messages are removed first, so the loop cannot re-arm
        // itself. quitSafely then ends the thread.
        handler.removeCallbacksAndMessages(null);
        handler.getLooper().quitSafely();
        RxUtils.unsubscribeQuietly(channelsSubscription);
        RxUtils.unsubscribeQuietly(previewSubscription);
        super.onDestroy();
    }

    @Override
    public final void onUpdated() {
    }

    @Override
    public final void onLoaded(boolean b) {
        // Skips everything while channelId is -1, which is the value set when the user is not a
        // subscriber.
        if (channelId != -1L) {
            ArrayList<ChannelModel.Program> favoriteChannels = new ArrayList<>();
            ArrayList<ChannelModel.Program> channels = CacheManager.getInstance(this).cache.getCurrentPrograms();
            String favChannels = AppPreferences.getFavChannels(this);
            // Favorites follow the order of the stored comma list. Each id takes the first current
            // program with that channel id, and ids with no current program are dropped.
            if (!TextUtils.isEmpty(favChannels)) {
                String[] idList = favChannels.split(",");
                for (String id : idList) {
                    for (int i = 0, l = channels.size(); i < l; i++) {
                        ChannelModel.Program program = channels.get(i);
                        if (Integer.valueOf(id) == channels.get(i).channelId) {
                            favoriteChannels.add(program);
                            break;
                        }
                    }
                }
            }
            for (int i = 0, l = favoriteChannels.size(); i < l; i++) {
                ChannelModel.Program program = favoriteChannels.get(i);
                long previewProgramId = AppPreferences.getTvLauncherLiveProgramId(this, program.channelId);
                // The third argument is 10000 minus what getIdByNumber returns for the channel id;
                // for example, a result of 3 gives 9997.
                PreviewProgram channelProgram = TvLauncherHelper.buildLivePreviewProgram(this, channelId,
                        10000 - CacheManager.getInstance(this).cache.getIdByNumber(favoriteChannels.get(i).channelId), program);
                // Inserts when no program id is stored for this channel or channelCreated is set;
                // otherwise it updates that stored row. Failures are ignored per program, and a
                // failed insert leaves the stored id unchanged.
                if (previewProgramId == -1l || channelCreated) {
                    if (channelProgram != null) {
                        try {
                            previewProgramId = ContentUris.parseId(getContentResolver().insert(TvLauncherHelper.PREVIEW_PROGRAM_URI, channelProgram.toContentValues()));
                            AppPreferences.setTvLauncherLiveProgramId(this, program.channelId, previewProgramId);
                        } catch (Exception ignored) {
                        }
                    }
                } else {
                    if (channelProgram != null) {
                        try {
                            getContentResolver().update(TvContract.buildPreviewProgramUri(previewProgramId), channelProgram.toContentValues(), null, null);
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
            // Cleared only after a pass with a channel, so the first load after creation inserts
            // every favorite exactly once.
            channelCreated = false;
            TvContractCompat.requestChannelBrowsable(this, channelId);
        }
    }

    @Override
    public final void onError(int i) {
    }

    final class MessageHandler implements Handler.Callback {
        @Override
        public final boolean handleMessage(Message message) {
            switch (message.what) {
                // Re-reads the stored id each minute. The channel is created once the user is a
                // subscriber and deleted, with the stored id reset to -1, once they are not.
                case msgRefreshChannels:
                    channelId = AppPreferences.getTvChannelId(TvChannelsService.this);
                    if (PassManager.isSubscriber(TvChannelsService.this)) {
                        if (channelId == -1L) {
                            channelCreated = true;
                            Channel channel = TvLauncherHelper.createPreviewChannel(TvChannelsService.this,
                                    getString(R.string.tv_launcher_channel_name), getString(R.string.tv_launcher_channel_description),
                                    getString(R.string.tv_launcher_channel_internal_id));
                            // The new row id is saved to AppPreferences below and becomes
                            // channelId for later messages and for onLoaded.
                            channelId = ContentUris.parseId(getContentResolver().insert(TvContractCompat.Channels.CONTENT_URI, channel.toContentValues()));
                            TvLauncherHelper.storeChannelLogo(TvChannelsService.this, channelId);
                            AppPreferences.setTvChannelId(TvChannelsService.this, channelId);
                        }
                    } else {
                        if (channelId != -1L) {
                            getContentResolver().delete(TvContractCompat.buildChannelUri(channelId), null, null);
                            AppPreferences.setTvChannelId(TvChannelsService.this, -1L);
                            channelId = -1L;
                        }
                    }
                    // Runs whatever the subscription state, then the message re-arms itself one
                    // minute later.
                    CacheManager.getInstance(TvChannelsService.this).cache.fetchChannelGroups();
                    handler.sendEmptyMessageDelayed(msgRefreshChannels, DateUtils.MINUTE_IN_MILLIS * 1);
                    break;
                // Builds the authentication URL and subscribes without waiting for the result,
                // then re-arms for 15 minutes later.
                case msgRefreshPrograms:
                    final String urlPassService = PassUrlBuilder.buildUrl(TvChannelsService.this);
                    Observable observable = ApiServices.getCanalService(TvChannelsService.this).getAuthenticate(urlPassService);
                    observable = observable.map(new AuthenticateMapper(TvChannelsService.this));
                    channelsSubscription = observable.subscribe(new AuthenticateSubscriber(TvChannelsService.this));
                    handler.sendEmptyMessageDelayed(msgRefreshPrograms, DateUtils.MINUTE_IN_MILLIS * 15);
                // With no break above, control falls into default, which only breaks.
                default:
                    break;
            }
            // Returning false lets the Handler also call its own handleMessage, which does nothing
            // for a plain Handler.
            return false;
        }
    }
}
