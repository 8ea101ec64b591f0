package fr.evrenex.cansso.sdkandroid.webview;

import android.content.Context;
import android.os.Handler;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import fr.evrenex.cansso.sdkandroid.util.SdkLogging;

/**
 * web chrome client for pass webview
 *
 */
public class PassWebChromeClient extends WebChromeClient {

	/** Tag logs */
	public static final String TAG = "PassWebChromeClient";

	/** Javascript script used for TV display (used to focus on email input fields) */
	private static final String focusSsoEmail = "javascript:document.getElementById('sso-email').focus();";
	private static final String focusSsoOldPassword = "javascript:document.getElementById('sso-old-password').focus();";

	/** private handler used to delay events */
	private static final Handler handler = new Handler();

	/** is TV version, used to focus on email input fields */
	public static boolean isTv = false;

	/** shall gpConnect partner button be hidden */
	public static boolean hidePartnersGP = false;

	/** shall facebook button be hidden */
	public static boolean hidePartnersFB = false;

	/**
	 * Progress change callback
	 */
	@Override
	public void onProgressChanged(final WebView view, int newProgress) {

		if (hidePartnersGP) {
			String jscode = "javascript:document.getElementsByClassName(\"gpConnect\")[0].setAttribute(\"style\",\"display:none;\");";
			view.loadUrl(jscode);
		}
		
		if (hidePartnersFB) {
			String jscode = "javascript:document.getElementsByClassName(\"fbConnect\")[0].setAttribute(\"style\",\"display:none;\");";
			view.loadUrl(jscode);
		}

		if ((newProgress >= 100) && isTv) {
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					view.requestFocus();
					view.loadUrl(focusSsoOldPassword);
					view.loadUrl(focusSsoEmail);
					// display keyboard after another delay
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
							imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
						}
					}, 500);
				}
			}, 1500);
		}
	}

	@Override
	public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
		final String message = "JS log : " + consoleMessage.message();
		switch (consoleMessage.messageLevel()) {

			case DEBUG:
				SdkLogging.debug(TAG, message);
				break;

			case ERROR:
				SdkLogging.error(TAG, message + " @ [" + consoleMessage.sourceId() + " : " + consoleMessage.lineNumber() + "]");
				break;

			case LOG:
			case TIP:
				SdkLogging.info(TAG, message);
				break;

			case WARNING:
				SdkLogging.warn(TAG, message);
				break;

			default:
				break;
		}

		return true;
	}
}
