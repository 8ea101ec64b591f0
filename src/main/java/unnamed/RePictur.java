package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provide a simple way to compute RePictuR URLs.
 */
public final class RePictur {

    /**
     * The rePictuR web service URL.
     */
    private static String serviceUrl;

    /**
     * The client identifier sent to the server.
     */
    private static final String clientId = "android";

    /**
     * The client API version sent to the server.
     */
    private static final String versionId = "1";

    /**
     * The rePictuR server host name.
     */
    private static String serverHost;

    /**
     * The application identifier.
     */
    private static String appId;

    /**
     * Identifies a specific front (HTTP) caller.
     */
    private static String frontId;

    /**
     * Whether the app should contact the service directly or request its URL prior to the requests.
     */
    private static boolean direct;

    /**
     * Whether the application parameter should be included or not.
     * Values should be one of the {@link ParameterMode} constants.
     */
    private static int parameterMode;

    /**
     * The WebView user agent followed by the application and front identifiers.
     */
    private static String userAgent;

    /**
     * Wether the rePictuR module has been initialized or not
     */
    private static boolean initialized = false;

    /**
     * Whether the requests to the rePictuR gateway server should be logged or not.
     */
    private static boolean debugLog = false;

    /**
     * The application context needed to retrieve the configuration and the cache.
     */
    private static Context appContext;

    /**
     * Only built on the non-direct path of initialize; stays null otherwise.
     */
    private static URL configUrl;

    /**
     * Checked before each fetch attempt; the loop stops once it is false.
     */
    private static final AtomicBoolean configPending = new AtomicBoolean(true);
    /**
     * Non-null while a fetch thread runs; loadConfiguration starts no second thread while it is
     * set.
     */
    private static Thread configThread;

    /**
     * Initialize the rePictuR core module. Note that this method should be invoked before using any
     * other rePictuR methods, ideally when your application is first loaded.
     *
     * @param context                    Your application Context.
     * @param serverHost                 Your unique rePictuR server host name.
     * @param appId                      Your unique application ID.
     * @param applicationParameterMode   Whether the ID application parameter should be given to the server or not.
     *
     * @throws IllegalArgumentException if a parameter is missing or invalid
     */
    public synchronized static void initialize(Context context, String serverHost, String appId, int applicationParameterMode) throws IllegalArgumentException {
        // Checks run in order and report the first missing argument.
        if (context == null) {
            throw new IllegalArgumentException("The 'context' parameter should not be null!");
        } else if (serverHost == null) {
            throw new IllegalArgumentException("The 'serverHostname' parameter should not be null!");
        } else if (appId == null) {
            throw new IllegalArgumentException("The 'applicationId' parameter should not be null!");
        } else if (applicationParameterMode == 0) {
            // Only 0 is rejected; nonzero values other than the ParameterMode constants pass.
            throw new IllegalArgumentException("The 'applicationParameterMode' parameter should not be null!");
        }

        // The application context is kept so this static field does not hold an Activity.
        appContext = context.getApplicationContext();
        RePictur.serverHost = serverHost;
        RePictur.appId = appId;
        direct = true;
        parameterMode = applicationParameterMode;
        SharedPreferences preferences = appContext.getSharedPreferences("repictur", Context.MODE_PRIVATE);
        // The front id persists across launches: stored value first, then ANDROID_ID, then a
        // random UUID.
        String id = preferences.getString("frontId", null);
        if (id == null) {
            id = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (id == null) {
                id = UUID.randomUUID().toString();
            }
            // commit() writes synchronously, so the id is stored before it is used below.
            preferences.edit().putString("frontId", id).commit();
        }
        frontId = id;
        userAgent = new WebView(appContext).getSettings().getUserAgentString();
        // Result looks like "<WebView user agent>|<appId>|<frontId>".
        userAgent += "|" + appId + "|" + frontId;
        if (direct) {
            RePictur.serviceUrl = "http://" + serverHost;
        } else {
            try {
                configUrl = new URL("http://" + serverHost + "/p/" + 1 + "/server/getApplicationConfiguration?applicationId=" + appId + "&frontId=" + frontId + "&client=" + clientId + "&version=" + versionId);
            } catch (MalformedURLException e) {
                // A malformed host surfaces as IllegalArgumentException, matching the declared
                // contract.
                throw new IllegalArgumentException("The 'serverHostname' parameter is invalid!");
            }
            loadConfiguration(preferences);
        }
        // Set last, so a validation failure above leaves the module uninitialized.
        initialized = true;
    }

