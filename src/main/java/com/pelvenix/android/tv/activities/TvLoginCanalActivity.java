/*
 * Signs a user in with an e-mail and password typed on a TV screen through PassManager, and
 * reports RESULT_OK to the caller only through finishWithSuccess. When Google Play Services are
 * available, onCreate also connects a GoogleApiClient for stored credentials. On connect it asks
 * for saved password credentials and passes a success or resolution status to PassAuth. After a
 * successful login it saves credentials through the same client. The shared authCallback finishes
 * with success when PassAuth reports a finished login or a completed Smart Lock step, and
 * disconnectApiClient tears the client down before finishing or on destroy.
 */
package com.pelvenix.android.tv.activities;

import com.pelvenix.android.canal.R;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.CredentialRequest;
import com.google.android.gms.auth.api.credentials.CredentialRequestResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import fr.evrenex.cansso.sdkandroid.PassManager;
import fr.evrenex.cansso.sdkandroid.protocol.PassCallbackInterface;
import fr.evrenex.cansso.sdkandroid.response.AuthResponse;

import unnamed.AppPreferences;
import unnamed.CacheManager;
import unnamed.PassAuth;
import unnamed.PlayerAnalytics;
import unnamed.ToastHelper2;

/**
 * Activity to handle Canal login
 */
