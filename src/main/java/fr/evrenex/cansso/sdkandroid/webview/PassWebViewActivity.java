package fr.evrenex.cansso.sdkandroid.webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;

import fr.evrenex.cansso.sdkandroid.PassManager;
import fr.evrenex.cansso.sdkandroid.PassSdkConfig;
import fr.evrenex.cansso.sdkandroid.R;
import fr.evrenex.cansso.sdkandroid.google.GoogleConnectTask;
import fr.evrenex.cansso.sdkandroid.protocol.Partner;
import fr.evrenex.cansso.sdkandroid.protocol.PassCallbackInterface;
import fr.evrenex.cansso.sdkandroid.protocol.ResultCode;
import fr.evrenex.cansso.sdkandroid.response.AuthResponse;
import fr.evrenex.cansso.sdkandroid.util.SdkLogging;
import fr.evrenex.cansso.sdkandroid.util.SdkUtils;
import fr.evrenex.cansso.sdkandroid.webview.actions.SendActivation;
import fr.evrenex.cansso.sdkandroid.ws.PassApiClient;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.List;

public abstract class PassWebViewActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener {
	private static final String TAG = "PassWebViewActivity";

	/**
	 * Request code for the Google sign-in intent. onConnectionFailed reuses it for the resolution
	 * intent, so both return through the RC_SIGN_IN branch of onActivityResult.
	 */
	private static final int RC_SIGN_IN = 60615;
	/**
	 * Given to the Play services error dialog. onActivityResult has no branch of its own for it,
	 * so that result falls into the generic result-code switch.
	 */
	public static final int RECOVER_FROM_PLAY_SERVICES_ERROR = 60614;

	/**
	 * Built anew on each googleConnect call and stays null before the first one;
	 * onConnectionFailed uses it to disconnect.
	 */
	private GoogleApiClient mGoogleApiClient;
	private ProgressDialog mProgressDialog = null;
	private AlertDialog mAlertDialog = null;

	/**
	 * Last email reported through setEmailInputValue and handed to the lost-password screen. It
	 * starts empty and is never set to null.
	 */
	private String mEmailInputValue = "";

	/**
	 * Receives every onActivityResult call so that the login callback registered in
	 * facebookConnect can fire.
	 */
	private CallbackManager mPassSdkFacebookCallBackManager = new CallbackManagerImpl();


