/*
 * Login chooser with two options, each of which opens its own login activity for a result under a
 * separate request code. When either returns a success code, authenticate() requests an AuthInfo
 * from the URL that PassUrlBuilder builds and insists on a token. It then saves the token as the
 * session id, reloads the channels and returns RESULT_OK with the AuthInfo in the intent. A failed
 * request shows a toast and keeps the screen open. Back plays the exit animation and keeps the
 * RESULT_CANCELED set in onCreate.
 */
package com.pelvenix.android.tv.activities;

import com.pelvenix.android.canal.R;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;
import android.widget.Toast;

import fr.evrenex.cansso.sdkandroid.protocol.Partner;
import fr.evrenex.cansso.sdkandroid.protocol.ResultCode;

import rx.schedulers.Schedulers;

import unnamed.ApiServices;
import rx.android.schedulers.AndroidSchedulers;
import unnamed.AppPreferences;
import unnamed.AuthInfo;
import unnamed.CacheManager;
import rx.functions.Func1;
import rx.Observable;
import unnamed.OmnitureTracker;
import unnamed.PassAuth;
import unnamed.PassUrlBuilder;
import unnamed.PlayerAnalytics;
import unnamed.RxUtils;
import rx.Subscriber;
import rx.Subscription;
import unnamed.ToastHelper2;

public class TvLoginActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {

    private final String tag = TvLoginActivity.class.getSimpleName();

    /**
     * onActivityResult tells the two login flows apart by these request codes.
     */
    private final int canalRequestCode = 2;
    private final int freeRequestCode = 3;

    private final int animDuration = 300;

    private View overlayView;
    private View leftPanel;
    private ScrollView scrollView;

    /**
     * The authentication request in progress; onDestroy and the subscriber callbacks unsubscribe
     * it.
     */
    private Subscription subscription;

    public static Intent newIntent(Context context) {
        return new Intent(context, TvLoginActivity.class);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tv_login);

        scrollView = (ScrollView) findViewById(R.id.tv_login_side_menu);

        overlayView = findViewById(R.id.overlay_login);
        leftPanel = findViewById(R.id.tv_login_panel_left);

        View canalLogin = findViewById(R.id.view_login_canal);
        canalLogin.setOnClickListener(this);
        canalLogin.setOnFocusChangeListener(this);

        final View freeLogin = findViewById(R.id.view_login_free);
        freeLogin.setOnClickListener(this);
        freeLogin.setOnFocusChangeListener(this);

        scrollView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                scrollView.getViewTreeObserver().removeOnPreDrawListener(this);

                // center buttons
                int verticalPadding = scrollView.getHeight() / 2 - freeLogin.getHeight() / 2;
                scrollView.setPadding(
                        scrollView.getPaddingLeft(),
                        verticalPadding,
                        scrollView.getPaddingRight(),
                        verticalPadding);

                // show animation
                overlayView.setAlpha(0f);
                // Each side starts off-screen by its own width, the list to the right and the left
                // panel to the left, and both slide back to 0 while the overlay fades in.
                scrollView.setTranslationX(scrollView.getWidth());
                leftPanel.setTranslationX(-leftPanel.getWidth());

                overlayView.animate()
                        .alpha(1f)
                        .setDuration(animDuration);

                scrollView.animate()
                        .translationX(0)
                        .setDuration(animDuration);

                leftPanel.animate()
                        .translationX(0)
                        .setDuration(animDuration);