public class TvLoginCanalActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Loading state disables both fields and the login button.
     */
    private ProgressBar progressBar;
    /**
     * Read twice per attempt, once for validation and once for the login call, and disabled by
     * setLoading while a request is in flight.
     */
    private EditText emailField;
    private EditText passwordField;

    /**
     * Carries no extras, so the screen always starts with an empty form; the result set here
     * reaches a caller that starts it for result.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, TvLoginCanalActivity.class);
    }

    /**
     * Fetched once in onCreate and used only to hide the keyboard before a login request.
     */
    private InputMethodManager inputMethodManager;

    /**
     * Stays null when Play Services are unavailable, and disconnectApiClient sets it back to null,
     * so saveCredentials and PassAuth.onActivityResult can receive null after a teardown.
     */
    GoogleApiClient apiClient;
    private GoogleApiClient.ConnectionCallbacks connectionCallbacks;
    private GoogleApiClient.OnConnectionFailedListener connectionFailedListener;
    /**
     * Shared by the credential request, onActivityResult and saveCredentials. Only onFinished and
     * onSmartLockDone act; the other hooks are empty.
     */
    PassAuth.AuthCallback authCallback;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tv_activity_canal_login);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        emailField = (EditText) findViewById(R.id.emailField);
        final View emailUnderline = findViewById(R.id.emailUnderline);
        // The underline's selected state follows focus, so only the focused field's underline is
        // highlighted.
        emailField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                emailUnderline.setSelected(hasFocus);
            }
        });

        passwordField = (EditText) findViewById(R.id.passwordField);
        final View passwordUnderline = findViewById(R.id.passwordUnderline);
        passwordField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                passwordUnderline.setSelected(hasFocus);
            }
        });

        // The keyboard's Done action on the password field runs the same validation and login as
        // the button. Returning true consumes the action, so the default IME handling does not
        // run; other actions return false and keep their default behaviour.
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    stopRepeating();
                    return true;
                }
                return false;
            }
        });

        findViewById(R.id.btnLogin).setOnClickListener(this);

        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        // Set before anything else can finish the screen, so backing out or any path that avoids
        // finishWithSuccess reports RESULT_CANCELED.
        setResult(RESULT_CANCELED);

        authCallback = new PassAuth.AuthCallback() {
            @Override
            public void onChecked(boolean hasCredential) {
            }

            @Override
            public void onStatus(int status) {
            }

            @Override
            public void onFinished(boolean b) {
                // Only a true result clears the shared cache, tears down the client and finishes
                // with RESULT_OK; false leaves the form open as it is.
                if (b) {
                    CacheManager.getInstance(TvLoginCanalActivity.this).cache.clearCache();
                    disconnectApiClient();
                    finishWithSuccess();
                }
            }

            @Override
            public void onSmartLockDone() {
                // Unlike onFinished, this path finishes without clearing the cache.
                disconnectApiClient();
                finishWithSuccess();
            }

            @Override
            public void onAuthResponse(AuthResponse authResponse) {
            }

            @Override
            public void onEligibility(String s, String s1) {
            }
        };

        // 0: Google Play Services are available
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == 0) {
            // The listeners are kept in fields so disconnectApiClient can unregister the exact
            // instances that were registered.
            connectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {
                @Override
                public void onConnected(@Nullable Bundle connectionHint) {

                    CredentialRequest.Builder builder = new CredentialRequest.Builder();
                    // Asks for saved password credentials as well as accounts of the single listed
                    // account type.
                    builder.setPasswordLoginSupported(true);

                    builder.setAccountTypes(new String[]{"https://accounts.google.com"});

                    CredentialRequest credentialRequest = builder.build();

                    // Automatic sign-in is disabled on this client before the request is sent, so
                    // the request is made with auto sign-in turned off.
                    Auth.CredentialsApi.disableAutoSignIn(apiClient);
                    Auth.CredentialsApi.request(apiClient, credentialRequest).setResultCallback(new ResultCallback() {
                        @Override
                        public void onResult(@NonNull Result apiResult) {
                            // The raw ResultCallback receives a plain Result, so it is cast back
                            // to the credential result. Statuses other than success or code 6 are
                            // dropped, which leaves the form for manual entry.
                            CredentialRequestResult result = (CredentialRequestResult) apiResult;
                            Status status = result.getStatus();
                            // status code 6: a resolution is required
                            if (status.isSuccess() || status.getStatusCode() == 6) {
                                PassAuth.handleStatusResult(TvLoginCanalActivity.this, result.getStatus(), authCallback);
                            }
                        }
                    });
                }

                @Override
                public void onConnectionSuspended(int cause) {
                    // disconnectApiClient acts only while the client is connected.
                    disconnectApiClient();
                }
            };

            connectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
                @Override
                public void onConnectionFailed(@NonNull ConnectionResult result) {
                    // Because disconnectApiClient checks isConnected first, a failed connection
                    // leaves apiClient in place instead of clearing it.
                    disconnectApiClient();
                }
            };

            // enableAutoManage ties the client to this activity's lifecycle and routes unresolved
            // connection failures to connectionFailedListener; connect() is then called explicitly
            // as well.
            apiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(connectionCallbacks)
                    .enableAutoManage(this, connectionFailedListener)
                    .addApi(Auth.CREDENTIALS_API)
                    .build();
            apiClient.connect();
        }
    }

    @Override
    protected void onDestroy() {
        // Runs before super.onDestroy so the client is unregistered while the activity is still
        // valid; after an earlier teardown the call does nothing because apiClient is null.
        disconnectApiClient();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Only the login button is handled; clicks from any other view are ignored.
        switch (v.getId()) {
            case R.id.btnLogin:
                stopRepeating();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // request codes of the Smart Lock credential flows
        switch (requestCode) {
            // Requests 1000 and 2001 are handed to PassAuth with the shared callback, which
            // decides whether to finish. Request 2000 is handed over too, but then finishes with
            // RESULT_OK whatever resultCode was returned. Any other request code is ignored.
            case 1000:
            case 2001:
                PassAuth.onActivityResult(this, requestCode, resultCode, data, apiClient, authCallback);
                break;
            case 2000:
                PassAuth.onActivityResult(this, requestCode, resultCode, data, apiClient, authCallback);
                finishWithSuccess();
                break;
        }
    }

    /**
     * Called with true before a login request and with false on every failure path; the success
     * paths finish the activity instead of clearing the loading state.
     */
    private void setLoading(boolean isLoading) {
        if (isLoading) {
            progressBar.setVisibility(View.VISIBLE);
            findViewById(R.id.btnLogin).setEnabled(false);
            emailField.setEnabled(false);
            passwordField.setEnabled(false);
        } else {
            progressBar.setVisibility(View.GONE);
            findViewById(R.id.btnLogin).setEnabled(true);
            emailField.setEnabled(true);
            passwordField.setEnabled(true);
        }
    }

    /**
     * Checks the entered e-mail and password, then logs in through the Pass SDK
     */
    private void stopRepeating() {
        String email = emailField.getText().toString();
        boolean canLogin = !(TextUtils.isEmpty(email) || TextUtils.isEmpty(passwordField.getText())) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
        if (canLogin) {
            // The e-mail field's window token is used for hiding the keyboard; both fields belong
            // to the same window.
            inputMethodManager.hideSoftInputFromWindow(emailField.getWindowToken(), 0);
            setLoading(true);

            // The SDK is initialised lazily, only when no config is present yet, so repeated
            // attempts do not initialise it again.
            if (PassManager.getPassSdkConfig() == null) {
                PassAuth.initSdk((Context) this);
            }

            // On success the cache is cleared and the auth response stored before the eligibility
            // values are written to preferences. The rest of the flow then depends on Play
            // Services.
            PassManager.apiLogin(this, emailField.getText().toString(), passwordField.getText().toString(), new PassCallbackInterface.PassCallBackLogin() {
                @Override
                public void callback(AuthResponse authResponse) {
                    if (authResponse != null) {
                        if (authResponse.isSuccess()) {
                            CacheManager.getInstance(TvLoginCanalActivity.this).cache.clearCache();
                            PassManager.setAuthResponse(TvLoginCanalActivity.this, authResponse);
                            String macros = authResponse.getUserData().getMacroEligibility();
                            String micros = authResponse.getUserData().getMicroEligibility();
                            AppPreferences.setMacrosAndMicros(TvLoginCanalActivity.this, macros, micros);

                            // With Play Services, finishing is left to authCallback after
                            // saveCredentials; without them the activity finishes here. The
                            // analytics call runs in both cases, after that branch.
                            if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(TvLoginCanalActivity.this) == 0) {
                                PassAuth.saveCredentials(apiClient, TvLoginCanalActivity.this, authCallback);
                            } else {
                                finishWithSuccess();
                            }
                            PlayerAnalytics.sendMethod("pass");
                        } else {
                            // A rejected login shows the SDK's error message and re-enables the
                            // form so the user can try again.
                            ToastHelper2.showTextToast(TvLoginCanalActivity.this, authResponse.getErrorMessage(), 0);
                            setLoading(false);
                        }
                    } else {
                        // A null response is reported with the generic error string and also
                        // re-enables the form.
                        ToastHelper2.showTextToast(TvLoginCanalActivity.this, getString(R.string.msg_default_error), 0);
                        setLoading(false);
                    }
                }
            });

        } else {
            // Invalid input only shows a toast. The loading state is never entered, so nothing
            // needs resetting.
            ToastHelper2.showTextToast(this, "Merci de v\u00e9rifier la saisie de votre email et de votre mot de passe", 0);
        }
    }

    /**
     * Shared exit for every success path. setResult must come before finish so the caller receives
     * RESULT_OK.
     */
    void finishWithSuccess() {
        setResult(RESULT_OK);
        finish();
    }

    void disconnectApiClient() {
        // The guard makes repeated calls harmless: after the first teardown apiClient is null, so
        // later calls from onDestroy or the callbacks do nothing. The listeners are unregistered
        // and auto-management stopped before the disconnect.
        if (apiClient != null && apiClient.isConnected()) {
            apiClient.unregisterConnectionCallbacks(connectionCallbacks);
            apiClient.unregisterConnectionFailedListener(connectionFailedListener);
            apiClient.stopAutoManage(this);
            apiClient.disconnect();
            apiClient = null;
        }
    }
}
