/*
 * Runs a background service that confirms an in-app subscription purchase with a server, waits for
 * the user's eligibilities to change, reloads channels, re-authenticates, and reports the outcome
 * to the UI through local broadcasts. The work runs as three message types on a HandlerThread:
 * MSG_SUBSCRIBE_IAB posts the purchase, and on success it schedules MSG_CREATE_TOKEN_NO_CACHE.
 * That message requests a fresh token, and authListener compares the returned eligibilities with
 * those read just before the request. When they differ, pending messages are dropped, the session
 * is restarted and channels are loaded, then iabListener posts MSG_AUTHENTICATE, whose result
 * broadcasts either a main-activity or a splash-activity start. Callers register a
 * TvIabSubscriptionReceiver, via startSubscription or registerReceiver, to receive these results.
 */
package com.pelvenix.android.tv.inapp;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.pelvenix.android.canal.R;
import com.pelvenix.android.canal.retrofit.services.KissService;

import fr.evrenex.cansso.sdkandroid.PassManager;
import fr.evrenex.cansso.sdkandroid.protocol.PassCallbackInterface;
import fr.evrenex.cansso.sdkandroid.response.AuthResponse;

import unnamed.AuthInfo;
import unnamed.ApiServices;
import unnamed.BillingManager;
import unnamed.CacheManager;
import unnamed.ChannelManager;
import unnamed.OmnitureTracker;
import unnamed.PassAuth;
import unnamed.PassUrlBuilder;
import unnamed.RxUtils;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Func1;

/**
 * Subscription service for in-app payment.
 */
public class TvIabSubscriptionService extends Service {

    /**
     * Receive event from this service.
     */
    public static abstract class TvIabSubscriptionReceiver extends BroadcastReceiver {

        /**
         * Dispatches on the broadcast action to one of the three abstract callbacks; any other
         * action is ignored.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case ACTION_ON_FINALIZE_ERROR:
                    onFinalizeError();
                    break;

                case ACTION_START_MAIN_ACTIVITY:
                    // The AuthInfo extra is the one the service puts in after a successful
                    // authentication.
                    onMainActivityStart((AuthInfo) intent.getParcelableExtra(EXTRA_AUTHENTICATE));
                    break;

                case ACTION_START_SPLASH_ACTIVITY:
                    // Defaults to false if the broadcast carries no result flag.
                    onSplashActivityStart(intent.getBooleanExtra(EXTRA_IS_SUBSCRIPTION_OK, false));
                    break;
            }
        }

        /**
         * Called when the new eligibilities could not be retrieved after all retries.
         * The receiver is registered by {@link TvIabSubscriptionService#startSubscription}.
         */
        public abstract void onFinalizeError();

        /**
         * Called when the main activity should be started.
         *
         * @param auth needed extra to create the main activity intent
         */
        public abstract void onMainActivityStart(AuthInfo auth);

        /**
         * Called when the splash activity should be started.
         *
         * @param isSubscriptionOk true if subscription succeeded otherwise false
         */
        public abstract void onSplashActivityStart(boolean isSubscriptionOk);
    }

    /**
     * Created in onCreate on a background looper, so every step handled by HandlerCallback runs
     * off the main thread, one message at a time.
     */
    Handler handler;
    private String purchaseToken;
    private String productId;
    /**
     * Kept so onDestroy can cancel an in-flight purchase call.
     */
    Subscription iabSubscription;
    Subscription authSubscription;
    /**
     * Number of retries during {@link #MSG_CREATE_TOKEN_NO_CACHE} handling.
     */
    private int retryCount = 0;
    /**
     * Number of retries during {@link #MSG_SUBSCRIBE_IAB} handling.
     */
    int errorCount = 0;
    /**
     * Eligibility given during {@link #MSG_CREATE_TOKEN_NO_CACHE} handling.
     */
    private String macroEligibility;
    /**
     * Eligibility given during {@link #MSG_CREATE_TOKEN_NO_CACHE} handling.
     */
    private String microEligibility;
    /**
     * The action and extra keys are private, so only the static helpers below can build intents
     * that this service and the receiver understand.
     */
    private static final String ACTION_DO_SUBSCRIPTION = "action_do_subscription";
    private static final String ACTION_RETRY_CREATE_NO_CACHE = "action_retry_create_no_cache";
    private static final String EXTRA_PURCHASE_TOKEN = "extra_purchase_token";
    private static final String EXTRA_PRODUCT_ID = "extra_product_id";
    private static final String EXTRA_AUTHENTICATE = "extra_authenticate";
    private static final String EXTRA_IS_SUBSCRIPTION_OK = "extra_is_subscription_ok";
    private static final String ACTION_START_SPLASH_ACTIVITY = "action_start_splash_activity";
    private static final String ACTION_START_MAIN_ACTIVITY = "action_start_main_activity";
    private static final String ACTION_ON_FINALIZE_ERROR = "action_on_finalize_error";
    /**
     * Message codes switched on in HandlerCallback.handleMessage.
     */
    private static final int MSG_SUBSCRIBE_IAB = 0;
    private static final int MSG_CREATE_TOKEN_NO_CACHE = 1;
    private static final int MSG_AUTHENTICATE = 2;

