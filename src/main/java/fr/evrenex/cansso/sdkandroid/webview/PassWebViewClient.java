package fr.evrenex.cansso.sdkandroid.webview;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import fr.evrenex.cansso.sdkandroid.PassManager;
import fr.evrenex.cansso.sdkandroid.util.SdkLogging;
import fr.evrenex.cansso.sdkandroid.webview.actions.WebViewActivity;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class PassWebViewClient extends WebViewClient {

	public static final String TAG = "PassWebView";
	/**
	 * Weak, so the client does not keep a finished activity alive; get() may return null once the
	 * activity has been collected.
	 */
	private WeakReference<WebViewActivity> mCurrentActivity;

	public PassWebViewClient(WebViewActivity aCurrentActivity) {
		mCurrentActivity = new WeakReference<>(aCurrentActivity);
	}

	/**
	 * Méthode est appelée quand la WebView est sur le point de charger une URL.
	 * Retourner true fait savoir à la WebView d'utiliser le client, sinon s'il est à false c'est le système qui chargera l'URL.
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, final String url) {
		// A null URL returns false, which lets the WebView load it.
		boolean shouldOverride = false;
		if(url != null) {
			// Deux cas traités par l'activité:
			// - URL commence par "pass://" -> LE Protocole P@ss est utilisé
			// - URL commence par l'URL de base du serveur P@ss
			if(url.startsWith("pass://") || url.startsWith(PassManager.getPassSdkConfig().getConfigAppType().getBaseUrl(mCurrentActivity.get()))) {
				mCurrentActivity.get().overrideUrl(url);
				shouldOverride = true;
			} else {
				SdkLogging.info(TAG, "Intercepted URL=[" + url + "]. This is not a P@ss SDK URL. Letting the OS handle the request.");
				shouldOverride = super.shouldOverrideUrlLoading(view, url);
			}
		}
		return shouldOverride;
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		switch (error.getPrimaryError()) {
			case SslError.SSL_NOTYETVALID:
			case SslError.SSL_DATE_INVALID:
			case SslError.SSL_EXPIRED:
				SdkLogging.error(TAG, "onReceivedSslError - Erreur sur les dates du certificat de l'URL [" + error.getUrl() + "] : utilisable entre le [" + error.getCertificate().getValidNotBeforeDate() + "] et le [" + error.getCertificate().getValidNotAfterDate() + "].");
				break;

			case SslError.SSL_IDMISMATCH:
				SdkLogging.error(TAG, "onReceivedSslError - Le DNS du certificat est différent du DNS de l'URL [" + error.getUrl() + "].");
				break;

			case SslError.SSL_UNTRUSTED:
				SdkLogging.error(TAG, "onReceivedSslError - L'autorité de certification [" + error.getCertificate().getIssuedBy().getDName() + "] n'est pas approuvée.");
				break;

			default:
				SdkLogging.error(TAG, "onReceivedSslError - Une erreur SSL non prévue s'est produite : " + error);
		}
		// Cancelling refuses the certificate, so the page is not loaded.
		handler.cancel();

		try {
			// The primary error code follows "SSL-". A code of 5 therefore gives "SSL-5", which
			// showDialog turns into the WebView update prompt instead of a dialog.
			mCurrentActivity.get().showDialog("Erreur", "Un problème technique a été détecté lors de la connexion à votre compte Exemple. Veuillez réessayer plus tard. Erreur SSL-" + error.getPrimaryError(), "OK:closeWebView");
		} catch(Exception e) {}
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		SdkLogging.error(TAG, "onReceivedError : description=[" + description + "], failingUrl=[" + failingUrl + "].");

		// Shows the same dialog for load errors, with the raw error code appended.
		mCurrentActivity.get().showDialog("Erreur", "Un problème technique a été détecté lors de la connexion à votre compte Exemple. Veuillez réessayer plus tard. Erreur " + errorCode, "OK:closeWebView");
	}

	@Override
	public void onPageFinished(final WebView view, String url) {
		super.onPageFinished(view, url);
		try {
			mCurrentActivity.get().onPageFinished();

			// A one-shot timer waits 1500 ms and then calls dismissLoader from the timer thread;
			// dismissLoader posts to the UI thread itself. The timer then cancels itself so its
			// thread ends.
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					WebViewActivity activity = mCurrentActivity.get();
					if(activity != null) {
						activity.dismissLoader();
					}
					timer.cancel();
				}
			}, 1500);
		} catch(Exception e) {}
	}

	@Override
	public void onLoadResource(WebView view, String url) {
		super.onLoadResource(view, url);
		// data: URLs are left out of the log because they can carry whole inline payloads.
		if(url != null && !url.startsWith("data:")) {
			SdkLogging.debug(TAG, "Loading res [" + url + "]");
		}
	}
}
