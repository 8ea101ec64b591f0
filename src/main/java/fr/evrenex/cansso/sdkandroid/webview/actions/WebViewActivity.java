/*
 * Shows a sign-on web page in this activity. onCreate takes the URL from the intent's
 * WebViewDefinition, and startWebView hands it to an HttpTaskWebView along with optional POST
 * parameters. requestWebView does a blocking HttpURLConnection fetch that follows 301/302
 * redirects and returns the page HTML, or the strings "400" and "500" that loadWebview turns into
 * error dialogs instead of content. Cookies from Set-Cookie headers are kept in the static
 * sCookies map and sent back on later connections to the first-requested host. mUrl follows the
 * latest connection and becomes the base URL for the loaded HTML.
 */
package fr.evrenex.cansso.sdkandroid.webview.actions;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import fr.evrenex.cansso.sdkandroid.PassManager;
import fr.evrenex.cansso.sdkandroid.protocol.ResultCode;
import fr.evrenex.cansso.sdkandroid.util.ConnectionUtils;
import fr.evrenex.cansso.sdkandroid.util.SdkLogging;
import fr.evrenex.cansso.sdkandroid.util.SdkUtils;
import fr.evrenex.cansso.sdkandroid.webview.HttpTaskWebView;
import fr.evrenex.cansso.sdkandroid.webview.PassWebView;
import fr.evrenex.cansso.sdkandroid.webview.PassWebViewActivity;
import fr.evrenex.cansso.sdkandroid.webview.WebViewDefinition;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class WebViewActivity extends PassWebViewActivity {
    public static final String TAG = "PassWebViewActivity";
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the activity,
     * which is the main thread, so evalJs runs its JavaScript there.
     */
    private final Handler mHandler = new Handler();
    /**
     * Static map of cookie name to value, shared by every instance. extractSetCookieHeader fills
     * it, setCookieHeaderValue turns it into the Cookie header, and onDestroy resets it only when
     * a web view was created.
     */
    private static Map<String, String> sCookies = null;
    /**
     * Set to the URL of each connection opened, including every redirect hop, so after a fetch it
     * is the final URL and serves as the base URL in loadWebview.
     */
    private String mUrl = null;
    private PassWebView mWebView = null;
    /**
     * URL of the connection first opened by requestWebView, before redirects; isSameHost compares
     * each Location target against it.
     */
    private URL mRequestUrl = null;

    public void onPageFinished() {
        // The loader is hidden 1.5 s after the page finishes, on the Timer's own thread;
        // cancelling inside the task ends that thread after its single run.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                dismissLoader();
                timer.cancel();
            }
        }, 1500);
    }

    public void loadWebview(String contentHTML) {
        // "500" and "400" are the sentinel values requestWebView returns, so they are checked
        // before the string is treated as HTML.
        if ("500".equals(contentHTML)) {
            showDialog("Erreur système", "Une erreur inattendue s'est produite.\nIl se peut que l'application rencontre des difficultés", "OK:closeWebView");
            return;
        }

        if ("400".equals(contentHTML)) {
            String message = "Une connexion internet est nécessaire pour accèder à l'application";
            showDialog("Erreur de connexion", message, "OK:closeWebView");
            return;
        }

        // Chargement du code HTML dans une WebView
        mWebView = new PassWebView(WebViewActivity.this);
        // The base URL is the last fetched URL, so relative links and resources in the HTML
        // resolve against the page after redirects.
        mWebView.loadDataWithBaseURL(mUrl, contentHTML, "text/html", "UTF-8", null);

        setContentView(mWebView);
    }

    public WebViewDefinition getWebViewDefinition() {
        return (WebViewDefinition) getIntent().getSerializableExtra("webview");
    }

    @Override
    public boolean overrideUrl(String url) {
        // Returning true means this method handled the URL; false lets the WebView load it itself.
        boolean urlTreated = false;

        // Fermeture éventuelle de l'alert en cours
        dismissAlert();

        SdkLogging.debug(TAG, "Intercepted URL : [" + url + "]");

        // Interception des liens pass
        if (url.startsWith("pass://")) {
            urlTreated = handlePassLink(url);
        }
        // Dans le cas contraire si l'URL appelée est appropriée
        else if (url.startsWith(PassManager.getPassSdkConfig().getConfigAppType().getBaseUrl(this))) {
            startWebView(url);
            urlTreated = true;
        }
        // Sinon on laisse la WebView s'en occuper (i. e. : liens vers CGU, etc.)

        return urlTreated;
    }

    public String getSkin() {
        return getIntent().getStringExtra("skin");
    }

    protected void startWebView(String url) {
        SdkLogging.info(TAG, "Ouverture de la WebView [" + url + "]...");

        // Si réseau disponible
        if (SdkUtils.isOnline(this)) {
            try {
                mWebView = new PassWebView(this);
                setContentView(mWebView);
                // The loader shown here stays visible until onPageFinished or onDestroy dismisses
                // it.
                displayLoader();
                // Execution de la tache asynchrone
                String postParams = "";
                // postParams stays empty unless this intent extra equals 2052; then it becomes a
                // form body such as "email=a%40b.fr", because URLEncoder encodes '@' as %40.
                if (getIntent().getIntExtra("p@ssSdkInternRequiredParam_321", 0) == 2052) {
                    postParams = "email=" + URLEncoder.encode(PassManager.getEmail(this), "UTF-8");
                }
                SdkLogging.info(TAG, "Loading view : " + url);
                HttpTaskWebView task = new HttpTaskWebView(this);
                task.execute(url, postParams);
            } catch (final Exception e) {
                // Any failure here, including the email encoding, is only logged; the activity
                // stays open with its empty web view.
                SdkLogging.error(TAG, "Erreur lors du démarrage de la webview : ", e);
            }
        } else {
            try {
                setResult(ResultCode.CANT_CONNECT_TO_SERVER);
                finish();
            } catch (Exception e) {
                // No-op
            }
        }
    }

    /**
     * Blocks on network I/O, so it must run off the main thread. It returns the body on a final
     * 200, "400" on 400, "500" on any other final status, and null after an exception, in which
     * case the activity is finished with CANT_CONNECT_TO_SERVER.
     */
    public String requestWebView(String url, String params) {
        String result = null;

        try {
            HttpURLConnection httpClient = getHttpUrlConnection(url);

            // Si un choix CnxMethod a été fait on l'applique à la connexion
            String methodRequest = getIntent().getStringExtra("methodRequest");
            // The method from the intent is applied first. Non-empty params then override it, so
            // "GET" with "email=…" is still sent as POST.
            if (methodRequest != null) {
                httpClient.setRequestMethod(methodRequest);
            }

            if (params != null && !params.isEmpty()) {
                // On force la méthodRequest à POST meme si un choix CnxMethod a été fait
                httpClient.setRequestMethod("POST");

                // On force l'envoi de données
                httpClient.setDoOutput(true);

                httpClient.setRequestProperty("Content-Length", Integer.toString(params.length()));
                OutputStreamWriter wr = new OutputStreamWriter(httpClient.getOutputStream());
                wr.write(params);
                wr.flush();
            }

            // Captured before handleRedirects, because getResponseCode inside it sends the request
            // and each later hop is compared against this first URL.
            mRequestUrl = httpClient.getURL();
            httpClient = handleRedirects(httpClient);

            // After handleRedirects this is the status of the last hop, not of the URL first
            // requested.
            int statusCode = httpClient.getResponseCode();
            switch (statusCode) {
                case HttpURLConnection.HTTP_OK:
                    InputStream inputStream = new BufferedInputStream(httpClient.getInputStream());
                    result = SdkUtils.inputStreamToString(inputStream);
                    inputStream.close();

                    // On récupère les cookies dans la réponse
                    extractSetCookieHeader(httpClient);

                    List<String> setCookies = httpClient.getHeaderFields().get("Set-Cookie");

                    // Si la réponse donne des cookies on les génère via la librairie CookieManager
                    if (setCookies != null && setCookies.size() > 0) {
                        // Cookies are set on the environment's auth URL from resources, not on the
                        // host that actually sent them.
                        String domain = SdkUtils.getEnvRelatedResStr(this, "passSdk.auth_url.%ENV%");
                        SdkLogging.debug(TAG, "Positionnement des cookies: " + setCookies + " sur le domaine [" + domain + "]." + " SDK [" + Build.VERSION.SDK_INT + "]");

                        // Before Lollipop, CookieSyncManager must exist before CookieManager is
                        // used and must be synced. From Lollipop on, flush() persists the cookies
                        // instead.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                            CookieSyncManager.createInstance(this);
                        }

                        CookieManager cookieManager = CookieManager.getInstance();
                        cookieManager.setAcceptCookie(true);

                        for (String sCookie : setCookies) {
                            cookieManager.setCookie(domain, sCookie);
                        }


                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            flushCookiesLollipop();
                        } else {
                            CookieSyncManager.getInstance().sync();
                        }
                    }

                    httpClient.disconnect();
                    break;
                case HttpURLConnection.HTTP_BAD_REQUEST:
                    result = "400";
                    break;
                default:
                    result = "500";
                    break;
            }

        } catch (Exception e) {
            try {
                SdkLogging.error(TAG, "Erreur lors du requestWebView : ", e);
                setResult(ResultCode.CANT_CONNECT_TO_SERVER);
                finish();
            } catch (Exception ex) {
            }
            result = null;
        }

        return result;
    }

    /**
     * Synchronisation des cookies pour SDK >= 21
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void flushCookiesLollipop() {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.flush();
    }

    /**
     * Builds "name=value" pairs joined by "; " with the pass token last. For example, sCookies
     * {SID=abc} and pass id X give "SID=abc; p_pass_token=X". Pair order follows HashMap
     * iteration, and no header is set when both parts are empty.
     */
    private void setCookieHeaderValue(HttpURLConnection httpClient) {
        StringBuilder sb = new StringBuilder();

        if (sCookies != null) {
            for (Map.Entry<String, String> entry : sCookies.entrySet()) {
                if (sb.length() > 0) {
                    sb.append("; ");
                }
                sb.append(entry.getKey()).append("=").append(entry.getValue());
            }
        }

        // On ajoute le pass token si présent
        if (PassManager.getPassId(this) != null) {
            if (sb.length() > 0) {
                sb.append("; ");
            }
            sb.append("p_pass_token=").append(PassManager.getPassId(this));
        }

        if (sb.length() > 0) {
            httpClient.setRequestProperty("Cookie", sb.toString());
        }
    }

    private HttpURLConnection getHttpUrlConnection(String url) {
        HttpURLConnection httpUrlConnection;

        try {
            // mUrl is set before opening the connection, so it holds the attempted URL even when
            // opening fails and null is returned.
            mUrl = url;

            httpUrlConnection = ConnectionUtils.getConnection(this, url);
            // On initialise la valeur du header Cookie depuis les cookies conservés
            setCookieHeaderValue(httpUrlConnection);
        } catch (IOException e) {
            SdkLogging.error(TAG, "Erreur lors de l'ouverture de la connection vers URL=[" + url + "] : ", e);
            httpUrlConnection = null;
        }
        return httpUrlConnection;
    }

    /**
     * Ouvre une connection vers une URL d'un autre hôte, sans y joindre les cookies conservés ni le pass token
     */
    private HttpURLConnection getHttpUrlConnectionWithoutCookies(String url) {
        try {
            // mUrl still follows the hop, so the loaded HTML gets the other host's URL as its
            // base.
            mUrl = url;
            return ConnectionUtils.getConnection(this, url);
        } catch (IOException e) {
            SdkLogging.error(TAG, "Erreur lors de l'ouverture de la connection vers URL=[" + url + "] : ", e);
            return null;
        }
    }

    private static boolean isSameHost(URL source, String target) {
        try {
            URL targetUrl = new URL(source, target);
            return source.getProtocol().equalsIgnoreCase(targetUrl.getProtocol())
                    && source.getHost().equalsIgnoreCase(targetUrl.getHost())
                    && source.getPort() == targetUrl.getPort();
        } catch (MalformedURLException e) {
            return false;
        }
    }

    /**
     * Parooure les headers de http response afin de localiser et extraire le header Set-Cookie
     * pour stoquer ses données pour une utilisation ultérieure dans les prochaines connections cf {@link #setCookieHeaderValue(HttpURLConnection)}}
     *
     * @param httpUrlConnection la connection de laquelle extraire les headers
     */
    private void extractSetCookieHeader(HttpURLConnection httpUrlConnection) {
        List<String> setCookies = httpUrlConnection.getHeaderFields().get("Set-Cookie");
        if (setCookies != null && setCookies.size() > 0) {
            Map<String, String> cookies = new HashMap<String, String>();
            if (setCookies != null) {
                for (String setCookie : setCookies) {
                    int firstEq = setCookie.indexOf('=');
                    if (firstEq != -1) {
                        String key = setCookie.substring(0, firstEq).trim();
                        int firstsemicolon = setCookie.indexOf(';');
                        if (firstsemicolon == -1) {
                            firstsemicolon = setCookie.length();
                        }
                        String value = setCookie.substring(firstEq + 1, firstsemicolon).trim();
                        cookies.put(key, value);
                    }
                }
            }
            SdkLogging.debug(TAG, "Les cookies suivant ont été extraits: " + cookies);
            // Initialisation de la liste de cookies ou ajout dans le cas présent
            if (sCookies == null) {
                sCookies = cookies;
            } else {
                sCookies.putAll(cookies);
            }
        }

    }

    /**
     * Gère les redirections http en appelant récursivement {@link #getHttpUrlConnection(String)}}
     */
    private HttpURLConnection handleRedirects(HttpURLConnection httpUrlConnection) {
        HttpURLConnection newHttpUrlConnection = httpUrlConnection;
        try {
            int statusCode = newHttpUrlConnection.getResponseCode();
            SdkLogging.debug(TAG, "HTTP statusCode : " + statusCode);
            switch (statusCode) {
                case HttpURLConnection.HTTP_MOVED_PERM:
                case HttpURLConnection.HTTP_MOVED_TEMP:
                    String newUrl = newHttpUrlConnection.getHeaderField("Location");
                    // Traitement et sauvegarde des cookies reçu via la réponse
                    extractSetCookieHeader(newHttpUrlConnection);
                    URL currentUrl = newHttpUrlConnection.getURL();
                    newHttpUrlConnection.disconnect();
                    if (newUrl != null) {
                        newUrl = new URL(currentUrl, newUrl).toString();
                    }
                    SdkLogging.info(TAG, "Redirect to [" + newUrl + "].");
                    // Stored cookies and the pass token are attached only for the protocol, host
                    // and port of the URL first requested. A missing Location takes the cookie-less path.
                    if (newUrl != null && isSameHost(mRequestUrl, newUrl)) {
                        newHttpUrlConnection = getHttpUrlConnection(newUrl);
                    } else {
                        newHttpUrlConnection = getHttpUrlConnectionWithoutCookies(newUrl);
                    }
                    newHttpUrlConnection = handleRedirects(newHttpUrlConnection);
                    break;
                default:
                    // No op
                    break;
            }
        } catch (IOException e) {
            // Only the exception class is logged, and the connection last assigned is returned
            // unchanged for the caller.
            SdkLogging.error(TAG, "Erreur lors de la gestion des redirections : " + e.getClass().getSimpleName());
        }

        return newHttpUrlConnection;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature must come before any setContentView, which startWebView calls later.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();

        // On utilise directement l'url définie dans la webviewdefinition
        Uri uri = getWebViewDefinition().getUrl(this);
        // Si aucun URL n'a pu être construite on ne peut pas lancer la WebView
        if (uri == null || Uri.EMPTY.equals(uri)) {
            // On retourne une erreur
            setResult(ResultCode.SDK_ERROR);
            finish();
        } else {
            mUrl = uri.toString();
            startWebView(mUrl);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            // The shared cookies are cleared only on this branch, that is, only when a web view
            // was created.
            sCookies = null; // On nettoie les cookies de la session
            mWebView.removeJavascriptInterface("Android");
            mWebView.setWebChromeClient(null);
            mWebView.setWebViewClient(null);
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }
        // Dismissal is posted to the UI thread, so the dialogs close even if onPageFinished never
        // fired.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Dismiss loader dialog s'il s'est pas encore arrêté
                dismissAlert();
                dismissLoader();
            }
        });
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        dismissAlert();

        if (mWebView != null) {
            // mWebView is destroyed here without being set to null, so onDestroy can still find it
            // and destroy it again.
            mWebView.destroy();
        }
    }

    public String getUrl() {
        return mUrl;
    }

    @Override
    public int getCodeActivity() {
        // 2068 is used when the intent carries no "requestCode" extra.
        return getIntent().getIntExtra("requestCode", 2068);
    }

    /**
     * The script is wrapped in an immediately invoked function and run as a javascript: URL on the
     * handler's thread. For example, "a();" becomes "javascript:(function(){a();})()". It needs
     * mWebView to be non-null when the post runs.
     */
    public void evalJs(final String js) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl("javascript:(function(){" + js + "})()");
            }
        });
    }
}
