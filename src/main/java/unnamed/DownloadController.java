package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.google.android.exoplayer.dash.mpd.AdaptationSet;
import com.google.android.exoplayer.dash.mpd.MediaPresentationDescription;
import com.google.android.exoplayer.dash.mpd.MediaPresentationDescriptionParser;
import com.google.android.exoplayer.dash.mpd.Period;
import com.google.android.exoplayer.dash.mpd.Representation;
import com.google.android.exoplayer.manifest.ManifestFetcher;
import com.google.android.exoplayer.smoothstreaming.SmoothStreamingManifest;
import com.google.android.exoplayer.smoothstreaming.SmoothStreamingManifestParser;
import com.google.android.exoplayer.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;
import com.google.android.exoplayer.util.Util;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.iheartradio.m3u8.Encoding;
import com.iheartradio.m3u8.Format;
import com.iheartradio.m3u8.ParseException;
import com.iheartradio.m3u8.PlaylistException;
import com.iheartradio.m3u8.PlaylistParser;
import com.iheartradio.m3u8.data.Playlist;
import com.iheartradio.m3u8.data.PlaylistData;
import com.iheartradio.m3u8.data.TrackData;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.DownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloadQueueSet;
import com.liulishuo.filedownloader.FileDownloader;

import fr.evrenex.cansso.sdkandroid.PassManager;
import fr.evrenex.cansso.sdkandroid.PassSdkConfig;
import fr.evrenex.cansso.sdkandroid.ws.PassApiClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventListener;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.SSLSocketFactory;

import org.json.JSONObject;

public final class DownloadController implements DrmLoader.LoaderCallback, ExoPlayer.EventListener, AdaptiveMediaSourceEventListener, ExtractorMediaSource.EventListener {
    /**
     * Appended as the secret query parameter to each progressive download URL built by
     * startProgressiveDownload; it is static, so one value is shared by every controller in the
     * process.
     */
    private static String secret;
    /**
     * Installed by the constructor as the process-wide default CookieHandler, so HttpURLConnection
     * requests anywhere in the app share its cookie store.
     */
    private static final CookieManager cookieManager = new CookieManager();
    /**
     * Both are set by startHlsDownload: the chosen variant playlist's URL and its local file path.
     * onTaskCompleted reads them to rewrite the master and variant playlists after the last task.
     */
    private String localManifestPath;
    private String manifestUrl;
    /**
     * Set true by progressTicker every 5 seconds and cleared by onTaskCompleted, so progress is
     * written and reported at most once per tick, plus once at 100 percent.
     */
    boolean progressDue;
    /**
     * Cached copy of the current item used for progress updates. It is filled from the store later
     * by CurrentItemListener or at once by loadStream, and cleared by releaseCurrent and reset.
     */
    DownloadItem currentItem;
    private String errorCode;
    private String errorMessage;
    /**
     * Licence-error retry count used only by passCallback. The values 0 and 1 allow a retry, so a
     * third error in a row fails the item and sets the count back to 0.
     */
    private int retryCount;
    /**
     * Not set by the constructor, but almost every queue method dereferences it, so it must be
     * assigned before the controller is used.
     */
    public StreamDatabase store;
    /**
     * Content id of the item being handled. Most store queries in this class ask for it, and
     * getStatus reports 6 whenever it is empty.
     */
    public String currentId;
    public PassSdkConfig passConfig;
    /**
     * Optional single listener that gets most events after the playbackListeners list has been
     * told; it may stay null.
     */
    public PlaybackListener listener;
    /**
     * Guards startDownload and requestNextItem. startDownload and startProgressiveDownload set it;
     * reset and the failure and removal paths clear it.
     */
    public boolean busy;
    /**
     * Only set for progressive downloads; releaseCurrent pauses whichever task it holds at the
     * time of the call.
     */
    BaseDownloadTask downloadTask;
    SimpleExoPlayer player;
    /**
     * Listener shared by all tasks of the current queue. Replacing it in a start method makes
     * callbacks from older queues fail the identity checks inside createTaskListener.
     */
    private FileDownloadListener taskListener;
    /**
     * With the value 0, startNext, startFromUrl and the completed callback refuse to go on when
     * DeviceUtils.getNetworkType returns 1.
     */
    public int connectionType;
    private final String userAgent;
    /**
     * completedTasks counts finished and failed tasks of the current queue against totalTasks.
     * startIndex is the task count at the first media task (HLS), video task (DASH) or video chunk
     * (Smooth); 30 completions past it mark the item ready.
     */
    private int completedTasks;
    private int startIndex;
    private int totalTasks;
    /**
     * Last whole percentage handed to listeners; only onTaskCompleted updates it.
     */
    int lastPercent;
    private final String threadName;
    /**
     * Main-looper handler that runs progressTicker and from which licenseTimeout is removed.
     */
    Handler mainHandler;
    /**
     * Numeric state returned by getStatus. The failure paths write 7, finishItem writes 0, the
     * constructor and stopItem write 6, item starts write 1, onTaskCompleted writes 2 and
     * deleteItem writes 5.
     */
    int status;
    /**
     * When false, requestNextItem does nothing, so the queue stops once the current item ends.
     */
    public boolean enabled;
    /**
     * Shared by the track selector and dataSourceFactory, so both see the same bandwidth estimate.
     */
    final DefaultBandwidthMeter bandwidthMeter;
    private Runnable progressTicker;
    private final ErrorListener errorListener;
    /**
     * Reused task list for the current queue; each start method clears it before filling it.
     */
    private ArrayList<BaseDownloadTask> tasks;
    /**
     * Source-error retry count for onSourceError, with the same rule as retryCount: 0 and 1 retry,
     * a third error fails.
     */
    private int loginRetries;
    final Runnable licenseTimeout;
    private final PlayLicenseListener passCallback;
    /**
     * Filled by addListener without duplicates; the notify methods walk it by index.
     */
    ArrayList<PlaybackListener> playbackListeners;
    /**
     * MessageHandler on the D2GDWNLDR thread. It is also handed to the media sources as their
     * event handler, and ManifestFetcher loads on its looper.
     */
    public Handler workerHandler;
    public final Context context;
    private final String clientId;
    /**
     * Passed only to Base64LicenceFetcher. The constructor sets it once, and it is a separate
     * field from currentId.
     */
    public String contentId;
    /**
     * These three values are passed to ConsoLicenceFetcher for hapi items.
     */
    public String hapiClientId;
    public String hapiAppKey;
    public String hapiSignature;
    /**
     * Socket factory handed to both licence fetchers.
     */
    private final SSLSocketFactory keyStore;
    /**
     * Metered factory used by the chunk sources and the extractor source. createDataSourceFactory
     * builds an unmetered one for manifests.
     */
    DataSource.Factory dataSourceFactory;

