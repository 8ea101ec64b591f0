package fr.evrenex.cansso.sdkandroid.oauth2wv;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import fr.evrenex.cansso.sdkandroid.PassManager;
import fr.evrenex.cansso.sdkandroid.PassSdkConfig;
import fr.evrenex.cansso.sdkandroid.protocol.Partner;
import fr.evrenex.cansso.sdkandroid.protocol.PassCallbackInterface;
import fr.evrenex.cansso.sdkandroid.protocol.ResultCode;
import fr.evrenex.cansso.sdkandroid.response.AuthResponse;
import fr.evrenex.cansso.sdkandroid.util.SdkLogging;
import fr.evrenex.cansso.sdkandroid.util.SdkUtils;
import fr.evrenex.cansso.sdkandroid.webview.PassWebViewActivity;
import fr.evrenex.cansso.sdkandroid.ws.PassApiClient;

import java.lang.ref.WeakReference;
import java.util.UUID;

public class OAuth2WebViewActivity extends PassWebViewActivity implements PassCallbackInterface.PassCallBackLoginPartner
{

    /** Pour les logs. */
    public static final String TAG = "OAuth2WebViewActivity";

    /**
     * La WebView qui affiche le formulaire du partenaire.
     */
    private WebView mWebView = null;

    /**
     * Le partenaire pour lequel afficher le formulaire web. Doit être non null lors du lancement de l'activité, à passer
     * dans l'intent sous la clé "partner".
     */
    private Partner mPartner = null;

    /**
     * L'URI de redirection utilisée pour l'authentification, qu'il faut intercepter pour ne pas essayer de l'appeler. Note :
     * {@link #mPartner} nécessaire et seulement pour le partenaire {@link Partner#FREE}.
     */
    private String mRedirectUriToIntercept = null;

    /**
     * L'URL de la page en cours de chargement, lue par le pont JS (qui tourne sur un autre thread).
     */
    private volatile String mPageUrl = null;

    @Override
    public boolean overrideUrl(final String pUrl)
    {
        SdkLogging.debug(TAG, "Intercepted URL : [" + pUrl + "]");
        boolean lOverridden = true;

        if (mPartner == Partner.FREE && mRedirectUriToIntercept != null && pUrl.startsWith(mRedirectUriToIntercept))
        {
            // 1ER CAS : Free, on recupere le parametre code du retour d'authentification Free
            final String lCode = Uri.parse(pUrl).getQueryParameter("code");

            SdkLogging.debug(TAG, "Code Oauth2 recupere = [" + lCode + "].");

            // Si la requête est attendue, le code ne peut pas être null ; un code vide (refus, erreur) termine en erreur
            if (!SdkUtils.isEmptyString(lCode))
            {
                PassApiClient.codeLoginPartner(this, PassManager.getPassSdkConfig(), mPartner.getPartnerId(), lCode, this);
            }
            else
            {
                setResult(ResultCode.OAUTH2_CONNECT_ERROR);
                finish();
            }
        }
        else if (mPartner == Partner.ORANGE)
        {
            if (pUrl.startsWith("pass://"))
            {
                handlePassLink(pUrl);
            }
            else
            {
                mWebView.loadUrl(pUrl);
            }
        }
        else
        {
            lOverridden = false;
        }

        return lOverridden;
    }

    @Override
    public void callback(final AuthResponse pAuthResponse)
    {
        if (pAuthResponse.isSuccess())
        {
            if (pAuthResponse.getErrorCode() == 9)
            {
                setResult(ResultCode.INACTIVE_ACCOUNT);
            }
            else
            {
                setResult(ResultCode.OAUTH2_CONNECT_OK);
            }
        }
        else
        {
            setResult(ResultCode.OAUTH2_CONNECT_ERROR);
        }

        finish();
    }