                return false;
            }
        });

        OmnitureTracker.trackPassAction(this, "Authentification");

        // Default result, so leaving by back reports RESULT_CANCELED; only a successful
        // authentication replaces it.
        setResult(RESULT_CANCELED);
    }

    @Override
    protected void onDestroy() {
        RxUtils.unsubscribeQuietly(subscription);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case canalRequestCode:

                // For the request code canalRequestCode, only RESULT_OK starts authentication; any
                // other result leaves the screen unchanged.
                switch (resultCode) {
                    case RESULT_OK:
                        authenticate();
                        OmnitureTracker.trackSourceAccount("CANAL");
                        break;
                    default:
                        // Nothing
                        break;
                }
                break;
            case freeRequestCode:

                switch (resultCode) {
                    // Every listed ResultCode and plain RESULT_OK count as success. The previous
                    // PassAuth session and the cache are cleared before authenticating, and the
                    // OAuth2 flag is true only for OAUTH2_CONNECT_OK.
                    case ResultCode.AUTHENTICATION_OK:
                    case ResultCode.SUBSCRIBER_ACCESS_CONTROL_OK:
                    case ResultCode.LOST_PASSWORD_OK:
                    case ResultCode.SEND_ACTIVATION_OK:
                    case ResultCode.REGISTRATION_OK:
                    case ResultCode.PASSWORD_CHANGE_OK:
                    case ResultCode.CHANGE_EMAIL_OK:
                    case ResultCode.GET_RIGHTS_OK:
                    case ResultCode.GOOGLE_CONNECT_OK:
                    case ResultCode.OAUTH2_CONNECT_OK:
                    case RESULT_OK:
                        PassAuth.clearSession(this);
                        if (resultCode == ResultCode.OAUTH2_CONNECT_OK) {
                            AppPreferences.setOauth2Connected(this, true);
                        } else {
                            AppPreferences.setOauth2Connected(this, false);
                        }
                        CacheManager.getInstance(this).cache.clearCache();
                        authenticate();
                        break;
                    default:
                        // Nothing
                        break;
                }
                // These two tracking calls run for every result from this flow, including
                // failures.
                OmnitureTracker.trackSourceAccount("Free");
                PlayerAnalytics.sendMethod("pass");
                break;
            default:
                // nothing
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_login_canal:
                startActivityForResult(TvLoginCanalActivity.createIntent(this), canalRequestCode);
                break;
            case R.id.view_login_free:
                startActivityForResult(TvLoginFreeActivity.createIntent(this, Partner.FREE), freeRequestCode);
                break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        switch (v.getId()) {
            case R.id.view_login_canal:
            case R.id.view_login_free:
                if (hasFocus) {
                    double offsetCenter = scrollView.getMeasuredHeight() * 0.5 - v.getMeasuredHeight() * 0.5;
                    // The scroll view's own top padding is added because the option's top does not
                    // include it. With a 720 px view, a 120 px option, 300 px of padding and a top
                    // of 0, offsetCenter is 300, so the scroll goes to 0 and the option is already
                    // centred.
                    int scrollOffset = (int) (v.getTop() + scrollView.getPaddingTop() - offsetCenter);
                    scrollView.smoothScrollTo(0, scrollOffset);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        hideAndFinish();
    }

    private void hideAndFinish() {
        overlayView.animate()
                .alpha(0f)
                .setDuration(animDuration);

        scrollView.animate()
                .translationX(scrollView.getWidth())
                .setDuration(animDuration);

        leftPanel.animate()
                .translationX(-leftPanel.getWidth())
                .setDuration(animDuration);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, animDuration);
    }

    private void authenticate() {
        String activationURL = PassUrlBuilder.buildUrl(this);
        // The map step runs on the main thread after observeOn; an exception thrown inside it goes
        // to onError, which shows the invalid-account toast.
        Observable<AuthInfo> authenticate = ApiServices.getCanalService(TvLoginActivity.this)
                .getAuthenticate(activationURL)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<AuthInfo, AuthInfo>() {
                    @Override
                    public AuthInfo call(AuthInfo authInfo) {
                        authInfo.requireToken();
                        return authInfo;
                    }
                });
        subscription = authenticate.subscribe(new Subscriber<AuthInfo>() {
            @Override
            public void onCompleted() {
                RxUtils.unsubscribeQuietly(subscription);
            }

            @Override
            public void onError(Throwable e) {
                RxUtils.unsubscribeQuietly(subscription);
                ToastHelper2.showTextToast(TvLoginActivity.this, getString(R.string.login_invalid_account_title), Toast.LENGTH_SHORT);
            }

            @Override
            public void onNext(AuthInfo result) {
                // The token is saved as the session id before the channel cache is reloaded.
                PassUrlBuilder.saveSessionId(TvLoginActivity.this, result.token);
                // The login cleared the channels; they are loaded again for the new session.
                CacheManager.getInstance(TvLoginActivity.this).cache.loadInitialChannels();
                OmnitureTracker.trackPassAction(TvLoginActivity.this, "Connecte");

                Intent loginResult = new Intent();
                // The caller reads the AuthInfo from the "intent_data_authenticate" extra;
                // hideAndFinish then closes the screen after the 300 ms animation.
                loginResult.putExtra("intent_data_authenticate", result);
                setResult(RESULT_OK, loginResult);
                hideAndFinish();
            }
        });
    }
}
