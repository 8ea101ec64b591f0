/*
 * Lets a user create an account on a TV screen from an email and password, or switch to a login
 * screen or a web account page, and returns the resulting AuthInfo to the caller. Account creation
 * chains three PassManager calls (create account, add person id, create token), each started from
 * the previous callback. It then calls the authenticate service through RxJava and finishes with
 * RESULT_OK and the AuthInfo under "intent_data_authenticate". Buttons are disabled while the
 * chain runs. The destroyed flag and the subscription field let onDestroy keep late callbacks off
 * a finished screen.
 */
package com.pelvenix.android.tv.activities;

import com.pelvenix.android.canal.R;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvenix.android.tv.ui.TvButtonDialogView;

import fr.evrenex.cansso.sdkandroid.PassManager;
import fr.evrenex.cansso.sdkandroid.protocol.PassCallbackInterface;
import fr.evrenex.cansso.sdkandroid.publicbean.CreateAccountRequest;
import fr.evrenex.cansso.sdkandroid.response.AuthResponse;

import rx.schedulers.Schedulers;

import unnamed.ApiServices;
import unnamed.StartConfig;
import unnamed.AppLink;
import unnamed.AuthInfo;
import unnamed.ConfigHolder;
import unnamed.Navigator;
import unnamed.OmnitureTracker;
import unnamed.PassUrlBuilder;
import unnamed.RxUtils;
import unnamed.ToastHelper2;
import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

public class TvCreateAccountActivity extends RemoteActivity implements View.OnClickListener {

    private final String tag = TvCreateAccountActivity.class.getSimpleName();
    /**
     * A constant variable, so it can serve as the case label in onActivityResult; it pairs the
     * TvLoginActivity launch with its result.
     */
    private final int loginRequestCode = 0;

    public static Intent createIntent(Context context) {
        return new Intent(context, TvCreateAccountActivity.class);
    }

    private TvButtonDialogView submitButton;
    private TvButtonDialogView loginButton;
    private TextView webLinkView;

