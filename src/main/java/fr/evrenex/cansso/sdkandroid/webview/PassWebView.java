package fr.evrenex.cansso.sdkandroid.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

import fr.evrenex.cansso.sdkandroid.webview.actions.WebViewActivity;

import java.lang.ref.WeakReference;

/**
 * Navigateur de la plateforme pass_sso.
 *
 */
@SuppressLint({ "AddJavascriptInterface", "SetJavaScriptEnabled" })
public class PassWebView extends WebView {

	/** WebViewActivity associé à ce navigateur */
	private WeakReference<WebViewActivity> mWebViewActivity;

	private PassWebView(Context context) {
		super(context);

		// activity qui lance le navigateur
		this.mWebViewActivity = new WeakReference<WebViewActivity>((WebViewActivity) context);

		// webview client et webchromeclient
		this.setWebChromeClient(new PassWebChromeClient());
		this.setWebViewClient(new PassWebViewClient(mWebViewActivity.get()));

		// get and update user agent string
		final WebSettings settings = getSettings();
		final String userAgent = settings.getUserAgentString();
		settings.setUserAgentString(userAgent + " pass_sso");

		// do not save form data
		settings.setSaveFormData(false);

		settings.setJavaScriptEnabled(true);
		this.addJavascriptInterface(new PassJavaScriptInterface(mWebViewActivity.get()), "Android");
	}

	public PassWebView(WebViewActivity context) {
		this((Context) context);

	}

}