    static {
        // ACCEPT_ORIGINAL_SERVER keeps only cookies whose domain matches the server that set them.
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    /**
     * Starts the worker thread and the progress ticker, and queues deletion of the app's external
     * files directories; store must still be assigned before any queue method is called.
     */
    @TargetApi(19)
    public DownloadController(Context context, String clientId, String contentId,
                              String hapiClientId, String hapiAppKey, String hapiSignature,
                              SSLSocketFactory socketFactory) {
        connectionType = 0;
        // User agent given to the ExoPlayer data sources built in this class.
        userAgent = "Exoplayer DownloadToGo ExampleTV (Linux;Android " + Build.VERSION.RELEASE
                + ") ExoPlayerLib/2.5.1/" + Build.DEVICE + "/" + Build.MODEL + "/" + Build.MANUFACTURER;
        completedTasks = 0;
        startIndex = 0;
        totalTasks = 0;
        lastPercent = 0;
        threadName = "D2GDWNLDR";
        mainHandler = new Handler(Looper.getMainLooper());
        // Same value that getStatus returns when nothing is current.
        status = 6;
        enabled = true;
        bandwidthMeter = new DefaultBandwidthMeter();
        // Sets progressDue and reposts itself every 5000 ms on the main looper;
        // resetProgressTicker restarts the cycle.
        progressTicker = new Runnable() {
            @Override
            public final void run() {
                progressDue = true;
                mainHandler.postDelayed(this, 5000L);
            }
        };
        // Used by playUrl: it first stops the item that was current, if the store found it, and
        // then starts nextId. The old item is therefore reset before startNext assigns the new
        // currentId.
        errorListener = new ErrorListener() {
            @Override
            public final void onError(DownloadItem item, String nextId) {
                if (item != null) {
                    stopItem(item);
                }
                if (!TextUtils.isEmpty(nextId)) {
                    startNext(nextId);
                }
            }
        };
        tasks = new ArrayList<>();
        loginRetries = 0;
        // Removed from mainHandler by the transfer and licence callbacks. When it runs, it drops
        // the player and fails the current item with d2g_downloadLicenseError once the store
        // returns it.
        licenseTimeout = new Runnable() {
            @Override
            public final void run() {
                releasePlayer();
                // The id ties this listener to this one query, so answers meant for other pending
                // queries are ignored.
                final int requestId = StreamDatabase.nextRequestId();
                store.addItemListener(new StreamDatabase.ItemListener() {
                    @Override
                    public final void onItemUpdated(DownloadItem item, int id) {
                        if (id == requestId) {
                            failItem(item, DownloadController.this.context.getString(R.string.d2g_downloadLicenseError));
                            store.removeItemListener(this);
                        }
                    }

                    @Override
                    public final void onItemRemoved(DownloadItem item, int id) {}
                });
                store.requestItemUpdate(currentId, requestId);
            }
        };
        // Receives licence outcomes from the fetchers built in createDrmLoader. errorCode and
        // errorMessage stay set until startNext clears them; onSourceError and onPlayerError reuse them
        // as "code: message".
        passCallback = new PlayLicenseListener() {
            @Override
            public final void onLicenseError(String code, String message) {
                errorCode = code;
                errorMessage = message;
                // The licence error is handled here, so a pending timeout must not fail the item a
                // second time.
                mainHandler.removeCallbacks(licenseTimeout);
                // Drops the player and pauses the current tasks before the store is asked for the
                // item.
                stopPlayer(false);
                final int requestId = StreamDatabase.nextRequestId();
                store.addItemListener(new StreamDatabase.ItemListener() {
                    @Override
                    public final void onItemUpdated(DownloadItem item, int id) {
                        if (id == requestId) {
                            String failure = errorCode + ": " + errorMessage;
                            // Retries while retryCount is 0 or 1. The first error goes 0 to 1 and
                            // retries, the second goes 1 to 2 and retries, and the third fails the
                            // item and sets the count back to 0.
                            if (retryCount <= 1) {
                                retryCount++;
                                // Calls PassApiClient.createToken for the stored pass id, then
                                // requestLicense starts the licence step again through
                                // LicenseStepListener.
                                PassApiClient.createToken(DownloadController.this.context, passConfig,
                                        PassManager.getPassId(DownloadController.this.context), null, true, true);
                                requestLicense();
                            } else {
                                retryCount = 0;
                                if (item != null) {
                                    notifyFailed(item, failure);
                                    if (listener != null) {
                                        listener.onItemFailed(item, failure);
                                    }
                                }
                                // Same end state as onSourceError after its last retry and as
                                // onPlayerError.
                                status = 7;
                                busy = false;
                                currentId = null;
                                currentItem = null;
                                stopPlayer(false);
                            }
                            store.removeItemListener(this);
                        }
                    }

                    @Override
                    public final void onItemRemoved(DownloadItem item, int id) {}
                });
                store.requestItemUpdate(currentId, requestId);
            }

            @Override
            public final void onLicenseWarning() {}

            @Override
            public final void onMissingChallenge() {}
        };
        playbackListeners = new ArrayList<>();
        // Daemon thread at the lowest priority. All MessageHandler work, including onTaskCompleted
        // and file deletion, runs here one message at a time.
        HandlerThread thread = new HandlerThread("D2GDWNLDR");
        thread.setDaemon(true);
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
        this.workerHandler = new MessageHandler(thread.getLooper());
        try {
            // getExternalFilesDirs may return null entries, which deleteFile ignores. Each
            // directory is queued for deletion together with its contents before any later worker
            // message, and errors here are ignored.
            File[] storages = ContextCompat.getExternalFilesDirs(context, null);
            for (File storage : storages) {
                postDelete(storage);
            }
        } catch (Exception ignored) {
        }
        // Installs the shared manager only when a different handler or none is set, so several
        // controllers reuse one cookie store.
        if (CookieHandler.getDefault() != cookieManager) {
            CookieHandler.setDefault(cookieManager);
        }
        this.context = context;
        this.clientId = clientId;
        this.contentId = contentId;
        this.hapiClientId = hapiClientId;
        this.hapiAppKey = hapiAppKey;
        this.hapiSignature = hapiSignature;
        this.keyStore = socketFactory;
        enabled = true;
        // The shared bandwidthMeter goes to both the HTTP factory and the outer factory, so
        // transfers feed the same estimate.
        dataSourceFactory = new DefaultDataSourceFactory(context, bandwidthMeter, new DefaultHttpDataSourceFactory(userAgent, bandwidthMeter));
        // Starts the ticker at once; progressDue first becomes true on the next pass of the main
        // loop.
        resetProgressTicker();
    }

    // Picks the first variant reaching the target bandwidth of the item's bitrate profile
    static PlaylistData selectVariant(List variants, DownloadItem item) throws ParseException, PlaylistException, IOException {
        // The target comes from item.quality: 0 gives 1,500,000, 2 gives 300,000 and any other
        // value 750,000 bit/s.
        long target;
        switch (item.quality) {
            case 0:
                target = 1500000L;
                break;
            case 2:
                target = 300000L;
                break;
            default:
                target = 750000L;
                break;
        }
        // Starts with the first entry and replaces it only while the selection is still below the
        // target, so later variants are ignored once one reaches it, and the first stays if none
        // does. Example with target 750k and bandwidths 400k, 600k, 900k, 1.2M: 600k is below the
        // target, 900k is taken and 1.2M is skipped. A first entry already at or above the target
        // is kept.
        PlaylistData selected = (PlaylistData) variants.get(0);
        for (int i = 1; i < variants.size(); i++) {
            if (target <= ((PlaylistData) variants.get(i)).getStreamInfo().getBandwidth() && target > selected.getStreamInfo().getBandwidth()) {
                selected = (PlaylistData) variants.get(i);
            }
        }
        return selected;
    }

    /**
     * Messages containing the load-error or host-resolution fragments become d2g_internetLost.
     * Otherwise the localized message is used, then the raw message, which may itself be empty or
     * null.
     */
    String describeError(Throwable error) {
        return !TextUtils.isEmpty(error.getMessage()) && (error.getMessage().contains("oLoadError")
                || error.getMessage().contains("nable to resolve host") || error.getMessage().contains("can't resolve"))
                ? context.getString(R.string.d2g_internetLost)
                : !TextUtils.isEmpty(error.getLocalizedMessage()) ? error.getLocalizedMessage() : error.getMessage();
    }

    /**
     * Deletes every item whose progress is complete; see CompletedDownloadsPurger.
     */
    private void purgeCompleted() {
        // Runs on the worker thread for message 0; the purger registered under this id handles the
        // store's list answer.
        int requestId = StreamDatabase.nextRequestId();
        store.addListListener(new CompletedDownloadsPurger(this, requestId));
        store.requestRefresh(requestId);
    }

    /**
     * Runs on the worker thread for message 2 (postItem). It deletes the item's folder, hands the
     * id to the store, tells listeners and, when the item was current, moves the queue on.
     */
    private void deleteItem(DownloadItem item) {
        if (item != null) {
            // Transfers are paused before their files are deleted, but only when the item is the
            // current one.
            if (!TextUtils.isEmpty(currentId) && !TextUtils.isEmpty(item.contentId) && currentId.equals(item.contentId)) {
                releaseCurrent();
            }
            String path = Uri.parse(item.url).getPath().replace("/manifest", "").replace("/Manifest", "");
            String fullPath = item.basePath + path;
            fullPath.replace("//", "/");
            String parent = new File(fullPath).getParent();
            postDelete(new File(parent));
            // Message 12 on the store's own worker thread carries the content id to the store.
            StreamDatabase database = store;
            String id = item.contentId;
            Message message = new Message();
            message.what = 12;
            message.obj = id;
            database.workerHandler.sendMessage(message);
            notifyRemoved(item);
            if (listener != null) {
                listener.onItemRemoved(item);
            }
            // Removal ends the current item (or finds none running) and lets the queue move on;
            // another item's download goes on.
            if (TextUtils.isEmpty(currentId) || currentId.equals(item.contentId)) {
                status = 5;
                busy = false;
                currentId = null;
                currentItem = null;
                // busy was cleared just above; without that, requestNextItem would do nothing.
                requestNextItem();
            }
        }
    }

    /**
     * Queues the master playlist, the chosen variant playlist and each of its segments as one
     * FileDownloader queue; each file keeps its URL path under basePath.
     */
    private void startHlsDownload(DownloadItem item, PlaylistSelection selection) {
        // A fresh listener per queue makes callbacks from an earlier queue fail the identity check
        // in createTaskListener.
        taskListener = createTaskListener();
        FileDownloadQueueSet queue = new FileDownloadQueueSet(taskListener);
        // Per-task progress callbacks are turned off; progress comes from completed-task counts in
        // onTaskCompleted.
        queue.disableCallbackProgressTimes();
        queue.ignoreEachTaskInternalProgress();
        // Each task is retried once before its error callback fires.
        queue.setAutoRetryTimes(1);
        tasks.clear();
        String path = Uri.parse(item.url).getPath();
        // The master playlist is stored under its own URL path, where onTaskCompleted later
        // rewrites it.
        BaseDownloadTask manifestTask = FileDownloader.getImpl().create(item.url).setPath(item.basePath + File.separator + path).setTag((Object) path);
        tasks.add(manifestTask);
        String variantPath = Uri.parse(selection.url).getPath();
        String variantTarget = localPath(item.basePath, variantPath);
        // A variant path that leads outside basePath aborts the whole item, while a segment path
        // that does so only skips that segment.
        if (variantTarget == null) {
            releaseCurrent();
            failItem(item, context.getString(R.string.d2g_manifestNotFound));
            return;
        }
        BaseDownloadTask variantTask = FileDownloader.getImpl().create(selection.url).setPath(variantTarget);
        // Kept for the playlist rewrite once all tasks have finished.
        manifestUrl = selection.url;
        localManifestPath = variantTask.getPath();
        tasks.add(variantTask);
        // count starts at 1, so the first accepted segment makes it 2 and sets startIndex to 2,
        // because startDownload zeroed startIndex beforehand. With startIndex 2, 32 completions
        // mark the item ready.
        int count = 1;
        for (TrackData track : selection.tracks) {
            String trackPath = Uri.parse(track.getUri()).getPath();
            String trackTarget = localPath(item.basePath, trackPath);
            if (trackTarget == null) {
                continue;
            }
            tasks.add(FileDownloader.getImpl().create(track.getUri()).setPath(trackTarget));
            count++;
            if (startIndex <= 0) {
                startIndex = count;
            }
        }
        // totalTasks covers every queued task, playlists included; onTaskCompleted divides by it.
        totalTasks = tasks.size();
        queue.downloadTogether(tasks);
        queue.start();
    }

    // Joins a path taken from a manifest to the base folder, or returns null if it leads outside of it
    private static String localPath(String basePath, String path) {
        String target = basePath + File.separator + path;
        try {
            String base = new File(basePath + File.separator).getCanonicalPath();
            String resolved = new File(target).getCanonicalPath();
            // Adding the separator stops a sibling such as /d2 from matching the base /d.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            if (resolved.equals(base) || resolved.startsWith(prefix)) {
                return target;
            }
        } catch (IOException ignored) {
        }
        // Canonicalisation failures also give null, which callers treat the same as a path that
        // leads outside the base.
        return null;
    }

