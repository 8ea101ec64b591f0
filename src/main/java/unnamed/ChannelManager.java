/*
 * Loads the live-TV channel list and the global channel guide, keeps both as files in the app
 * cache directory, and answers lookups by channel id. syncTime sends a server-time request and
 * then starts an init task: refreshChannels reads the cached init response or requests a new one,
 * the result replaces channels on the main thread, and fetchChannelGroups then runs.
 * fetchChannelGroups starts GlobalChannelsLoader, which parses the cached global file into
 * channelInfos and chains GlobalChannelsRefresher for a network fetch. The loading and updating
 * flags stop a new init run or global chain from starting while one is marked as running. Results
 * reach registered Listeners through onLoaded, onUpdated and onError.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.Settings;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.pelvenix.android.canal.fragments.player.ExoplayerFragment;
import com.pelvenix.android.external.CplusJni;

import fr.evrenex.cansso.sdkandroid.PassManager;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Holds the two lists that the background tasks fill: channels must be filled before the global
 * feed is parsed, because parseChannels keeps only guide entries whose id is already in channels.
 */
public class ChannelManager {
    private static final String tag = ChannelManager.class.getSimpleName();
    /**
     * Static, so every instance shares the last token parsed from an init response; null after
     * clearCache or when the response has no LiveToken.
     */
    public static String liveToken;
    public final Context context;
    /**
     * Guide entries from the global channels feed, in RankedItem sort order; replaced as a whole
     * in the loader's and refresher's onPostExecute.
     */
    public final ArrayList<RankedItem> channelInfos = new ArrayList<>();
    /**
     * Channels from the init response, replaced as a whole; every id lookup below scans it
     * linearly and returns the first match.
     */
    public final ArrayList<ChannelInfo2> channels = new ArrayList<>();
    public final HttpClient http = new HttpClient(CplusJni.createSslSocketFactory());
    /**
     * Also iterated directly by ServerTimeListener; notify methods walk it by index, so a listener
     * that throws stops the remaining ones.
     */
    final ArrayList<Listener> listeners = new ArrayList<>();
    /**
     * Read once in the constructor; the value 1 makes requestInitLiveTV use the web-TV host and
     * the fixed device id "3".
     */
    private final int deviceType;
    /**
     * Allows one retry after status -3 in loadChannels, loadInitialChannels and refreshChannels;
     * set back to 0 when the retry also fails.
     */
    public int retryCount = 0;
    /**
     * Points at the current loader or refresher, so a cancel in syncTime or fetchChannelGroups
     * reaches whichever stage is running.
     */
    AsyncTask<Void, Void, ArrayList<RankedItem>> channelsTask;
    /**
     * True from the start of fetchChannelGroups until the refresher finishes; the five-minute
     * shortcut clears it at once.
     */
    boolean updating;
    private DocumentBuilder docBuilder;
    /**
     * Stops showDateErrorDialog from stacking dialogs; cleared on dismiss or if building the
     * dialog throws.
     */
    private boolean dialogShown;
    private AsyncTask<Void, Void, Void> initTask;
    /**
     * Set while an init task is pending, so syncTime and loadInitialChannels start no second one;
     * cleared in that task's onPostExecute.
     */
    private boolean loading;
    /**
     * Channels read by refreshChannels on the init task's thread, put into channels on the main thread.
     */
    private ArrayList<ChannelInfo2> refreshedChannels;

