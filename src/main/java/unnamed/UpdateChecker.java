/*
 * Loads the start configuration and vets it before the app continues: required fields, the minimum
 * Android SDK level, and the minimum and latest app versions. checkForUpdate applies a saved copy
 * and checks it at once, then refreshes from the network. Without a saved copy, the check waits
 * for the network result or, on failure, the saved fallback. A check either calls
 * UpdateCallback.onFinished, when its doCheck flag allows, or shows a dialog offering an update, a
 * retry that restarts the activity, or more information. The shared config instance is filled in
 * place by copyFrom.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import java.util.ArrayList;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class UpdateChecker {

    private static final String tag = ImageUrlResizer.class.getSimpleName();
    private static Subscription subscription;

    /**
     * Shared instance kept for the process; copyFrom overwrites it in place from the saved or
     * remote configuration.
     */
    static final StartConfig config = new StartConfig();
    /**
     * dialogOpen guards showDialog and dialogShowing guards showBlockingDialog, so each allows
     * only one dialog of its kind at a time; both are cleared in the dismiss listeners.
     */
    private static boolean dialogOpen;
    static boolean dialogShowing;

    public interface UpdateCallback {
        public void onFinished();
    }
    public static void checkForUpdate(final Activity activity, final String device, UpdateCallback updateCallback) {
        StartConfig savedConfig = AppPreferences.getStart(activity);
        // When the saved copy is accepted, it is checked with doCheck true and the refresh runs
        // with doCheck false, so onFinished comes only from the saved copy's check. Any exception
        // here shows the retry dialog.
        if (config.copyFrom(savedConfig)) {
            try {
                checkVersion(activity, updateCallback, true);
                loadConfig(activity, device, updateCallback, false);
            } catch (Exception e) {
                showBlockingDialog(activity);
            }
        } else {
            loadConfig(activity, device, updateCallback, true);
        }
    }

    /**
     * Lazily fills config from preferences; if copyFrom rejects the saved copy, an empty StartItem
     * with default strings from resources is used, so startItem is non-null once this returns.
     */
    public static StartConfig getConfig(Context context) {
        if (config.startItem == null) {
            StartConfig savedConfig = AppPreferences.getStart(context);
            if (!config.copyFrom(savedConfig)) {
                config.startItem = new StartItem();
                TextResourcesDeserializer.fillDefaultStrings(context.getResources(), config.startItem);
            }
        }
        return config;
    }

    /**
     * True only when flagKey is non-empty, the start item has a non-empty featureId, and
     * config.feature exists and is enabled.
     */
    public static boolean isConfigEnabled(String flagKey) {
        return !TextUtils.isEmpty(flagKey) && config.startItem != null && !TextUtils.isEmpty(config.startItem.featureId) && config.feature != null && config.feature.enabled;
    }

    /**
     * Reads the template from ConfigHolder's start configuration, not from this class's config.
     * With the template "a/{cmsToken}/{idDiffusion}", the token "abc" and the id "42", the result
     * is "a/abc/42"; an empty template gives "".
     */
    public static String buildUrlWithDiffusion(Context context, String cmsToken, String idDiffusion) {
        final String diffusionUrl = ConfigHolder.getConfig(context).startItem.diffusionUrl;
        return !TextUtils.isEmpty(diffusionUrl) ? diffusionUrl.replace("{cmsToken}", cmsToken).replace("{idDiffusion}", String.valueOf(idDiffusion)) : "";
    }

    /**
     * Same substitution for tokenUrl; ConfigHolder's startItem must be non-null.
     */
    public static String buildUrl(Context context, String cmsToken) {
        final StartItem startItem = ConfigHolder.getConfig(context).startItem;
        return !TextUtils.isEmpty(startItem.tokenUrl) ? startItem.tokenUrl.replace("{cmsToken}", cmsToken) : "";
    }

    private static void loadConfig(final Activity activity, final String device, final UpdateCallback updateCallback, final boolean doCheck) {
        ZoneConfig geoZone = AppPreferences.getGeoZone(activity);
        // A zone-specific start URL takes priority over the bundled one; either gets its {device}
        // placeholder replaced.
        String startUrl = geoZone != null && !TextUtils.isEmpty(geoZone.URLStart) ? geoZone.URLStart : activity.getString(R.string.url_start);
        startUrl = startUrl.replace("{device}", device);
        final Observable<StartConfig> configObservable = ApiServices.getCanalService(activity).
                getStart(startUrl)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<ArrayList<StartConfig>, StartConfig>() {
                    @Override
                    public StartConfig call(ArrayList<StartConfig> config) {
                        // The endpoint returns a list; only its first element is used and copied
                        // into config here, and an empty list passes null on to onNext. Because
                        // observeOn comes first, this map runs on the main thread.
                        StartConfig remoteConfig = null;
                        if (config.size() > 0) {
                            remoteConfig = config.get(0);
                            UpdateChecker.config.copyFrom(remoteConfig);
                        }
                        return remoteConfig;
                    }
                });
        subscription = configObservable.subscribe(new Subscriber<StartConfig>() {

            @Override
            public void onNext(final StartConfig remoteConfig) {
                try {
                    // Persisting the response makes it the saved copy that checkForUpdate checks
                    // first next time; any failure here shows the invalid-configuration dialog
                    // with retry.
                    UpdateChecker.config.copyFrom(remoteConfig);
                    AppPreferences.setStart(activity, remoteConfig);
                    checkVersion(activity, updateCallback, doCheck);
                } catch (Exception e) {
                    showDialog(activity, activity.getString(R.string.dialog_message_invalid_config), false, true, updateCallback);
                }
            }

            @Override
            public void onError(final Throwable e) {
                RxUtils.unsubscribeQuietly(subscription);
                // On a network failure the saved start configuration is checked instead; if that
                // throws, the blocking connection-error dialog with retry appears.
                try {
                    UpdateChecker.config.copyFrom(AppPreferences.getStart(activity));
                    checkVersion(activity, updateCallback, doCheck);
                } catch (Exception e1) {
                    showBlockingDialog(activity);
                }
            }

            @Override
            public void onCompleted() {
                RxUtils.unsubscribeQuietly(subscription);
            }
        });
    }

    /**
     * Runs the checks in order and stops at the first failure by showing a dialog, skipping the
     * direct onFinished call below. A missing startItem, contentId, apiUrl or update block gives a
     * non-cancelable invalid-configuration dialog whose Retry restarts the activity. Any exception
     * is swallowed and falls through to onFinished. For example, a differing version part such as
     * "2-beta" cannot be parsed, so the app continues.
     */
    private static void checkVersion(final Activity activity, final UpdateCallback updateCallback, final boolean doCheck) {
        try {
            if (UpdateChecker.config.startItem == null) {
                showDialog(activity, activity.getString(R.string.dialog_message_invalid_config), false, true, updateCallback);
                return;
            }
            if (TextUtils.isEmpty(UpdateChecker.config.startItem.contentId)) {
                showDialog(activity, activity.getString(R.string.dialog_message_invalid_config), false, true, updateCallback);
                return;
            } else {
                // contentId and hapiClientId are pushed to the API client before apiUrl is
                // validated, so they are set even when apiUrl is missing.
                ApiManager.getInstance(activity).client.contentId = UpdateChecker.config.startItem.contentId;
                ApiManager.getInstance(activity).client.hapiClientId = UpdateChecker.config.startItem.hapiClientId;
                if (TextUtils.isEmpty(UpdateChecker.config.startItem.apiUrl)) {
                    showDialog(activity, activity.getString(R.string.dialog_message_invalid_config), false, true, updateCallback);
                    return;
                } else {
                    UpdateChecker.config.startItem.apiUrl = UpdateChecker.config.startItem.apiUrl.replace("http://", "https://");
                }
            }
            if (UpdateChecker.config.update == null) {
                showDialog(activity, activity.getString(R.string.dialog_message_invalid_config), false, true, updateCallback);
                return;
            }
            // A device below the configured minimum SDK level gets a cancelable message; when
            // doCheck is set, dismissing it still calls onFinished.
            if (UpdateChecker.config.update.minSdkVersion > Build.VERSION.SDK_INT) {
                showDialog(activity, UpdateChecker.config.update.sdkMessage, true, false, doCheck ? updateCallback : null);
                return;
            } else {
                PackageInfo pinfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
                if (!TextUtils.isEmpty(pinfo.versionName)) {
                    // A minVersion above the installed version forces an update: the dialog cannot
                    // be cancelled, and closing it closes the activity. Only a latestVersion above
                    // it gives the optional, cancelable prompt. An empty versionName skips both
                    // checks.
                    if (compareVersions(UpdateChecker.config.update.minVersion, pinfo.versionName) > 0) {
                        showDialog(activity, UpdateChecker.config.update.forceUpdateMessage, false, false, updateCallback);
                        return;
                    } else if (compareVersions(UpdateChecker.config.update.latestVersion, pinfo.versionName) > 0) {
                        showDialog(activity, UpdateChecker.config.update.updateMessage, true, false, doCheck ? updateCallback : null);
                        return;
                    }
                }
            }
        } catch (Exception e) {
        }
        // Reached when every check passes or an exception was swallowed; the callback fires only
        // for the pass that has doCheck set.
        if (updateCallback != null && doCheck) {
            updateCallback.onFinished();
        }
    }

    /**
     * Non-cancelable connection-error dialog whose Retry finishes the activity and starts a new
     * instance of the same activity class.
     */
    private static void showBlockingDialog(final Activity activity) {
        try {
            if (!dialogShowing) {
                dialogShowing = true;
                final AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AppTheme_Dialog);
                builder.setMessage(SpanUtils.spanLabel(activity.getString(R.string.dialog_message_connexion_error)));
                builder.setCancelable(false);
                builder.setPositiveButton(SpanUtils.spanLabel(activity.getString(R.string.dialog_label_retry)), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.dismiss();
                        activity.finish();
                        activity.startActivity(new Intent(activity, activity.getClass()));
                    }
                });
                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(final DialogInterface dialogInterface) {
                        dialogShowing = false;
                    }
                });
                builder.create().show();
            }
        } catch (Exception e) {
        }
    }

    /**
     * godiso true makes the dialog cancelable with Cancel and, when online, Update, and dismissing
     * it calls onFinished. godiso false shows Update, or Retry when reload is set, and dismissing
     * it closes the activity, so pressing Update also closes the activity after launching the
     * store.
     */
    private static void showDialog(final Activity activity, final String description, final boolean godiso, final boolean reload, final UpdateCallback updateCallback) {
        try {
            if (!dialogOpen) {
                dialogOpen = true;
                final AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AppTheme_Dialog);
                builder.setMessage(SpanUtils.spanLabel(description));
                builder.setCancelable(godiso);
                if (!godiso) {
                    if (!reload) {
                        builder.setNegativeButton(SpanUtils.spanLabel(activity.getString(R.string.dialog_label_update)), new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                try {
                                    // Opens the store app; when no activity handles market links,
                                    // the store web page opens in a Custom Tab instead.
                                    activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.example.videoapp")));
                                } catch (ActivityNotFoundException anfe) {
                                    CustomTabsIntent.Builder customTabsIntent = new CustomTabsIntent.Builder();
                                    customTabsIntent.setToolbarColor(ResourcesCompat.getColor(activity.getResources(), R.color.colorPrimary, activity.getResources().newTheme()));
                                    customTabsIntent.setSecondaryToolbarColor(ResourcesCompat.getColor(activity.getResources(), R.color.colorAccent, activity.getResources().newTheme()));
                                    customTabsIntent.setStartAnimations(activity, R.anim.enter_anim, 0);
                                    customTabsIntent.setExitAnimations(activity, 0, R.anim.exit_anim);
                                    CustomTabsIntent customsTransIntent = customTabsIntent.build();
                                    customsTransIntent.launchUrl(activity, Uri.parse("https://play.google.com/store/apps/details?id=com.example.videoapp"));
                                }
                                dialog.dismiss();
                            }
                        });
                    } else {
                        builder.setNegativeButton(SpanUtils.spanLabel(activity.getString(R.string.dialog_label_retry)), new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                dialog.dismiss();
                                activity.finish();
                                activity.startActivity(new Intent(activity, activity.getClass()));
                            }
                        });
                    }
                } else {
                    builder.setNegativeButton(SpanUtils.spanLabel(activity.getString(android.R.string.cancel)), new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            dialog.dismiss();
                        }
                    });
                    if (NetworkUtils.isNetworkConnected(activity)) {
                        builder.setPositiveButton(SpanUtils.spanLabel(activity.getString(R.string.dialog_label_update)), new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                try {
                                    activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.example.videoapp")));
                                } catch (ActivityNotFoundException anfe) {
                                    CustomTabsIntent.Builder customTabsIntent = new CustomTabsIntent.Builder();
                                    customTabsIntent.setToolbarColor(ResourcesCompat.getColor(activity.getResources(), R.color.colorPrimary, activity.getResources().newTheme()));
                                    customTabsIntent.setSecondaryToolbarColor(ResourcesCompat.getColor(activity.getResources(), R.color.colorAccent, activity.getResources().newTheme()));
                                    customTabsIntent.setStartAnimations(activity, R.anim.enter_anim, 0);
                                    customTabsIntent.setExitAnimations(activity, 0, R.anim.exit_anim);
                                    CustomTabsIntent customsTransIntent = customTabsIntent.build();
                                    customsTransIntent.launchUrl(activity, Uri.parse("https://play.google.com/store/apps/details?id=com.example.videoapp"));
                                }
                                dialog.dismiss();
                            }
                        });
                    }
                }

                // A More info button that opens config.update.infoUrl in a Custom Tab is added
                // only when that URL is set and the network is up.
                if (config.update != null && !TextUtils.isEmpty(config.update.infoUrl)) {
                    if (NetworkUtils.isNetworkConnected(activity)) {
                        builder.setNeutralButton(SpanUtils.spanLabel(activity.getString(R.string.dialog_label_more_info)),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int id) {
                                        dialog.dismiss();
                                        CustomTabsIntent.Builder customTabsIntent = new CustomTabsIntent.Builder();
                                        customTabsIntent.setToolbarColor(ResourcesCompat.getColor(activity.getResources(), R.color.colorPrimary, activity.getResources().newTheme()));
                                        customTabsIntent.setSecondaryToolbarColor(ResourcesCompat.getColor(activity.getResources(), R.color.colorAccent, activity.getResources().newTheme()));
                                        customTabsIntent.setStartAnimations(activity, R.anim.enter_anim, 0);
                                        customTabsIntent.setExitAnimations(activity, 0, R.anim.exit_anim);
                                        CustomTabsIntent customsTransIntent = customTabsIntent.build();
                                        customsTransIntent.launchUrl(activity, Uri.parse(config.update.infoUrl));
                                    }
                                });
                    }
                }
                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(final DialogInterface dialogInterface) {
                        if (godiso) {
                            if (updateCallback != null) {
                                updateCallback.onFinished();
                            }
                        } else {
                            try {
                                activity.finish();
                            } catch (Exception e) {
                            }
                        }
                        // Cleared last so that the next showDialog call can open a new dialog.
                        dialogOpen = false;
                    }
                });
                builder.create().show();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Compares dot-separated versions: equal leading parts are skipped as strings, and the first
     * differing part is compared as an integer, giving -1, 0 or 1. "1.10" against "1.9" gives 1.
     * When one version runs out of parts first, the longer one wins, so "1.2" against "1.2.0"
     * gives -1. Parts such as "01" and "1" differ as strings but compare equal as integers, giving
     * 0. A non-numeric differing part throws NumberFormatException.
     */
    private static Integer compareVersions(final String a, final String b) {
        String[] aParts = a.split("\\." );
        String[] bParts = b.split("\\." );
        int i = 0;
        while (true) {
            if (i >= aParts.length || i >= bParts.length) {
                break;
            }

            if (aParts[i].equals(bParts[i])) {
                i++;
                continue;
            }
            break;
        }
        if (i < aParts.length && i < bParts.length)
            return (Integer.valueOf(Integer.signum(Integer.valueOf(aParts[i]).compareTo(Integer.valueOf(bParts[i])))));
        else
            return (Integer.valueOf(Integer.signum(aParts.length - bParts.length)));
    }
}