    /**
     * Builds one queue from a DASH manifest parsed with the ExoPlayer 1 classes. It holds the
     * manifest, the .smi, .vtt and thumbnail files, the initialization file of each text and audio
     * representation, and that of one video representation picked by bitrate.
     */
    private void startDashDownload(DownloadItem item, MediaPresentationDescription manifest) {
        TrackGroup videoGroup = null;
        ArrayList<TrackGroup> audioGroups = new ArrayList<>();
        ArrayList<TrackGroup> textGroups = new ArrayList<>();
        // Adaptation sets from all periods are pooled. Audio and text sets accumulate, but
        // videoGroup keeps only the last video set seen.
        int periodCount = manifest.periods.size();
        for (int i = 0; i < periodCount; i++) {
            Period period = manifest.periods.get(i);
            int setCount = period.adaptationSets.size();
            for (int i1 = 0; i1 < setCount; i1++) {
                AdaptationSet adaptationSet = period.adaptationSets.get(i1);
                TrackGroup group = new TrackGroup();
                group.tracks.addAll(adaptationSet.representations);
                switch (adaptationSet.type) {
                    case 1:
                        group.mimeType = "audio";
                        audioGroups.add(group);
                        break;
                    case 2:
                        group.mimeType = "video";
                        videoGroup = group;
                        break;
                    case 3:
                        group.mimeType = "text";
                        textGroups.add(group);
                        break;
                    default:
                        break;
                }
            }
        }
        taskListener = createTaskListener();
        FileDownloadQueueSet queue = new FileDownloadQueueSet(taskListener);
        queue.disableCallbackProgressTimes();
        queue.ignoreEachTaskInternalProgress();
        queue.setAutoRetryTimes(1);
        tasks.clear();
        String path = Uri.parse(item.url).getPath();
        BaseDownloadTask manifestTask = FileDownloader.getImpl().create(item.url).setPath(item.basePath + File.separator + path).setTag((Object) path);
        tasks.add(manifestTask);
        // Side files share the manifest's name with another extension. A missing one fails only
        // its own task, because error() does not fail the item for .smi, .vtt or .bif URLs.
        String smiUrl = item.url.replace(".mpd", ".smi").replace(".mpd", ".smi");
        String smiPath = Uri.parse(smiUrl).getPath();
        BaseDownloadTask smiTask = FileDownloader.getImpl().create(smiUrl).setPath(item.basePath + File.separator + smiPath).setTag((Object) smiPath);
        tasks.add(smiTask);
        String vttUrl = item.url.replace(".mpd", ".vtt").replace(".mpd", ".vtt");
        String vttPath = Uri.parse(vttUrl).getPath();
        BaseDownloadTask vttTask = FileDownloader.getImpl().create(vttUrl).setPath(item.basePath + File.separator + vttPath).setTag((Object) vttPath);
        tasks.add(vttTask);
        // playSet is JSON. A missing idKey gives an empty string and a parse failure leaves null;
        // both fall back to BifThumbnailParser.getBifUrl.
        String idKey = null;
        try {
            idKey = new JSONObject(item.playSet).optString("idKey");
        } catch (Exception ignored) {
        }
        String assetUrl;
        if (!TextUtils.isEmpty(idKey)) {
            assetUrl = BifThumbnailParser.buildBifUrl(item.url, idKey);
        } else {
            assetUrl = BifThumbnailParser.getBifUrl(item.url);
        }
        String assetPath = Uri.parse(assetUrl).getPath();
        BaseDownloadTask assetTask = FileDownloader.getImpl().create(assetUrl).setPath(item.basePath + File.separator + assetPath).setTag((Object) assetPath);
        tasks.add(assetTask);
        // count starts at 4 for the manifest, .smi, .vtt and thumbnail tasks and grows with each
        // text and audio task, so the first video task sets startIndex after them. Example: one
        // text and two audio representations give startIndex 8, and readiness after 38
        // completions.
        int count = 4;
        // Text groups come first, then audio, then the single video group, which fixes the order
        // of tasks in the queue.
        ArrayList<TrackGroup> groups = new ArrayList<>();
        if (textGroups.size() > 0) {
            groups.addAll(textGroups);
        }
        if (audioGroups.size() > 0) {
            groups.addAll(audioGroups);
        }
        if (videoGroup != null) {
            groups.add(videoGroup);
        }
        int groupCount = groups.size();
        for (int i1 = 0; i1 < groupCount; i1++) {
            TrackGroup group = groups.get(i1);
            if (group.mimeType.contains("video")) {
                int bitrate = 0;
                int index = 0;
                int target;
                switch (item.quality) {
                    case 0:
                        target = 1500000;
                        break;
                    case 2:
                        target = 300000;
                        break;
                    default:
                        target = 750000;
                        break;
                }
                // Keeps the representation whose bitrate is closest to the target
                int bestDistance = 100000000;
                int trackCount = group.tracks.size();
                for (int n = 0; n < trackCount; n++) {
                    Representation representation = group.tracks.get(n);
                    // Example with target 1,500,000 and bitrates 400k, 800k and 1.6M: the
                    // distances are 1.1M, 700k and 100k, so 1.6M wins. Because the comparison is
                    // strict, a tie keeps the earlier representation.
                    int distance = Math.abs(target - representation.format.bitrate);
                    if (distance < bestDistance) {
                        bitrate = representation.format.bitrate;
                        index = n;
                        bestDistance = distance;
                    }
                }
                // Stores the chosen bitrate for currentId before the task is queued.
                store.setBitrate(currentId, bitrate);
                Representation representation = group.tracks.get(index);
                // Resolves the representation's initialization URI against its base URL; only that
                // one file is queued per representation.
                Uri uri = representation.getInitializationUri().resolveUri(representation.baseUrl);
                String trackPath = uri.getPath();
                String trackTarget = localPath(item.basePath, trackPath);
                if (trackTarget == null) {
                    continue;
                }
                BaseDownloadTask task = FileDownloader.getImpl().create(uri.toString()).setPath(trackTarget).setTag((Object) trackPath);
                tasks.add(task);
                count++;
                if (startIndex <= 0) {
                    startIndex = count;
                }
            } else {
                // Every representation of each audio and text set is queued, not just one.
                for (int n = 0; n < group.tracks.size(); n++) {
                    Representation representation = group.tracks.get(n);
                    Uri uri = representation.getInitializationUri().resolveUri(representation.baseUrl);
                    String trackPath = uri.getPath();
                    String trackTarget = localPath(item.basePath, trackPath);
                    if (trackTarget == null) {
                        continue;
                    }
                    BaseDownloadTask task = FileDownloader.getImpl().create(uri.toString()).setPath(trackTarget).setTag((Object) trackPath);
                    tasks.add(task);
                    count++;
                }
            }
        }
        totalTasks = tasks.size();
        queue.downloadTogether(tasks);
        queue.start();
    }

    /**
     * Reports an error for the given item even when it is null, unlike failDownload, then sets
     * status 7 and resets the shared state and the wake lock.
     */
    void failItem(DownloadItem item, String message) {
        notifyError(item, message);
        if (listener != null) {
            listener.onItemError(item, message);
        }
        status = 7;
        reset();
    }

