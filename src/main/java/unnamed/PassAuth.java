/*
 * Wraps the sign-in SDK (PassManager) and the Google Play services Credentials API in static
 * helpers: building the SDK config from the stored geo zone, login with numeric status reports,
 * token refresh, saving and deleting stored credentials, sign-out, and routing activity results.
 * Several SDK screens and credential resolutions are started with request codes 1000, 1011, 2000
 * and 2001. The host activity has to pass its onActivityResult to this class so that those results
 * reach clearSession, the token flow or the registered listeners. State is shared through static
 * fields: a single GoogleApiClient that loginAndRefresh, signOut and the 2000 result branch all
 * touch, and a listener list. SDK and GoogleApiClient callbacks arrive asynchronously, so
 * AuthCallback methods may run after the starting call has returned.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.pelvenix.android.canal.MainActivity;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import fr.evrenex.cansso.sdkandroid.PassManager;
import fr.evrenex.cansso.sdkandroid.PassSdkConfig;
import fr.evrenex.cansso.sdkandroid.protocol.Partner;
import fr.evrenex.cansso.sdkandroid.protocol.PassCallbackInterface;
import fr.evrenex.cansso.sdkandroid.response.AuthResponse;
import fr.evrenex.cansso.sdkandroid.webview.PassWebChromeClient;
import fr.evrenex.cansso.sdkandroid.ws.PassApiClient;

import java.util.ArrayList;

public class PassAuth {
    private static String logTag = PassAuth.class.getSimpleName();
    /**
     * Static list shared by every caller, so a registration lasts until removeListener is called.
     * addListener skips duplicates, and onActivityResult fans out request codes 1011 and 2002 to
     * every entry in insertion order.
     */
    private static final ArrayList<ResultListener> listeners = new ArrayList<>();
    /**
     * Set to true by onActivityResult when the request-1000 result belongs to the logout group
     * (for example RESULT_CANCELED, 0), just before the session is cleared.
     */
    public static boolean loggedOutByUser = false;
    /**
     * Assigned anew by each loginAndRefresh call that has a callback and by the sign-out
     * confirmation. The connection callbacks read this field rather than a local copy, and
     * onActivityResult disconnects it for request 2000.
     */
    private static GoogleApiClient googleApiClient;

    /**
     * Receives results that this class does not handle itself: onResult gets the result code for
     * request 1011, and onIntentResult gets the data intent for request 2002.
     */
    public interface ResultListener {
        void onIntentResult(Intent intent);

        void onResult(int i);
    }

    /**
     * loginAndRefresh reports through onStatus with 0 for a successful start, 1 when the identity
     * was not refreshed, 2 for network errors, 3 when the system is unavailable, and 4 right after
     * 0 when the account is not activated. The credential flows end with onFinished or
     * onSmartLockDone.
     */
    public interface AuthCallback {
        void onAuthResponse(AuthResponse authResponse);

        void onChecked(boolean z);

        void onEligibility(String macroEligibility, String microEligibility);

        void onFinished(boolean success);

        void onSmartLockDone();

        void onStatus(int i);
    }

    public static void initSdk(Context context) {
        PassManager.setPassSdkConfig(context, buildSdkConfig(context));
    }

    public static PassSdkConfig buildSdkConfig(Context context) {
        // The web chrome client's TV flag is only ever set here, never cleared, so once a size
        // class of 4 is seen it stays true for the process.
        if (ScreenUtils.screenSizeClass == 4) {
            PassWebChromeClient.isTv = true;
        }
        // With no stored geo zone, each field falls back to the literal default on its line. The
        // environment string then goes through the switch below, so an unknown value still ends up
        // on the PROD platform.
        ZoneConfig geoZone = AppPreferences.getGeoZone(context);
        String environment = geoZone != null ? geoZone.passEnvironment : "PROD";
        String applicationType = geoZone != null ? geoZone.passApplicationType : "MYCANAL_FRANCE_V2";
        String omnitureChannel = geoZone != null ? geoZone.passOmnitureChannel : "MyCAndroid";
        String portailId = geoZone != null ? String.valueOf(geoZone.passPortailId) : "2";
        // When the flag is on and a configuration is stored, its portail id replaces the zone
        // value or the default "2". Otherwise the zone's numeric id is turned into text.
        if (FeatureFlags.portailIdFromConfig) {
            ProfileConfig configuration = AppPreferences.getConfiguration(context);
            if (configuration != null) {
                portailId = configuration.passConfig.portailId;
            }
        }
        PassSdkConfig.Platform platform = PassSdkConfig.Platform.PROD;
        switch (environment) {
            case "PROD":
                platform = PassSdkConfig.Platform.PROD;
                break;
            case "PREPROD":
                platform = PassSdkConfig.Platform.PREPROD;
                break;
            case "INT":
                platform = PassSdkConfig.Platform.INT;
                break;
            case "ILEX":
                platform = PassSdkConfig.Platform.ILEX;
                break;
        }
        // An application type string that matches no case leaves this default in place.
        PassSdkConfig.AppType appType = PassSdkConfig.AppType.MYCANAL_FRANCE_V2;
        switch (applicationType) {
            case "MYCANAL_FRANCE":
                appType = PassSdkConfig.AppType.MYCANAL_FRANCE;
                break;
            case "MYCANAL_COS":
                appType = PassSdkConfig.AppType.MYCANAL_COS;
                break;
            case "MYCANAL_SUISSE":
                appType = PassSdkConfig.AppType.MYCANAL_SUISSE;
                break;
            case "MYCANAL_FRANCE_V2":
                appType = PassSdkConfig.AppType.MYCANAL_FRANCE_V2;
                break;
        }
        // Phone and tablet share the same tracking channel. Google+ connect is disabled only when
        // the resolved app type equals the default app type.
        return new PassSdkConfig.Builder(context).setPlatform(platform).setApplicationType(appType).setOmnitureChannelforPhone(omnitureChannel).setOmnitureChannelForTablet(omnitureChannel).setMediaPhone(context.getString(R.string.android_media_phone)).setMediaTablet("ANDROID TAB").setVect("Internet").setPortailId(portailId).setGooglePlusConnectDisabled(PassSdkConfig.AppType.MYCANAL_FRANCE_V2.equals(appType)).build();
    }

    /**
     * Both partner-hiding flags are cleared before every start, so each login or refresh shows
     * those partner options again, even if other code hid them earlier. The config is rebuilt from
     * current preferences on every call.
     */
    private static PassManager.SdkStartResponse startSdk(Context context) {
        PassWebChromeClient.hidePartnersFB = false;
        PassWebChromeClient.hidePartnersGP = false;
        return PassManager.passSDKStart(context, buildSdkConfig(context));
    }

    /**
     * Any exception from the start is swallowed, and the start response is dropped.
     */
    public static void startSdkSafely(Context context) {
        try {
            startSdk(context);
        } catch (Exception e) {
        }
    }

    public static void login(FragmentActivity activity, boolean isCurrentUserTest, AuthCallback cb) {
        loginAndRefresh(activity, isCurrentUserTest, true, cb);
    }

    /**
     * The SDK is always started. The GoogleApiClient and the status reporting exist only when cb
     * is non-null, so a null callback means a plain SDK start with no credential save.
     */
    public static void loginAndRefresh(FragmentActivity activity, boolean currentUserTest, boolean refresh, AuthCallback cb) {
        try {
            PassManager.SdkStartResponse response = startSdk(activity);
            if (cb != null) {
                final Activity activity2 = activity;
                googleApiClient = new GoogleApiClient.Builder(activity).addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(@Nullable Bundle bundle) {
                        // Once connected, the current account is offered to the Credentials API
                        // only when refresh is requested and the user did not connect through
                        // OAuth2. Otherwise the client is closed right away. saveCredentials gets
                        // a null callback here, so its completion is never reported.
                        if (refresh && !AppPreferences.isOauth2Connected(activity2)) {
                            PassAuth.saveCredentials(googleApiClient, activity2, null);
                        } else {
                            googleApiClient.disconnect();
                        }
                    }

                    @Override
                    public void onConnectionSuspended(int i) {
                    }
                }).addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                        googleApiClient.disconnect();
                    }
                }).addApi(Auth.CREDENTIALS_API).build();
                googleApiClient.connect();
                // This switch runs right after connect() is called, without waiting for the
                // connection, so the status comes out independently of the credential save.
                switch (response) {
                    // A refreshed identity is tracked first and then falls through to the same
                    // reporting as an anonymous start: status 0, then the test flag passed through
                    // onChecked.
                    case OK_REFRESHED_IDENTITY:
                        OmnitureTracker.trackPassAction(activity.getApplicationContext(), "Authentification");
                    case OK_ANONYMOUS:
                        cb.onStatus(0);
                        cb.onChecked(currentUserTest);
                        // An account that is not activated gets a second status, 4, after the 0
                        // already sent.
                        if (!PassManager.isActivated(activity)) {
                            cb.onStatus(4);
                            return;
                        }
                        return;
                    case KO_NETWORK_ERROR:
                    case KO_NO_NETWORK:
                        cb.onStatus(2);
                        return;
                    case KO_IDENTITY_NOT_REFRESHED:
                        cb.onStatus(1);
                        return;
                    case KO_SYSTEM_NOT_AVAILABLE:
                        cb.onStatus(3);
                        return;
                    // Any response that is not listed produces no callback at all.
                    default:
                        return;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * A missing or empty token leads to a second try: the SDK is restarted and the token read
     * again, each step with its exceptions swallowed. An empty string is treated the same as null.
     */
    public static void refreshToken(Context context) {
        String token = null;
        try {
            token = PassManager.getPassToken(context);
            if (TextUtils.isEmpty(token)) {
                token = null;
            }
        } catch (Exception e) {
        }
        if (TextUtils.isEmpty(token)) {
            try {
                startSdk(context);
            } catch (Exception e2) {
            }
            try {
                token = PassManager.getPassToken(context);
            } catch (Exception e3) {
            }
        }
        // The next API request is triggered only when a token exists, the device is online and the
        // client is not already busy, so repeated calls do not stack requests.
        if (!TextUtils.isEmpty(token) && NetworkUtils.isNetworkConnected(context) && !ApiManager.getInstance(context).client.busy) {
            ApiManager.getInstance(context).client.requestNextItem();
        }
    }

    /**
     * The pass id is stored as the credential password and the email as its id.
     * createTokenFromCredential later reads that password back as the pass id. The client must
     * already be connected.
     */
    public static void saveCredentials(final GoogleApiClient client, final Activity activity, final AuthCallback cb) {
        try {
            final String passId = PassManager.getPassId(activity);
            final String email = PassManager.getEmail(activity);
            String fname = PassManager.getFname(activity);
            String lname = PassManager.getLname(activity);
            String name;
            // Without a pass id, an email, or a connected client, nothing is saved. A client that
            // is still connected is disconnected, so the caller's connection is closed either way.
            if (TextUtils.isEmpty(passId) || TextUtils.isEmpty(email) || client == null || !client.isConnected()) {
                if (client != null && client.isConnected()) {
                    client.disconnect();
                    return;
                }
                return;
            }
            // The display name is "first last" only when both parts are present. For example,
            // first "Ana" with an empty last name gives the email as the name.
            if (TextUtils.isEmpty(fname) || TextUtils.isEmpty(lname)) {
                name = email;
            } else {
                name = fname + " " + lname;
            }
            Credential.Builder builder = new Credential.Builder(email);
            builder.setName(name);
            builder.setPassword(passId);
            Credential credential = builder.build();
            // Every outcome closes the client at the end of the callback. A resolvable status
            // starts the system UI with request code 2000, and that result comes back through
            // onActivityResult, which calls onSmartLockDone.
            Auth.CredentialsApi.save(client, credential).setResultCallback(new ResultCallback() {
                @Override
                public void onResult(@NonNull Result result) {
                    Status status = (Status) result;
                    if (status.isSuccess()) {
                        AppPreferences.setSmartLock(activity, true);
                        AppPreferences.setSmartLockEmail(activity, email);
                        if (cb != null) {
                            cb.onSmartLockDone();
                        }
                    } else if (status.hasResolution()) {
                        try {
                            status.startResolutionForResult(activity, 2000);
                        } catch (IntentSender.SendIntentException e) {
                            if (cb != null) {
                                cb.onSmartLockDone();
                            }
                        }
                    } else if (status.getStatusCode() == 16 && cb != null) {
                        cb.onSmartLockDone();
                    }
                    client.disconnect();
                }
            });
        } catch (Exception e) {
        }
    }

    public static void handleStatus(Activity activity, Status status) {
        handleStatusResult(activity, status, null);
    }

    /**
     * Status code 6 starts a resolution with request code 2001. Its result is handled by
     * onActivityResult, which goes on to createTokenFromCredential. In that branch cb is not
     * called here, not even when the intent cannot be sent.
     */
    public static void handleStatusResult(Activity activity, Status status, AuthCallback cb) {
        if (status.getStatusCode() == 6) {
            try {
                status.startResolutionForResult(activity, 2001);
                return;
            } catch (IntentSender.SendIntentException e) {
                return;
            }
        }
        if (cb != null) {
            cb.onFinished(false);
        }
    }

    /**
     * Acts only on a non-null credential whose account type is empty. Otherwise nothing happens and cb is
     * never called.
     */
    public static void createTokenFromCredential(final Activity activity, final GoogleApiClient mGoogleApiClient, final AuthCallback cb, Credential credential) {
        // The session is cleared before the token request, so stored tokens and device settings
        // from a previous account are gone whatever the request returns.
        if (credential != null && TextUtils.isEmpty(credential.getAccountType())) {
            clearSession(activity);
            PassManager.apiCreateToken(activity, credential.getPassword(), new PassCallbackInterface.PassCallBackCreateToken() {
                @Override
                public void callback(AuthResponse authResponse) {
                    boolean success = true;
                    if (authResponse != null) {
                        int errorCode = authResponse.getErrorCode();
                        // Error codes 0 and 49 both count as success. The email stored with the
                        // saved-credential flag is read from the SDK after the token call, not
                        // from the credential.
                        if (errorCode == 0 || errorCode == 49) {
                            AppPreferences.setSmartLock(activity, true);
                            AppPreferences.setSmartLockEmail(activity, PassManager.getEmail(activity));
                        }
                        if (cb != null) {
                            if (errorCode != 0 && errorCode != 49) {
                                success = false;
                            }
                            // onFinished comes before onAuthResponse. The client is disconnected
                            // only after a non-null response, and it is disconnected even when cb
                            // is null.
                            cb.onFinished(success);
                            cb.onAuthResponse(authResponse);
                        }
                        mGoogleApiClient.disconnect();
                    }
                }
            });
        }
    }

    public static void openProfile(FragmentActivity activity) {
        try {
            // The portail id comes from the loaded API config state, not from buildSdkConfig. A
            // non-numeric id or a missing state throws, and the error is logged.
            AuthenticationLauncher.display(activity, Integer.valueOf(ApiConfigLoader.getState(activity).passConfig.portailId));
        } catch (Exception e) {
            new StringBuilder("Can't connect to P@ss with the error :'").append(e.getMessage()).append("'");
            ErrorUtils.logError(e);
        }
    }

    /**
     * Opens the OAuth2 web view for the partner FREE with request code 1000, so its result takes
     * the same path in onActivityResult as the other SDK screens.
     */
    public static void showOauthView(FragmentActivity activity) {
        try {
            PassManager.displayOauth2WebView(activity, null, Partner.FREE, 1000);
        } catch (Exception e) {
        }
    }

    public static void signOut(final FragmentActivity activity) {
        try {
            String email = PassManager.getEmail(activity);
            String smartLockEmail = AppPreferences.getSmartLockEmail(activity);
            // The removal dialog appears only when a saved credential is recorded for the same
            // email, compared ignoring case. In every other case the user is logged out directly.
            if (AppPreferences.isSmartLock(activity) && !TextUtils.isEmpty(email) && !TextUtils.isEmpty(smartLockEmail) && smartLockEmail.equalsIgnoreCase(email)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MobileDialog);
                builder.setTitle(SpanUtils.spanValue("Google Smart Lock"));
                builder.setMessage(SpanUtils.spanThreePartsBoldMiddle("Voulez vous supprimer de Smart Lock le mot de passe votre compte NOVA ", PassManager.getEmail(activity), " avant de vous d\u00e9connecter ?"));
                builder.setCancelable(true);
                // Declining logs out without touching the stored credential, so the
                // saved-credential flag and email stay in preferences.
                builder.setNegativeButton(SpanUtils.spanLabel(activity.getString(2131362085)), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        try {
                            PassManager.logoutUserFromApp(activity, null, 1000);
                        } catch (Exception e) {
                        }
                        arg0.dismiss();
                    }
                });
                builder.setPositiveButton(SpanUtils.spanLabel(activity.getString(2131362078)), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int arg1) {
                        // The credential is rebuilt the same way saveCredentials built it (email
                        // as id, same name rule, pass id as password), so that the delete request
                        // targets the stored entry.
                        String name;
                        String email = PassManager.getEmail(activity);
                        String fname = PassManager.getFname(activity);
                        String lname = PassManager.getLname(activity);
                        if (TextUtils.isEmpty(fname) || TextUtils.isEmpty(lname)) {
                            name = email;
                        } else {
                            name = fname + " " + lname;
                        }
                        Credential.Builder credentialBuilder = new Credential.Builder(email);
                        credentialBuilder.setName(name);
                        credentialBuilder.setPassword(PassManager.getPassId(activity));
                        Credential credential = credentialBuilder.build();
                        // Replaces the shared static client. Deletion waits until the connection
                        // is made.
                        googleApiClient = new GoogleApiClient.Builder(activity).addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                            @Override
                            public void onConnected(@Nullable Bundle bundle) {
                                Auth.CredentialsApi.delete(googleApiClient, credential).setResultCallback(new ResultCallback() {
                                    @Override
                                    public void onResult(@NonNull Result result) {
                                        // Preferences are reset only when the delete succeeds.
                                        // Logout and dialog dismissal happen whatever the delete
                                        // returns.
                                        if (((Status) result).isSuccess()) {
                                            ToastHelper2.showTextToast(activity, "Votre compte NOVA " + email + " a \u00e9t\u00e9 supprim\u00e9 de SmartLock", 0);
                                            AppPreferences.setSmartLock(activity, false);
                                            AppPreferences.setSmartLockEmail(activity, "");
                                        }
                                        googleApiClient.disconnect();
                                        try {
                                            PassManager.logoutUserFromApp(activity, null, 1000);
                                        } catch (Exception e) {
                                        }
                                        dialog.dismiss();
                                    }
                                });
                            }

                            @Override
                            public void onConnectionSuspended(int i) {
                                // A suspended connection only closes the dialog. The user stays
                                // logged in and the credential is kept.
                                dialog.dismiss();
                            }
                        }).addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                            @Override
                            public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                                googleApiClient.disconnect();
                            }
                        }).addApi(Auth.CREDENTIALS_API).build();
                        googleApiClient.connect();
                    }
                });
                builder.create().show();
                return;
            }
            PassManager.logoutUserFromApp(activity, null, 1000);
        } catch (Exception e) {
        }
    }

    /**
     * Logs out directly, without the credential prompt that signOut can show.
     */
    public static void logoutUser(FragmentActivity activity) {
        PassManager.logoutUserFromApp(activity, null, 1000);
    }

    /**
     * Resets every stored session, account and device-pairing preference and empties the cache.
     * The saved-credential flag and email are not reset, and neither is the OAuth2 flag.
     */
    public static void clearSession(Context context) {
        AppPreferences.clearGabaritLists(context);
        AppPreferences.clearRubs(context);
        AppPreferences.setDidLearnDrawer(context, false);
        AppPreferences.setDisplayName(context, null);
        AppPreferences.setMacrosAndMicros(context, null, null);
        AppPreferences.setAuthentication(context, null);
        AppPreferences.setAuthenticated(context, false);
        AppPreferences.setAuthenticateToken(context, null);
        AppPreferences.setPersoToken(context, null);
        AppPreferences.setExtraInfo(context, null);
        AppPreferences.setActivated(context, false);
        AppPreferences.setNotificationSms(context, false);
        AppPreferences.setRemotePaired(context, false);
        AppPreferences.setATvIp(context, null);
        AppPreferences.setR7Ip(context, null);
        AppPreferences.setR5Ip(context, null);
        AppPreferences.setRemoteTactile(context, false);
        AppPreferences.setFreeboxIp(context, null);
        AppPreferences.setFreeboxCode(context, null);
        CacheManager.getInstance(context).cache.clearCache();
    }

    public static void showPasswordChange(FragmentActivity activity) {
        try {
            PassManager.displayPasswordChangeView(activity, null, 1000);
        } catch (Exception e) {
        }
    }

    public static void showRegistration(FragmentActivity activity) {
        try {
            ZoneConfig geozone = GeozoneManager.getZone(activity);
            // Zone 30 gets the older registration view. Every other zone, including an unknown
            // (null) one, gets the new view.
            if (geozone == null || geozone.idZone != 30) {
                PassManager.displayNewRegistrationView(activity, null, 1000);
            } else {
                PassManager.displayRegistrationView(activity, null, 1000);
            }
        } catch (Exception e) {
        }
    }

    public static void showLoginPwdRegistration(FragmentActivity activity) {
        try {
            // Uses request code 1011, so the result goes to the registered ResultListeners rather
            // than the login path.
            PassManager.WebViews.loginPwdRegistration(activity, null, 1011);
        } catch (Exception e) {
        }
    }

    public static void fetchEligibility(final FragmentActivity activity, final AuthCallback cb) {
        // Nothing happens without a pass id. The no-cache token call fetches fresh user data, and
        // its macro and micro eligibility are passed to cb.
        if (PassManager.getPassId(activity) != null) {
            PassManager.apiCreateTokenNoCache(activity, PassManager.getPassId(activity), new PassCallbackInterface.PassCallBackCreateToken() {
                @Override
                public void callback(AuthResponse authResponse) {
                    if (authResponse != null && cb != null) {
                        authResponse.getErrorCode();
                        cb.onEligibility(authResponse.getUserData().getMacroEligibility(), authResponse.getUserData().getMicroEligibility());
                    }
                }
            });
        }
    }

    /**
     * Creates a token with the current SDK config and pass id and returns the response directly
     * instead of through a callback.
     */
    public static AuthResponse createToken(Context context) {
        return PassApiClient.createToken(context, PassManager.getPassSdkConfig(), PassManager.getPassId(context), null, true, true);
    }

    public static void onActivityResult(final FragmentActivity activity, int requestCode, int resultCode, Intent data, GoogleApiClient mGoogleApiClient, AuthCallback cb) {
        Credential credential;
        switch (requestCode) {
            // Request 1000 covers SDK screens such as password change, registration, OAuth2 and
            // logout. Result codes in the first and third groups (including RESULT_OK, -1)
            // continue after the switch as a completed login, the second group (including
            // RESULT_CANCELED, 0) is treated as logout, and any other code reports an error to
            // MainActivity.
            case 1000:
                switch (resultCode) {
                    case -1:
                    case 2058:
                    case 2458:
                    case 2548:
                        PlayerAnalytics.sendMethod("pass");
                        break;
                    case 0:
                    case 2250:
                    case 2258:
                    case 2259:
                        // Logout ends the push registration and sends the user back to
                        // authentication with a cleared session and the OAuth2 flag turned off.
                        loggedOutByUser = true;
                        clearSession(activity);
                        AppPreferences.setOauth2Connected(activity, false);
                        ItemRouter.getInstance();
                        ItemRouter.startAuthenticate(activity, MainActivity.class);
                        PushHelper.unregisterForPush(activity);
                        return;
                    case 2059:
                    case 2068:
                    case 2078:
                    case 2088:
                    case 2098:
                    case 2108:
                    case 2118:
                    case 2129:
                    case 2248:
                        break;
                    default:
                        if (activity != null && (activity instanceof MainActivity)) {
                            ((MainActivity) activity).onPassError();
                            return;
                        }
                        return;
                }
                TrackingHelper.trackEvent(activity, "af_complete_registration");
                // Only result 2548 marks the session as OAuth2-connected, and saveCredentials is
                // skipped when that flag is set. For example, result -1 stores false.
                if (resultCode == 2548) {
                    AppPreferences.setOauth2Connected(activity, true);
                } else {
                    AppPreferences.setOauth2Connected(activity, false);
                }
                OmnitureTracker.trackPassAction(activity.getApplicationContext(), "Connecte");
                // Without a pass id, navigation happens right away. Otherwise it waits for the
                // token callback, whatever that callback returns. onUserConnected is called at
                // once in both cases, before that callback.
                if (TextUtils.isEmpty(PassManager.getPassId(activity))) {
                    navigateToMain(activity);
                } else {
                    PassManager.apiCreateToken(activity, PassManager.getPassId(activity), new PassCallbackInterface.PassCallBackCreateToken() {
                        @Override
                        public void callback(AuthResponse authResponse) {
                            navigateToMain(activity);
                        }
                    });
                }
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).onUserConnected();
                    return;
                }
                return;
            // The 1011 login/registration screen result is handed to each listener as the raw
            // result code.
            case 1011: {
                int size = listeners.size();
                for (int i = 0; i < size; i++) {
                    listeners.get(i).onResult(resultCode);
                }
                return;
            }
            // Result of the credential-save resolution that saveCredentials starts. Only RESULT_OK
            // records the saved-credential flag and email, but cb hears onSmartLockDone in every
            // case.
            case 2000:
                if (resultCode == Activity.RESULT_OK && activity != null) {
                    ToastHelper2.showTextToast(activity, "Compte sauvegard\u00e9 dans SmartLock", 0);
                    AppPreferences.setSmartLock(activity, true);
                    AppPreferences.setSmartLockEmail(activity, PassManager.getEmail(activity));
                    if (googleApiClient != null && googleApiClient.isConnected()) {
                        googleApiClient.disconnect();
                    }
                }
                if (cb != null) {
                    cb.onSmartLockDone();
                    return;
                }
                return;
            // Result of the credential-pick resolution that handleStatusResult starts. RESULT_OK
            // reads the chosen Credential from the standard extra and exchanges its password for a
            // token. Any other result reports onFinished(false).
            case 2001:
                if (resultCode == Activity.RESULT_OK) {
                    credential = data.getParcelableExtra("com.google.android.gms.credentials.Credential");
                    createTokenFromCredential(activity, mGoogleApiClient, cb, credential);
                    return;
                } else if (cb != null) {
                    cb.onFinished(false);
                    return;
                } else {
                    return;
                }
            // The data intent is passed on unchanged to each listener, which may receive null.
            case 2002: {
                int size = listeners.size();
                for (int i = 0; i < size; i++) {
                    listeners.get(i).onIntentResult(data);
                }
                return;
            }
            default:
                return;
        }
    }

    /**
     * Clears the session and restarts authentication into MainActivity.
     */
    private static void navigateToMain(Activity activity) {
        OmnitureTracker.trackPassAction(activity.getApplicationContext(), "Connecte");
        clearSession(activity);
        ItemRouter.getInstance();
        ItemRouter.startAuthenticate(activity, MainActivity.class);
    }

    /**
     * Duplicates are skipped through equals. The list is static, so a listener that is never
     * removed keeps receiving results and stays reachable.
     */
    public static void addListener(ResultListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeListener(ResultListener listener) {
        listeners.remove(listener);
    }
}