    /**
     * Pour afficher l'URL donnée dans la WebView (charge + affichage).
     * 
     * @param pUrl
     *            l'URL à afficher dans la WebView
     */
    public void loadWebview(final String pUrl)
    {
        mWebView.loadUrl(pUrl);

        setContentView(mWebView);

        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                displayLoader();
            }
        });

        mWebView.setWebViewClient(new WebViewClient()
        {
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(final WebView pView, final WebResourceRequest pRequest)
            {
                boolean lResult = false;
                // Cette variante n'existe qu'à partir de l'API Android 21 (L).
                if (pRequest != null)
                {
                    Uri lUri = pRequest.getUrl();
                    if (lUri != null)
                    {
                        String lSUri = lUri.toString();
                        if (lSUri != null)
                        {
                            lResult = overrideUrl(lUri.toString());
                        }
                        else
                        {
                            SdkLogging.info(TAG, "Intercepted URL=[" + lSUri + "]. This is not a OAuth URL. Letting the OS handle the request.");
                            lResult = super.shouldOverrideUrlLoading(pView, pRequest);
                        }
                    }
                }

                return lResult;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView pView, String pUrl)
            {
                boolean lResult = false;

                // Sert en API faible
                if (pUrl != null)
                {
                    lResult = overrideUrl(pUrl);
                }
                else
                {
                    SdkLogging.info(TAG, "Intercepted URL=[" + pUrl + "]. This is not a OAuth URL. Letting the OS handle the request.");
                    lResult = super.shouldOverrideUrlLoading(pView, pUrl);
                }

                return lResult;
            }

            @Override
            public void onReceivedSslError(final WebView pView, final SslErrorHandler pHandler, final SslError pError)
            {
                String lErrUrl = pError.getUrl();

                switch (pError.getPrimaryError())
                {
                    case SslError.SSL_DATE_INVALID:
                        // Date du certificat non valide
                    case SslError.SSL_EXPIRED:
                        // Le certificat a expiré
                    case SslError.SSL_NOTYETVALID:
                        // Le certificat n'est pas encore utilisable
                        SdkLogging.error(TAG, "onReceivedSslError - Erreur sur les dates du certificat de l'URL [" + lErrUrl + "] : utilisable entre le"
                                + " [" + pError.getCertificate().getValidNotBeforeDate() + "] et le"
                                + " [" + pError.getCertificate().getValidNotAfterDate() + "].");
                        pHandler.cancel();
                        break;

                    case SslError.SSL_IDMISMATCH:
                        // DNS
                        // Ignorer le certificat de idtv-tb1.orange.fr (uniquement pour ce serveur)
                        if (lErrUrl != null && lErrUrl.startsWith("https://idtv-tb1.orange.fr/"))
                        {
                            SdkLogging.error(TAG, "onReceivedSslError - Orange. Certificat invalide ignoré.");
                            pHandler.proceed();
                        }
                        else
                        {
                            SdkLogging.error(TAG, "onReceivedSslError - Le DNS du certificat est différent du DNS de l'URL [" + lErrUrl + "].");
                            pHandler.cancel();
                        }
                        break;

                    case SslError.SSL_UNTRUSTED:
                        // Autorité de certification non connue
                        SdkLogging.error(TAG, "onReceivedSslError - L'autorité de certification " + "[" + pError.getCertificate().getIssuedBy().getDName() + "] n'est "
                                + "pas approuvée.");
                        pHandler.cancel();
                        break;

                    default:
                        SdkLogging.error(TAG, "onReceivedSslError - Une erreur SSL non prévue s'est produite : " + pError);
                        pHandler.cancel();
                        break;
                }

            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onReceivedHttpError(final WebView pView, final WebResourceRequest pRequest, final WebResourceResponse pErrorResponse)
            {
                SdkLogging.error(TAG, "HTTP error " + pErrorResponse.getStatusCode() + ", reason: " + pErrorResponse.getReasonPhrase() + " on [" + pRequest.getUrl() + "]");
                super.onReceivedHttpError(pView, pRequest, pErrorResponse);
            }

            @Override
            public void onPageStarted(final WebView pView, final String pUrl, final Bitmap pFavicon)
            {
                mPageUrl = pUrl;
                super.onPageStarted(pView, pUrl, pFavicon);
            }

            @Override
            public void onPageFinished(final WebView pView, final String pUrl)
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        dismissLoader();
                    }
                });
            }

        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        SdkLogging.info(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        // Barre d'action
        requestWindowFeature(Window.FEATURE_ACTION_BAR);

        // Flèche retour dans la barre
        getSupportActionBar().setTitle("Annuler");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mPartner = (Partner) getIntent().getSerializableExtra("partner");

        if (mPartner == null)
        {
            throw new IllegalArgumentException("Aucun partner dans l'intent");
        }

        // On instancie la WebView ici
        mWebView = new WebView(this);

        // L'objet passé en argument doit avoir une méthode annotée @JavascriptInterface
        mWebView.addJavascriptInterface(new PartnerAuthJsInterface(this), "Android");

        WebSettings lWebSettings = mWebView.getSettings();
        lWebSettings.setSaveFormData(true);
        lWebSettings.setJavaScriptEnabled(true);
        lWebSettings.setBuiltInZoomControls(false);
        lWebSettings.setSupportZoom(false);

        try
        {
            loadWebview(getUrl());
        }
        catch (IllegalArgumentException e)
        {
            finish();
        }
    }

    private String getUrl()
    {
        String lUrl = null;

        Context lContext = getApplicationContext();
        PassSdkConfig lConfig = PassManager.getPassSdkConfig();

        // 1er CAS Free
        if (mPartner == Partner.FREE)
        {
            String lCodeUrl = SdkUtils.getResStr(lContext, "passSdk.oauth2.free.codeUrl");
            mRedirectUriToIntercept = SdkUtils.getResStr(lContext, "passSdk.oauth2.free.redirectUri");
            lUrl = Uri.parse(lCodeUrl).buildUpon()
                    .appendQueryParameter("client_id", lConfig.getFreeClientId())
                    .appendQueryParameter("redirect_uri", mRedirectUriToIntercept)
                    .appendQueryParameter("state", UUID.randomUUID().toString())
                    .appendQueryParameter("response_type", "code")
                    .build().toString();
        }
        // 2nd CAS Orange
        else if (mPartner == Partner.ORANGE)
        {
            String lUrlBase = SdkUtils.getEnvRelatedResStr(lContext, "passSdk.auth_url.%ENV%");

            String lPath = SdkUtils.getResStr(lContext, "passSdk.saml.orange.startPath");
            Uri.Builder lBuild = Uri.parse(lUrlBase).buildUpon()
                    .appendEncodedPath(lPath)
                    .appendQueryParameter("ssoconf", "partner_orange_mob")
                    .appendQueryParameter("portailId", lConfig.getPortailId())
                    .appendQueryParameter("vect", lConfig.getVect())
                    .appendQueryParameter("media", lConfig.getMedia());

            Uri uri = lBuild.build();

            lUrl = uri.toString();
            SdkLogging.debug(TAG, "Opening Orange Login on URL [" + uri + "]");
        }

        if (lUrl == null)
        {
            throw new IllegalArgumentException("Problème de calcul de l'URL pour le partenaire: " + mPartner);
        }

        return lUrl;
    }

    @Override
    public void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        dismissAlert();

        if (mWebView != null)
        {
            mWebView.destroy();
        }

    }

    @Override
    protected void onDestroy()
    {
        /*
         * Attention à bien détruire tous les listeners de la WebView car sinon ca peut crash (listener JSInterface par ex,
         * a surveiller, avec les messages du type WebViewCoreThread: receive response 3 al moment que la page a fini de
         * loader)
         */
        super.onDestroy();

        if (mWebView != null)
        {
            mWebView.removeJavascriptInterface("Android");
            mWebView.setWebChromeClient(null);
            mWebView.setWebViewClient(null);
            mWebView.removeAllViews();
            mWebView.destroy();
        }

        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                dismissAlert();
                dismissLoader();
            }
        });
        mWebView = null;
    }

    /**
     * Seules les pages du serveur d'authentification (même schéma, hôte et port) peuvent donner une réponse
     * d'authentification par le pont JS.
     */
    boolean isAuthServerPage()
    {
        Uri lAuthUrl = Uri.parse(SdkUtils.getEnvRelatedResStr(getApplicationContext(), "passSdk.auth_url.%ENV%"));
        Uri lPageUrl = mPageUrl != null ? Uri.parse(mPageUrl) : null;
        return lPageUrl != null && lAuthUrl.getScheme().equalsIgnoreCase(lPageUrl.getScheme())
                && lAuthUrl.getEncodedAuthority().equalsIgnoreCase(lPageUrl.getEncodedAuthority());
    }

    @Override
    public int getCodeActivity()
    {
        return 0;
    }

    /**
     * Classe de l'objet javascript qui va assurer la connexion entre la page JS et Java.
     *
     */
    static class PartnerAuthJsInterface
    {

        /**
         * L'Activité qui contient la WebView affichant la page, pour communiquer l'authentification.
         */
        private WeakReference<OAuth2WebViewActivity> mWebViewActivity;

        /**
         * Constructeur.
         * 
         * @param pActivity
         *            l'{@link OAuth2WebViewActivity} qui contient la WebView
         */
        PartnerAuthJsInterface(final OAuth2WebViewActivity pActivity)
        {
            mWebViewActivity = new WeakReference<OAuth2WebViewActivity>(pActivity);
        }

        /**
         * Méthode appelable depuis la page HTML.
         * 
         * @param pAuthResponse
         *            la réponse d'authentification au format texte
         */
        @JavascriptInterface
        public void authenticate(final String pAuthResponse)
        {
            SdkLogging.info(TAG, "get authentication response");

            OAuth2WebViewActivity lActivity = mWebViewActivity.get();
            if (pAuthResponse != null && lActivity != null && lActivity.isAuthServerPage())
            {
                SdkLogging.debug(TAG, "Authentication response:" + pAuthResponse);

                // On a réussi à recevoir la réponse d'auth via le JS
                // on l'envoie au PassManager
                AuthResponse lAuthResponse = new AuthResponse(pAuthResponse);
                PassManager.setAuthResponse(lActivity, lAuthResponse);
            }
        }
    }
}