	// LOADING ALERT
	public void displayLoader() {
		// Skipped while the activity is finishing, since a dialog attached to a window that is
		// going away is pointless and can fail to show.
		if(!isFinishing()) {
			try {
				this.runOnUiThread(new Runnable() {
					public void run() {
						try {
							// Each call creates a new dialog and overwrites the field, so
							// dismissLoader only closes the most recent loader.
							mProgressDialog = ProgressDialog.show(PassWebViewActivity.this, "", "Connexion");

							// Event sur le bouton BACK du smartphone
							mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
								@Override
								public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
									boolean hasConsumed = false;
									// Back closes the loader and then runs this class's
									// onBackPressed, which sets BACK_KEY_PRESSED before leaving.
									if(keyCode == KeyEvent.KEYCODE_BACK) {
										dialog.dismiss();
										onBackPressed();
										hasConsumed = true;
									}

									return hasConsumed;
								}
							});
						} catch(Exception e) {}
					}
				});
			} catch(Exception e) {}
		}
	}

	/**
	 * Posted to the UI thread so it can be called from other threads, such as the timer in
	 * PassWebViewClient. The null and isShowing checks make repeated calls harmless.
	 */
	public void dismissLoader() {
		try {
			this.runOnUiThread(new Runnable() {
				public void run() {
					try {
						if(mProgressDialog != null && mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
					} catch(Exception e) {}
				}
			});
		} catch(Exception e) {}
	}

	public void showDialog(String title, String action, String actionButtons) {
		try {
			// 1. Instantiate an AlertDialog.Builder with its constructor
			AlertDialog.Builder builder  = new AlertDialog.Builder(this);
			builder.setTitle(title);
			Spanned textMessageFormaté = SdkUtils.formatMessage(action);
			builder.setMessage(textMessageFormaté);
			SdkLogging.debug(TAG, "Alert : Title=[" + title + "], Action=[" + textMessageFormaté + "]");

			// Mise à jour WebView Android. pb SSL-5
			boolean webviewSsl5Update = (!TextUtils.isEmpty(action) && ( action.toLowerCase().contains("ssl-5") || action.toLowerCase().contains("ssl5"))) ||
					(!TextUtils.isEmpty(title) && ( title.toLowerCase().contains("ssl-5") || title.toLowerCase().contains("ssl5")));
			// If the title or message mentions "ssl-5" or "ssl5" in any case, no dialog is shown.
			// The user gets a toast and is sent to the system WebView's store page instead.
			if(webviewSsl5Update) {
				Toast.makeText(getApplicationContext(), getString(R.string.update_webview_please), Toast.LENGTH_LONG).show();
				// The market: scheme needs a store app. Without one, ActivityNotFoundException is
				// thrown and the https store page is opened in its place.
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.webview")));
				} catch (ActivityNotFoundException anfe) {		// Activity not found if market is not present
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.webview")));
				}
			} else {
				LinearLayout linearLayoutButtons = new LinearLayout(this);
				linearLayoutButtons.setOrientation(LinearLayout.VERTICAL);
				// Created before the loop so that each button's listener can cancel this same
				// dialog.
				AlertDialog alertDialog = builder.create();
				boolean buttonsInjected = false;

				// Splits on "/" and then on ":"; any text after a second colon in a pair is
				// ignored. For example, "Oui:logout/Non:none" yields two buttons stacked
				// vertically.
				for(String button: actionButtons.split("\\/")) {
					String[] buttonArray = button.split("\\:");
					String buttonText = buttonArray[0];
					final String buttonAction = buttonArray[1];
					SdkLogging.debug(TAG, "New Button : Text=[" + buttonText + "], Action=[" + buttonAction + "]");

					Button buttonCustom = new Button(this);
					buttonCustom.setText(buttonText);
					buttonCustom.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if("none".equals(buttonAction)) {
								alertDialog.cancel();
							} else {
								overrideUrl("pass://" + buttonAction);
							}
						}
					});

					linearLayoutButtons.addView(buttonCustom);
					buttonsInjected = true;
				}

				// If there are no pairs, for example when actionButtons is just "/", the split
				// yields nothing and the dialog shows without custom buttons.
				if(buttonsInjected) {
					alertDialog.setView(linearLayoutButtons);
				}

				// Kept so dismissAlert can close it later. An earlier alert still held in the
				// field is replaced, not dismissed.
				mAlertDialog = alertDialog;
				mAlertDialog.show();
			}
		} catch(Exception e) {}
	}

	/**
	 * Uses the same UI-thread pattern as dismissLoader, applied to the alert from showDialog.
	 */
	public void dismissAlert() {
		try {
			this.runOnUiThread(new Runnable() {
				public void run() {
					try {
						if(mAlertDialog != null && mAlertDialog.isShowing()) {
							mAlertDialog.dismiss();
						}
					} catch(Exception e) {}
				}
			});
		} catch(Exception e) {}

	}

	@Override
	public void onPause() {
		// Closes the loader when the activity leaves the foreground so it is not left over a
		// paused window; dismissLoader posts to the UI thread again anyway.
		PassWebViewActivity.this.runOnUiThread(new Runnable() {
			public void run() {
				dismissLoader();
			}
		});
		super.onPause();
	}

	/*
     * Gère le bouton <PRECEDENT> matériel du Smartphone
     */
	public void onBackPressed() {
		// Set before the default back handling closes the activity, so the caller receives
		// BACK_KEY_PRESSED.
		this.setResult(ResultCode.BACK_KEY_PRESSED);

		PassWebViewActivity.this.runOnUiThread(new Runnable() {
			public void run() {
				// Calls the superclass version directly, which avoids recursing into this
				// override.
				PassWebViewActivity.super.onBackPressed();
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu item, including the toolbar up arrow, is treated as a back press.
		this.setResult(ResultCode.BACK_KEY_PRESSED);
		finish();
		return true;
	}

	/**
	 * Permet d'interpréter l'URL de redirection pour savoir si elle fait partie du protocole P@ss.
	 * @param url Utilisée pour l'interpretation
     * @return True si l'interpretation est ok
     */
	public boolean handlePassLink(String url) {
		// Returns false only when no link name matches. The branches test SdkUtils.isPassLink in
		// order and the first match wins. Branches that finish hand their ResultCode to the
		// caller. The display branches open another screen with getCodeActivity as request code,
		// and its result returns through onActivityResult.
		boolean isUserActionHandled = true;

		if(SdkUtils.isPassLink("closeWebView", url)) {
			this.setResult(ResultCode.CLOSE_WEBVIEW);
			finish();
		} else if(SdkUtils.isPassLink("backWebView", url)) {
			this.setResult(ResultCode.BACK_WEBVIEW);
			finish();
		} else if(SdkUtils.isPassLink("unavailableSys", url)) {
			// The OK button re-enters through overrideUrl as closeWebView.
			showDialog("Erreur système", "Une erreur inattendue s'est produite.\nIl se peut que l'application rencontre des difficultés", "OK:closeWebView");
		} else if(SdkUtils.isPassLink("alert", url)) {
			String geturl;
			try {
				// Decoded before splitting, so encoded slashes also count as separators.
				geturl = URLDecoder.decode(url, "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				geturl = url;
			}
			String[] action = geturl.split("\\/");
			String[] greenBlue = geturl.split("\\/b/");
			if(action.length > 4 && greenBlue.length > 1) {
				showDialog(action[3], action[4], greenBlue[1]);
			} else {
				SdkLogging.error(TAG, "Alert reçue du serveur d'authentification mais format incorrect : [" + url + "].");
			}
		} else if(SdkUtils.isPassLink("inactiveAccount", url)) {
			this.setResult(ResultCode.INACTIVE_ACCOUNT);
			finish();
		} else if(SdkUtils.isPassLink("lostPassword", url)) {
			// Hands the remembered email to the lost-password screen.
			PassManager.displayLostPasswordView(this, null, getCodeActivity(), mEmailInputValue);
		} else if(SdkUtils.isPassLink("sendActivation", url)) {
			Intent intent = new Intent(this, SendActivation.class);
			// Clears the task, starts the activation screen and then finishes this activity. The
			// activation screen is started under getCodeActivity as request code.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.putExtra("webview", WebViewDefinition.Pass.SendActivation);
			intent.putExtra("p@ssSdkInternRequiredParam_321", 2052);
			startActivityForResult(intent, getCodeActivity());
			finish();
		} else if(SdkUtils.isPassLink("logout", url)) {
			PassManager.logoutUserFromApp(this, getCodeActivity());
			finish();
		} else if(SdkUtils.isPassLink("registration", url)) {
			// The generic registration link picks a flow by configured app type: D8 gets the
			// one-step view, MYCANAL_FRANCE_V2 gets the new view, and every other type gets the
			// two-step view.
			if(PassManager.getPassSdkConfig().getConfigAppType() == PassSdkConfig.AppType.D8) {
				PassManager.displayOneStepRegistrationView(this, null, getCodeActivity());
			} else if(PassManager.getPassSdkConfig().getConfigAppType() == PassSdkConfig.AppType.MYCANAL_FRANCE_V2) {
				PassManager.displayNewRegistrationView(this, null, getCodeActivity());
			} else {
				PassManager.displayRegistrationView(this, null, getCodeActivity());
			}
		} else if(SdkUtils.isPassLink("oneStepRegistration", url)) {
			PassManager.displayOneStepRegistrationView(this, null, getCodeActivity());
		} else if(SdkUtils.isPassLink("twoStepsRegistration", url)) {
			PassManager.displayRegistrationView(this, null, getCodeActivity());
		} else if(SdkUtils.isPassLink("newRegistration", url)) {
			PassManager.displayNewRegistrationView(this, null, getCodeActivity());
		} else if(SdkUtils.isPassLink("changeEmail", url)) {
			PassManager.displayChangeEmailView(this, null, getCodeActivity());
			finish();
		} else if(SdkUtils.isPassLink("facebookConnect", url)) {
			// If the SDK is not initialized, the link is only logged and no result is set.
			if(FacebookSdk.isInitialized()) {
				facebookConnect();
			} else {
				SdkLogging.error(TAG, "facebookConnect: Le SDK Facebook n'est pas initialise");
			}
		} else if(SdkUtils.isPassLink("googleConnect", url)) {
			googleConnect();
		} else if(SdkUtils.isPassLink("freeConnect", url)) {
			PassManager.displayOauth2WebView(this, null, Partner.FREE, getCodeActivity());
		} else if(SdkUtils.isPassLink("orangeLogin", url)) {
			PassManager.displayOauth2WebView(this, null, Partner.ORANGE, getCodeActivity());
		} else if(SdkUtils.isPassLink("smsActivation", url)) {
			PassManager.displayActivationView(this, null, getCodeActivity());
		} else if(SdkUtils.isPassLink("browser", url)) {
			try {
				String urlToLoad = url.substring(15); // retire le préfixe du lien P@ss
				// A target ending in ".pdf" is wrapped in a Google Docs viewer URL before it is
				// decoded and handed to ACTION_VIEW. If decoding fails, nothing is opened.
				if(urlToLoad.endsWith(".pdf")) {
					urlToLoad = "https://docs.google.com/gview?embedded=true&url=" + urlToLoad;
				}
				Intent browseStuff = new Intent(Intent.ACTION_VIEW, Uri.parse(URLDecoder.decode(urlToLoad, "UTF-8")));
				startActivity(browseStuff);
			} catch (UnsupportedEncodingException e1) {
			}
		} else if(SdkUtils.isPassLink("authenticationOk", url)) {
			// When info completion is enabled and the account is incomplete, the complete-info
			// screen opens instead of returning AUTHENTICATION_OK.
			if(!PassManager.getPassSdkConfig().isCompleteInfoDisabled() && SdkUtils.isIncompleteAccountFromAuthResponse(this)) {
				PassManager.WebViews.completeInfo(this, null, getCodeActivity());
			} else {
				this.setResult(ResultCode.AUTHENTICATION_OK);
				finish();
			}
		} else if(SdkUtils.isPassLink("oauth2ConnectOk", url)) {
			this.setResult(ResultCode.OAUTH2_CONNECT_OK);
			finish();
		} else {
			// La redirection ne correspond à aucune action P@ss connue.
			isUserActionHandled = false;
		}

		return isUserActionHandled;
	}


	// EMAIL
	/**
	 * Mémorise la valeur de l'email.
	 * @param emailInputValue se qu'on veut mémoriser.
     */
	public void setEmailInputValue(String emailInputValue) {
		// Null is ignored, so the field keeps its last value.
		if(emailInputValue != null) {
			mEmailInputValue = emailInputValue;
		}
	}

	// abstract

	public abstract boolean overrideUrl(String urlPass);
	/**
	 * Used as the request code for every SDK screen this activity opens.
	 */
	public abstract int getCodeActivity();

	// ACTIVITY RESULT

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Fed before any branching, so Facebook login results reach the callback registered in
		// facebookConnect.
		if(mPassSdkFacebookCallBackManager != null) {
			mPassSdkFacebookCallBackManager.onActivityResult(requestCode, resultCode, data);
		}

		// A Google result goes to startGoogleSignIn. A null or failed result is dropped without
		// setting a result.
		if(requestCode == RC_SIGN_IN) {
			GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);

			startGoogleSignIn(result);
		} else if(FacebookSdk.isInitialized() && FacebookSdk.isFacebookRequestCode(requestCode)) {
			// Résultat déjà transmis au callback manager Facebook
		} else {
			if(SdkLogging.isLoggingEnabled(Log.INFO)) SdkLogging.info(TAG, "Fin de l'activité [" + SdkUtils.getRequestCodeStr(requestCode) + "] avec le code [" + SdkUtils.getResultCodeStr(resultCode) + "]");

			// Cancel and back results from a child keep this activity open. Any other code, such
			// as AUTHENTICATION_OK from a child screen, is copied as this activity's result and
			// the activity finishes, which passes the code up the chain.
			switch(resultCode) {
				case Activity.RESULT_CANCELED:
					break;

				case ResultCode.BACK_WEBVIEW:
				case ResultCode.BACK_KEY_PRESSED:
					SdkLogging.info(TAG, "Clic sur le bouton retour");
					break;

				default:
					this.setResult(resultCode);
					finish();
			}
		}
	}


	private void facebookConnect() {
		// The loader stays up during login and is closed in startFacebookConnect's server
		// callback.
		displayLoader();
		SdkLogging.info(TAG, "start facebook connect");

		List<String> permissions;

		// The read permissions come from a string-array resource.
		String[] readPermissionsValues = SdkUtils.getResStrArray(this, "passSdk_facebook_readPermissions");
		permissions = Arrays.asList(readPermissionsValues);
		SdkLogging.info(TAG, "Permissions supplémentaires : " + permissions);

		final LoginManager loginManager = LoginManager.getInstance();

		if(loginManager != null) {
			FacebookCallback<LoginResult> callback = new FacebookCallback<LoginResult>() {
				@Override
				public void onSuccess(LoginResult loginResult) {
					displayLoader();
					SdkLogging.info(TAG, "LoginButton FacebookCallback onSuccess : FB Session opened. Permissions : " + loginResult.getAccessToken().getPermissions());

					// Only a non-null token moves on to the server exchange.
					if (loginResult.getAccessToken() != null) {
						SdkLogging.info(TAG, "Access Token: " + loginResult.getAccessToken());
						startFacebookConnect(loginResult);
					}

				}

				@Override
				public void onCancel() {
					SdkLogging.info(TAG, "LoginButton FacebookCallback onCancel : La session Facebook a été fermée");
				}

				@Override
				public void onError(FacebookException e) {
					SdkLogging.info(TAG, "LoginButton FacebookCallback onError: " + e.getMessage());
					// An error ends the activity with FACEBOOK_CONNECT_ERROR, whereas onCancel
					// only logs and leaves it open.
					setResult(ResultCode.FACEBOOK_CONNECT_ERROR);
					finish();
				}
			};

			CallbackManager callbackManager = mPassSdkFacebookCallBackManager;
			// The field is only ever assigned a CallbackManagerImpl, so registration goes ahead.
			if(callbackManager instanceof CallbackManagerImpl) {
				loginManager.registerCallback(callbackManager, callback);
			} else {
				throw new FacebookException("Unexpected CallbackManager, please use the provided Factory.");
			}

			// Starts the login. Its result returns through onActivityResult to the callback
			// manager.
			loginManager.logInWithReadPermissions(this, permissions);
		} else {
			SdkLogging.error(TAG, "Impossible d'instancier le login manager");
		}
	}

	private void startFacebookConnect(LoginResult loginResult) {
		AccessToken accessToken = loginResult.getAccessToken();
		String accessTokenValue = (accessToken == null ? null : accessToken.getToken());

		// Le jeton n'est jamais écrit en clair dans les logs
		SdkLogging.debug(TAG, "facebook: session=[" + mPassSdkFacebookCallBackManager.toString() + "], accessToken=[" + (accessTokenValue == null ? null : "***") + "].");

		// With an empty or null token, nothing further happens: the loader stays and no result is
		// set.
		if (!SdkUtils.isEmptyString(accessTokenValue)) {
			// Exchanges the token with the server under partner code "FB".
			PassApiClient.accessTokenLoginPartner(this, PassManager.getPassSdkConfig(), "FB",
					accessTokenValue, new PassCallbackInterface.PassCallBackLoginPartner() {
						@Override
						public void callback(AuthResponse response) {
							dismissLoader();

							if (response.isSuccess()) {
								// A successful response with error code 9 maps to
								// INACTIVE_ACCOUNT, any other success maps to RESULT_OK, and a
								// failure maps to FACEBOOK_CONNECT_ERROR. Every path then
								// finishes.
								if (response.getErrorCode() == 9) {
									setResult(ResultCode.INACTIVE_ACCOUNT);
								} else {
									setResult(Activity.RESULT_OK);
								}
							} else {
								setResult(ResultCode.FACEBOOK_CONNECT_ERROR);
							}

							finish();
						}
					});
		}
	}


	// GOOGLE LOGIN
	private void googleConnect() {
		SdkLogging.info(TAG, "start google connect");

		// Google play service availability
		int isPlayServiceAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		// Any status other than ConnectionResult.SUCCESS (0) shows the library's error dialog, and
		// sign-in does not start.
		if(isPlayServiceAvailable != 0) {
			Dialog dialog = GooglePlayServicesUtil.getErrorDialog(isPlayServiceAvailable, this, RECOVER_FROM_PLAY_SERVICES_ERROR);
			dialog.show();
		} else {
			// Configure sign-in options
			GoogleSignInOptions.Builder gsb = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
			gsb.requestEmail();

			GoogleSignInOptions.Builder gso = gsb.requestProfile();

			// Instantiate a Google API Client
			mGoogleApiClient = new GoogleApiClient.Builder(this)
					.addApi(Auth.GOOGLE_SIGN_IN_API, gso.build())
					.enableAutoManage( this, this)
					.build();

			// The client asks for email and profile, is auto-managed by this activity and reports
			// failures to onConnectionFailed. The sign-in intent returns under RC_SIGN_IN.
			Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
			startActivityForResult(signInIntent, RC_SIGN_IN);
		}
	}

	/*
	 * Effectue l'authentification Google.
	 *
	 * @param result Le résultat de la connexion google
	 */
	private void startGoogleSignIn(GoogleSignInResult result) {
		// Only a successful result starts GoogleConnectTask, which is given this activity and the
		// result.
		if (result != null && result.getStatus().isSuccess()) {
			new GoogleConnectTask(this, result).execute();
		}
	}

	@Override
	public void onConnectionFailed(@NonNull ConnectionResult result) {
		new StringBuilder("GoogleApiClient connection failed: ").append(result.toString());

		// Without a resolution, the library error dialog is shown with request code 0. Otherwise
		// the resolution is launched under RC_SIGN_IN, so its result reaches startGoogleSignIn.
		if(!result.hasResolution()) {
			Dialog dialog = GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), this, 0);
			dialog.show();
		} else {
			// There is a resolution, setup intent
			try {
				if (result.hasResolution()) {
					startIntentSenderForResult(result.getResolution().getIntentSender(), RC_SIGN_IN, null, 0, 0, 0);
				}
			} catch (IntentSender.SendIntentException e) {
				// Disconnect the client
				mGoogleApiClient.disconnect();
			}
		}
	}

	/**
	 * @param resultCode le code de résultat transmis à l'activité appelante
	 * */
	public void endGoogleConnect(int resultCode) {
		// Public exit for the Google flow: closes the loader, sets the given code as the result
		// and finishes.
		dismissLoader();

		this.setResult(resultCode);
		finish();
	}
}