    /**
     * Same queue layout as the DASH path, but built from the Smooth chunk lists: all chunks of one
     * video track chosen by bitrate, and all chunks of every track in the other elements.
     */
    private void startSmoothDownload(DownloadItem item, SmoothStreamingManifest.StreamElement[] elements) {
        taskListener = createTaskListener();
        FileDownloadQueueSet queue = new FileDownloadQueueSet(taskListener);
        queue.disableCallbackProgressTimes();
        queue.ignoreEachTaskInternalProgress();
        queue.setAutoRetryTimes(1);
        tasks.clear();
        String path = Uri.parse(item.url).getPath();
        BaseDownloadTask manifestTask = FileDownloader.getImpl().create(item.url).setPath(item.basePath + File.separator + path).setTag((Object) path);
        tasks.add(manifestTask);
        // Side file names come from replacing .ism/manifest, in either case, in the item URL.
        String smiUrl = item.url.replace(".ism/manifest", ".smi").replace(".ism/Manifest", ".smi");
        String smiPath = Uri.parse(smiUrl).getPath();
        BaseDownloadTask smiTask = FileDownloader.getImpl().create(smiUrl).setPath(item.basePath + File.separator + smiPath).setTag((Object) smiPath);
        tasks.add(smiTask);
        String vttUrl = item.url.replace(".ism/manifest", ".vtt").replace(".ism/Manifest", ".vtt");
        String vttPath = Uri.parse(vttUrl).getPath();
        BaseDownloadTask vttTask = FileDownloader.getImpl().create(vttUrl).setPath(item.basePath + File.separator + vttPath).setTag((Object) vttPath);
        tasks.add(vttTask);
        String idKey = null;
        try {
            idKey = new JSONObject(item.playSet).optString("idKey");
        } catch (Exception ignored) {
        }
        String assetUrl;
        if (!TextUtils.isEmpty(idKey)) {
            assetUrl = BifThumbnailParser.buildBifUrl(item.url, idKey);
        } else {
            assetUrl = BifThumbnailParser.getBifUrl(item.url);
        }
        String assetPath = Uri.parse(assetUrl).getPath();
        BaseDownloadTask assetTask = FileDownloader.getImpl().create(assetUrl).setPath(item.basePath + File.separator + assetPath).setTag((Object) assetPath);
        tasks.add(assetTask);
        int count = 4;
        // Audio streams first
        Arrays.sort(elements, new AudioFirstComparator(this));
        // count keeps growing across elements, so startIndex, set at the first accepted video
        // chunk, includes every chunk queued before it by the sorted elements.
        for (SmoothStreamingManifest.StreamElement element : elements) {
            // index is only read in the video branch.
            int index = 0;
            if (!TextUtils.isEmpty(element.name) && element.name.contains("video")) {
                int bitrate = 0;
                int target;
                switch (item.quality) {
                    case 0:
                        target = 1500000;
                        break;
                    case 2:
                        target = 300000;
                        break;
                    default:
                        target = 750000;
                        break;
                }
                // Keeps the track whose bitrate is closest to the target
                int bestDistance = 100000000;
                int trackCount = element.tracks.length;
                for (int n = 0; n < trackCount; n++) {
                    int trackBitrate = element.tracks[n].format.bitrate;
                    int distance = Math.abs(target - trackBitrate);
                    if (distance < bestDistance) {
                        index = n;
                        bitrate = trackBitrate;
                        bestDistance = distance;
                    }
                }
                store.setBitrate(currentId, bitrate);
                // Queues each chunk of the selected video track, built from the track index and
                // the chunk number.
                for (int chunk = 0; chunk < element.chunkCount; chunk++) {
                    Uri uri = element.buildRequestUri(index, chunk);
                    String chunkPath = uri.getPath();
                    String chunkTarget = localPath(item.basePath, chunkPath);
                    if (chunkTarget == null) {
                        continue;
                    }
                    BaseDownloadTask task = FileDownloader.getImpl().create(uri.toString()).setPath(chunkTarget).setTag((Object) chunkPath);
                    tasks.add(task);
                    count++;
                    if (startIndex <= 0) {
                        startIndex = count;
                    }
                }
            } else {
                // Chunks are queued one chunk number at a time across all tracks of the element.
                for (int chunk = 0; chunk < element.chunkCount; chunk++) {
                    int trackCount = element.tracks.length;
                    for (int track = 0; track < trackCount; track++) {
                        Uri uri = element.buildRequestUri(track, chunk);
                        String chunkPath = uri.getPath();
                        String chunkTarget = localPath(item.basePath, chunkPath);
                        if (chunkTarget == null) {
                            continue;
                        }
                        BaseDownloadTask task = FileDownloader.getImpl().create(uri.toString()).setPath(chunkTarget).setTag((Object) chunkPath);
                        tasks.add(task);
                        count++;
                    }
                }
            }
        }
        totalTasks = tasks.size();
        queue.downloadTogether(tasks);
        queue.start();
    }

    /**
     * Runs on the worker thread for message 3, once for each finished or failed task.
     */
    private void onTaskCompleted(BaseDownloadTask task) {
        boolean finished = false;
        status = 2;
        completedTasks++;
        if (totalTasks != 0) {
            // Integer percent: 7 of 40 tasks gives 17, while progress below is 0.175.
            int percent = completedTasks * 100 / totalTasks;
            if (lastPercent != percent) {
                lastPercent = percent;
            }
            // taskFlag comes from task.isReusedOldFile(). It limits progress writes and decides whether the next
            // item is requested.
            boolean taskFlag = task.isReusedOldFile();
            // The item counts as ready once 30 tasks past startIndex have completed, or at 100
            // percent; with startIndex 2 that is 32 completions.
            boolean reported = completedTasks >= startIndex + 30 || percent >= 100;
            float progress = (float) completedTasks / totalTasks;
            // Only when the ticker has fired or at 100 percent, so most completions change nothing
            // but the counter.
            if (progressDue || percent >= 100) {
                progressDue = false;
                // With taskFlag true, the store is only written from 85 percent up.
                if (!taskFlag || percent >= 85) {
                    int requestId = StreamDatabase.nextRequestId();
                    // Until CurrentItemListener fills currentItem, listeners receive no progress.
                    if (currentItem == null) {
                        store.addItemListener(new CurrentItemListener(this, requestId));
                    }
                    // Sends the progress and ready flag for currentId; the request id lets
                    // CurrentItemListener pick up the store's answer.
                    store.setDownloadProgress(currentId, progress, reported, requestId);
                }
                // The last task can end before the store has answered: the item is then read here.
                if (currentItem == null && completedTasks == totalTasks) {
                    currentItem = store.loadStream(currentId);
                }
                // Keeps the cached item in step with what was just written.
                if (currentItem != null) {
                    currentItem.progress = progress;
                    currentItem.readyToPlay = reported;
                }
                // finished also needs at least one listener, in the list or in the field; with
                // none, the item is not finished here even at 100 percent.
                if (completedTasks == totalTasks && (playbackListeners.size() > 0 || listener != null)) {
                    if (!taskFlag && currentItem != null) {
                        currentItem.readyToPlay = true;
                    }
                    finished = true;
                }
                if (currentItem != null) {
                    notifyProgress(currentItem, lastPercent);
                }
                if (listener != null && currentItem != null) {
                    listener.onProgress(currentItem, lastPercent);
                }
                status = 2;
                if (finished) {
                    if (currentItem.isPlaylist()) {
                        DownloadItem item = currentItem;
                        try {
                            // Keeps only the downloaded variant in the master playlist
                            Uri uri = Uri.parse(item.url);
                            BufferedReader reader = new BufferedReader(new FileReader(item.basePath + File.separator
                                    + uri.getPath()));
                            List<String> lines = new ArrayList<>();
                            String header = reader.readLine();
                            if (header != null) {
                                lines.add(header);
                            }
                            while (true) {
                                String info = reader.readLine();
                                if (info == null) {
                                    break;
                                }
                                String variant = reader.readLine();
                                if (variant != null && variant.equals(manifestUrl)) {
                                    lines.add(info);
                                    lines.add(Uri.parse(manifestUrl).getPath());
                                    break;
                                }
                            }
                            // Overwrites the master playlist in place with the kept lines.
                            PrintWriter writer = new PrintWriter(item.basePath + File.separator + uri.getPath(), "UTF-8");
                            for (String line : lines) {
                                writer.println(line);
                            }
                            writer.close();
                            // Makes the segment entries of the variant playlist local paths
                            BufferedReader variantReader = new BufferedReader(new FileReader(localManifestPath));
                            List<String> variantLines = new ArrayList<>();
                            while (true) {
                                String line = variantReader.readLine();
                                if (line == null) {
                                    break;
                                }
                                variantLines.add(line);
                            }
                            PrintWriter variantWriter = new PrintWriter(localManifestPath, "UTF-8");
                            for (String line : variantLines) {
                                // Absolute http or https segment URLs become their path, which is
                                // where each segment was stored under basePath. Relative lines and
                                // tags pass through unchanged.
                                if (line.startsWith("http")) {
                                    variantWriter.println(Uri.parse(line).getPath());
                                    continue;
                                }
                                variantWriter.println(line);
                            }
                            variantWriter.close();
                        } catch (FileNotFoundException ignored) {
                        } catch (IOException ignored) {
                        }
                    }
                    // finishItem sets status 0 and resets; the next item is then requested unless
                    // taskFlag is set.
                    finishItem(currentItem);
                    if (!taskFlag) {
                        requestNextItem();
                    }
                }
            }
        }
    }

