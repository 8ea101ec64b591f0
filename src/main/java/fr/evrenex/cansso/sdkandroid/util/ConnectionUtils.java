package fr.evrenex.cansso.sdkandroid.util;

import android.content.Context;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

/**
 * Builds the HTTP connections used by the SDK, applying the JVM proxy settings and a timeout read
 * from resources.
 */
public class ConnectionUtils {

    private static final String TAG = "PassConnection";

    /**
     * Cette méthode est utilisée pour créer une connexion HTTP à partir d'une
     * URL tout en gérant le proxy et les timeouts. Pour appeler cette méthode,
     * seuls le contexte et l'URL sont nécessaires.
     *
     * @throws IOException
     */

    public static HttpURLConnection getConnection(Context context, String urlString) throws IOException {
        URL url;
        HttpURLConnection connection;
        Proxy proxy;
        int connectTimeout;

        // Construction d'une URL à partir de l'URL passée en paramètre
        url = new URL(urlString);
        proxy = Proxy.NO_PROXY;

        // Gestion du proxy
        String ip = System.getProperty("http.proxyHost");
        String port = System.getProperty("http.proxyPort");
        // The proxy is used only when both system properties are set. A non-numeric port makes
        // parseInt throw NumberFormatException to the caller.
        if (ip != null && port != null) {
            SdkLogging.debug(TAG, "Using HTTP Proxy=["+ip+":"+port+"]");
            proxy = new Proxy(
                    Proxy.Type.HTTP,
                    new InetSocketAddress(ip, Integer.parseInt(port)));
        }

        // Création de la Connection
        connection = (HttpURLConnection) url.openConnection(proxy);

        // Gestions des timeout
        connectTimeout = SdkUtils.getResInt(context, "passSdk.connectTimeout", 20);
        // The resource is in seconds, so the default 20 becomes 20000 ms, used as both the connect
        // and read timeout.
        connectTimeout = connectTimeout * 1000;

        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(connectTimeout);
        // Redirects are not followed, so callers get 3xx responses themselves.
        connection.setInstanceFollowRedirects(false);

        return connection;
    }

}
