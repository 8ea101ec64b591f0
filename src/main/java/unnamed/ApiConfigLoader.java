/*
 * Keeps the profile configuration in one shared ProfileConfig, filling it from preferences and
 * refreshing it from the remote configuration URL. loadConfiguration applies a saved copy at once
 * when updateFrom accepts it, then fetches in the background. Each fetched configuration is copied
 * into the shared state, persisted, and applied to the API client and the cache selection on the
 * main thread. The doCheck flag passed through these calls decides whether
 * ConfigCallback.onComplete fires. It fires from the saved copy when one is accepted, and
 * otherwise only after the fetch or its saved fallback.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelvenix.android.canal.retrofit.services.CanalService;

import java.io.IOException;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ApiConfigLoader {

    private static final String tag = ApiConfigLoader.class.getSimpleName();
    /**
     * Shared instance updated in place through updateFrom. getState always returns it, even while it
     * is still empty.
     */
    public static final ProfileConfig state = new ProfileConfig();

    /**
     * Holds the latest fetch's subscription; each fetch overwrites it, and the error and
     * completion handlers unsubscribe it.
     */
    private static Subscription subscription;

    public interface ConfigCallback {
        public void onComplete();
    }

    public static void loadConfiguration(final Activity activity, final String device, final ConfigCallback configCallback) {
        final ProfileConfig savedConfiguration = AppPreferences.getConfiguration(activity);
        // When the saved copy is accepted, the fetch runs with doCheck false so that the callback
        // is not fired a second time.
        if (state.updateFrom(savedConfiguration)) {
            applyConfiguration(activity, configCallback, true);
            fetchConfiguration(activity, device, configCallback, false);
        } else {
            fetchConfiguration(activity, device, configCallback, true);
        }
    }

    /**
     * Lazily fills the shared state from preferences while hapiConfig is null, so each call
     * re-reads preferences until a configuration carrying hapiConfig arrives.
     */
    public static ProfileConfig getState(Context context) {
        if (state.hapiConfig == null) {
            final ProfileConfig profileConfig = AppPreferences.getConfiguration(context);
            state.updateFrom(profileConfig);
        }
        return state;
    }

    private static void fetchConfiguration(final Activity activity, final String device, final ConfigCallback configCallback, final boolean doCheck) {

        final StartItem startItem = ConfigHolder.getConfig(activity).startItem;

        String configUrl = startItem.configurationUrl;

        // The start item's URL template gets the device label, for example {device} replaced by
        // Mobile.
        configUrl = configUrl.replace("{device}", device);
        // The service is created on first use and reused by later fetches.
        if (ApiServices.canalService == null) {
            ApiServices.canalService = ApiServices.createRetrofit(activity, ApiServices.createHttpClientBuilder(activity, true), activity.getString(R.string.url_base) + "/").create(CanalService.class);
        }
        final Observable<ProfileConfig> configObservable = ApiServices.canalService.getConfiguration(configUrl)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());

        subscription = configObservable.subscribe(new Subscriber<ProfileConfig>() {

            @Override
            public void onNext(final ProfileConfig configuration) {
                state.updateFrom(configuration);
                // Persisted before the AppsFlyer key is read; state.globalSettings must be non-null
                // after the copy.
                AppPreferences.setConfiguration(activity, state);
                AppPreferences.setAppsFlyerDevKey(activity, state.globalSettings.appsFlyerDevKey);
                applyConfiguration(activity, configCallback, doCheck);
            }

            @Override
            public void onError(final Throwable e) {
                RxUtils.unsubscribeQuietly(subscription);
                // fall back to the saved configuration if there is one
                final ProfileConfig savedConfiguration = AppPreferences.getConfiguration(activity);
                if (savedConfiguration == null) {
                    // With no saved fallback the activity is closed; a network failure
                    // (IOException) gets the connection message, and anything else gets the
                    // invalid-configuration message.
                    if (e instanceof IOException) {
                        ToastHelper2.showTextToast(activity, activity.getString(R.string.dialog_message_connexion), Toast.LENGTH_LONG);
                    } else {
                        ToastHelper2.showTextToast(activity, activity.getString(R.string.dialog_message_invalid_config), Toast.LENGTH_LONG);
                    }
                    activity.finish();
                } else {
                    state.updateFrom(savedConfiguration);
                    applyConfiguration(activity, configCallback, doCheck);
                }
            }

            @Override
            public void onCompleted() {
                RxUtils.unsubscribeQuietly(subscription);
            }
        });
    }

    private static void applyConfiguration(final Activity activity, final ConfigCallback configCallback, final boolean doCheck) {
        // The client's app key and signature are overwritten only when the configuration carries a
        // non-empty signature.
        if (state.hapiConfig != null && !TextUtils.isEmpty(state.hapiConfig.signature)) {
            final String apiKey = ApiManager.getDeviceType(activity.getResources());
            final DownloadController apiClient = ApiManager.getInstance(activity).client;
            final String signature = state.hapiConfig.signature;
            apiClient.hapiAppKey = apiKey;
            apiClient.hapiSignature = signature;
        }

        // Cache storage selection is skipped for screen size class 4, the class AdLoader labels
        // TV.
        if (ScreenUtils.screenSizeClass != 4) {
            CacheDirs.refreshCacheState(activity);
        }

        if (configCallback != null && doCheck) {
            configCallback.onComplete();
        }
    }
}
