package fr.evrenex.cansso.sdkandroid.webview;

import android.webkit.JavascriptInterface;

import fr.evrenex.cansso.sdkandroid.PassManager;
import fr.evrenex.cansso.sdkandroid.response.AuthResponse;
import fr.evrenex.cansso.sdkandroid.util.SdkLogging;
import fr.evrenex.cansso.sdkandroid.webview.actions.WebViewActivity;

import java.lang.ref.WeakReference;

/**
 * Pass JavaScript interface. 
 * 
 * This interface is use to :
 * 1. collect the authentication response and forward it to authentication flow.
 * 2. to manage HTTP POST requests made from javascript.
 * 3. set any value directly in a view
 *
 */
public class PassJavaScriptInterface {

	public static final String TAG = "PassJsInterface";

	private WeakReference<WebViewActivity> mPassWebViewActivity;

	/** contructeur */
	public PassJavaScriptInterface(WebViewActivity webViewActivity) {
		super();
		this.mPassWebViewActivity = new WeakReference<WebViewActivity>(webViewActivity);
	}

	/**
	 * Method called once the user is authenticated.
	 * 
	 * Callback fired from JS built (webview client) with the auth response as parameter.
	 * 
	 * @param jsonResponse
	 */
	@JavascriptInterface
	public void authenticate(String jsonResponse) {

		SdkLogging.info(TAG, "get authentication response");

		if (null != jsonResponse) {

			SdkLogging.debug(TAG, "Authentication response:" + jsonResponse);

			// traitement réponse
			final AuthResponse authResponse = new AuthResponse(jsonResponse);

			// return authentication response
			PassManager.setAuthResponse(mPassWebViewActivity.get(), authResponse);
		}

	}

	/**
	 * Method called when a POST requests is made by javascript.
	 * 
	 * @param url
	 * @param params
	 */
	@JavascriptInterface
	public void post(String url, String params) {
		SdkLogging.debug(TAG, "Submit POST on URL=[" + url + "]");

		mPassWebViewActivity.get().displayLoader();

		// create asynctask for http query
		final HttpTaskWebView task = new HttpTaskWebView(mPassWebViewActivity.get());
		task.execute(url, params);
	}

	/**
	 * Method called when saved email is fetch from webview.
	 * 
	 * @param email
	 */
	@JavascriptInterface
	public void setEmail(String email) {
		SdkLogging.debug(TAG, "Email r\u00e9cuper\u00e9 depuis la webview : [" + email + "]");

		// set email value
		mPassWebViewActivity.get().setEmailInputValue(email);
	}
}