    /**
     * Fetches the gateway configuration on a background thread unless the cached one is still
     * usable. Synchronized so two callers cannot both see configThread as null and start two
     * threads.
     */
    private static synchronized void loadConfiguration(SharedPreferences preferences) {
        if (configThread == null) {
            String serviceUrl = preferences.getString("webServiceUrl", null);
            long validityExpiration = preferences.getLong("validityExpiration", 0);
            // Defaults force a fetch on first run: no URL, expiry 0, and a count of 0 is already
            // >= -2.
            int checkIntervals = preferences.getInt("checkIntervals", -2);
            int initializeWithNoCheckCount = preferences.getInt("initializeWithNoCheckCount", 0);
            long currentTime = System.currentTimeMillis();
            // Refetch when the URL is missing, the reuse count reached checkIntervals, or the
            // expiry (epoch ms) passed. With checkIntervals 3, three calls reuse the cache and the
            // fourth fetches.
            if (serviceUrl == null || initializeWithNoCheckCount >= checkIntervals || currentTime > validityExpiration) {
                configPending.set(true);
                configThread = new Thread(new Runnable() {
                    @Override
                    public final void run() {
                        int numberOfAttempts = 0;
                        // At most 5 attempts, 1 s apart; ends early when configPending is cleared
                        // or a response is accepted.
                        while (configPending.get() && numberOfAttempts < 5) {
                            if (numberOfAttempts > 0) {
                                try {
                                    // An interrupt only cuts the wait short; it is swallowed and
                                    // the loop continues.
                                    Thread.sleep(1000L);
                                } catch (InterruptedException e) {
                                }
                            }
                            if (configPending.get()) {
                                numberOfAttempts++;
                                try {
                                    URLConnection connection = configUrl.openConnection();
                                    InputStream inputStream = null;
                                    try {
                                        inputStream = connection.getInputStream();
                                    } catch (IOException e2) {
                                        if (debugLog) {
                                        }
                                        // Failing to open the stream ends all attempts, unlike a
                                        // read failure, which retries.
                                        break;
                                    }
                                    BufferedReader in = null;
                                    StringBuilder config = new StringBuilder();
                                    try {
                                        in = new BufferedReader(new InputStreamReader(inputStream));
                                        while (true) {
                                            String inputLine = in.readLine();
                                            if (inputLine == null) {
                                                break;
                                            }
                                            config.append(inputLine);
                                        }
                                    } catch (IOException e3) {
                                        if (debugLog) {
                                        }
                                        // A read error moves to the next attempt; finally still
                                        // closes the reader.
                                        continue;
                                    } finally {
                                        if (in != null) {
                                            try {
                                                in.close();
                                            } catch (IOException e4) {
                                            }
                                        }
                                    }
                                    String configString = config.toString();
                                    try {
                                        JSONObject jsonObject = new JSONObject(configString);
                                        int responseCode = jsonObject.getInt("code");
                                        // A nonzero code is treated as an error and the loop tries
                                        // again.
                                        if (responseCode != 0) {
                                            if (debugLog) {
                                                new StringBuilder("The rePictuR server gateway response code ").append(responseCode).append(" refers to an error!");
                                            }
                                        } else {
                                            JSONObject content = jsonObject.getJSONObject("content");
                                            RePictur.serviceUrl = content.getString("webServiceUrl");
                                            long validityExpiration = content.getLong("validityExpiration");
                                            int checkIntervals = content.getInt("checkIntervals");
                                            // Resets the reuse counter so the new configuration is
                                            // reused checkIntervals times before the next fetch.
                                            preferences.edit().putString("webServiceUrl", RePictur.serviceUrl).putInt("initializeWithNoCheckCount", 0).putLong("validityExpiration", validityExpiration).putInt("checkIntervals", checkIntervals).commit();
                                            if (debugLog) {
                                            }
                                            // With appContext null, ResizeUrlBuilder no longer
                                            // triggers another load.
                                            appContext = null;
                                            break;
                                        }
                                    } catch (JSONException e5) {
                                        if (debugLog) {
                                        }
                                    }
                                } catch (IOException e6) {
                                }
                            } else {
                                break;
                            }
                        }
                        // Cleared on every exit so a later loadConfiguration may start a new
                        // thread.
                        configThread = null;
                    }
                });
                configThread.setName("rePictuR");
                configThread.start();
            } else {
                // The cached configuration is still valid: use it and count this initialization.
                RePictur.serviceUrl = serviceUrl;
                // commit() persists the incremented count synchronously.
                preferences.edit().putInt("initializeWithNoCheckCount", initializeWithNoCheckCount + 1).commit();
            }
        }
    }

    /**
     * Builds the URL of a resized image on the rePictuR server.
     */
    public final static class ResizeUrlBuilder {

        /**
         * The source image URL
         */
        public String imageUrl;

        /**
         * The width expected for the new image. It should be greater than 0.
         */
        public int width;

        /**
         * The height expected for the new image. It should be greater than 0.
         */
        public int height;

        /**
         * Enable the crop mode.
         */
        private boolean cropEnabled;

        private Boolean absoluteFocus;

        private Double focusX;

        private Double focusY;

        /**
         * The format expected for the new image.
         */
        public String format = "JPEG";

        /**
         * The quality obtained if the final image must be in JPEG format.
         * The default quality value is 80.
         */
        public int jpegQuality = 80;

