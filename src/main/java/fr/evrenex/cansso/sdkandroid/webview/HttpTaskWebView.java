/*
 * Runs a webview POST off the UI thread through the activity's requestWebView, then passes the
 * response to loadWebview on the UI thread. The activity is held weakly, so the task does not keep
 * it alive.
 */
package fr.evrenex.cansso.sdkandroid.webview;

import android.os.AsyncTask;

import fr.evrenex.cansso.sdkandroid.util.SdkLogging;
import fr.evrenex.cansso.sdkandroid.webview.actions.WebViewActivity;

import java.lang.ref.WeakReference;

/**
 * Asynctask used to handle HTTP POST request made from the webview.
 *
 */
public class HttpTaskWebView extends AsyncTask<String, Void, String> {

	/** WebViewActivity instance */
	private WeakReference<WebViewActivity> mWebViewActivity;

	public HttpTaskWebView(WebViewActivity webViewActivity) {
		this.mWebViewActivity = new WeakReference<WebViewActivity>(webViewActivity);
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;

		try {
			// Expects the URL then the body; any exception, including a collected activity, leaves
			// result null.
			result = mWebViewActivity.get().requestWebView(params[0], params[1]);
		} catch (Exception e) {
			SdkLogging.error("HttpTaskWebView", "WebView request failed", e);
		}

		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		try {
			// A null result closes the loader before loadWebview runs.
			if (null == result) {
				mWebViewActivity.get().dismissLoader();
			}
			mWebViewActivity.get().loadWebview(result);
		} catch (Exception e) {
		}
	}
}
