/*
 * Runs the TV app's start-up chain. After the logo fades in, it loads the start config, then the
 * profile configuration, and makes sure a geozone is chosen. It then signs in through PassAuth,
 * with a saved-credential lookup through Google's Credentials API on first launch, requests an
 * auth token and opens the main screen. Each step starts from the success callback of the one
 * before, so the callbacks set the order. Results go into static holders and preferences.
 * Subscriptions and the Google client sit in fields so onDestroy can release them, and request
 * codes 2 and 3 bring the login and geozone screens back into the chain.
 */
package com.pelvenix.android.tv.activities;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.pelvenix.android.canal.R;
import com.pelvenix.android.canal.services.WebsocketIOService;
import com.pelvenix.android.tv.services.RecommendationsService;
import com.pelvenix.android.tv.services.TvChannelsService;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.CredentialRequest;
import com.google.android.gms.auth.api.credentials.CredentialRequestResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;

import fr.evrenex.cansso.sdkandroid.PassManager;
import fr.evrenex.cansso.sdkandroid.response.AuthResponse;

import java.util.ArrayList;

import rx.schedulers.Schedulers;

import unnamed.ApiConfigLoader;
import unnamed.ApiServices;
import unnamed.StartConfig;
import unnamed.AppPreferences;
import unnamed.AuthInfo;
import unnamed.CacheManager;
import unnamed.ConfigHolder;
import unnamed.ContentItem;
import unnamed.ErrorInfo;
import unnamed.GeozoneManager;
import unnamed.GsonHolder;
import unnamed.ImageUrlResizer;
import unnamed.MenuTreeManager;
import unnamed.OmnitureSession;
import unnamed.PassAuth;
import unnamed.PassUrlBuilder;
import unnamed.PlayerAnalytics;
import unnamed.ProfileConfig;
import rx.functions.Func1;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.Subscription;
import unnamed.RxUtils;
import unnamed.ScreenUtils;
import unnamed.ToastHelper2;
import unnamed.ZoneConfig;

public class TvSplashActivity extends BaseActivity {

	/**
	 * Held so its own callbacks and onDestroy can unsubscribe from the start-config request.
	 */
	Subscription startSubscription;
	Subscription configSubscription;
	/**
	 * Created in stopRepeating and handed back to PassAuth from onActivityResult and the
	 * credential callbacks, so it must exist before those results arrive.
	 */
	PassAuth.AuthCallback passListener;

	/**
	 * Built only for an unidentified user on first launch with Google Play services available;
	 * disconnectGoogleApi sets it back to null.
	 */
	GoogleApiClient googleApiClient;
	private GoogleApiClient.ConnectionCallbacks connectionCallbacks;
	private GoogleApiClient.OnConnectionFailedListener connectionFailedListener;

	private View logoView;
	private Subscription authSubscription;

	/**
	 * openMainScreen hands the item in extra_cms_item to the main screen and checks the action
	 * there too.
	 */
	public static Intent createIntentWithItem(Context context, ContentItem contentItem, String action) {
		Intent intent = new Intent(context, TvSplashActivity.class);
		intent.putExtra("extra_cms_item", contentItem);
		intent.setAction(action);
		return intent;
	}

	public static Intent createIntent(Context context) {
		Intent intent = new Intent(context, TvSplashActivity.class);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tv_activity_splash);
		logoView = findViewById(R.id.tv_splash_logo);
		logoView.setAlpha(0);
		// The start chain begins when the logo fade ends, about 1.2 s after creation (200 ms delay
		// plus 1000 ms).
		logoView.animate().alpha(1).setStartDelay(200).setDuration(1000).setListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				ZoneConfig geoZone = AppPreferences.getGeoZone(TvSplashActivity.this);
				// A zone with its own start URL overrides the string resource; the {device}
				// placeholder is then replaced by the app name.
				String urlTemplate = (geoZone == null || TextUtils.isEmpty(geoZone.URLStart)) ?
						TvSplashActivity.this.getString(R.string.url_start) : geoZone.URLStart;
				urlTemplate = urlTemplate.replace("{device}", ScreenUtils.appName);