        /**
         * Creates a new instance of {@link ResizeUrlBuilder}.
         */
        public ResizeUrlBuilder() {
            // -1 marks an unset dimension; buildUrl rejects anything <= 0.
            width = -1;
            height = -1;
            // Retries the configuration load when no service URL is known and the context is still
            // held.
            if (serviceUrl == null && appContext != null) {
                loadConfiguration(appContext.getSharedPreferences("repictur", Context.MODE_PRIVATE));
            }
        }

        /**
         * Build a new resize query with the specified settings
         *
         * @return the requested resized image location URL
         * @throws IllegalStateException
         * @throws IllegalArgumentException
         */
        public final String buildUrl() throws IllegalStateException, IllegalArgumentException {
            // Checks run in order, so the first unmet requirement is the one reported.
            if (appId == null) {
                throw new IllegalStateException("Cannot compute an image URL because the 'rePictur.initialize()' method has not been invoked beforehand!");
            } else if (serviceUrl == null) {
                throw new IllegalStateException("Cannot compute an image URL because the rePictur gateway server could not be requested properly");
            } else if (imageUrl == null) {
                throw new IllegalStateException("The 'setImageUrl' method must have been invoked with a non-null parameter!");
            } else if (width <= 0) {
                throw new IllegalStateException("The specified 'witdh' parameter provided through the 'setDimension()' method is negative!");
            } else if (height <= 0) {
                throw new IllegalStateException("The specified 'height' parameter provided through the 'setDimension()' method is negative!");
            } else if (!cropEnabled && absoluteFocus != null) {
                throw new IllegalStateException("The 'crop' parameter should be set to 'true' when the 'setRelativeFocusPoint()' or 'setAbsoluteFocusPoint()' method has been invoked");
            } else if (absoluteFocus != null && !absoluteFocus && (focusX < 0.0 || focusX > 1.0 || focusY < 0.0 || focusY > 1.0)) {
                throw new IllegalStateException("The values provided to the 'setRelativeFocusPoint()' should be set between 0 and 1");
            } else if (absoluteFocus != null && absoluteFocus && (focusX < 0.0 || focusY < 0.0)) {
                throw new IllegalStateException("The values provided to the 'setAbsoluteFocusPoint()' should be greater or equal to 0");
            }

            // Quality is checked and sent only for exactly "JPEG"; the match is case-sensitive.
            boolean jpeg = "JPEG".equals(format);
            // Accepted range is (0, 100]: 100 passes, 0 does not.
            if (jpeg && (jpegQuality <= 0 || jpegQuality > 100)) {
                throw new IllegalStateException("The specified 'compression value' parameter provided through the 'setJpegFormat()' method does not belong to the ]0, 100] range!");
            }
            StringBuilder url = new StringBuilder();
            String encodedImageUrl;
            try {
                // Form encoding turns spaces into '+'. Every JVM supports UTF-8, so the catch
                // is not normally reached.
                encodedImageUrl = URLEncoder.encode(imageUrl, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new IllegalArgumentException("The 'imageUrl' provided through the 'setImageUrl()' method is not valid", e);
            }

            url.append(serviceUrl).append("/api/1/resize?");
            // In APPLICATION_ID mode the a= parameter is left out.
            if (parameterMode == ParameterMode.STANDARD) {
                url.append("a=").append(appId).append("&");
            }
            // E.g.
            // ".../api/1/resize?a=app&u=...&w=300&h=200&c=false&f=JPEG&cv=80&fi=...&ci=android&cav=1".
            url.append("u=").append(encodedImageUrl).append("&w=").append(width).append("&h=").append(height).append("&c=").append(cropEnabled);
            if (cropEnabled && absoluteFocus != null) {
                url.append("&fpa=").append(absoluteFocus.booleanValue());
            }
            if (cropEnabled && focusX != null) {
                // Relative focus is sent as a double, absolute focus truncated to an int, e.g.
                // 0.25 versus 120.
                url.append("&fpx=").append(!absoluteFocus.booleanValue() ? focusX.doubleValue() : focusX.intValue());
            }
            if (cropEnabled && focusY != null) {
                url.append("&fpy=").append(!absoluteFocus.booleanValue() ? focusY.doubleValue() : focusY.intValue());
            }
            url.append("&f=").append(format);
            if (jpeg) {
                url.append("&cv=").append(jpegQuality);
            }
            url.append("&fi=").append(frontId).append("&ci=").append(clientId).append("&cav=").append(versionId);
            return url.toString();
        }

    }

    /**
     * Int constants for initialize's applicationParameterMode; 0 is rejected there.
     */
    public final static class ParameterMode {

        /**
         * The application identifier is not added to the resize request.
         */
        public final static int APPLICATION_ID = 1;

        /**
         * The application identifier is added to the resize request as the 'a' parameter.
         */
        public final static int STANDARD = 2;

        private static final int[] VALUE_IDS;

        static {
            VALUE_IDS = new int[]{ParameterMode.APPLICATION_ID, ParameterMode.STANDARD};
        }

        protected ParameterMode() {
        }
    }

}