    /**
     * Runs on the worker thread for message 4. A directory's children are queued as separate
     * message 4s, so they are handled after this call returns.
     */
    private void deleteFile(File file) {
        if (file != null) {
            try {
                if (file.isDirectory()) {
                    File[] files = file.listFiles();
                    for (File child : files) {
                        postDelete(child);
                    }
                }
                file.delete();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Refuses the start under the same network rule as startFromUrl. Otherwise it makes itemId
     * current, clears the last licence error and leaves the rest to NextDownloadStarter once the
     * store answers.
     */
    private void startNext(String itemId) {
        if (DeviceUtils.getNetworkType(context) == 1 && connectionType == 0) {
            releaseCurrent();
            failWithMessage(context.getString(R.string.d2g_dataGsmNotAuthorized));
        } else {
            currentId = itemId;
            errorCode = null;
            errorMessage = null;
            int requestId = StreamDatabase.nextRequestId();
            store.addItemListener(new NextDownloadStarter(this, requestId));
            store.requestItemUpdate(itemId, requestId);
        }
    }

    /**
     * Message 5: pausing is how a progressive transfer is stopped.
     */
    private static void cancelTask(DownloadTask task) {
        if (task != null) {
            task.pause();
        }
    }

    /**
     * Message 6: pauses every task that uses this listener, which covers a whole queue.
     */
    private static void removeTaskListener(FileDownloadListener taskListener) {
        if (taskListener != null) {
            FileDownloader.getImpl().pause(taskListener);
        }
    }

    /**
     * Message 1; same request-id pattern as purgeCompleted, with ExpiredDownloadsPurger.
     */
    private void purgeExpired() {
        int requestId = StreamDatabase.nextRequestId();
        store.addListListener(new ExpiredDownloadsPurger(this, requestId));
        store.requestRefresh(requestId);
    }

    private void notifyStarted(DownloadItem item) {
        int size = playbackListeners.size();
        for (int i = 0; i < size; i++) {
            playbackListeners.get(i).onItemStarted(item);
        }
    }

    /**
     * Like failItem, but falls back to a plain message when the store returned no item.
     */
    void failDownload(DownloadItem item, String message) {
        if (item != null) {
            notifyError(item, message);
            if (listener != null) {
                listener.onItemError(item, message);
            }
        } else {
            notifyMessage(message);
            if (listener != null) {
                listener.onMessage(message);
            }
        }
        status = 7;
        reset();
    }

    /**
     * Moves completion handling onto the worker thread, so one thread updates the counters.
     */
    private void postTaskCompleted(BaseDownloadTask task) {
        Message message = new Message();
        message.what = 3;
        message.obj = task;
        workerHandler.sendMessage(message);
    }

    /**
     * releaseCurrent runs after startDownload because startDownload only queues a store request.
     * The tasks paused are the ones held now, not those the restart creates later.
     */
    void stopPlayer(boolean restart) {
        releasePlayer();
        if (restart) {
            startDownload();
        }
        releaseCurrent();
    }

    /**
     * Reverses the UrlPathCodec encoding that enqueueDownload applied to the last path segment and
     * downloads the single file. If decoding throws or gives an empty path, list listeners get
     * onCancelled and the controller resets with status 6.
     */
    private void startProgressiveDownload(DownloadItem item) {
        Uri uri = Uri.parse(item.url);
        String host = uri.getEncodedAuthority();
        String path = uri.getPath();
        String lastPathSegment = uri.getLastPathSegment();
        String decodedPath = null;
        try {
            byte[] bytes = UrlPathCodec.decode(lastPathSegment.getBytes());
            decodedPath = path.replace(lastPathSegment, new String(bytes));
        } catch (Exception ignored) {
        }
        if (!TextUtils.isEmpty(decodedPath)) {
            // Pauses any earlier transfer before the new task is stored in downloadTask.
            releaseCurrent();
            // The file is saved under the encoded path, while the request uses the decoded path
            // plus the secret parameter. Progress callbacks come at most every 2000 ms on the
            // download thread, with up to three retries; ProgressiveTaskListener handles them.
            downloadTask = FileDownloader.getImpl().create(uri.getScheme() + "://" + host + decodedPath + "?secret=" + secret).setPath(item.basePath + File.separator + path)
                    .setTag((Object) path).setCallbackProgressMinInterval(2000).setSyncCallback(true).setAutoRetryTimes(3);
            downloadTask.setListener(new ProgressiveTaskListener(this));
            busy = true;
            downloadTask.start();
        } else {
            notifyCancelled();
            status = 6;
            reset();
        }
    }

    private void notifyFailed(DownloadItem item, String message) {
        int size = playbackListeners.size();
        for (int i = 0; i < size; i++) {
            playbackListeners.get(i).onItemFailed(item, message);
        }
    }

    /**
     * Blocking network read through a plain URL stream, parsed as extended M3U in UTF-8; it is
     * called from the AsyncTask in startDownload.
     */
    private static Playlist parsePlaylist(String url) throws ParseException, PlaylistException, IOException {
        InputStream stream = new URL(url).openStream();
        return new PlaylistParser(stream, Format.EXT_M3U, Encoding.UTF_8).parse();
    }

    /**
     * Used when the stored item is already fully downloaded.
     */
    private void completeAndContinue(DownloadItem item) {
        finishItem(item);
        requestNextItem();
    }

    /**
     * Tells the list and the field that the item stopped, then sets status 6 and resets.
     */
    void stopItem(DownloadItem item) {
        int size = playbackListeners.size();
        for (int i = 0; i < size; i++) {
            playbackListeners.get(i).onItemStopped(item);
        }
        if (listener != null) {
            listener.onItemStopped(item);
        }
        status = 6;
        reset();
    }

    void notifyPaused(DownloadItem item) {
        int size = playbackListeners.size();
        for (int i = 0; i < size; i++) {
            playbackListeners.get(i).onItemPaused(item);
        }
    }

    void notifyReady(DownloadItem item) {
        int size = playbackListeners.size();
        for (int i = 0; i < size; i++) {
            playbackListeners.get(i).onItemReady(item);
        }
    }

    // Prepares a muted player so the DRM licence of the item gets fetched
    void preparePlayer(DownloadItem item) {
        // Does nothing while a player exists; requestLicense and stopPlayer release it first.
        if (item != null && player == null) {
            // createDrmLoader returns null for types other than atg and hapi, and when Widevine is
            // unsupported.
            DrmSessionManager<FrameworkMediaCrypto> drmLoader = createDrmLoader(item);
            AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
            DefaultTrackSelector trackSelector = new DefaultTrackSelector(trackSelectionFactory);
            DefaultLoadControl loadControl = new DefaultLoadControl();
            player = ExoPlayerFactory.newSimpleInstance(new DefaultRenderersFactory(context, drmLoader), trackSelector, loadControl);
            player.addListener(this);
            player.setPlayWhenReady(true);
            player.setVolume(0.0F);
            // The source is chosen by URL suffix: .mpd gives DashMediaSource; /Manifest,
            // /manifest, .ism and .m3u8 give SmoothMediaSource; other URLs give
            // ExtractorMediaSource; an empty URL passes null. Source events go to workerHandler
            // with this controller as listener.
            player.prepare(item != null && !TextUtils.isEmpty(item.url)
                    ? item.url.endsWith(".mpd")
                    ? new DashMediaSource(Uri.parse(item.url), createDataSourceFactory(), new DefaultDashChunkSource.Factory(dataSourceFactory), workerHandler, this, 0, 0, 0)
                    : !item.url.endsWith("/Manifest") && !item.url.endsWith("/manifest") && !item.url.endsWith(".ism")
                    ? item.url.endsWith(".m3u8")
                    ? new SmoothMediaSource(Uri.parse(item.url), createDataSourceFactory(), new DefaultSsChunkSource.Factory(dataSourceFactory), workerHandler, this, 0, 0, 0, true, 0)
                    : new ExtractorMediaSource(Uri.parse(item.url), dataSourceFactory, new DefaultExtractorsFactory(), workerHandler, this)
                    : new SmoothMediaSource(Uri.parse(item.url), createDataSourceFactory(), new DefaultSsChunkSource.Factory(dataSourceFactory), workerHandler, this, 0, 0, 0, true, 0) : null,
                    true, true);
        }
    }

    /**
     * Starts the licence step for the current item; see LicenseStepListener.
     */
    void requestLicense() {
        // Drops the current player first, so a later preparePlayer call, which skips when a player
        // exists, can build a new one.
        releasePlayer();
        int requestId = StreamDatabase.nextRequestId();
        store.addItemListener(new LicenseStepListener(this, requestId));
        store.requestItemUpdate(currentId, requestId);
    }

    /**
     * Clears progressDue and restarts the 5-second ticker with an immediate first tick, so no old
     * tick carries over.
     */
    final void resetProgressTicker() {
        progressDue = false;
        mainHandler.removeCallbacks(progressTicker);
        mainHandler.post(progressTicker);
    }

    public static void setSecret(String secret) {
        DownloadController.secret = secret;
    }

    /**
     * Adds a progressive item only when the store has none under itemId and contentUrl is set; an
     * existing item is left untouched.
     */
    public final void enqueueDownload(final String itemId, final String title, final String subtitle,
                                      final String summary, final String realisators, final int episode,
                                      final int season, final boolean vost, final int csa,
                                      final int duration, final String contentUrl, final String basePath) {
        final int requestId = StreamDatabase.nextRequestId();
        this.store.addItemListener(new StreamDatabase.ItemListener() {
            @Override
            public final void onItemUpdated(DownloadItem item, int id) {
                if (id == requestId) {
                    if (item == null && !TextUtils.isEmpty(contentUrl)) {
                        Uri uri = Uri.parse(contentUrl);
                        String host = uri.getEncodedAuthority();
                        String path = uri.getPath();
                        String lastPathSegment = uri.getLastPathSegment();
                        // .m3u8 paths are kept. For other paths, the last segment is encoded with
                        // UrlPathCodec, which startProgressiveDownload reverses. The scheme is
                        // contentUrl's.
                        String url = path.toLowerCase().endsWith(".m3u8") ? uri.getScheme() + "://" + host + path
                                : uri.getScheme() + "://" + host + path.replace(lastPathSegment, UrlPathCodec.encode(lastPathSegment.getBytes()));
                        StreamDatabase database = store;
                        DownloadItem newItem = new DownloadItem();
                        newItem.contentId = itemId;
                        newItem.productId = itemId;
                        newItem.mediaPackId = null;
                        newItem.optionId = null;
                        newItem.title = title;
                        newItem.subtitle = subtitle;
                        newItem.summary = summary;
                        newItem.realisators = realisators;
                        newItem.actors = null;
                        newItem.episode = episode;
                        newItem.season = season;
                        newItem.vost = vost;
                        newItem.csa = csa;
                        newItem.duration = duration;
                        newItem.url = url;
                        // quality 0 selects the 1,500,000 target. startDownload compares types
                        // ignoring case, so PFV takes the HLS or progressive path.
                        newItem.quality = 0;
                        newItem.basePath = basePath;
                        newItem.type = "PFV";
                        newItem.playSet = "";
                        Message message = new Message();
                        // Message 11 on the store's worker thread receives the new item.
                        message.what = 11;
                        message.obj = newItem;
                        database.workerHandler.sendMessage(message);
                    }
                    store.removeItemListener(this);
                }
            }

            @Override
            public final void onItemRemoved(DownloadItem item, int id) {}
        });
        this.store.requestItemUpdate(itemId, requestId);
    }

    public final int getStatus() {
        // status only counts while an item is current; otherwise 6 is returned.
        return !TextUtils.isEmpty(currentId) ? status : 6;
    }

    /**
     * Queues deleteItem on the worker thread as message 2.
     */
    public final void postItem(DownloadItem item) {
        Message message = new Message();
        message.what = 2;
        message.obj = item;
        workerHandler.sendMessage(message);
    }

    private void postDelete(File file) {
        Message message = new Message();
        message.what = 4;
        message.obj = file;
        workerHandler.sendMessage(message);
    }

    /**
     * busy stays true from here until reset, a failure or a removal, so a second call before then
     * does nothing.
     */
    final void startDownload() {
        if (!busy) {
            busy = true;
            // The wake lock is released in reset.
            WakeLockHelper.acquire(context);
            final int requestId = StreamDatabase.nextRequestId();
            store.addItemListener(new StreamDatabase.ItemListener() {
                @Override
                public final void onItemUpdated(final DownloadItem item, int id) {
                    if (id == requestId) {
                        if (item != null) {
                            // Items already at progress 1 are completed and the queue moves on
                            // without downloading.
                            if (item.progress < 1.0F) {
                                notifyStarted(item);
                                if (listener != null) {
                                    listener.onItemStarted(item);
                                }
                                status = 1;
                                // Counters are zeroed before any task exists, so the first media,
                                // video or chunk task can set startIndex.
                                completedTasks = 0;
                                totalTasks = 0;
                                startIndex = 0;
                                // Type fallback: atg when both optionId and mediaPackId are set,
                                // otherwise pfv.
                                if (TextUtils.isEmpty(item.type)) {
                                    if (!TextUtils.isEmpty(item.optionId) && !TextUtils.isEmpty(item.mediaPackId)) {
                                        item.type = "atg";
                                    } else {
                                        item.type = "pfv";
                                    }
                                }
                                // Other types go to HLS or progressive download; atg and hapi go
                                // to DASH for .mpd URLs and to Smooth otherwise.
                                if (!item.type.equalsIgnoreCase("atg") && !item.type.equalsIgnoreCase("hapi")) {
                                    if (item.isPlaylist()) {
                                        // Playlist parsing makes blocking network reads, so it
                                        // runs in an AsyncTask; onPostExecute starts the queue.
                                        new AsyncTask<Void, Void, PlaylistSelection>() {
                                            @Override
                                            protected final PlaylistSelection doInBackground(Void... params) {
                                                return loadPlaylist();
                                            }

                                            @Override
                                            protected final void onPostExecute(PlaylistSelection selection) {
                                                if (selection == null) {
                                                    releaseCurrent();
                                                    failItem(item, context.getString(R.string.d2g_manifestNotFound));
                                                    return;
                                                }
                                                startHlsDownload(item, selection);
                                                // The duration is the sum computed in loadPlaylist,
                                                // in milliseconds.
                                                store.setDuration(currentId, selection.duration);
                                            }

                                            private PlaylistSelection loadPlaylist() {
                                                try {
                                                    Playlist master = parsePlaylist(item.url);
                                                    if (master != null && master.getMasterPlaylist() != null && master.getMasterPlaylist().getPlaylists() != null
                                                            && master.getMasterPlaylist().getPlaylists().size() > 0) {
                                                        PlaylistData variant = selectVariant(master.getMasterPlaylist().getPlaylists(), item);
                                                        Playlist media = parsePlaylist(variant.getUri());
                                                        if (media != null && media.getMediaPlaylist() != null && media.getMediaPlaylist().getTracks() != null) {
                                                            Iterator<TrackData> iterator = media.getMediaPlaylist().getTracks().iterator();
                                                            int duration = 0;
                                                            while (iterator.hasNext()) {
                                                                TrackData track = iterator.next();
                                                                // Track durations are in seconds; each is scaled to
                                                                // ms and the running sum is truncated to int at each
                                                                // step. Example: 6.0, 6.0 and 4.5 s give 6000, 12000
                                                                // and then 16500.
                                                                duration = (int) ((track.getTrackInfo() != null ? track.getTrackInfo().duration * 1000.0F : 0.0F)
                                                                        + duration);
                                                            }
                                                            return new PlaylistSelection(variant.getUri(), media.getMediaPlaylist().getTracks(), duration);
                                                        }
                                                    }
                                                } catch (IOException | PlaylistException | ParseException ignored) {
                                                }
                                                // Any parse failure, or a missing master or media
                                                // playlist, ends here, and onPostExecute fails the
                                                // item with d2g_manifestNotFound.
                                                return null;
                                            }
                                        }.execute(new Void[0]);
                                    } else {
                                        startProgressiveDownload(item);
                                    }
                                } else if (item.url != null && Util.toLowerInvariant(item.url).endsWith(".mpd")) {
                                    MediaPresentationDescriptionParser parser = new MediaPresentationDescriptionParser();
                                    DefaultUriDataSource dataSource = new DefaultUriDataSource(context, userAgent);
                                    // The manifest is loaded once with its callback on the worker
                                    // looper, so startDashDownload runs on that thread.
                                    new ManifestFetcher<>(item.url, dataSource, parser).singleLoad(workerHandler.getLooper(), new ManifestFetcher.ManifestCallback() {
                                        @Override
                                        public final void onSingleManifest(Object o) {
                                            MediaPresentationDescription manifest = (MediaPresentationDescription) o;
                                            startDashDownload(item, manifest);
                                            store.setDuration(currentId, (int) manifest.duration);
                                        }

                                        @Override
                                        public final void onSingleManifestError(IOException e) {
                                            releaseCurrent();
                                            failItem(item, context.getString(R.string.d2g_manifestNotFound));
                                        }
                                    });
                                } else {
                                    SmoothStreamingManifestParser parser = new SmoothStreamingManifestParser();
                                    new ManifestFetcher<>(item.url, new DefaultHttpDataSource(userAgent), parser).singleLoad(workerHandler.getLooper(),
                                            new ManifestFetcher.ManifestCallback() {
                                        @Override
                                        public final void onSingleManifest(Object o) {
                                            SmoothStreamingManifest manifest = (SmoothStreamingManifest) o;
                                            startSmoothDownload(item, manifest.streamElements);
                                            // manifest.durationUs is divided by 1000 before it is stored,
                                            // while the DASH value is stored as it is.
                                            store.setDuration(currentId, (int) (manifest.durationUs / 1000L));
                                        }

                                        @Override
                                        public final void onSingleManifestError(IOException e) {
                                            releaseCurrent();
                                            failItem(item, context.getString(R.string.d2g_manifestNotFound));
                                        }
                                    });
                                }
                            } else {
                                completeAndContinue(item);
                            }
                        } else {
                            // No stored item for currentId fails the item with
                            // d2g_downloadNotFoundInDatabase.
                            releaseCurrent();
                            failItem(item, context.getString(R.string.d2g_downloadNotFoundInDatabase));
                        }
                        store.removeItemListener(this);
                    }
                }

                @Override
                public final void onItemRemoved(DownloadItem item, int id) {}
            });
            store.requestItemUpdate(currentId, requestId);
        }
    }

    public final void requestNextItem() {
        // Does nothing while disabled or busy. The store answers this query through onItemRemoved,
        // not onItemUpdated, and the request id travels in the query's requestId field. A null
        // answer means there is no next item, so nothing starts.
        if (enabled && !busy) {
            final int requestId = StreamDatabase.nextRequestId();
            store.addItemListener(new StreamDatabase.ItemListener() {
                @Override
                public final void onItemUpdated(DownloadItem item, int id) {}

                @Override
                public final void onItemRemoved(DownloadItem item, int id) {
                    if (requestId == id) {
                        if (item != null) {
                            // startFromUrl reads the item again and applies the network check
                            // before switching to it.
                            startFromUrl(item.contentId);
                        }
                        store.removeItemListener(this);
                    }
                }
            });
            StreamDatabase database = store;
            Message message = new Message();
            message.what = 3;
            DownloadItem query = new DownloadItem();
            query.requestId = requestId;
            message.obj = query;
            database.workerHandler.sendMessage(message);
        }
    }

    /**
     * Tells listeners the item started, sets status 1 and hands itemId to playUrl, which stops any
     * current item and calls startNext. A null store answer starts nothing.
     */
    public final void startFromUrl(final String itemId) {
        final int requestId = StreamDatabase.nextRequestId();
        this.store.addItemListener(new StreamDatabase.ItemListener() {
            @Override
            public final void onItemUpdated(DownloadItem item, int id) {
                if (id == requestId) {
                    if (item != null) {
                        if (DeviceUtils.getNetworkType(context) == 1 && connectionType == 0) {
                            releaseCurrent();
                            failWithMessage(context.getString(R.string.d2g_dataGsmNotAuthorized));
                        } else {
                            notifyStarted(item);
                            if (listener != null) {
                                listener.onItemStarted(item);
                            }
                            status = 1;
                            playUrl(itemId);
                        }
                    }
                    store.removeItemListener(this);
                }
            }

            @Override
            public final void onItemRemoved(DownloadItem item, int id) {}
        });
        this.store.requestItemUpdate(itemId, requestId);
    }

    /**
     * Queues a pause of the progressive task (message 5) and of the current queue's tasks (message
     * 6), using the objects held now. The fields themselves are not cleared, and the handlers skip
     * null objects.
     */
    final void releaseCurrent() {
        currentItem = null;
        Message message = new Message();
        message.what = 5;
        message.obj = downloadTask;
        workerHandler.sendMessage(message);
        Message message1 = new Message();
        message1.what = 6;
        message1.obj = taskListener;
        workerHandler.sendMessage(message1);
    }

    /**
     * Looks up the item for the old currentId; errorListener then stops it and starts itemId. With
     * an empty itemId the answer is dropped.
     */
    public final void playUrl(final String itemId) {
        releaseCurrent();
        final int requestId = StreamDatabase.nextRequestId();
        this.store.addItemListener(new StreamDatabase.ItemListener() {
            @Override
            public final void onItemUpdated(DownloadItem item, int id) {
                if (id == requestId) {
                    if (!TextUtils.isEmpty(itemId)) {
                        errorListener.onError(item, itemId);
                    }
                    store.removeItemListener(this);
                }
            }

            @Override
            public final void onItemRemoved(DownloadItem item, int id) {}
        });
        this.store.requestItemUpdate(currentId, requestId);
    }

    /**
     * Only blockComplete, completed and error act, and only for tasks whose listener is the
     * current taskListener; the other callbacks do nothing.
     */
    private FileDownloadListener createTaskListener() {
        return new FileDownloadListener() {
            @Override
            protected final void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                if (task.getListener() != taskListener) {}
            }

            @Override
            protected final void started(BaseDownloadTask task) {
                if (task.getListener() != taskListener) {}
            }

            @Override
            protected final void progress(BaseDownloadTask task, int soFar, int total) {
                if (task.getListener() != taskListener) {}
            }

            @Override
            protected final void blockComplete(BaseDownloadTask task) {
                if (task.getListener() == taskListener) {
                    // Any finished block cancels a pending licenseTimeout.
                    mainHandler.removeCallbacks(licenseTimeout);
                }
            }

            @Override
            protected final void completed(BaseDownloadTask task) {
                if (task.getListener() == taskListener) {
                    // The network rule is checked again after each finished task, so network type
                    // 1 with connectionType 0 stops the queue partway through.
                    if (DeviceUtils.getNetworkType(context) == 1 && connectionType == 0) {
                        releaseCurrent();
                        failWithMessage(context.getString(R.string.d2g_dataGsmNotAuthorized));
                    } else {
                        postTaskCompleted(task);
                        mainHandler.removeCallbacks(licenseTimeout);
                    }
                }
            }

            @Override
            protected final void paused(BaseDownloadTask task, int soFar, int total) {
                if (task.getListener() != taskListener) {}
            }

            @Override
            protected final void error(BaseDownloadTask task, final Throwable error) {
                if (task.getListener() == taskListener) {
                    // A failed task still counts toward completion, so an optional file's failure
                    // does not stall progress.
                    postTaskCompleted(task);
                    String url = task.getUrl();
                    // Subtitles and thumbnails are optional
                    if (TextUtils.isEmpty(url) || !url.contains(".vtt") && !url.contains(".smi") && !url.contains(".bif")) {
                        final int requestId = StreamDatabase.nextRequestId();
                        store.addItemListener(new StreamDatabase.ItemListener() {
                            @Override
                            public final void onItemUpdated(DownloadItem item, int id) {
                                if (id == requestId) {
                                    releaseCurrent();
                                    String message = describeError(error);
                                    failDownload(item, message);
                                    store.removeItemListener(this);
                                }
                            }

                            @Override
                            public final void onItemRemoved(DownloadItem item, int id) {}
                        });
                        store.requestItemUpdate(currentId, requestId);
                    }
                }
            }

            @Override
            protected final void warn(BaseDownloadTask task) {
                if (task.getListener() != taskListener) {}
            }

            @Override
            protected final void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                if (task.getListener() != taskListener) {}
            }
        };
    }

    /**
     * Exceptions from release are ignored; player is set to null only when release returns
     * normally.
     */
    final void releasePlayer() {
        try {
            if (player != null) {
                player.removeListener(this);
                player.release();
                player = null;
            }
        } catch (Exception ignored) {
        }
    }

    final DataSource.Factory createDataSourceFactory() {
        // No bandwidth meter, so loads through this factory do not affect the shared estimate.
        return new DefaultDataSourceFactory(context, null, new DefaultHttpDataSourceFactory(userAgent, null));
    }

    /**
     * atg items use Base64LicenceFetcher with their option, media pack and product ids; hapi items
     * use ConsoLicenceFetcher with the device's ANDROID_ID and playSet. Both get passCallback, so
     * licence errors reach its retry logic.
     */
    private DrmSessionManager<FrameworkMediaCrypto> createDrmLoader(DownloadItem item) {
        if (item.type.equalsIgnoreCase("atg")) {
            Base64LicenceFetcher fetcher = new Base64LicenceFetcher(context, passCallback, contentId,
                    item.optionId, item.mediaPackId, item.productId, clientId, PassManager.getPassToken(context), keyStore);
            try {
                return new DrmLoader<>(context, C.WIDEVINE_UUID, FrameworkMediaDrm.newInstance(C.WIDEVINE_UUID), fetcher, workerHandler, this, currentId, store, true);
            } catch (UnsupportedDrmException ignored) {
            }
        } else if (item.type.equalsIgnoreCase("hapi")) {
            ConsoLicenceFetcher fetcher = new ConsoLicenceFetcher(context, passCallback, hapiClientId,
                    Settings.Secure.getString(context.getContentResolver(), "android_id"), hapiAppKey, hapiSignature,
                    clientId, item.playSet, PassManager.getPassToken(context), keyStore);
            try {
                return new DrmLoader<>(context, C.WIDEVINE_UUID, FrameworkMediaDrm.newInstance(C.WIDEVINE_UUID), fetcher, workerHandler, this, currentId, store, true);
            } catch (UnsupportedDrmException ignored) {
            }
        }
        // Other types, and devices where Widevine is unsupported, get null.
        return null;
    }

    /**
     * Ends the licence pass: it reports a pause, clears busy and calls stopPlayer(true), which
     * releases the player and starts the actual download through startDownload.
     */
    @Override
    public final void onPlaybackStopped() {
        mainHandler.removeCallbacks(licenseTimeout);
        final int requestId = StreamDatabase.nextRequestId();
        store.addItemListener(new StreamDatabase.ItemListener() {
            @Override
            public final void onItemUpdated(DownloadItem item, int id) {
                if (id == requestId) {
                    if (item != null) {
                        notifyPaused(item);
                        if (listener != null) {
                            listener.onItemPaused(item);
                        }
                    }
                    // busy must be false before stopPlayer, or startDownload would return at once.
                    status = 1;
                    busy = false;
                    stopPlayer(true);
                    store.removeItemListener(this);
                }
            }

            @Override
            public final void onItemRemoved(DownloadItem item, int id) {}
        });
        store.requestItemUpdate(currentId, requestId);
    }

    @Override
    public final void onSourceError(final Exception error) {
        final int requestId = StreamDatabase.nextRequestId();
        this.store.addItemListener(new StreamDatabase.ItemListener() {
            @Override
            public final void onItemUpdated(DownloadItem item, int id) {
                if (id == requestId) {
                    String message;
                    // Reuses the last licence error when one is set; otherwise known DRM failure
                    // texts are mapped to resource strings.
                    if (!TextUtils.isEmpty(errorCode) && !TextUtils.isEmpty(errorMessage)) {
                        message = errorCode + ": " + errorMessage;
                    } else {
                        message = error.getMessage();
                        if (!TextUtils.isEmpty(message)) {
                            if (message.toLowerCase().contains("failed to open session")
                                    || message.toLowerCase().contains("general drm error")) {
                                message = context.getString(R.string.exo_drmGeneralError);
                            }
                            // Each later check runs on the text the earlier ones produced and may
                            // replace it.
                            if (message.toLowerCase().contains("drm vendor-defined error")
                                    || message.toLowerCase().contains("drm vendor defined error")) {
                                message = context.getString(R.string.exo_drmVendorError);
                            }
                            if (message.toLowerCase().contains("mediaserver died") && RootDetector.isDeviceRooted(context)) {
                                message = context.getString(R.string.exo_noWidevineRootedDevice);
                            }
                        }
                    }
                    // Up to two retries with a fresh token and a new licence request, as in
                    // passCallback; the third error fails the item.
                    if (loginRetries <= 1) {
                        loginRetries++;
                        mainHandler.removeCallbacks(licenseTimeout);
                        stopPlayer(false);
                        PassApiClient.createToken(context, passConfig, PassManager.getPassId(context), null, true,
                                true);
                        requestLicense();
                    } else {
                        loginRetries = 0;
                        if (item != null) {
                            notifyFailed(item, message);
                            if (listener != null) {
                                listener.onItemFailed(item, message);
                            }
                        }
                        status = 7;
                        busy = false;
                        currentId = null;
                        currentItem = null;
                        stopPlayer(false);
                    }
                    store.removeItemListener(this);
                }
            }

            @Override
            public final void onItemRemoved(DownloadItem item, int id) {}
        });
        this.store.requestItemUpdate(currentId, requestId);
    }

    @Override
    public final void onPlaybackEnded() {
        onPlaybackStopped();
    }

    @Override
    public final void onPlayerError(ExoPlaybackException error) {
        // No retry here: the item fails at once with status 7.
        String message;
        if (!TextUtils.isEmpty(errorCode) && !TextUtils.isEmpty(errorMessage)) {
            message = errorCode + ": " + errorMessage;
        } else {
            try {
                message = error.getMessage();
            } catch (Exception e) {
                message = context.getString(R.string.d2g_Error);
            }
        }
        final int requestId = StreamDatabase.nextRequestId();
        final String failure = message;
        this.store.addItemListener(new StreamDatabase.ItemListener() {
            @Override
            public final void onItemUpdated(DownloadItem item, int id) {
                if (id == requestId) {
                    if (item != null) {
                        notifyFailed(item, failure);
                        if (listener != null) {
                            listener.onItemFailed(item, failure);
                        }
                    }
                    status = 7;
                    busy = false;
                    currentId = null;
                    currentItem = null;
                    stopPlayer(false);
                    store.removeItemListener(this);
                }
            }

            @Override
            public final void onItemRemoved(DownloadItem item, int id) {}
        });
        this.store.requestItemUpdate(currentId, requestId);
    }

    @Override
    public final void onTimelineChanged(Timeline timeline, Object manifest) {}

    @Override
    public final void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {}

    @Override
    public final void onPlayerStateChanged(boolean playWhenReady, int state) {}

    @Override
    public final void onLoadingChanged(boolean isLoading) {}

    /**
     * Any load error during the licence pass fails the item with d2g_downloadLoadError.
     */
    @Override
    public final void onLoadError(IOException e) {
        final int requestId = StreamDatabase.nextRequestId();
        store.addItemListener(new StreamDatabase.ItemListener() {
            @Override
            public final void onItemUpdated(DownloadItem item, int id) {
                if (id == requestId) {
                    if (item != null) {
                        notifyFailed(item, context.getString(R.string.d2g_downloadLoadError));
                        if (listener != null) {
                            listener.onItemFailed(item, context.getString(R.string.d2g_downloadLoadError));
                        }
                    }
                    status = 7;
                    busy = false;
                    currentId = null;
                    currentItem = null;
                    stopPlayer(false);
                    store.removeItemListener(this);
                }
            }

            @Override
            public final void onItemRemoved(DownloadItem item, int id) {}
        });
        store.requestItemUpdate(currentId, requestId);
    }

    /**
     * Same handling as onLoadError(IOException).
     */
    @Override
    public final void onLoadError(DataSpec dataSpec, int dataType, int trackType, com.google.android.exoplayer2.Format trackFormat,
            int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs,
            long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded, IOException e, boolean wasCanceled) {
        final int requestId = StreamDatabase.nextRequestId();
        store.addItemListener(new StreamDatabase.ItemListener() {
            @Override
            public final void onItemUpdated(DownloadItem item, int id) {
                if (id == requestId) {
                    if (item != null) {
                        notifyFailed(item, context.getString(R.string.d2g_downloadLoadError));
                        if (listener != null) {
                            listener.onItemFailed(item, context.getString(R.string.d2g_downloadLoadError));
                        }
                    }
                    status = 7;
                    busy = false;
                    currentId = null;
                    currentItem = null;
                    stopPlayer(false);
                    store.removeItemListener(this);
                }
            }

            @Override
            public final void onItemRemoved(DownloadItem item, int id) {}
        });
        store.requestItemUpdate(currentId, requestId);
    }

    @Override
    public final void onPositionDiscontinuity() {}

    /**
     * Leaves status alone, so callers set it first, and releases the wake lock that startDownload
     * acquired.
     */
    final void reset() {
        currentId = null;
        currentItem = null;
        busy = false;
        WakeLockHelper.release();
    }

    /**
     * status 0 marks completion; both the list and the field are told.
     */
    void finishItem(DownloadItem item) {
        int size = playbackListeners.size();
        for (int i = 0; i < size; i++) {
            playbackListeners.get(i).onItemCompleted(item);
        }
        if (listener != null) {
            listener.onItemCompleted(item);
        }
        status = 0;
        reset();
    }

    /**
     * Used when the network rule refuses a start, where no item is reported.
     */
    private void failWithMessage(String message) {
        notifyMessage(message);
        if (listener != null) {
            listener.onMessage(message);
        }
        status = 7;
        reset();
    }

    /**
     * Null and duplicate listeners are ignored.
     */
    public final void addListener(PlaybackListener playbackListener) {
        if (playbackListener != null && !playbackListeners.contains(playbackListener)) {
            playbackListeners.add(playbackListener);
        }
    }

    public final void removeListener(PlaybackListener playbackListener) {
        if (playbackListener != null && playbackListeners.contains(playbackListener)) {
            playbackListeners.remove(playbackListener);
        }
    }

    /**
     * Called from onTaskCompleted on the worker thread with lastPercent.
     */
    void notifyProgress(DownloadItem item, int percent) {
        int size = playbackListeners.size();
        for (int i = 0; i < size; i++) {
            playbackListeners.get(i).onProgress(item, percent);
        }
    }

    final void notifyMessage(String message) {
        int size = playbackListeners.size();
        for (int i = 0; i < size; i++) {
            playbackListeners.get(i).onMessage(message);
        }
    }

    private void notifyError(DownloadItem item, String message) {
        int size = playbackListeners.size();
        for (int i = 0; i < size; i++) {
            playbackListeners.get(i).onItemError(item, message);
        }
    }

    private void notifyRemoved(DownloadItem item) {
        int size = playbackListeners.size();
        for (int i = 0; i < size; i++) {
            playbackListeners.get(i).onItemRemoved(item);
        }
    }

    private void notifyCancelled() {
        int size = playbackListeners.size();
        for (int i = 0; i < size; i++) {
            playbackListeners.get(i).onCancelled();
        }
    }

    /**
     * Most events go to the playbackListeners list and then to the single listener field;
     * onCancelled and onItemReady reach only the list, through notifyCancelled and notifyReady.
     */
    public interface PlaybackListener extends EventListener {
        void onCancelled();

        void onItemStarted(DownloadItem item);

        void onProgress(DownloadItem item, int percent);

        void onItemError(DownloadItem item, String message);

        void onMessage(String message);

        void onItemStopped(DownloadItem item);

        void onItemFailed(DownloadItem item, String message);

        void onItemReady(DownloadItem item);

        void onItemPaused(DownloadItem item);

        void onItemCompleted(DownloadItem item);

        void onItemRemoved(DownloadItem item);
    }

    /**
     * One DASH adaptation set: mimeType is audio, video or text, and tracks holds its
     * representations.
     */
    final class TrackGroup {
        public String mimeType;
        public ArrayList<Representation> tracks = new ArrayList<>();
    }

    /**
     * onError gets the item to stop, which may be null, and the id to start next.
     */
    interface ErrorListener extends EventListener {
        void onError(DownloadItem item, String nextId);
    }

    /**
     * Dispatches worker messages: 0 purges completed items, 1 purges expired ones, 2 deletes an
     * item, 3 handles a completed task, 4 deletes a file, 5 pauses a task and 6 pauses a queue.
     */
    final class MessageHandler extends Handler {
        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message message) {
            // Messages run one at a time in arrival order, and any exception is swallowed per
            // message, so the thread keeps handling later messages.
            try {
                switch (message.what) {
                    case 0:
                        purgeCompleted();
                        break;
                    case 1:
                        purgeExpired();
                        break;
                    case 2:
                        {
                            DownloadItem item = (DownloadItem) message.obj;
                            deleteItem(item);
                            break;
                        }
                    case 3:
                        {
                            DownloadTask task = (DownloadTask) message.obj;
                            onTaskCompleted(task);
                            break;
                        }
                    case 4:
                        {
                            File file = (File) message.obj;
                            deleteFile(file);
                            break;
                        }
                    case 5:
                        cancelTask((DownloadTask) message.obj);
                        break;
                    case 6:
                        removeTaskListener((FileDownloadListener) message.obj);
                        break;
                    default:
                        break;
                }
            } catch (Exception ignored) {
            }
        }
    }
}