				Observable source = ApiServices.getCanalService(TvSplashActivity.this).getStart(urlTemplate)
						.subscribeOn(Schedulers.newThread())
						.observeOn(AndroidSchedulers.mainThread())
						.map(new Func1() {
							@Override
							public Object call(Object o) {
								ArrayList appConfig4s = (ArrayList) o;
								StartConfig config = appConfig4s.size() > 0 ? (StartConfig) appConfig4s.get(0) : null;
								return config;
							}
						});

				startSubscription = source.subscribe(new Subscriber() {
					@Override
					public void onNext(Object o) {
						StartConfig tvAppConfig4 = (StartConfig) o;
						// A null config ends the splash. Otherwise the config goes to the image
						// resizer, ConfigHolder and preferences before fetchConfiguration reads it
						// back through ConfigHolder.getConfig.
						if (tvAppConfig4 != null) {
							ImageUrlResizer.getConfig(TvSplashActivity.this).copyFrom(tvAppConfig4);
							ConfigHolder.config = tvAppConfig4;
							AppPreferences.setStart(TvSplashActivity.this, tvAppConfig4);
							fetchConfiguration();
							MenuTreeManager.refreshAbTestingPopulation(TvSplashActivity.this, tvAppConfig4);
						} else {
							finish();
						}

					}

					@Override
					public void onCompleted() {
						// The subscription is released on completion or error; an error shows a
						// dialog, and the chain goes no further.
						RxUtils.unsubscribeQuietly(startSubscription);
					}

					@Override
					public void onError(Throwable e) {
						RxUtils.unsubscribeQuietly(startSubscription);
						ErrorInfo.showErrorDialog(TvSplashActivity.this, e);
					}
				});

			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});

		// These services start at once, alongside the start chain rather than after it.
		RecommendationsService.start(this);
		TvChannelsService.start(this);
		OmnitureSession.init(getApplicationContext());
	}



	final void fetchConfiguration() {

		String urlConf = ConfigHolder.getConfig(this).startItem.configurationUrl;
		String[] params = {"device", ScreenUtils.appName};
		// Insert a slash before the query string when missing
		if (urlConf.contains("?") && urlConf.charAt(urlConf.indexOf("?") - 1) != '/') {
			urlConf = urlConf.replace("?", "/?");
		}
		// params holds name/value pairs read two at a time, so each {name} placeholder becomes its
		// value; here that is only {device}.
		for (int i = 0; i < params.length; i += 2) {
			urlConf = urlConf.replace("{" + params[i] + "}", params[i + 1]);
		}
		Observable source = ApiServices.getCanalService(this).getConfiguration(urlConf)
				.subscribeOn(Schedulers.newThread())
				.observeOn(AndroidSchedulers.mainThread());
		configSubscription = source.subscribe(new Subscriber() {
			@Override
			public void onNext(Object o) {
				ProfileConfig config = (ProfileConfig) o;
				ApiConfigLoader.state.updateFrom(config);
				ConfigHolder.account = config;
				AppPreferences.setConfiguration(TvSplashActivity.this, config);
				// With a zone known, sign-in starts at once; otherwise the geozone picker opens
				// with request code 3 and onActivityResult continues.
				if (GeozoneManager.getZone(TvSplashActivity.this) != null) {
					stopRepeating();
				} else {
					startActivityForResult(TvGeozoneActivity.newIntent(TvSplashActivity.this), 3);
				}
			}

			@Override
			public void onCompleted() {
				RxUtils.unsubscribeQuietly(configSubscription);
			}

			@Override
			public void onError(Throwable e) {
				RxUtils.unsubscribeQuietly(configSubscription);
				ErrorInfo.showErrorDialog(TvSplashActivity.this, e);
			}
		});
	}

	@Override
	protected void onDestroy() {

		// All three requests and the Google client are released so no callback reaches a destroyed
		// activity.
		RxUtils.unsubscribeQuietly(startSubscription);
		RxUtils.unsubscribeQuietly(configSubscription);
		RxUtils.unsubscribeQuietly(authSubscription);
		disconnectGoogleApi();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 2 comes from the login screen and 3 from the geozone picker. Codes 1000 and 2001 go
		// to PassAuth with the current client and listener.
		switch (requestCode) {
			case 2:
				if (resultCode == RESULT_OK) {
					// A successful login carries its AuthInfo, so the auth request is skipped; any
					// other result falls back to fetchAuthentication.
					AuthInfo info = data.getParcelableExtra("intent_data_authenticate");
					openMainScreen(info);
				} else {
					fetchAuthentication();
				}
				break;
			case 3:
				if (resultCode == RESULT_OK) {
					stopRepeating();
				} else if (resultCode == RESULT_CANCELED) {
					finish();
				}
				break;
			default:
				if (requestCode == 1000 || requestCode == 2001) {
					PassAuth.onActivityResult(this, requestCode, resultCode, data,
							googleApiClient, passListener);
				}
		}
	}

	final void stopRepeating() {

		// The listener drives the rest of sign-in: onChecked chooses between a credential lookup
		// and fetchAuthentication, and onFinished also calls fetchAuthentication.
		passListener = new PassAuth.AuthCallback() {
			@Override
			public void onStatus(int status) {
				switch (status) {
					// Status 1 shows an invalid-password toast, logs the user out and still
					// requests authentication.
					case 1:
						ToastHelper2.showTextToast(TvSplashActivity.this,
								TvSplashActivity.this.getString(R.string.global_login_invalid_password),
								Toast.LENGTH_LONG);
						PassAuth.logoutUser(TvSplashActivity.this);
						fetchAuthentication();
						break;
					default:
						break;
				}
			}

			@Override
			public void onAuthResponse(AuthResponse authResponse) {
				// A successful response with no identified user opens the login screen with
				// request code 2.
				if (authResponse.isSuccess()) {
					if (!PassManager.isIdentified(TvSplashActivity.this)) {
						startActivityForResult(TvLoginActivity.newIntent(TvSplashActivity.this), 2);
					}
				} else {
					String error = authResponse.getErrorMessage();
					if (!TextUtils.isEmpty(error)) {
						ToastHelper2.showTextToast(TvSplashActivity.this, error, Toast.LENGTH_LONG);
					}
				}
			}

			@Override
			public void onEligibility(String status, String validityLimit) {
				// Nothing to do
			}

			@Override
			public void onFinished(boolean success) {
				fetchAuthentication();
				WebsocketIOService.start(TvSplashActivity.this);
				PlayerAnalytics.sendMethod("smartlock");
			}

			@Override
			public void onChecked(boolean tokenMustBeRefreshed) {

				// 0: Google Play services available
				if (!PassManager.isIdentified(TvSplashActivity.this)
						&& AppPreferences.isAppFirstLaunch(TvSplashActivity.this)
						&& GooglePlayServicesUtil.isGooglePlayServicesAvailable(TvSplashActivity.this)
						== 0) {

					// An earlier auto-managed client is released before a new one is built for the
					// same activity.
					if (googleApiClient != null) {
						googleApiClient.stopAutoManage(TvSplashActivity.this);
					}

					connectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {

						@Override
						public void onConnected(@Nullable Bundle bundle) {
							// Check saved credentials with smartlock
							CredentialRequest.Builder hints = new CredentialRequest.Builder();
							hints.setPasswordLoginSupported(true);
							hints.setAccountTypes(new String[]{"https://accounts.google.com"});
							CredentialRequest requests = hints.build();
							// Asks for saved password credentials. A returned credential becomes a
							// token through PassAuth; otherwise the status goes to PassAuth with
							// the same listener.
							Auth.CredentialsApi.request(googleApiClient, requests).setResultCallback(new ResultCallback() {
								@Override
								public void onResult(@NonNull Result result) {
									CredentialRequestResult credentialRequestResult = (CredentialRequestResult) result;
									if (credentialRequestResult.getStatus().isSuccess()) {
										// Smartlock returned credential
										PassAuth.createTokenFromCredential(TvSplashActivity.this,
												googleApiClient, passListener, credentialRequestResult.getCredential());
										PlayerAnalytics.sendMethod("smartlock");

									} else {
										// No credential returned: let PassAuth handle the status
										PassAuth.handleStatusResult(TvSplashActivity.this,
												credentialRequestResult.getStatus(),
												passListener);
									}
								}
							});

						}

						@Override
						public void onConnectionSuspended(int i) {
							// A suspended or failed connection drops the client and falls back to
							// the plain auth request.
							disconnectGoogleApi();
							fetchAuthentication();
						}
					};

					connectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
						@Override
						public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
							new StringBuilder("onConnectionFailed: ").append(connectionResult);
							disconnectGoogleApi();
							fetchAuthentication();
						}
					};

					// enableAutoManage ties the client's connection to this activity's lifecycle,
					// so no explicit connect call is made.
					googleApiClient = new GoogleApiClient.Builder(TvSplashActivity.this)
							.addConnectionCallbacks(connectionCallbacks)
							.enableAutoManage(TvSplashActivity.this, connectionFailedListener)
							.addApi(Auth.CREDENTIALS_API)
							.build();

				} else {
					fetchAuthentication();
				}
				// Started in both branches; onFinished starts it as well.
				WebsocketIOService.start(TvSplashActivity.this);

			}

			@Override
			public void onSmartLockDone() {
			}
		};

		// The SDK is initialized only when it has no config yet.
		if (PassManager.getPassSdkConfig() == null) {
			PassAuth.initSdk(this);
		}

		// The flag passed to loginAndRefresh is true when the user is not yet identified.
		boolean isPassIdentified = !PassManager.isIdentified(this);
		PassAuth.loginAndRefresh(this, isPassIdentified, false, passListener);
	}

	final void fetchAuthentication() {
		// Clear cache
		CacheManager.getInstance(this).cache.clearCache();
		// Build url for auth request
		String authUrl = PassUrlBuilder.buildUrl(this);
		// Runs the auth request off the main thread; map calls requireToken on each result before
		// onNext sees it.
		Observable source = ApiServices.getCanalService(this).getAuthenticate(authUrl)
				.subscribeOn(Schedulers.newThread())
				.observeOn(AndroidSchedulers.mainThread())
				.map(new Func1() {
					@Override
					public Object call(Object o) {
						AuthInfo authInfo = (AuthInfo) o;
						authInfo.requireToken();
						return authInfo;
					}
				});

		authSubscription = source.subscribe(new Subscriber() {
			@Override
			public void onCompleted() {
				RxUtils.unsubscribeQuietly(authSubscription);
			}

			@Override
			public void onError(Throwable e) {
				RxUtils.unsubscribeQuietly(authSubscription);
				ErrorInfo.showErrorDialog(TvSplashActivity.this, e);
			}

			@Override
			public void onNext(Object o) {
				AuthInfo auth = (AuthInfo) o;
				// The token is stored as the session id before the channels reload and the main
				// screen opens with the same AuthInfo.
				PassUrlBuilder.saveSessionId(TvSplashActivity.this, auth.token);
				// The channels cleared above are loaded again for the new session, as after a purchase.
				CacheManager.getInstance(TvSplashActivity.this).cache.loadInitialChannels();
				openMainScreen(auth);
			}
		});
	}

	/**
	 * Picks one of three ways to open the main screen and finishes the splash on every path, so
	 * back does not return to it.
	 */
	private void openMainScreen(AuthInfo authInfo) {
		// A global search suggestion carries the item as JSON in the intent data; empty data falls
		// through to the default launch.
		if ("action_from_tv_global_search".equals(getIntent().getAction())) {
			// Open main activity with the CMS item from an android tv global search suggestion
			String contentItemJson = getIntent().getData().toString();
			if (!TextUtils.isEmpty(contentItemJson)) {
				ContentItem contentItem = GsonHolder.getGson(this).fromJson(contentItemJson, ContentItem.class);
				startActivity(TvMainActivity.createIntentWithCmsItem(this, authInfo, contentItem));
				finish();
				return;
			}
		} else if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("extra_cms_item")) {
			// Open main activity with the CMS item from the launch intent
			startActivity(TvMainActivity.createIntentWithCmsItem(this, authInfo,
					this.getIntent().<ContentItem>getParcelableExtra("extra_cms_item")));
			finish();
			return;
		}
		// Default case : open main activity
		startActivity(TvMainActivity.createIntent(this, authInfo));
		finish();
	}

	final void disconnectGoogleApi() {
		// Only a connected client is torn down. Callbacks are removed before stopAutoManage and
		// disconnect, and the field is cleared so the next onChecked builds a fresh client.
		if (googleApiClient != null && googleApiClient.isConnected()) {
			googleApiClient.unregisterConnectionCallbacks(connectionCallbacks);
			googleApiClient.unregisterConnectionFailedListener(connectionFailedListener);
			googleApiClient.stopAutoManage(this);
			googleApiClient.disconnect();
			googleApiClient = null;
		}
	}

}