    private TextInputEditText emailField;
    private TextInputEditText passwordField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_account);

        submitButton = (TvButtonDialogView) findViewById(R.id.submit);
        loginButton = (TvButtonDialogView) findViewById(R.id.login);
        webLinkView = (TextView) findViewById(R.id.webAccountLink);
        emailField = (TextInputEditText) findViewById(R.id.email);
        passwordField = (TextInputEditText) findViewById(R.id.password);

        // Pressing the keyboard's done action on the password field submits the same way as the
        // submit button.
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    createAccount(emailField.getText().toString(), passwordField.getText().toString());
                    handled = true;
                }
                return handled;
            }
        });

        submitButton.setOnClickListener(this);
        webLinkView.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        // Cancelled is the default result, so leaving with back reports a cancel; finishWithResult
        // later overwrites it with RESULT_OK.
        setResult(RESULT_CANCELED);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case loginRequestCode:
                if (resultCode == RESULT_OK) {
                    // Relays the login screen's AuthInfo under the same key finishWithResult uses,
                    // so the caller reads one result shape whether the user logged in or created
                    // an account.
                    finishWithResult((AuthInfo) data.getParcelableExtra("intent_data_authenticate"));
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                createAccount(emailField.getText().toString(), passwordField.getText().toString());
                break;
            case R.id.webAccountLink:
                AppLink webLink = new AppLink();
                webLink.displayTemplate = "webview";
                StartConfig config = ConfigHolder.getConfig(this);
                // When there is no webAccount config, no URL or no session id, urlWebsite becomes
                // an empty string rather than null; for example "page?t={cmsToken}" with session
                // "abc" becomes "page?t=abc".
                String sessionId = PassUrlBuilder.getSessionId(this);
                // The configured account page URL carries a {cmsToken} placeholder for the session token
                webLink.urlWebsite = config.webAccount != null && !TextUtils.isEmpty(config.webAccount.url) && !TextUtils.isEmpty(sessionId)
                        ? config.webAccount.url.replace("{cmsToken}", sessionId) : "";
                Navigator.startActivityDestination(this, webLink);
                break;
            case R.id.login:
                Intent intent = TvLoginActivity.newIntent(this);
                startActivityForResult(intent, loginRequestCode);
                break;
        }
    }

    /**
     * TextUtils.isEmpty only rejects null or zero-length text, so a whitespace-only email or
     * password still goes to the server; an empty one shows a toast and sends nothing.
     */
    private void createAccount(String email, String password) {
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
            Toast.makeText(getApplicationContext(), R.string.create_account_empty_field, Toast.LENGTH_LONG).show();
            setButtonsEnabled(true);
            return;
        }
        CreateAccountRequest creReq = new CreateAccountRequest();
        creReq.setEmail(email);
        creReq.setPassword(password);
        // Disabling the buttons before the network call keeps a second tap from starting a second
        // creation chain.
        setButtonsEnabled(false);
        PassManager.WsPass.createAccount(getApplicationContext(), creReq, new PassCallbackInterface.PassCallBackCreateAccount() {

            @Override
            public void callback(final AuthResponse authResponse) {
                // Error codes 0, 49 and 9 are treated as success
                if (authResponse.getErrorCode() == 0 || authResponse.getErrorCode() == 49 || authResponse.getErrorCode() == 9) {
                    // The person-id step runs only after the create call returns one of the
                    // accepted codes, and its own response is checked against the same three
                    // codes.
                    PassManager.WsPass.addPersonIdToAccount(getApplicationContext(), new PassCallbackInterface.PassCallBackAddPersonIdToAccount() {

                        @Override
                        public void callback(AuthResponse onAddPerson) {
                            if (onAddPerson.getErrorCode() == 0 || onAddPerson.getErrorCode() == 49 || onAddPerson.getErrorCode() == 9) {
                                // The token is created from the passId carried by the add-person
                                // response, not from the first response.
                                PassManager.apiCreateTokenNoCache(getApplicationContext(), onAddPerson.getPassId(), new PassCallbackInterface.PassCallBackCreateToken() {

                                    @Override
                                    public void callback(AuthResponse onCreateToken) {
                                        // The token response is stored in PassManager before the
                                        // destroyed check, so it is kept even when the screen has
                                        // already gone.
                                        PassManager.setAuthResponse(TvCreateAccountActivity.this, onCreateToken);
                                        if (destroyed) {
                                            return;
                                        }
                                        // Despite its name, sessionId holds the value built by
                                        // PassUrlBuilder.buildUrl, which the authenticate request
                                        // takes.
                                        String sessionId = PassUrlBuilder.buildUrl(TvCreateAccountActivity.this);
                                        // The request runs on a new thread and delivers on the
                                        // main thread; map calls requireToken on each AuthInfo,
                                        // and RxJava routes anything thrown there to onError
                                        // instead of onNext.
                                        Observable observable = ApiServices.getCanalService(TvCreateAccountActivity.this)
                                                .getAuthenticate(sessionId).subscribeOn(Schedulers.newThread())
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .map(new Func1() {

                                                    @Override
                                                    public final Object call(Object o) {
                                                        AuthInfo authenticate = (AuthInfo) o;
                                                        authenticate.requireToken();
                                                        return authenticate;
                                                    }
                                                });
                                        // Kept in a field so onCompleted, onError and onDestroy
                                        // can all release it.
                                        subscription = observable.subscribe(new Subscriber() {

                                            @Override
                                            public void onNext(Object o) {
                                                AuthInfo authenticate = (AuthInfo) o;
                                                // The returned token is saved as the session id
                                                // before the screen finishes with the AuthInfo.
                                                PassUrlBuilder.saveSessionId(TvCreateAccountActivity.this, authenticate.token);
                                                finishWithResult(authenticate);
                                            }

                                            @Override
                                            public void onCompleted() {
                                                RxUtils.unsubscribeQuietly(subscription);
                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                                RxUtils.unsubscribeQuietly(subscription);
                                                // A failed authenticate call only shows a short
                                                // loading-error toast and releases the subscription.
                                                ToastHelper2.showTextToast(TvCreateAccountActivity.this, getString(R.string.loading_error), Toast.LENGTH_SHORT);
                                            }
                                        });
                                    }
                                });
                            } else {
                                // A failed add-person step shows the server's message and
                                // re-enables the buttons so the user can retry.
                                Toast.makeText(getApplicationContext(), onAddPerson.getErrorMessage(), Toast.LENGTH_LONG).show();
                                onAddPerson.toString();
                                setButtonsEnabled(true);
                            }
                        }
                    });
                } else {
                    Toast.makeText(getApplicationContext(), authResponse.getErrorMessage(), Toast.LENGTH_LONG).show();
                    authResponse.toString();
                    setButtonsEnabled(true);
                    // Code 31 also fires a tracking event on top of the error toast shown for any
                    // rejected code.
                    if (authResponse.getErrorCode() == 31) {
                        OmnitureTracker.trackSubscriberPopin();
                    }
                }
            }
        });

    }

    /**
     * All three clickable views toggle together, so login and the web link are also blocked while
     * a request is in flight.
     */
    private void setButtonsEnabled(boolean enabled) {
        submitButton.setEnabled(enabled);
        loginButton.setEnabled(enabled);
        webLinkView.setEnabled(enabled);
    }

    /**
     * The extra key matches the one read in onActivityResult, so both success paths hand the
     * caller the same data.
     */
    private void finishWithResult(AuthInfo authenticate) {
        Intent data = new Intent();
        data.putExtra("intent_data_authenticate", authenticate);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Set before unsubscribing; the token callback checks it, since PassManager callbacks are
        // not tied to the subscription.
        destroyed = true;
        RxUtils.unsubscribeQuietly(subscription);
        super.onDestroy();
    }

    private boolean destroyed;

    /**
     * Holds the authenticate subscription; it is released on completion, error or destroy.
     */
    Subscription subscription;
}