    /**
     * Start subscription service by intent.
     *
     * @param context       android context
     * @param purchaseToken purchase token to send to the subscription server
     * @param productId     subscription to buy
     * @param receiver      broadcast receiver
     */
    public static void startSubscription(Context context, String purchaseToken, String productId,
                                                @NonNull TvIabSubscriptionReceiver receiver) {
        // Registers first so the receiver is already listening when the service broadcasts a
        // result.
        registerReceiver(context, receiver);

        Intent intent = new Intent(context, TvIabSubscriptionService.class);
        intent.setAction(ACTION_DO_SUBSCRIPTION);
        intent.putExtra(EXTRA_PURCHASE_TOKEN, purchaseToken);
        intent.putExtra(EXTRA_PRODUCT_ID, productId);
        context.startService(intent);
    }

    /**
     * Registers the given receiver for the results of this service.
     */
    public static void registerReceiver(Context context, TvIabSubscriptionReceiver receiver) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_ON_FINALIZE_ERROR);
        filter.addAction(ACTION_START_MAIN_ACTIVITY);
        filter.addAction(ACTION_START_SPLASH_ACTIVITY);
        // Broadcasts stay within the app process; callers must release the receiver with
        // unregisterReceiver2.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
    }

    /**
     * Unregisters the given receiver.
     *
     * @param context  android context
     * @param receiver broadcast receiver
     */
    public static void unregisterReceiver2(Context context, TvIabSubscriptionReceiver receiver) {
        // A null receiver is ignored, so callers may pass one that was never created.
        if (receiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        }
    }

    /**
     * Retries retrieving eligibilities, bypassing the cache.
     *
     * @param context android context
     */
    public static void retryCreateNoCache(Context context) {
        // Handled in onStartCommand, which resets retryCount and so grants another 20 token
        // requests.
        Intent intent = new Intent(context, TvIabSubscriptionService.class);
        intent.setAction(ACTION_RETRY_CREATE_NO_CACHE);
        context.startService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // A dedicated looper keeps request setup and its retry scheduling off the main thread.
        HandlerThread handlerThread = new HandlerThread("TvIabService");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper(), new HandlerCallback());

    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started through intents.
        return null;
    }

    @Override
    public void onDestroy() {
        // Cancels any in-flight requests so their callbacks do not run after the service is
        // destroyed.
        RxUtils.unsubscribeQuietly(authSubscription);
        RxUtils.unsubscribeQuietly(iabSubscription);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or an intent without an action does nothing.
        if (intent != null && intent.getAction() != null) {
            switch (intent.getAction()) {
                case ACTION_DO_SUBSCRIPTION:
                    Bundle extras = intent.getExtras();
                    purchaseToken = extras.getString(EXTRA_PURCHASE_TOKEN);
                    productId = extras.getString(EXTRA_PRODUCT_ID);
                    // A new purchase restarts both retry budgets.
                    handler.sendEmptyMessage(MSG_SUBSCRIBE_IAB);
                    errorCount = 0;
                    retryCount = 0;
                    break;

                case ACTION_RETRY_CREATE_NO_CACHE:
                    // Only the token-request budget is reset; errorCount and the stored purchase
                    // data stay as they were.
                    retryCount = 0;
                    handler.sendEmptyMessage(MSG_CREATE_TOKEN_NO_CACHE);
                    break;
            }
        }
        // Returns the default start mode from Service.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Handler called for subscription.
     */
    private class HandlerCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SUBSCRIBE_IAB:
                    // The session is sent as "s_token=" followed by the Pass token.
                    String tokenSession = "s_token=" + PassManager.getPassToken(TvIabSubscriptionService.this);
                    // Every newline and space is removed, including any inside JSON string values,
                    // to send compact JSON.
                    String json =
                            BillingManager.buildPurchaseBody(purchaseToken, productId).replaceAll("\n", "").replaceAll(" ", "");
                    RequestBody body = RequestBody.create(MediaType.parse("application/json"), json);
                    // The retrofit service is created lazily and stored statically, so later calls
                    // reuse it; the endpoint comes from resources with a trailing slash added.
                    if (ApiServices.kissService == null) {
                        ApiServices.kissService = ApiServices.createRetrofit(TvIabSubscriptionService.this,
                                ApiServices.createHttpClientBuilder(TvIabSubscriptionService.this, false),
                                getString(R.string.kiss_endpoint) + "/")
                                .create(KissService.class);
                    }
                    Observable iabSub = ApiServices.kissService.subscribeIab(tokenSession, body);
                    iabSubscription = iabSub.subscribe(new Subscriber<Object>() {
                        @Override
                        public void onCompleted() {
                            RxUtils.unsubscribeQuietly(iabSubscription);
                        }

                        @Override
                        public void onError(Throwable e) {
                            RxUtils.unsubscribeQuietly(iabSubscription);
                            // Allows five delayed retries: errors seen with errorCount 0 to 4
                            // resend after 5 s, so the sixth consecutive failure gives up.
                            if (errorCount < 5) {
                                errorCount++;
                                handler.sendEmptyMessageDelayed(MSG_SUBSCRIBE_IAB, 5000);
                            } else {
                                // Final failure: tracks it, stops the service and tells the
                                // receiver to open the splash screen with subscription marked as
                                // failed.
                                OmnitureTracker.trackPurchaseFailureDsi();
                                stopSelf();
                                Intent splashIntent = new Intent(ACTION_START_SPLASH_ACTIVITY);
                                splashIntent.putExtra(EXTRA_IS_SUBSCRIPTION_OK, false);
                                LocalBroadcastManager.getInstance(TvIabSubscriptionService.this).sendBroadcast(splashIntent);
                            }
                        }

                        @Override
                        public void onNext(Object s) {
                            // Any emitted item counts as success; the first eligibility check
                            // waits 11 s.
                            handler.sendEmptyMessageDelayed(MSG_CREATE_TOKEN_NO_CACHE, 11000);
                        }
                    });
                    break;

                case MSG_CREATE_TOKEN_NO_CACHE:
                    // Caps the eligibility polling at 20 token requests before reporting a
                    // finalize error.
                    if (retryCount < 20) {
                        // Snapshots the current eligibilities before the request so onEligibility
                        // can detect a change.
                        macroEligibility = PassManager.getMacroEligibility(TvIabSubscriptionService.this);
                        microEligibility = PassManager.getMicroEligibility(TvIabSubscriptionService.this);
                        String sessionid = PassManager.getPassId(TvIabSubscriptionService.this);
                        // The response is passed on to authListener.onEligibility, which either
                        // finishes polling or schedules the next check.
                        PassManager.apiCreateTokenNoCache(TvIabSubscriptionService.this, sessionid,
                                new PassCallbackInterface.PassCallBackCreateToken() {

                                    @Override
                                    public void callback(AuthResponse response) {
                                        if (response != null) {
                                            response.getErrorCode();
                                            authListener.onEligibility(
                                                    response.getUserData().getMacroEligibility(),
                                                    response.getUserData().getMicroEligibility());
                                        }
                                    }
                                });
                        // Counted when the request is sent, not when its response arrives.
                        retryCount++;
                    } else {
                        // Gives up: tracks the failure, resets the counter, stops and broadcasts
                        // ACTION_ON_FINALIZE_ERROR; the receiver may restart polling with
                        // retryCreateNoCache.
                        OmnitureTracker.trackPurchaseFailureDsi();
                        retryCount = 0;
                        stopSelf();
                        Intent errorIntent = new Intent(ACTION_ON_FINALIZE_ERROR);
                        LocalBroadcastManager.getInstance(TvIabSubscriptionService.this).sendBroadcast(errorIntent);
                    }
                    break;

                case MSG_AUTHENTICATE:
                    String url = PassUrlBuilder.buildUrl(TvIabSubscriptionService.this);
                    Observable<AuthInfo> sessions = ApiServices.getCanalService(TvIabSubscriptionService.this).getAuthenticate(url)
                            .map(new Func1<AuthInfo, AuthInfo>() {
                                @Override
                                public AuthInfo call(AuthInfo authenticate) {
                                    // Any exception thrown inside map is routed by Rx to onError
                                    // below.
                                    authenticate.requireToken();
                                    return authenticate;
                                }
                            });
                    authSubscription = sessions.subscribe(new Subscriber<AuthInfo>() {
                        @Override
                        public void onCompleted() {
                            RxUtils.unsubscribeQuietly(authSubscription);
                        }

                        @Override
                        public void onError(Throwable e) {
                            RxUtils.unsubscribeQuietly(authSubscription);
                            // The purchase was already confirmed by the eligibility change, so an
                            // authentication failure still reports success and falls back to the
                            // splash screen.
                            stopSelf();
                            Intent splashIntent = new Intent(ACTION_START_SPLASH_ACTIVITY);
                            splashIntent.putExtra(EXTRA_IS_SUBSCRIPTION_OK, true);
                            LocalBroadcastManager.getInstance(TvIabSubscriptionService.this).sendBroadcast(splashIntent);
                        }

                        @Override
                        public void onNext(AuthInfo authenticate) {
                            // The new session token is saved before the AuthInfo is broadcast for
                            // the main activity.
                            PassUrlBuilder.saveSessionId(TvIabSubscriptionService.this, authenticate.token);
                            stopSelf();
                            Intent mainIntent = new Intent(ACTION_START_MAIN_ACTIVITY);
                            mainIntent.putExtra(EXTRA_AUTHENTICATE, authenticate);
                            LocalBroadcastManager.getInstance(TvIabSubscriptionService.this).sendBroadcast(mainIntent);
                        }
                    });
                    break;
            }

            // Returning false lets the Handler's own handleMessage run too, which the base Handler
            // leaves empty.
            return false;
        }
    }

    /**
     * One-shot listener: added in onEligibility, it removes itself on load or error and moves on
     * to authentication either way, so a failed channel load does not block the flow.
     */
    private ChannelManager.Listener iabListener = new ChannelManager.Listener() {

        @Override
        public void onUpdated() {
        }

        @Override
        public void onLoaded(boolean hasVideoContent) {
            CacheManager.getInstance(TvIabSubscriptionService.this).cache.removeListener(iabListener);
            handler.sendEmptyMessage(MSG_AUTHENTICATE);
        }

        @Override
        public void onError(int code) {
            CacheManager.getInstance(TvIabSubscriptionService.this).cache.removeListener(iabListener);
            handler.sendEmptyMessage(MSG_AUTHENTICATE);
        }
    };

    /**
     * Only onEligibility acts; the other callbacks are left empty.
     */
    PassAuth.AuthCallback authListener = new PassAuth.AuthCallback() {
        @Override
        public void onStatus(int status) {
        }

        @Override
        public void onChecked(boolean isChecked) {
        }

        @Override
        public void onAuthResponse(AuthResponse response) {
        }

        @Override
        public void onEligibility(String macroEligibility, String microEligibility) {
            // Proceeds only when both values are non-empty and at least one differs from the
            // snapshot; for example, stored "A"/"X" with returned "A"/"Y" proceeds, while returned
            // "A"/"X" or an empty value checks again later.
            if (!TextUtils.isEmpty(macroEligibility) && !TextUtils.isEmpty(microEligibility) &&
                    (!macroEligibility.equals(TvIabSubscriptionService.this.macroEligibility) ||
                            !microEligibility.equals(TvIabSubscriptionService.this.microEligibility))) {
                // Drops every pending message on the handler, including any queued retry, so
                // polling stops.
                handler.removeCallbacksAndMessages(null);
                PassAuth.clearSession(TvIabSubscriptionService.this);
                PassAuth.startSdkSafely(TvIabSubscriptionService.this);
                // The listener is added before the load starts so its onLoaded or onError callback
                // is not missed.
                CacheManager.getInstance(TvIabSubscriptionService.this).cache.addListener(iabListener);
                CacheManager.getInstance(TvIabSubscriptionService.this).cache.loadInitialChannels();
                OmnitureTracker.trackPurchaseConfirmation(TvIabSubscriptionService.this, productId, purchaseToken);
            } else {
                // Polls again in 5 s; retryCount bounds the total number of attempts.
                handler.sendEmptyMessageDelayed(MSG_CREATE_TOKEN_NO_CACHE, 5000);
            }
        }

        @Override
        public void onFinished(boolean isBackToMain) {
        }

        @Override
        public void onSmartLockDone() {
        }
    };
}