    public ChannelManager(Context context) {
        this.context = context;

        // Initialize Doc Builder Factory
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

        // Do not resolve external entities in stream descriptions
        try {
            // The features are set before the builder is created, so stream XML parsed in
            // resolveStreamUrl does not expand external entities; a parser that rejects a feature
            // still gets built.
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (Exception ignored) {
        }

        try {
            // If this fails, docBuilder stays null, the XML branch of resolveStreamUrl throws into
            // its catch, and no channel gets a streamUrl from XML.
            docBuilder = factory.newDocumentBuilder();
        } catch (Exception ignored) {
        }

        // Cache device type
        deviceType = DeviceUtils.getDrmLevel();
    }

    /**
     * Builds the GetTime URL from the same template as the init request, with defaults when config
     * is missing: zone "FRA", device id "71", app id "1". After the request it starts the init
     * task unless one is already pending.
     */
    public final void syncTime() {
        String url = ImageUrlResizer.getConfig(context).liveServiceUrl + context.getString(R.string.url_init);
        url = url.replace("{VERSION}", "V4");

        // Replace geo zone
        ZoneConfig zoneConfig = AppPreferences.getGeoZone(context);
        if (zoneConfig != null) url = url.replace("{ZONE}", zoneConfig.countryGroup);
        else url = url.replace("{ZONE}", "FRA");

        // Append player Info
        ProfileConfig appConfig = ApiConfigLoader.getState(context);
        url = url.replace("{DEVICEID}", appConfig.player != null ? appConfig.player.deviceId : "71");
        appConfig = ApiConfigLoader.getState(context);
        url = url.replace("{APPID}", appConfig.player != null ? appConfig.player.appId : "1");
        url = url.replace("{JOB}", "GetTime");

        // Create message body
        JSONObject body = new JSONObject();
        try {
            body.put("ServiceRequest", new JSONObject());
            body.getJSONObject("ServiceRequest").put("InData", new JSONObject());
        } catch (Exception ignored) {
        }

        // Set the headers
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");

        // Send the request
        http.sendSync(context, false, url, null, headers, 3, new ServerTimeListener(this));

        // Call init tv.
        if (!loading) {
            loading = true;
            // Cleared here because the old global chain is cancelled below and would never reset
            // it; otherwise the fetchChannelGroups call in onPostExecute would do nothing.
            updating = false;

            if (initTask != null) {
                // A cancelled AsyncTask skips onPostExecute, so an older task can no longer
                // overwrite channels or start another global chain.
                initTask.cancel(true);
                initTask = null;
            }
            if (channelsTask != null) {
                channelsTask.cancel(true);
                channelsTask = null;
            }

            initTask = new AsyncTask<Void, Void, Void>() {
                @Override
                protected final Void doInBackground(Void... voids) {
                    // Fetches channel information ...
                    refreshChannels();

                    return null;
                }

                @Override
                protected final void onPostExecute(Void aVoid) {
                    // Runs on the main thread, so channels is only replaced here and never while
                    // the background step is still reading it.
                    loading = false;
                    // Null means refreshChannels produced nothing, for example after an error
                    // response, so the previous channels stay in place; an empty list clears them.
                    if (refreshedChannels != null) {
                        channels.clear();
                        channels.addAll(refreshedChannels);
                        refreshedChannels = null;
                    }

                    // Loads global channels ...
                    fetchChannelGroups();
                }
            };
            try {
                // Falls back to the serial executor when the thread pool rejects the task.
                initTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (RejectedExecutionException e) {
                initTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            }
        }
    }

    /**
     * Runs the init request on the calling thread. On success it caches the response and sets
     * liveToken but parses no channels. Status -3 on the first attempt restarts the SDK and
     * repeats the request; a second -3 or any other status goes to onError. Example: -3 then -3
     * gives two requests, one SDK restart and onError(-3).
     */
    public final void loadChannels() {
        while (true) {
            // Make the initial request
            ChannelManager.Response2 response2 = requestInitLiveTV();

            // Check if the request was successful or not
            if (response2.status == 0) {
                // Cache init live tv.
                cacheInitLiveTV(response2.data);

                // Parses the live token
                liveToken = ChannelManager.parseLiveToken(response2.data);
                return;
            }

            // Any non-zero status other than -3 fails at once; -3 fails only once retryCount is
            // already above zero.
            if (response2.status != -3 || retryCount > 0) {
                notifyListenersError(response2.status);
                retryCount = 0;
                return;
            }

            // Increase the retryCount count
            retryCount++;

            // Restart SDK.
            PassAuth.startSdkSafely(context);
        }
    }

    /**
     * Unlike syncTime it cancels only the init task, not a running global chain. The request and
     * parsing run in the background; channels and retryCount are updated in onPostExecute.
     */
    public final void loadInitialChannels() {
        if (!loading) {
            loading = true;
            updating = false;

            if (initTask != null) {
                initTask.cancel(true);
                initTask = null;
            }

            initTask = new AsyncTask<Void, Void, Void>() {
                // -10 matches the Response2 default and stays when the background step never sets
                // a status.
                int status = -10;
                ArrayList<ChannelInfo2> parsed;

                @Override
                protected final Void doInBackground(Void... voids) {
                    // Fetch channel information ...
                    ChannelManager.Response2 response2 = requestInitLiveTV();

                    // Get Status
                    status = response2.status;

                    // Check if channel fetching succeeded or not
                    if (response2.status == 0) {
                        // Cache init live tv.
                        cacheInitLiveTV(response2.data);

                        // Parses the live token
                        liveToken = ChannelManager.parseLiveToken(response2.data);

                        // Parses the channel groups
                        parsed = parseChannelGroups(response2.data);
                    } else if (response2.status == -3) {
                        // Restart SDK.
                        PassAuth.startSdkSafely(context);
                    }

                    return null;
                }

                @Override
                protected final void onPostExecute(Void aVoid) {
                    // On success channels is replaced before fetchChannelGroups, because
                    // parseChannels filters guide entries against channels.
                    if (status == 0) {
                        ChannelManager.this.channels.clear();
                        ChannelManager.this.channels.addAll(parsed);
                        retryCount = 0;

                        // If status is success, fetch to get global channels ...
                        fetchChannelGroups();
                        loading = false;
                        return;
                    }

                    // First -3: the SDK was already restarted in the background, so loading is
                    // cleared to let the recursive call pass its guard. Example: -3 with
                    // retryCount 0 sets it to 1 and reruns; another -3 with retryCount 1 falls
                    // through to onError and resets it to 0.
                    if (status == -3 && retryCount <= 0) {
                        loading = false;

                        // Increase the retryCount count
                        retryCount++;

                        // Load channels again.
                        loadInitialChannels();
                        return;
                    }

                    loading = false;

                    // Propagate error to other components ...
                    notifyListenersError(status);

                    // Reset retry Count
                    retryCount = 0;
                }
            };
            try {
                initTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (RejectedExecutionException e) {
                initTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            }
        }
    }

    /**
     * Starts the loader, then the refresher chain, unless a chain is marked as running.
     */
    public final void fetchChannelGroups() {
        if (!updating) {
            updating = true;

            if (channelsTask != null) {
                channelsTask.cancel(true);
                channelsTask = null;
            }

            boolean hasChannels = channelInfos.size() > 0;
            // Skips the fetch when channelInfos is not empty and the last refresher run was under
            // five minutes (300,000 ms) ago; listeners still get onLoaded(false). An empty
            // channelInfos always fetches.
            if (hasChannels && System.currentTimeMillis() - AppPreferences.getLastGlobalChannels(context) < 1000 * 60 * 5) {
                notifyListenersLoaded(false);
                updating = false;
                return;
            }

            // Start fetching channels
            channelsTask = new GlobalChannelsLoader(this);
            try {
                channelsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (RejectedExecutionException e) {
                // A fresh instance is used for the serial retry because an AsyncTask instance can
                // be executed only once.
                channelsTask = new GlobalChannelsLoader(this);
                channelsTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            }
        }
    }

    /**
     * Runs on the refresher's background thread. When connected it fetches the global feed and
     * returns the bytes even if they fail validation, in which case parseChannels yields an empty
     * list; when offline it returns the cached file, or null if there is none.
     */
    final byte[] fetchGlobalChannelsBytes() {
        byte[] data = null;
        if (NetworkUtils.isNetworkConnected(context)) {
            data = http.sendSync(context, true, ImageUrlResizer.getConfig(context).globalChannelsUrl, null, null, 1);
            if (data != null && data.length > 0) {
                // Only cache a response that contains the channel list
                boolean valid = false;
                try {
                    // Validation only checks that INFPRGS.CHLS.CH is a JSON array; its entries are
                    // not examined.
                    JSONObject resMessage = new JSONObject(new String(data));
                    JSONObject infprs = resMessage.getJSONObject("INFPRGS");
                    JSONArray chObj = infprs.getJSONObject("CHLS").getJSONArray("CH");
                    valid = true;
                } catch (Exception ignored) {
                }

                if (valid) {
                    String contents = new String(data);
                    // The file name is the Codec.encode result for this key; readGlobalCache
                    // builds the same name, so the two must stay in step.
                    File file = new File(
                            context.getCacheDir(), Codec.encode("globalChannels".getBytes())
                    );

                    try {
                        FileOutputStream out = new FileOutputStream(file);
                        out.write(contents.getBytes());
                        out.close();
                    } catch (Exception ignored) {

                    }

                    // The five-minute global timestamp is set separately, by the refresher.
                }
            }
        } else {
            // Read from cache ...
            data = readGlobalCache();
        }
        return data;
    }

    ArrayList<RankedItem> parseChannels(byte[] data) {
        ArrayList<RankedItem> channelInfos = new ArrayList<>();
        if (data == null || data.length <= 0) return channelInfos;

        try {
            // Create JSON Object from Data
            JSONObject resMessage = new JSONObject(new String(data));
            JSONObject infPrs = resMessage.getJSONObject("INFPRGS");
            JSONObject chls = infPrs.getJSONObject("CHLS");
            JSONArray jsonChannels = chls.getJSONArray("CH");

            // Parse all the channels
            int length = jsonChannels.length();
            for (int i = 0; i < length; i++) {
                try {
                    // Parse Information
                    RankedItem channelInfo = new RankedItem();
                    channelInfo.id = Integer.valueOf(jsonChannels.getJSONObject(i).getString("@ID"));
                    channelInfo.title = jsonChannels.getJSONObject(i).getString("@NM");
                    channelInfo.subtitle = jsonChannels.getJSONObject(i).getString("@TP");
                    // @TP serves both as the subtitle text and, parsed as an integer, as
                    // sortOrder.
                    channelInfo.sortOrder = Integer.valueOf(channelInfo.subtitle);
                    channelInfo.iconUrl = jsonChannels.getJSONObject(i).getString("@DATA");
                    // The rank is the matching channel's order from the init list. An entry whose
                    // channel has order 0 gets 1000000 + i instead; for index 7 that is 1000007,
                    // which keeps such entries behind ranked ones in feed order.
                    channelInfo.rank = getIdByNumber(channelInfo.id);
                    if (channelInfo.rank == 0) {
                        channelInfo.rank = 1000000 + i; // Start with a big number ...
                    }

                    // Check if channel exists or not.
                    if (hasChannel(channelInfo.id)) {
                        // Entries for channels absent from channels are dropped here, so an empty
                        // channels list yields an empty guide.
                        RecordParser parser = new RecordParser(channelInfo.id, channelInfo.title, channelInfo.subtitle, channelInfo.iconUrl);
                        channelInfo.options = parser.parse();
                        channelInfos.add(channelInfo);
                    }
                } catch (Exception ignored) {
                }
            }

            // Sort the array by rank
            Collections.sort(channelInfos);
        } catch (Exception ignored) {
        }
        return channelInfos;
    }

    /**
     * Runs only on the init task's background thread and leaves its result in refreshedChannels.
     * With a cached init response: a non-subscriber holding a token, or a subscriber with no token
     * or a cache older than four hours, clears the cache and reloads from the network when
     * connected; otherwise the cache is used. With no cache it requests the init response, or
     * yields an empty list when offline.
     */
    private void refreshChannels() {
        try {
            // Read bytes array from cache ...
            byte[] chInitBytes = readInitCache();
            if (chInitBytes != null && chInitBytes.length > 0) {
                // Parse Live Token
                String liveToken = parseLiveToken(chInitBytes);

                // Check if Is a Subscriber.
                boolean isSub = PassManager.isSubscriber(context);
                if (!isSub) {
                    if (!TextUtils.isEmpty(liveToken)) {
                        // clearCache deletes the cached init file, so the recursive call takes the
                        // no-cache branch and requests a fresh response.
                        clearCache();
                        refreshChannels();
                        return;
                    }
                } else {
                    if (TextUtils.isEmpty(liveToken)) {
                        boolean networkConnected = NetworkUtils.isNetworkConnected(context);
                        if (networkConnected) {
                            clearCache();
                            refreshChannels();
                            // No Internet, get from cache ...
                        } else {
                            applyChannels(liveToken, chInitBytes);
                        }
                        return;
                    }

                    // Refresh when the stored date is older than four hours
                    long lastInitDate = AppPreferences.getInitLiveTvDate(context);
                    // The stored date is set by cacheInitLiveTV; clearCache resets it to 0, so a
                    // cache written afterwards without a new date always counts as stale. Four
                    // hours is 14,400,000 ms.
                    if (System.currentTimeMillis() > lastInitDate + 1000L * 60 * 60 * 4) {
                        boolean isConnected = NetworkUtils.isNetworkConnected(context);
                        if (isConnected) {
                            clearCache();
                            refreshChannels();
                            // No Internet, get from cache ...
                        } else {
                            applyChannels(liveToken, chInitBytes);
                        }
                        return;
                    }
                }
                // Reached by a subscriber with a token and a fresh cache, and by a non-subscriber
                // whose cached response has no token.
                applyChannels(liveToken, chInitBytes);
            } else {
                // Refresh channels when empty
                boolean connected = NetworkUtils.isNetworkConnected(context);
                if (connected) {
                    // Fetch channels when empty ...
                    ChannelManager.Response2 response2 = requestInitLiveTV();
                    if (response2.status == 0) {
                        // Cache init live tv.
                        cacheInitLiveTV(response2.data);

                        // Parse Live Token
                        liveToken = parseLiveToken(response2.data);

                        // Parse Channels ...
                        refreshedChannels = parseChannelGroups(response2.data);
                    } else if (response2.status == -3 && retryCount <= 0) {
                        // Increase the retryCount count
                        retryCount += 1;

                        // Restart SDK.
                        PassAuth.startSdkSafely(context);

                        // Refresh channels again.
                        refreshChannels();
                    } else {
                        // Propagate error to other components ...
                        notifyListenersError(response2.status);

                        // Reset retry Count
                        retryCount = 0;
                    }
                } else {
                    // Offline with no cache gives an empty list, which onPostExecute uses to clear
                    // channels.
                    refreshedChannels = new ArrayList<>();
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Common end of the cache paths: sets the shared token, which may be null, and parses the
     * channels from the cached response.
     */
    private void applyChannels(String liveToken, byte[] chInitBytes) {
        // Parse channels
        this.liveToken = liveToken;
        refreshedChannels = parseChannelGroups(chInitBytes);
    }

    /**
     * readLine drops line breaks, so a multi-line file is joined into one line before being turned
     * back into bytes; JSON still parses. Returns null when the file is missing or unreadable.
     */
    private byte[] readInitCache() {
        byte[] data = null;
        try {
            File file = new File(context.getCacheDir(), Codec.encode("initLiveTV".getBytes()));
            FileInputStream inStream = new FileInputStream(file);
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(inStream));
            StringBuilder xml_data = new StringBuilder();
            String line;
            while ((line = in.readLine()) != null) {
                xml_data.append(line);
            }
            in.close();
            inStream.close();
            data = xml_data.toString().getBytes();
        } catch (Exception ignored) {
        }
        return data;
    }

    /**
     * Same reading rules as readInitCache, for the global channels file; used by the loader before
     * the network fetch and by fetchGlobalChannelsBytes when offline.
     */
    final byte[] readGlobalCache() {
        byte[] data = null;
        try {
            File file = new File(context.getCacheDir(), Codec.encode("globalChannels".getBytes()));
            FileInputStream inStream = new FileInputStream(file);
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(inStream));
            StringBuilder xml_data = new StringBuilder();
            String line;
            while ((line = in.readLine()) != null) {
                xml_data.append(line);
            }
            in.close();
            inStream.close();
            data = xml_data.toString().getBytes();
        } catch (Exception ignored) {
        }
        return data;
    }

    /**
     * Sends the InitLiveTV request on the calling thread and returns the raw bytes with the parsed
     * status. Without player config the {DEVICEID} and {APPID} placeholders stay in the URL
     * unchanged.
     */
    private Response2 requestInitLiveTV() {
        String url = ImageUrlResizer.getConfig(context).liveServiceUrl + context.getString(R.string.url_init);

        // Use the web TV service for this device type
        if (deviceType == 1) {
            url = url.replace("secure-mobiletv", "secure-webtv");
        }

        // Set the version
        url = url.replace("{VERSION}", "V4");
        try {
            ZoneConfig zoneConfig = AppPreferences.getGeoZone(context);
            url = url.replace("{ZONE}", zoneConfig != null ? zoneConfig.countryGroup : "FRA");
        } catch (Exception ignored) {
        }

        // Set the device id
        if (ApiConfigLoader.state.player != null) {
            if (deviceType == 1) {
                url = url.replace("{DEVICEID}", "3");
            } else {
                url = url.replace("{DEVICEID}", ApiConfigLoader.state.player.deviceId);
            }
            url = url.replace("{APPID}", ApiConfigLoader.state.player.appId);
        }
        url = url.replace("{JOB}", "InitLiveTV");

        // Set the headers
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");

        // Set the pass data
        String userId = PassManager.getEmail(context);
        if (TextUtils.isEmpty(userId)) {
            // With no email the user key is built from the fixed value "prospect".
            userId = "prospect";
        }

        // Append Message Body

        // Set 'userId' and 'deviceId'
        JSONObject sReqMessage = new JSONObject();
        try {
            sReqMessage.put("ServiceRequest", new JSONObject());
            sReqMessage.getJSONObject("ServiceRequest").put("InData", new JSONObject());
            sReqMessage.getJSONObject("ServiceRequest").getJSONObject("InData").put("PassData", new JSONObject());
            sReqMessage.getJSONObject("ServiceRequest").getJSONObject("InData").getJSONObject("PassData").put("Id", PassManager.getPassId(context));
            sReqMessage.getJSONObject("ServiceRequest").getJSONObject("InData").getJSONObject("PassData").put("Token", PassManager.getPassToken(context));
            // The user id is sent only as its SHA-1 hex digest; the device key is the ANDROID_ID
            // setting.
            sReqMessage.getJSONObject("ServiceRequest").getJSONObject("InData").put("UserKeyId", Sha1Util.sha1Hex(userId));
            sReqMessage.getJSONObject("ServiceRequest").getJSONObject("InData").put("DeviceKeyId", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
            sReqMessage.getJSONObject("ServiceRequest").getJSONObject("InData").put("PDSData", new JSONObject());
            sReqMessage.getJSONObject("ServiceRequest").getJSONObject("InData").getJSONObject("PDSData").put("GroupTypes", "1");
        } catch (Exception ignored) {
        }
        byte[] content = sReqMessage.toString().getBytes();

        // Send the HTTP Request
        byte[] data = http.sendSyncNoCache(context, url, content, headers, 3);

        // Read the status
        int status = -10;
        try {
            JSONObject resMessage = new JSONObject(new String(data));
            // optInt yields 0 when Status is missing or not numeric, so a body with a
            // ServiceResponse but no Status counts as success. Null or unparseable data keeps -10.
            status = resMessage.getJSONObject("ServiceResponse").optInt("Status");
        } catch (Exception ignored) {
        }

        // Create response object
        Response2 response = new Response2();
        response.data = data;
        response.status = status;

        return response;
    }

    /**
     * Empty or null data is neither written nor stamped. Otherwise the date is stamped even when
     * the write fails, and that date drives the four-hour check in refreshChannels.
     */
    private void cacheInitLiveTV(byte[] data) {
        if (data != null && data.length > 0) {
            String contents = new String(data);
            File file = new File(context.getCacheDir(), Codec.encode("initLiveTV".getBytes()));

            try {
                FileOutputStream out = new FileOutputStream(file);
                out.write(contents.getBytes());
                out.close();
            } catch (Exception ignored) {
            }

            // Update Timestamp ...
            long time = System.currentTimeMillis();
            AppPreferences.setInitLiveTvDate(context, time);
        }
    }

    /**
     * Static because it uses no instance state; returns null when the data is empty or has no
     * ServiceResponse.OutData.LiveToken string.
     */
    private static String parseLiveToken(byte[] data) {
        String token = null;
        if (data != null && data.length > 0) {
            try {
                JSONObject resMessage = new JSONObject(new String(data));
                token = resMessage.getJSONObject("ServiceResponse").getJSONObject("OutData").getString("LiveToken");
            } catch (Exception ignored) {
            }
        }
        return token;
    }

    /**
     * Reads only the first ChannelsGroup's Channels array. If resolving a stream throws, the list
     * is still returned, and the later channels keep no resolved URL.
     */
    private ArrayList<ChannelInfo2> parseChannelGroups(byte[] data) {
        ArrayList<ChannelInfo2> channels = new ArrayList<>();
        if (data != null && data.length > 0) {
            try {
                JSONObject resMessage = new JSONObject(new String(data));
                JSONArray jsonArray = resMessage.getJSONObject("ServiceResponse").getJSONObject("OutData").
                        getJSONObject("PDS").getJSONObject("ChannelsGroups").
                        getJSONArray("ChannelsGroup").getJSONObject(0).getJSONArray("Channels");

                ChannelInfo2.parseAll(channels, jsonArray);
                for (ChannelInfo2 channel : channels) {
                    resolveStreamUrl(channel, channel.streams);
                }
            } catch (Exception ignored) {
            }
        }
        return channels;
    }

    /**
     * Sets channelInfo.streamUrl from a stream description, in XML or JSON depending on
     * FeatureFlags.useXmlStreams. It leaves streamUrl untouched when streams is empty, parsing
     * fails or no candidate has a URL.
     */
    public final void resolveStreamUrl(ChannelInfo2 channelInfo, String streams) {
        try {
            if (TextUtils.isEmpty(streams)) {
                return;
            }

            // Map of all available streams.
            Map<String, String> availableStreams = new HashMap<>();
            String route = null;

            if (FeatureFlags.useXmlStreams) {
                ByteArrayInputStream is = new ByteArrayInputStream(streams.getBytes("UTF-8"));
                Document doc = docBuilder.parse(is);

                // Find the route attribute
                NodeList tagRoute = doc.getElementsByTagName("route");
                // Only the first route element counts; with none, the default order below applies.
                Element routeElement = tagRoute != null && tagRoute.getLength() > 0 ? (Element) tagRoute.item(0) : null;
                route = routeElement != null ? routeElement.getAttribute("value") : null;

                // Find nodes with <media> tag
                NodeList nodes = doc.getElementsByTagName("media");
                for (int i = 0; i < nodes.getLength(); i++) {
                    Element element = (Element) nodes.item(i);

                    // Extract id and url
                    String id = null, src = null;
                    try {
                        // Ids are lowercased, so a route value must be lowercase to match a map
                        // key; only the four listed ids are kept.
                        id = element.getAttribute("id").toLowerCase();
                        switch (id) {
                            case "primary":
                            case "backup":
                            case "dvr":
                            case "nodvr":
                                src = element.getAttribute("src");
                                break;
                        }
                    } catch (Exception ignored) {
                    }

                    // Add to map
                    if (!TextUtils.isEmpty(src)
                            && !TextUtils.isEmpty(id)) {
                        Uri uri = Uri.parse(src);
                        // The URL is rebuilt from scheme, host and path, so any port, query and
                        // fragment in src are dropped.
                        availableStreams.put(id, uri.getScheme() + "://" + uri.getHost() + uri.getPath());
                    }
                }
            } else {
                // The JSON form has no route and no dvr entry, and src values are stored as given;
                // only primary, backup and nodvr are read.
                JSONObject mediaJson = new JSONObject(streams);

                // Try to get a link for each stream, if any
                JSONObject primaryJson = mediaJson.optJSONObject("primary");
                if (primaryJson != null) availableStreams.put("primary", primaryJson.optString("src"));

                JSONObject backupJson = mediaJson.optJSONObject("backup");
                if (backupJson != null) availableStreams.put("backup", backupJson.optString("src"));

                JSONObject nodvrJson = mediaJson.optJSONObject("nodvr");
                if (nodvrJson != null) availableStreams.put("nodvr", nodvrJson.optString("src"));
            }

            // Check if route is empty or is default.
            if (TextUtils.isEmpty(route) || route.equalsIgnoreCase("default")) {
                if (!TextUtils.isEmpty(availableStreams.get("dvr"))) {
                    channelInfo.streamUrl = availableStreams.get("dvr");
                    return;
                }
                if (!TextUtils.isEmpty(availableStreams.get("primary"))) {
                    channelInfo.streamUrl = availableStreams.get("primary");
                    return;
                }
                if (!TextUtils.isEmpty(availableStreams.get("backup"))) {
                    channelInfo.streamUrl = availableStreams.get("backup");
                    return;
                }
                if (!TextUtils.isEmpty(availableStreams.get("nodvr"))) {
                    channelInfo.streamUrl = availableStreams.get("nodvr");
                }
                return;
            }

            // Check if route is available
            String routedUrl = availableStreams.get(route);
            // A named route with no URL falls back in a different order: dvr, nodvr, primary,
            // backup.
            if (TextUtils.isEmpty(routedUrl)) {
                if (!TextUtils.isEmpty(availableStreams.get("dvr"))) {
                    channelInfo.streamUrl = availableStreams.get("dvr");
                    return;
                }
                if (!TextUtils.isEmpty(availableStreams.get("nodvr"))) {
                    channelInfo.streamUrl = availableStreams.get("nodvr");
                    return;
                }
                if (!TextUtils.isEmpty(availableStreams.get("primary"))) {
                    channelInfo.streamUrl = availableStreams.get("primary");
                    return;
                }
                if (!TextUtils.isEmpty(availableStreams.get("backup"))) {
                    channelInfo.streamUrl = availableStreams.get("backup");
                    return;
                }
                return;
            }

            // Set url that is being routed ...
            channelInfo.streamUrl = routedUrl;
        } catch (Exception ignored) {
        }
    }

    /**
     * Clears the shared token, both lists and the init date, then deletes every top-level file in
     * the cache directory, including files this class did not write; File.delete does not remove a
     * directory that still has contents.
     */
    public final void clearCache() {
        // Clear Live Token
        liveToken = null;

        // Clear Channels
        channels.clear();
        channelInfos.clear();

        // Reset Live TV fetch date ...
        AppPreferences.setInitLiveTvDate(context, 0);

        // Delete cache directory files ...
        File[] files = context.getCacheDir().listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    /**
     * Returns the matching channel's order field, not its id, and 0 when the number matches no
     * channel.
     */
    public final int getIdByNumber(int number) {
        int size = channels.size();
        for (int i = 0; i < size; i++) {
            if (number == channels.get(i).id) {
                return channels.get(i).order;
            }
        }
        return 0;
    }

    /**
     * An empty or null code, or channels without a code, never match, and such a lookup returns 0.
     */
    public final int getIdByCode(String code) {
        int size = channels.size();
        for (int i = 0; i < size; i++) {
            if (!TextUtils.isEmpty(code) &&
                    !TextUtils.isEmpty(channels.get(i).code) &&
                    code.equals(channels.get(i).code)) {
                return channels.get(i).order;
            }
        }
        return 0;
    }

    /**
     * Returns the channel's code field for the id, or null when the id is absent.
     */
    public final String getNameById(int id) {
        int size = channels.size();
        for (int i = 0; i < size; i++) {
            if (id == channels.get(i).id) {
                return channels.get(i).code;
            }
        }
        return null;
    }

    public final ChannelInfo2 getChannelById(int id) {
        int size = channels.size();
        for (int i = 0; i < size; i++) {
            if (id == channels.get(i).id) {
                return channels.get(i);
            }
        }
        return null;
    }

    /**
     * Whether the channel of that id offers start over; false for a channel not in the list.
     */
    public final boolean hasStartOver(int id) {
        ChannelInfo2 channel = getChannelById(id);
        return channel != null && channel.startOverEnabled;
    }

    public final String getLabelById(int id) {
        int size = channels.size();
        for (int i = 0; i < size; i++) {
            if (id == channels.get(i).id) {
                return channels.get(i).label;
            }
        }
        return null;
    }

    public final String getLogoById(int id) {
        int size = channels.size();
        for (int i = 0; i < size; i++) {
            if (id == channels.get(i).id) {
                return channels.get(i).logoUrl;
            }
        }
        return null;
    }

    public final String getTitleById(int id) {
        int size = channels.size();
        for (int i = 0; i < size; i++) {
            if (id == channels.get(i).id) {
                return channels.get(i).name;
            }
        }
        return null;
    }

    public final boolean isLocked(int channelId) {
        int size = channels.size();
        for (int i = 0; i < size; i++) {
            if (channelId == channels.get(i).id) {
                return channels.get(i).locked;
            }
        }
        return false;
    }

    private boolean hasChannel(int id) {
        int size = channels.size();
        for (int i = 0; i < size; i++) {
            if (id == channels.get(i).id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Searches the list built by getCurrentPrograms, so it returns a channel's airing program or,
     * failing that, its next one.
     */
    public final ChannelModel.Program getProgramById(int channelId) {
        ArrayList<ChannelModel.Program> programs = getCurrentPrograms();
        for (ChannelModel.Program it : programs) {
            if (it.channelId == channelId) {
                return it;
            }
        }
        return null;
    }

    /**
     * For each guide entry it takes the first program whose start is at or before now and whose
     * end is after now, or else the first that starts later. End is exclusive: with programs 10:00
     * to 11:00 and 11:00 to 12:00, at 11:00 the second is chosen. Any exception, such as null
     * options, returns an empty list.
     */
    public final ArrayList<ChannelModel.Program> getCurrentPrograms() {
        ArrayList<ChannelModel.Program> result = new ArrayList<>();
        try {
            long timestamp = System.currentTimeMillis();
            int channelCount = channelInfos.size();
            for (int i = 0; i < channelCount; i++) {
                // Get the channel's programs
                List<ChannelModel.Program> programs = channelInfos.get(i).options;
                int size = programs.size();

                boolean found = false;
                for (int j = 0; j < size; j++) {
                    ChannelModel.Program program = programs.get(j);
                    long programStart = program.getStartTime();
                    long programEnd = program.getEndTime();

                    if (programStart <= timestamp && timestamp < programEnd) {
                        result.add(programs.get(j));
                        found = true;
                        break;
                    }
                }

                // We need to find the next program
                if (!found) {
                    // Find the next program
                    for (int j = 0; j < size; j++) {
                        ChannelModel.Program program = programs.get(j);
                        long programStart = program.getStartTime();
                        if (programStart > timestamp) {
                            result.add(programs.get(j));
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            result.clear();
        }
        return result;
    }

    /**
     * Picks the program after the airing one, or the one after the first future program. An
     * out-of-range index is caught and the scan goes on to later programs. Example: airing at
     * index 2 of 5 gives index 3; no airing and first future at index 0 gives index 1.
     */
    public final ArrayList<ChannelModel.Program> getNextPrograms() {
        ArrayList<ChannelModel.Program> result = new ArrayList<>();
        try {
            long timestamp = System.currentTimeMillis();
            int channelCount = channelInfos.size();
            for (int i = 0; i < channelCount; i++) {
                // Get the channel's programs
                List<ChannelModel.Program> programs = channelInfos.get(i).options;
                int size = programs.size();

                boolean found = false;
                for (int j = 0; j < size; j++) {
                    ChannelModel.Program program = programs.get(j);
                    long programStart = program.getStartTime();
                    long programEnd = program.getEndTime();

                    if (programStart <= timestamp && timestamp < programEnd) {
                        try {
                            result.add(programs.get(j + 1));
                            found = true;
                            break;
                        } catch (Exception e) {
                            // skip if not found.
                        }
                    }
                }

                // We need to find the next program
                if (!found) {
                    for (int j = 0; j < size; j++) {
                        ChannelModel.Program program = programs.get(j);
                        long programStart = program.getStartTime();
                        if (programStart > timestamp) {
                            try {
                                result.add(programs.get(j + 1));
                                break;
                            } catch (Exception e) {
                                // skip if not found.
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            result.clear();
        }
        return result;
    }

    public final boolean isHd(int channelId) {
        int size = channels.size();
        for (int i = 0; i < size; i++) {
            if (channelId == channels.get(i).id) {
                return channels.get(i).hd;
            }
        }
        return false;
    }

    /**
     * Builds the dialog with the activity but reads strings and colours from the manager's
     * context. The title shows the error text and the settings label, with one of the two parts in
     * the warning colour.
     */
    public final void showDateErrorDialog(final Activity activity) {
        try {
            if (!dialogShown) {
                dialogShown = true;

                AlertDialog.Builder ad = new AlertDialog.Builder(activity, R.style.TransparentDialogTheme);

                // Set the title
                String left = context.getString(R.string.dia_title_error_date);
                String right = "   " + context.getString(R.string.dia_btn_error_settings);
                int primaryColor = ResourcesCompat.getColor(context.getResources(), R.color.warning_yellow, context.getTheme());
                CharSequence title = SpanUtils.spanTwoPartsWithColor(left, right, primaryColor);
                ad.setTitle(title);

                // Set the message
                ad.setMessage(context.getString(R.string.dia_msg_error_date));
                ad.setCancelable(false);

                // Set the positive button
                ad.setPositiveButton(context.getString(R.string.dia_btn_error_date_settings), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // Create Intent
                        Intent intent = new Intent(Settings.ACTION_DATE_SETTINGS);
                        try {
                            // An activity that cannot handle the date-settings intent is ignored.
                            activity.startActivity(intent);
                        } catch (Exception ignored) {

                        }
                    }
                });

                // Set the negative button
                ad.setNegativeButton(context.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                // Dismiss Listener
                ad.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public final void onDismiss(DialogInterface dialog) {
                        // Clearing the flag on dismiss allows the dialog to be shown again.
                        dialogShown = false;
                    }
                });

                // Show the dialog
                ad.create().show();
            }
        } catch (Exception ignored) {
            dialogShown = false;
        }
    }

    /**
     * Counts programs that started no later than now and no earlier than now minus the timeshift
     * duration; when a program has rights, only allowed ones count. Returns true when the count is
     * zero, including for a null list.
     */
    public static boolean noneAiring(ArrayList<ChannelModel.Program> programs) {
        int aired = 0;
        long timestamp = System.currentTimeMillis();
        if (programs != null) {
            for (ChannelModel.Program program : programs) {
                long time = program.getStartTime();
                if (time <= timestamp) {
                    boolean diff = timestamp - ExoplayerFragment.getTimeshiftDuration() <= time;
                    if (program.rights != null) {
                        if (program.rights.isAllowed() && diff) aired++;
                    } else if (diff) aired++;
                }
            }
        }
        return aired <= 0;
    }

    public final void addListener(Listener listener) {
        // Duplicates, judged by equals, are ignored, so a listener is notified once per event.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public final void removeListener(Listener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * Walks the list by index from a size taken at the start; an exception from one listener is
     * logged and the rest are not called.
     */
    void notifyListenersLoaded(boolean animate) {
        try {
            int size = listeners.size();
            for (int i = 0; i < size; i++) {
                listeners.get(i).onLoaded(animate);
            }
        } catch (Exception ex) {
            ErrorUtils.logError(ex);
        }
    }

    private void notifyListenersError(int error) {
        try {
            int size = listeners.size();
            for (int i = 0; i < size; i++) {
                listeners.get(i).onError(error);
            }
        } catch (Exception ex) {
            ErrorUtils.logError(ex);
        }
    }

    public interface Listener {
        void onLoaded(boolean animate);

        void onUpdated();

        void onError(int error);
    }

    final class Response2 {
        public byte[] data;
        /**
         * -10 marks a response whose status could not be read.
         */
        public int status = -10;
    }

}
