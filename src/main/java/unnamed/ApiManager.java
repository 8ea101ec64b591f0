/*
 * Builds one process-wide DownloadController from the app context and string and boolean
 * resources, and sets up the FileDownloader library with a plain URL connection that uses
 * 15-second connect and read timeouts and no proxy. getInstance creates the object on the first
 * call, using double-checked locking on the class. Later calls return the same object and ignore
 * their context argument. The constructor also attaches a StreamDatabase store, sets the
 * connection type from the wifi-only preference, and sets the controller's secret, all before the
 * downloader is initialized. The static device-type helpers read the is_google_tv flag and are
 * also used by other code when it builds request headers.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;

import com.pelvenix.android.canal.R;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection;
import com.liulishuo.filedownloader.services.DownloadMgrInitialParams;
import com.liulishuo.filedownloader.util.FileDownloadLog;
import com.pelvenix.android.external.CplusJni;

import java.net.Proxy;

public class ApiManager {

    /**
     * Volatile, so a thread that reads a non-null value outside the lock also sees a fully
     * constructed object.
     */
    static volatile ApiManager instance = null;

    /**
     * Rejects a null context with IllegalArgumentException, so getInstance fails before anything
     * is built.
     */
    public static final class ContextHolder {

        final Context appContext;

        /**
         * Keeps the application context of the given context.
         *
         * @param context to use, must not be {@code null}
         */
        public ContextHolder(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("Context must not be null.");
            }

            appContext = context.getApplicationContext();
        }
    }
    public final DownloadController client;

    /**
     * The byte argument is ignored; this constructor only forwards to the one-argument
     * constructor.
     */
    private ApiManager(Context context, byte unused) {
        this(context);
    }

    public static ApiManager getInstance(Context context){


        // The first check skips the lock once the instance exists. The second check, inside the
        // lock, stops two threads that both saw null from each building a controller and
        // initializing the downloader twice.
        if (instance == null)
            synchronized (ApiManager.class){
                if (instance == null){

                    final ContextHolder holder = new ContextHolder(context);

                    instance = new ApiManager(holder.appContext, (byte) 0);
                }
        }
        return instance;
    }

    private ApiManager(Context context){
        // The signature resource is chosen by the same is_google_tv flag as the device type, so a
        // TV build sends "tv" together with the TV signature.
        client = new DownloadController(context.getApplicationContext(),
                "streamhub",
                context.getString(R.string.android_external_config_apigee),
                context.getString(R.string.hapi_client_id),
                getDeviceType(context.getResources()),
                context.getResources().getBoolean(R.bool.is_google_tv)
                        ? context.getString(R.string.hapi_signature_tv)
                        : context.getString(R.string.hapi_signature_mobile),
                CplusJni.createSslSocketFactory());
        client.enabled = true;
        client.store = new StreamDatabase(context);
        // 0 refuses downloads on mobile data; SettingsFragment changes it with the setting.
        client.connectionType = AppPreferences.isD2gWifiOnly(context) ? 0 : 1;
        DownloadController.setSecret(context.getString(R.string.android_external_config_apigee_secret));
        FileDownloadLog.NEED_LOG = false;
        DownloadMgrInitialParams.InitCustomMaker settingsBuilder = new DownloadMgrInitialParams.InitCustomMaker();
        FileDownloadUrlConnection.Configuration connectionOptions = new FileDownloadUrlConnection.Configuration();
        connectionOptions.connectTimeout(15000);
        connectionOptions.readTimeout(15000);
        connectionOptions.proxy(Proxy.NO_PROXY);
        settingsBuilder.connectionCreator(new FileDownloadUrlConnection.Creator(connectionOptions));
        FileDownloader.init(context, settingsBuilder);

    }

    public static String getDeviceType(Resources resources) {
        return resources.getBoolean(R.bool.is_google_tv) ? "tv" : "mobile";
    }
    /**
     * Unlike getDeviceType, this never returns "tv". On a TV build, index 1 gives "pc" and any
     * other index gives "mobile"; on other builds every index gives "mobile".
     */
    public static String getDeviceTypeIndexed(Resources resources, int index) {
        if (resources.getBoolean(R.bool.is_google_tv)) {
            if (index == 1) {
                return "pc";
            } else {
                return "mobile";
            }
        } else {
            return "mobile";
        }
    }

}
