/*
 * Chooses the user's geographic zone and reports it through ZoneCallback. loadGeozone reuses the
 * zone stored in preferences when the stored settings URL matches the current one. Otherwise it
 * fetches the zone settings, and either stores a single default zone directly or shows a
 * non-cancelable single-choice dialog. Dismissing that dialog reports the chosen zone and may show
 * an information snackbar. The static selectedZone, selectedIndex and dialogShowing fields are
 * shared by the dialog listeners, getZone and setZone.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.support.design.widget.Snackbar;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class GeozoneManager {

    private static final String tag = GeozoneManager.class.getSimpleName();
    /**
     * In-memory copy of the chosen zone; each selection below also writes it to preferences.
     */
    static ZoneConfig selectedZone;
    private static String currentZone;
    private static Subscription subscription;
    /**
     * Set while a dialog is being built or shown, so a second settings response cannot open
     * another one; it is cleared on dismissal, on the direct single-zone path and on failure.
     */
    static boolean dialogShowing = false;
    static int selectedIndex;

    public interface ZoneCallback {
        public void onZoneSelected(ZoneConfig zoneConfig);
    }

    public static void loadGeozone(final Activity activity, final ZoneCallback zoneCallback, final boolean needPopup) {
        selectedZone = AppPreferences.getGeoZone(activity);
        currentZone = AppPreferences.getGeoZoneUrl(activity);
        // A changed settings URL invalidates the stored zone and forces a new fetch.
        if (selectedZone != null && activity.getString(R.string.url_settings).equals(currentZone)) {
            //config is ok
            if (zoneCallback != null) {
                zoneCallback.onZoneSelected(selectedZone);
            }
        } else {
            final Observable<ZoneSettings> settingsObservable = ApiServices.getStaticService(activity)
                    .getGeozone(activity.getString(R.string.url_settings))
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread());
            subscription = settingsObservable.subscribe(new Subscriber<ZoneSettings>() {
                @Override
                public void onNext(final ZoneSettings settings) {
                    try {
                        if (!dialogShowing) {
                            dialogShowing = true;
                            String title = settings.getTitle();
                            String info = "";
                            // Missing informations leave the snackbar text empty.
                            if (settings.informations != null) {
                                info = settings.informations.text;
                            }
                            final List<ZoneConfig> zoneList = settings.zones;

                            final AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AppTheme_PopupOverlay);
                            builder.setTitle(SpanUtils.spanValue(title));
                            // The dialog is not cancelable, so back presses and outside taps
                            // cannot close it without a choice.
                            builder.setCancelable(false);
                            final Resources resources = activity.getResources();
                            final Resources.Theme theme = activity.getTheme();
                            final int size = zoneList.size();
                            final CharSequence[] titleArray = new CharSequence[size];
                            // The first zone is always preselected, and OK stores the zone at
                            // selectedIndex, which is set to that same position.
                            int selectedPos = 0;
                            for (int pos = 0; pos < size; pos++) {
                                titleArray[pos] = SpanUtils.spanLabel(zoneList.get(pos).title);
                            }
                            // Direct path: exactly one zone, flagged as default, with no forced
                            // dialog. It is stored and reported at once, and no snackbar is shown
                            // even when needPopup is set.
                            if (size == 1 && !FeatureFlags.forceZoneDialog && zoneList.get(0).defaultZone) {
                                selectedIndex = 0;
                                selectedZone = zoneList.get(0);
                                AppPreferences.setGeoZone(activity, selectedZone);
                                dialogShowing = false;
                                if (zoneCallback != null) {
                                    zoneCallback.onZoneSelected(selectedZone);
                                }
                            } else {
                                // The snackbar is built now but shown only after the dialog
                                // closes; it needs a view with the id content_layout in the
                                // activity.
                                final Snackbar snackbar = Snackbar.make(activity.findViewById(R.id.content_layout), info, Snackbar
                                    .LENGTH_LONG);
                                final Snackbar.SnackbarLayout snackbarView = (Snackbar.SnackbarLayout) snackbar.getView();
                                snackbarView.setBackgroundColor(ResourcesCompat.getColor(resources, R.color.colorAccent, theme));
                                final TextView tv = (TextView) snackbarView.findViewById(android.support.design.R.id.snackbar_text);
                                if (tv != null) {
                                    tv.setBackgroundColor(ResourcesCompat.getColor(resources, R.color.colorAccent, theme));
                                    // Allows up to 100 lines of information text.
                                    tv.setTextSize(16);
                                    tv.setMaxLines(100);
                                }
                                selectedIndex = selectedPos;

                                // Tapping a zone stores it and closes the dialog at once, which
                                // triggers the dismiss listener below.
                                builder.setSingleChoiceItems(titleArray, selectedPos, new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, int position) {
                                        selectedZone = zoneList.get(position);
                                        AppPreferences.setGeoZone(activity, selectedZone);
                                        dialog.dismiss();
                                    }
                                });

                                builder.setPositiveButton(resources.getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                                            public void onClick(final DialogInterface dialog, final int id) {
                                                selectedZone = zoneList.get(selectedIndex);
                                                AppPreferences.setGeoZone(activity, selectedZone);
                                                dialog.dismiss();
                                            }
                                        }
                                );
                                // Every way the dialog closes ends here, so the callback fires
                                // once per dialog and reports whatever selectedZone holds.
                                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(final DialogInterface dialogInterface) {
                                        dialogShowing = false;
                                        if (zoneCallback != null) {
                                            zoneCallback.onZoneSelected(selectedZone);
                                        }
                                        // needPopup only decides whether the information snackbar
                                        // follows the dialog.
                                        if (needPopup) {
                                            snackbar.show();
                                        }
                                    }
                                });
                                builder.create().show();
                            }
                        }
                    } catch (Exception e) {
                        dialogShowing = false;
                        activity.finish();
                        ToastHelper2.showTextToast(activity, activity.getString(R.string.dialog_message_invalid_config), Toast.LENGTH_LONG);
                    }
                }

                @Override
                public void onError(final Throwable e) {
                    // A network failure (IOException) gets the connection message and any other
                    // failure gets the invalid-configuration message; either way the activity
                    // closes.
                    if (e instanceof IOException) {
                        ToastHelper2.showTextToast(activity, activity.getString(R.string.dialog_message_connexion), Toast.LENGTH_LONG);
                    } else {
                        ToastHelper2.showTextToast(activity, activity.getString(R.string.dialog_message_invalid_config), Toast.LENGTH_LONG);
                    }
                    activity.finish();
                }

                @Override
                public void onCompleted() {
                    // Releases the stored subscription once the settings stream completes.
                    RxUtils.unsubscribeQuietly(subscription);
                }
            });
        }
    }

    public static boolean isDialogShowing() {
        return dialogShowing;
    }

    /**
     * Lazily reads the zone from preferences when none is held in memory.
     */
    public static ZoneConfig getZone(final Context context) {
        if (selectedZone == null) {
            selectedZone = AppPreferences.getGeoZone(context);
        }
        return selectedZone;
    }

    /**
     * Stores the given zone in memory and in preferences without showing any dialog or calling a
     * callback.
     */
    public static void setZone(final Context context, final ZoneConfig selectedZone) {
        GeozoneManager.selectedZone = selectedZone;
        AppPreferences.setGeoZone(context, GeozoneManager.selectedZone);
    }
}
