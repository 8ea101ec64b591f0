/*
 * Keeps the navigation menu tree in static fields and turns it into drawer entries and launcher
 * shortcuts. loadMenu shows the AuthInfo stored in AppPreferences. fetchMenu builds a query URL
 * from PassManager account data and feature switches, requests a fresh AuthInfo, and rebuilds only
 * when the answer differs from the stored one; on error it falls back to the stored tree or a
 * restart dialog. Both paths call applyMenuData to fill the shared fields, then buildMenu, which
 * numbers the drawer entries into each item's order field. The lookup methods walk the tree back
 * from those numbers, names, titles or templates.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.Resources;
import android.graphics.drawable.Icon;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.SubMenu;

import com.pelvenix.android.canal.MainActivity;

import fr.evrenex.cansso.sdkandroid.PassManager;
import fr.evrenex.cansso.sdkandroid.response.UserData;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Manages the data of the menu
 */
public class MenuTreeManager {
    private static final String tag = MenuTreeManager.class.getSimpleName();
    /**
     * Top-level entries as last applied by applyMenuData; buildMenu and every lookup below read
     * it, and while it is null the lookups return their empty result and buildMenu takes its error
     * path.
     */
    public static List<ContentItem> menuItems;
    /**
     * Token from the last applied AuthInfo; loadRecommendations puts it in place of {cmsToken}.
     */
    public static String cmsToken;
    /**
     * Ids parsed from the last recommendations response and read by isRecommended; null until a
     * response has been parsed.
     */
    public static int[] recommendations;
    /**
     * Shared by applyMenuData, which reloads it from preferences, getEureka, which builds it when
     * empty, and loadRecommendations, which puts it in place of {eureka}.
     */
    public static String eureka;
    /**
     * Set from AuthInfo.hasForceBootOnStartPage each time menu data is applied.
     */
    public static boolean isEligible;
    /**
     * Notified at the end of each successful buildMenu.
     */
    private static StateListener listener;
    /**
     * Handed to the listener when buildMenu finishes: loadMenu sets it to true and fetchMenu to
     * false, so whichever of the two ran last before the build decides what the listener sees.
     */
    private static boolean stateChanged;
    /**
     * The running authenticate request, kept so its own callbacks can unsubscribe it once it
     * completes or fails.
     */
    private static Subscription subscription;
    /**
     * Item picked from a startup notification by selectDefaultItem, or null when none qualifies.
     */
    private static ContentItem currentItem;
    /**
     * Stops fetchMenu from starting a second request while one is running; it is set just before
     * subscribing and cleared in onNext and in both branches of onError, not in onCompleted.
     */
    private static boolean requestInProgress = false;

    /**
     * Loads locally cached menu to show the drawer menu
     *
     * @param activity Reference to current {@link Activity}
     * @param menu     Menu view to populate
     * @return <code>true</code> on success, <code>false</code> in case of failure
     */
    public static boolean loadMenu(final MainActivity activity,
                                   final NavigationView menu) {
        boolean result = true;
        // Menu data comes only from the stored AuthInfo here; with nothing stored the method
        // returns false without touching the drawer.
        final AuthInfo authInfo = AppPreferences.getAuthentication(activity);
        if (authInfo != null) {
            try {
                // Runs on the calling thread; a malformed stored AuthInfo, such as one with a null
                // tree, throws and the catch turns that into a false result.
                applyMenuData(activity, authInfo);

                stateChanged = true;
                // The drawer is rebuilt on the UI thread after this method returns, so true means
                // the data was applied, not that the build succeeded.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        buildMenu(activity, menu);
                        // Called even when buildMenu took its error path, because buildMenu
                        // catches its own exceptions.
                        activity.onMenuLoaded();
                    }
                });
            } catch (Exception ignore) {
                result = false;
            }
        } else result = false;
        return result;
    }

    /**
     * Fetches the menu data from the backend
     *
     * @param allowCache <code>true</code> to fetch the menu even if the
     *                   eligibility did not change since the last call
     * @param activity   Reference to current {@link Activity}
     * @param menu       Menu view to populate
     */
    public static void fetchMenu(final boolean allowCache,
                                 final Activity activity,
                                 final NavigationView menu) {
        // Cleared before the busy check, so even a call that is skipped makes the next buildMenu
        // report no change.
        stateChanged = false;

        // A call made while a request is pending does nothing at all.
        if (!requestInProgress) {
            String inventory = null;

            boolean refresh = false;

            String macro = PassManager.getMacroEligibility(activity);
            String micro = PassManager.getMicroEligibility(activity);

            String lastMacros = AppPreferences.getMacros(activity);
            String lastMicros = AppPreferences.getMicros(activity);

            try {
                // A stored value that differs, or is null while the new one is not, forces a
                // refresh; a null new value throws and also counts as a refresh. Example: macro
                // "A" with stored "B" gives true whatever the micros are.
                refresh = !macro.equals(lastMacros)
                        || !micro.equals(lastMicros);
            } catch (Exception ignore) {
                refresh = true;
            }

            // Without an eligibility change the request is still made when allowCache is true.
            if (refresh || allowCache) {
                // The pair is stored only when both parts are present, so an empty part leaves the
                // previous pair in place and the next call compares against it again.
                if (!TextUtils.isEmpty(macro)
                        && !TextUtils.isEmpty(micro)) {
                    AppPreferences.setMacrosAndMicros(activity,
                            macro, micro);
                }

                // Any exception while building the URL ends the call silently; when it happens
                // before the request starts, requestInProgress stays false and a later call can
                // try again.
                try {
                    boolean identified = PassManager.isIdentified(activity);
                    AppPreferences.setAuthenticated(activity, identified);

                    Resources res = activity.getResources();

                    String device = res.getString(R.string.android_device);
                    StartConfig app = ImageUrlResizer.getConfig(activity);

                    String version = res.getString(R.string.ca_api_ver);

                    // The pass token is put in place of {passToken}, as for the AB testing URL
                    // (none for a user who is not identified).
                    String passToken = identified ? PassManager.getPassToken(activity) : null;
                    String endpoint = app.urls.authenticateUrl
                            .replace("{device}", device)
                            .replace("{authenticateVersion}", version)
                            .replace("{passToken}", passToken != null ? passToken : "");
                    // After this step the URL always has a query string, which is why every later
                    // parameter starts with &.
                    if (endpoint.contains("?")) {
                        endpoint += "&highResolution=1";
                    } else {
                        endpoint += "?highResolution=1";
                    }

                    if (app.features.geoZone) {
                        // A missing or unreadable geo zone just leaves the parameter out.
                        try {
                            int geozone = AppPreferences.getGeoZone(activity)
                                    .idZone;
                            endpoint += "&geozone=" + geozone;
                        } catch (Exception ignore) {
                        }
                    }

                    // Everything in this branch describes the signed-in account; an anonymous user
                    // only gets isAuthenticated=0, and only when that feature is on.
                    if (identified) {
                        if (app.isAbTestEnabled(activity)) {
                            // The population is the one refreshAbTestingPopulation last stored; an
                            // empty one is left out.
                            String population = AppPreferences
                                    .getAbTestPopulation(activity);
                            if (!TextUtils.isEmpty(population)) {
                                endpoint += "&abTestingPopulation=" + population;
                            }
                        }

                        //extra info
                        String extrainfo = PassManager.getExtrainfo(activity);
                        // The extra info is saved to preferences only when it is also sent.
                        if (app.features.extraInfo
                                && !TextUtils.isEmpty(extrainfo)) {
                            AppPreferences.setExtraInfo(activity, extrainfo);
                            endpoint += "&extraInfo=" + extrainfo;
                        }

                        if (app.features.hardware) {
                            UserData userData = PassManager.getUserData(activity);
                            if (userData != null) {
                                String vectCode = userData.getVectCode();
                                String vectCode_ott = userData.getVectCode_OTT();

                                // Example: codes "A1" and "B2" give hardware=[A1,B2]; "A1" with an
                                // empty second code gives [A1]; an empty first code leaves the
                                // parameter out even if the second is set. A null code throws into
                                // the outer catch.
                                inventory = vectCode;

                                if (vectCode.length() > 0
                                        && (vectCode_ott.length() > 0)) {
                                    inventory += "," + vectCode_ott;
                                }
                                if (inventory.length() > 0) {
                                    endpoint += "&hardware=[" + inventory + "]";
                                }
                            }
                        }

                        // Read whenever the user is identified, but stored and sent only with the
                        // activated feature on.
                        boolean activated = PassManager
                                .isActivated(activity);
                        if (app.features.activated) {
                            AppPreferences.setActivated(activity, activated);
                            endpoint += "&isActivated=" + (activated ? "1"
                                    : "0");
                        }

                        if (app.features.notificationSms) {
                            boolean notification_sms = PassManager
                                    .isNotification_sms(activity);
                            AppPreferences.setNotificationSms(activity, notification_sms);
                            endpoint += "&isActivatedSMS=" +
                                    (notification_sms ? "1" : "0");
                        }

                        if (app.features.authenticated) {
                            endpoint += "&isAuthenticated=1";
                        }

                        if (app.features.macros
                                && !TextUtils.isEmpty(macro)) {
                            endpoint += "&macros=" + macro;
                        }

                        if (app.features.micros
                                && !TextUtils.isEmpty(micro)) {
                            // Only the colons of the micros are percent-encoded here; example:
                            // "x:y" becomes "x%3Ay".
                            endpoint += "&micros=" + micro
                                    .replace(":", "%3A");
                        }

                        if (app.features.paired) {
                            endpoint += "&paired=" + (AppPreferences
                                    .isRemotePaired(activity) ? 1 : 0);
                        }

                        //PDS
                        String epg_id = PassManager.getEpgid_OTT(activity);
                        // Each epg id is stored and sent, wrapped in brackets, only when its
                        // feature is on and the id is non-empty.
                        if (app.features.pdsNormal
                                && !TextUtils.isEmpty(epg_id)) {
                            AppPreferences.setEpgId(activity, epg_id);
                            endpoint += "&pdsNormal=[" + epg_id + "]";
                        }

                        String epg_hybrid = PassManager
                                .getEpgid_hybrid(activity);
                        if (app.features.pdsHybrids
                                && !TextUtils.isEmpty(epg_hybrid)) {
                            AppPreferences.setEpgIdHybrid(activity,
                                    epg_hybrid);
                            endpoint += "&pdsHybrids=[" + epg_hybrid + "]";
                        }
                    } else if (app.features.authenticated) {
                        endpoint += "&isAuthenticated=0";
                    }

                    try {
                        // Brackets and commas are encoded across the whole URL, including the base
                        // and the pass token, so hardware=[A1,B2] goes out as
                        // hardware=%5BA1%2CB2%5D.
                        endpoint = endpoint.replace("[", "%5B");
                        endpoint = endpoint.replace("]", "%5D");
                        endpoint = endpoint.replace(",", "%2C");
                    } catch (Exception ignore) {
                    }

                    // Set only once the URL is complete; onNext and onError clear it again.
                    requestInProgress = true;
                    // The request runs on a new thread and the callbacks below run on the main
                    // thread, so they can touch the menu views directly.
                    subscription = ApiServices.getCanalService(activity)
                            .getAuthenticate(endpoint)
                            .subscribeOn(Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .map(new Func1<AuthInfo, AuthInfo>() {
                                @Override
                                public AuthInfo call(AuthInfo authInfo) {
                                    // Runs on the main thread after observeOn; if requireToken
                                    // throws, RxJava delivers the exception to onError instead of
                                    // onNext.
                                    authInfo.requireToken();
                                    return authInfo;
                                }
                            })
                            .subscribe(new Subscriber<AuthInfo>() {
                                @Override
                                public void onCompleted() {
                                    // Completion only releases the subscription; the busy flag is
                                    // cleared in onNext, not here.
                                    RxUtils.unsubscribeQuietly(subscription);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    RxUtils.unsubscribeQuietly(subscription);

                                    // While the shared dialog flag is set, the error only clears
                                    // the busy flag and shows nothing.
                                    if (!ImageUrlResizer.dialogShowing) {
                                        // The stored tree is reapplied on the serial background
                                        // executor, and the result is handled on the UI thread in
                                        // onPostExecute.
                                        new AsyncTask<Void, Void, Boolean>() {
                                            @Override
                                            protected Boolean doInBackground(Void... unused) {
                                                return restoreCachedMenu(activity);
                                            }

                                            @Override
                                            protected void onPostExecute(Boolean result) {
                                                // A restored tree with at least one entry is shown
                                                // as it is; otherwise the stored AuthInfo and
                                                // authenticate token are cleared and a restart
                                                // dialog is shown.
                                                if (result && menuItems != null
                                                        && menuItems.size() > 0) {
                                                    buildMenu(activity, menu);
                                                } else {
                                                    if (AppPreferences.getAuthentication(activity) != null) {
                                                        AppPreferences.setAuthentication(activity, null);
                                                        AppPreferences.setAuthenticateToken(activity, null);
                                                    }

                                                    // Any failure to build or show the dialog is
                                                    // ignored; the busy flag is still cleared below.
                                                    try {
                                                        AlertDialog.Builder restartDialog = new AlertDialog.Builder(activity, R.style.AlertDialogTheme);
                                                        restartDialog.setMessage(SpanUtils.spanLabel(activity.getString(R.string.alert_restart_desc)));
                                                        restartDialog.setCancelable(true);
                                                        restartDialog.setNegativeButton(SpanUtils.spanLabel(activity.getString(R.string.alert_restart_title)), new RestartClickListener(activity));

                                                        restartDialog.create()
                                                                .show();

                                                    } catch (Exception ex) {
                                                    }
                                                }

                                                // Cleared only after the fallback has finished, so a
                                                // fetch started meanwhile is still refused.
                                                requestInProgress = false;
                                            }
                                        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                                    } else {
                                        requestInProgress = false;
                                    }
                                }

                                @Override
                                public void onNext(AuthInfo authInfo) {
                                    final AuthInfo previousAuthInfo = AppPreferences
                                            .getAuthentication(activity);
                                    // AuthInfo.equals decides whether anything changed; for an
                                    // equal answer the drawer is left as it is, only the startup
                                    // item is chosen again, and the listener is not called.
                                    if (!authInfo.equals(previousAuthInfo)) {
                                        AppPreferences
                                                .setAuthentication(activity, authInfo);
                                        // Stored before it is applied; applyMenuData must run
                                        // before buildMenu because buildMenu reads menuItems.
                                        applyMenuData(activity, authInfo);

                                        buildMenu(activity, menu);
                                    } else {
                                        selectDefaultItem(activity, authInfo);
                                    }

                                    requestInProgress = false;
                                }
                            });
                } catch (Exception ignore) {
                }
            }
        }
    }

    /**
     * Returns the startup-notification item from the last selectDefaultItem run; null when no
     * notification qualified.
     */
    public static ContentItem getCurrentItem() {
        return currentItem;
    }

    /**
     * Refreshes the current AB Testing population
     *
     * @param context Reference to App {@link Context}
     */
    public static void refreshAbTestingPopulation(final Context context,
                                                  @Nullable StartConfig app) {
        // Does nothing when no config is given or AB testing is off for this context.
        if (app != null && app.isAbTestEnabled(context)) {
            // With no abTestingUrl in the config the request is made with an empty endpoint.
            String endpoint = "";

            if (app.urls != null
                    && !TextUtils.isEmpty(app.urls.abTestingUrl)) {
                endpoint = app.urls.abTestingUrl;
                String passToken = PassManager.getPassToken(context);
                endpoint = endpoint.replace("{passToken}", passToken);
            }

            // The result only updates the stored population that fetchMenu later sends; the
            // subscription is not kept, so each callback unsubscribes itself.
            ApiServices.getCanalService(context)
                    .getAbTestingPopulation(endpoint)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<PopulationInfo>() {
                        @Override
                        public void onCompleted() {
                            RxUtils.unsubscribeQuietly(this);
                        }

                        @Override
                        public void onError(Throwable e) {
                            RxUtils.unsubscribeQuietly(this);
                            // Errors are only logged; the stored population stays as it was.
                            ErrorUtils.logError(e);
                        }

                        @Override
                        public void onNext(PopulationInfo populationInfo) {
                            // A null response stores an empty population, which fetchMenu then
                            // leaves out of the URL.
                            String population = (populationInfo != null) ? populationInfo.population : "";

                            AppPreferences.setAbTestPopulation(context, population);
                        }
                    });
        }
    }

    /**
     * Fills the drawer menu with the current menu items and publishes the
     * matching app shortcuts
     */
    private static void buildMenu(Context context, NavigationView menu) {
        // Any exception in the build, including a null menuItems, finishes the activity, shows an
        // error toast and skips the listener.
        try {
            if (menu != null) {
                // Cleared first, so each build replaces the whole drawer instead of adding to it.
                menu.getMenu().clear();
            }

            // itemId runs across every drawer entry, children and top-level leaves alike, while
            // groupId only grows after a submenu. Example: leaves A and B, a submenu with children
            // C and D, then leaf E give ids A0, B1, C2, D3 in group 0 and E4 in group 1.
            int groupId = 0;
            int itemId = 0;

            List<ShortcutInfo> shortcuts;
            ShortcutManager shortcutManager;
            // Shortcuts are only gathered on API 25 and above, where ShortcutManager exists.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                shortcutManager = context.getSystemService(ShortcutManager.class);
                shortcuts = new ArrayList<>();
            } else {
                shortcuts = null;
                shortcutManager = null;
            }

            int mainSize = menuItems.size();
            for (int i = 0; i < mainSize; i++) {
                ContentItem item = menuItems.get(i);
                // A missing click target gets an empty AppLink, so the template test and
                // buildShortcut can read it without a null check.
                if (item.onClick == null) {
                    item.onClick = new AppLink();
                }

                String template = item.onClick.displayTemplate;
                // Items with one of these two display templates stay out of the drawer
                if ((TextUtils.isEmpty(template)
                        || !template.equals(context.getString(R.string.menu_template_search))
                        && !template.equals(context.getString(R.string.menu_template_shortcut)))
                        && menu != null) {
                    // An entry with children becomes a submenu header that gets no id or order of
                    // its own; only its children are selectable.
                    int size = item.children != null ? item.children.size() : 0;

                    if (size > 0) {
                        SubMenu subMenu = menu.getMenu().addSubMenu(groupId, 0, 0,
                                SpanUtils.spanLabel(item.displayName));
                        for (int y = 0; y < size; y++) {
                            ContentItem child = item.children.get(y);
                            MenuItem menuItem = subMenu.add(groupId, itemId, 0,
                                    SpanUtils.spanLabel(child.displayName));
                            menuItem.setIcon(getMenuIconRes(child.pictogram, child.displayName));
                            menuItem.setCheckable(true);
                            // findItemById and getSelectedId match drawer ids against this field,
                            // so it must equal the id given to add.
                            child.order = itemId;

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                                ShortcutInfo shortcut = buildShortcut(context, child, itemId);
                                // Shortcuts are kept in drawer order until the per-activity limit
                                // is reached; later candidates are dropped.
                                if (shortcut != null && shortcutManager != null
                                        && shortcuts.size() < shortcutManager.getMaxShortcutCountPerActivity()) {
                                    shortcuts.add(shortcut);
                                }
                            }

                            itemId++;
                        }

                        groupId++;
                    } else {
                        MenuItem menuItem = menu.getMenu().add(groupId, itemId, 0,
                                SpanUtils.spanLabel(item.displayName));
                        menuItem.setIcon(getMenuIconRes(item.pictogram, item.displayName));
                        menuItem.setCheckable(true);
                        item.order = itemId;

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                            ShortcutInfo shortcut = buildShortcut(context, item, itemId);
                            if (shortcut != null && shortcutManager != null
                                    && shortcuts.size() < shortcutManager.getMaxShortcutCountPerActivity()) {
                                shortcuts.add(shortcut);
                            }
                        }

                        itemId++;
                    }
                }
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1
                    && shortcuts != null && shortcutManager != null) {
                // Replaces every dynamic shortcut; with no drawer or no matching entries the list
                // is empty and the existing ones are removed.
                shortcutManager.setDynamicShortcuts(shortcuts);
            }

            if (menu != null) {
                // Only group 0 is made exclusive-checkable; entries in later groups keep their own
                // check states.
                menu.getMenu().setGroupCheckable(0, true, true);
            }
        } catch (Exception ex) {
            try {
                ((Activity) context).finish();
            } catch (Exception ignore) {
            }

            ToastHelper2.showTextToast(context, context.getString(R.string.error_message), 0);
            return;
        }

        // Reached only after a successful build.
        if (listener != null) {
            listener.onStateChanged(stateChanged);
        }
    }

    /**
     * Reapplies the stored AuthInfo and reports false if that throws, for example when nothing is
     * stored; it runs in doInBackground, so it touches only the static fields, not views.
     */
    private static boolean restoreCachedMenu(Context context) {
        boolean result = true;
        try {
            applyMenuData(context, AppPreferences.getAuthentication(context));
        } catch (Exception ex) {
            result = false;
        }

        return result;
    }

    /**
     * Returns a launcher shortcut for a drawer entry, or null below API 25, without a click
     * target, or when the target's names match none of the keywords checked below.
     */
    private static ShortcutInfo buildShortcut(Context context,
                                              ContentItem item, int menuId) {
        ShortcutInfo result = null;
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1)) {
            if (item != null && item.onClick != null) {
                // The video icon is the starting value; the pictogram keeps it for ondemand or
                // switches it to the TV icon for livetv.
                int iCon = R.drawable.ico_shortcut_video;
                boolean pictogramMatched = false;
                String pictogram = item.pictogram;
                String title = item.displayName;

                if (!TextUtils.isEmpty(pictogram)) {
                    switch (pictogram.toLowerCase()) {
                        case "livetv":
                            iCon = R.drawable.ico_shortcut_tv;
                            pictogramMatched = true;
                            break;
                        case "ondemand":
                            pictogramMatched = true;
                            break;
                    }
                }

                // Without a known pictogram the title decides the icon
                if (!pictogramMatched) {
                    if (!TextUtils.isEmpty(title)) {
                        String titleLC = title.toLowerCase();

                        switch (titleLC) {
                            case "a la demande":
                            case "canal+":
                            case "canalsat":
                                iCon = R.drawable.ico_shortcut_video;
                                break;
                            case "live tv":
                            case "livetv":
                                iCon = R.drawable.ico_shortcut_tv;
                                break;
                            case "téléchargements":
                            case "mes téléchargements":
                            case "mes vidéos":
                                iCon = R.drawable.ico_shortcut_download;
                                break;
                            case "paramètres":
                            case "moncompte":
                            case "mon compte":
                                iCon = R.drawable.ico_shortcut_profile;
                                break;
                            default:
                                // An unknown or empty title leaves icon id 0, which is passed to
                                // Icon.createWithResource as it is.
                                iCon = 0;
                                break;
                        }
                    } else {
                        iCon = 0;
                    }
                }

                // Both target names must be present; the shortcut is built when either contains
                // one of the listed keywords in lower case or equals "accueil" ignoring case, and
                // its labels come from the target, not the entry.
                if (!TextUtils.isEmpty(item.onClick.backOfficeName) && !TextUtils.isEmpty(item.onClick.displayName)) {
                    if (item.onClick.backOfficeName.toLowerCase().contains("live tv") || item.onClick.displayName.toLowerCase().contains("live tv") || item.onClick.backOfficeName.toLowerCase().contains("home") || item.onClick.displayName.toLowerCase().contains("a la demande") || item.onClick.backOfficeName.equalsIgnoreCase("accueil") || item.onClick.displayName.equalsIgnoreCase("accueil") || item.onClick.backOfficeName.toLowerCase().contains("telechargement") || item.onClick.displayName.toLowerCase().contains("telechargement") || item.onClick.backOfficeName.toLowerCase().contains("mon compte") || item.onClick.displayName.toLowerCase().contains("mon compte")) {
                        Intent intent = new Intent(context,
                                MainActivity.class);
                        // The intent opens MainActivity in a new task with action goToArboBOName
                        // and an extra of the same name holding the target's backOfficeName.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setAction("goToArboBOName");
                        intent.putExtra("goToArboBOName",
                                item.onClick.backOfficeName);

                        // The id follows the drawer id, for example menuId 4 gives "id4", so each
                        // rebuild reuses the same ids for the same positions.
                        result = new ShortcutInfo.Builder(context, "id" + menuId)
                                .setShortLabel(item.onClick.displayName)
                                .setLongLabel(item.onClick.displayName)
                                .setIcon(Icon.createWithResource(
                                        context, iCon))
                                .setIntent(intent).build();
                    }
                }
            }
        }

        return result;
    }

    /**
     * Copies an AuthInfo into the static fields; a null authInfo or a null tree throws, with the
     * null tree already assigned to menuItems, and loadMenu and restoreCachedMenu turn that into
     * failure.
     */
    private static void applyMenuData(Context context, AuthInfo authInfo) {
        cmsToken = authInfo.token;
        AppPreferences.setAuthenticateToken(context, cmsToken);
        // Reloaded from preferences, replacing any value getEureka built in memory.
        eureka = AppPreferences.getPersoToken(context);
        isEligible = authInfo.hasForceBootOnStartPage();
        // Runs before menuItems is replaced; it reads only the notifications, not the tree.
        selectDefaultItem(context, authInfo);
        menuItems = authInfo.arborescence;

        // Every top-level entry leaves here with a non-null children list, so buildMenu can read
        // its size.
        for (ContentItem item : menuItems) {
            if (item.children == null) {
                item.children = new ArrayList<>();
            }
        }
    }

    /**
     * Sets currentItem from the first notification that was displayed and used, targets the
     * current startup id, or is enabled on a first launch; otherwise currentItem stays null.
     */
    private static void selectDefaultItem(Context context,
                                          AuthInfo authInfo) {
        currentItem = null;
        if (authInfo.startupNotifications != null) {
            StartupNotification selectedNotification = null;
            boolean enabled, active;
            boolean selected, used, displayed;

            for (StartupNotification notification :
                    authInfo.startupNotifications) {
                // Enabled counts only on the app's first launch and only with an explicit true
                // flag.
                enabled = notification.config != null
                        && notification.config.enabled != null
                        && notification.config.enabled
                        && AppPreferences.isAppFirstLaunch(context);

                String currentId = StartupNotification
                        .getCurrentStartupId(context);

                selected = notification.config != null
                        && !TextUtils.isEmpty(notification.config.targetId)
                        && !TextUtils.isEmpty(currentId)
                        && notification.config.targetId.equals(currentId);

                active = (notification.config != null
                        && notification.config.persistent != null)
                        && notification.config.persistent;
                displayed = AppPreferences
                        .hasStartupNotification(context, notification.id);
                used = !AppPreferences
                        .isStartupNotificationEnabled(context,
                                notification.id);

                // A persistent notification not yet displayed gets false recorded for its id; used
                // was read before this write, so the change shows only on later calls.
                if (active && !displayed) {
                    AppPreferences
                            .setStartupNotifications(context, notification.id,
                                    false);
                }

                // The first match in list order wins; later notifications are not looked at.
                if ((displayed && used) || selected || enabled) {
                    selectedNotification = notification;
                    break;
                }
            }

            if (selectedNotification != null) {
                // The chosen notification becomes a synthetic item whose content id is the
                // notification id and whose click target is the notification's link.
                currentItem = new ContentItem();
                currentItem.contentId = selectedNotification.id;
                currentItem.displayName = selectedNotification.link.displayName;
                currentItem.onClick = selectedNotification.link;
            }
        }
    }

    /**
     * Maps a drawer id from buildMenu back to its entry by the order field, checking each entry's
     * children before the entry itself; returns null when nothing matches or no tree is loaded.
     */
    @Nullable
    public static ContentItem findItemById(int location) {
        ContentItem result = null;
        int mainSize = menuItems != null ? menuItems.size() : 0;

        for (int i = 0; i < mainSize; i++) {
            ContentItem item = menuItems.get(i);
            List<ContentItem> children = item.children;
            int size = children != null ? children.size() : 0;
            for (int y = 0; y < size; y++) {
                ContentItem child = children.get(y);
                if (child.order == location) {
                    return child;
                }
            }

            if (item.order == location) {
                return item;
            }
        }

        return result;
    }

    /**
     * Returns the drawer id of the first entry flagged startPage, children before their parent;
     * the fallback 0 is also the id buildMenu gives the first drawer entry.
     */
    public static int getSelectedId() {
        int result = 0;

        int mainSize = menuItems != null ? menuItems.size() : 0;
        for (int i = 0; i < mainSize; i++) {
            ContentItem item = menuItems.get(i);
            List<ContentItem> children = item.children;
            int size = children != null ? children.size() : 0;

            for (int y = 0; y < size; y++) {
                ContentItem child = children.get(y);
                if (child != null) {
                    if (child.startPage) {
                        return child.order;
                    }
                }
            }

            if (item != null) {
                if (item.startPage) {
                    return item.order;
                }
            }
        }

        return result;
    }

    /**
     * Finds an entry whose target backOfficeName equals name ignoring case, children before their
     * parent; a null name matches nothing.
     */
    @Nullable
    public static ContentItem findItemByName(String name) {
        ContentItem result = null;
        int mainSize = menuItems != null ? menuItems.size() : 0;

        for (int i = 0; i < mainSize; i++) {
            ContentItem item = menuItems.get(i);
            List<ContentItem> children = item.children;
            int size = children != null ? children.size() : 0;

            for (int y = 0; y < size; y++) {
                ContentItem child = children.get(y);
                if (child != null) {
                    if (child.onClick != null
                            && !TextUtils.isEmpty(child.onClick.backOfficeName)) {
                        if (child.onClick.backOfficeName.equalsIgnoreCase(name)) {
                            return child;
                        }
                    }
                }
            }

            if (item != null) {
                if (item.onClick != null
                        && !TextUtils.isEmpty(item.onClick.backOfficeName)) {
                    if (item.onClick.backOfficeName.equalsIgnoreCase(name)) {
                        return item;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Case-insensitive match on displayName, with children searched before their parent; an empty
     * title returns null.
     */
    @Nullable
    public static ContentItem findItemByTitle(String title) {
        ContentItem result = null;
        int mainSize = menuItems != null ? menuItems.size() : 0;

        for (int i = 0; i < mainSize; i++) {
            ContentItem item = menuItems.get(i);
            List<ContentItem> children = item.children;
            int size = children != null ? children.size() : 0;

            for (int y = 0; y < size; y++) {
                ContentItem child = children.get(y);
                if (child != null) {
                    if (!TextUtils.isEmpty(child.displayName)
                            && !TextUtils.isEmpty(title)) {
                        if (child.displayName.toLowerCase()
                                .equals(title.toLowerCase())) {
                            return child;
                        }
                    }
                }
            }

            if (item != null) {
                if (!TextUtils.isEmpty(item.displayName)
                        && !TextUtils.isEmpty(title)) {
                    if (item.displayName.toLowerCase()
                            .equals(title.toLowerCase())) {
                        return item;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Same walk as findItemByName, but matching the target's displayTemplate against code ignoring
     * case; an empty code returns null.
     */
    @Nullable
    public static ContentItem findItemByCode(String code) {
        ContentItem result = null;
        int mainSize = menuItems != null ? menuItems.size() : 0;
        for (int i = 0; i < mainSize; i++) {
            ContentItem item = menuItems.get(i);

            List<ContentItem> children = item.children;
            int size = children != null ? children.size() : 0;

            for (int y = 0; y < size; y++) {
                ContentItem child = children.get(y);
                if (child != null) {
                    if (child.onClick != null
                            && !TextUtils.isEmpty(child.onClick.displayTemplate)) {
                        if (!TextUtils.isEmpty(code)
                                && child.onClick.displayTemplate.toLowerCase()
                                .equals(code.toLowerCase())) {
                            return child;
                        }
                    }
                }
            }

            if (item != null) {
                if (item.onClick != null
                        && !TextUtils.isEmpty(item.onClick.displayTemplate)) {
                    if (!TextUtils.isEmpty(code)
                            && item.onClick.displayTemplate.toLowerCase()
                            .equals(code.toLowerCase())) {
                        return item;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Returns the drawer id of the entry named by the stored display name, or of the start page
     * when no name is stored; 0 when the stored name is not found.
     */
    public static int getStoredItemId(Context context) {
        int result = 0;

        String title = AppPreferences.getDisplayName(context);
        if (TextUtils.isEmpty(title)) {
            // Same search as getSelectedId.
            int mainSize = menuItems != null ? menuItems.size() : 0;
            for (int i = 0; i < mainSize; i++) {
                ContentItem item = menuItems.get(i);
                List<ContentItem> children = item.children;
                int size = children != null ? children.size() : 0;

                for (int y = 0; y < size; y++) {
                    ContentItem child = children.get(y);
                    if (child != null) {
                        if (child.startPage) {
                            return child.order;
                        }
                    }
                }

                if (item != null) {
                    if (item.startPage) {
                        return item.order;
                    }
                }
            }
        } else {

            ContentItem item = findItemByTitle(title);
            if (item != null) {
                result = item.order;
            }
        }

        return result;
    }

    /**
     * Picks a drawer icon: a title containing Offres wins, then the Studio+ spellings, then the
     * pictogram, then an exact title match; the home icon is the fallback.
     */
    private static int getMenuIconRes(String pictogram, String title) {
        int iCon = R.drawable.ico_menu_home;

        // Example: "Nos offres" gives the subscribe icon whatever the pictogram is.
        if (TextUtils.isEmpty(title) || (!TextUtils.isEmpty(title)
                && !(title.contains("Offres") || title.contains("offres")))) {
            if (TextUtils.isEmpty(title) || (!TextUtils.isEmpty(title)
                    && !(title.contains("Studio +") || title.contains("Studio+")
                    || title.contains("STUDIO+") || title.contains("studio+")
                    || title.contains("STUDIO +") || title.contains("studio +")))) {
                if (!TextUtils.isEmpty(pictogram)) {
                    switch (pictogram.toLowerCase()) {
                        case "livetv":
                            return R.drawable.ico_menu_grid;
                        case "ondemand":
                            return R.drawable.ico_menu_catch_up;
                        case "premierrang":
                            return R.drawable.ico_menu_tsr;
                        case "remote":
                            return R.drawable.ico_menu_remote;
                        case "library":
                            return R.drawable.ico_menu_library;
                        case "littlemore":
                            return R.drawable.ico_menu_little_more;
                        case "gift":
                            return R.drawable.ico_menu_gift;
                        case "key":
                            return R.drawable.ico_menu_key;
                        case "grandraid":
                            return R.mipmap.ico_menu_grandraid;
                        case "tvguide":
                            return R.drawable.ico_menu_tv_guide;
                    }
                }

                if (!TextUtils.isEmpty(title)) {
                    // Only one trailing space is dropped before the lower-cased lookup: "Mon
                    // Compte " gives the account icon, while a title with two trailing spaces
                    // falls to the default.
                    if (title.endsWith(" "))
                        title = title.substring(0, title.length() - 1);
                    title = title.toLowerCase();

                    switch (title) {
                        case "studio +":
                        case "studio plus":
                        case "studio+":
                            return R.drawable.ico_menu_eco;
                        case "mon compte":
                        case "moncompte":
                            return R.drawable.ico_menu_account;
                        case "canal+":
                            return R.drawable.ico_menu_catch_up;
                        case "a la une":
                            return R.drawable.ico_menu_home;
                        case "live tv":
                        case "livetv":
                            return R.drawable.ico_menu_grid;
                        case "eureka !":
                            return R.drawable.ico_menu_eureka;
                        case "ce soir":
                            return R.drawable.ico_menu_toonight;
                        case "maintenant":
                            return R.drawable.ico_menu_live;
                        case "cette semaine":
                            return R.drawable.ico_menu_week;
                        case "grille tv":
                            // The TV guide icon depends on a runtime feature flag, read at each
                            // build.
                            return FeatureFlags.alternateTvGuideIcon.booleanValue() ?
                                    R.drawable.ico_menu_tv_guide_alternate : R.mipmap.ico_menu_tv_guide_grid;
                        case "télécommande":
                            return R.drawable.ico_menu_remote;
                        case "mes vidéos":
                            return R.drawable.ico_menu_library;
                        case "en plus":
                            return R.drawable.ico_menu_little_more;
                        case "mes enregistrements":
                        case "mes enregistrements tv":
                            return R.drawable.ico_menu_recordings_tv;
                        case "canal premier rang":
                            return R.drawable.ico_menu_tsr;
                        case "mes téléchargements":
                            return R.drawable.ico_menu_downloads;
                        case "a la demande":
                        case "canalsat":
                        case "en clair":
                        case "cine+":
                            return R.drawable.ico_menu_catch_up;
                        case "les apps":
                            return R.drawable.ico_menu_apps;
                        case "f.a.q":
                        case "f.a.q.":
                        case "faq":
                            return R.drawable.ico_menu_help;
                        case "paramètres":
                            return R.drawable.ico_menu_settings;
                        case "signalez un problème":
                            return R.drawable.ico_menu_warning;
                        case "mentions légales":
                            return R.drawable.ico_menu_info;
                        case "démarrer mon mois d'essai":
                        case "mois d'essai":
                            return R.drawable.ico_menu_gift;
                        case "réalité virtuelle 360":
                        case "réalité virtuelle":
                            return R.drawable.ico_menu_vr;
                        case "canal le mag":
                            return R.drawable.ico_menu_magazine;
                        default:
                            return iCon;
                    }
                }
            } else {
                return R.drawable.ico_menu_eco;
            }
        } else {
            return R.drawable.ico_menu_subscribe;
        }
        // Reached when the title is empty and the pictogram is unknown or empty.
        return iCon;
    }

    /**
     * Fetches the recommended ids into the recommendations field, then calls the callback.
     */
    public static void loadRecommendations(final Context context, final RefreshCallback callback) {
        final HttpClient http = new HttpClient();

        String endpoint =
                ImageUrlResizer.getConfig(context).urls.recommendationsUrl;

        // Without a token there is nothing to ask: the callback is told at once.
        if (!TextUtils.isEmpty(cmsToken)) {
            endpoint = endpoint.replace("{cmsToken}", cmsToken);
        } else if (callback != null) {
                callback.onFinished();

                return;
        }

        if (!TextUtils.isEmpty(eureka)) {
            endpoint = endpoint.replace("{eureka}", eureka);
        } else if (callback != null) {
                callback.onFinished();

                return;
        }

        // onComplete only parses; the callback is called from onSuccess, onFailure or
        // onNetworkUnavailable.
        http.sendSync(context, false, endpoint,
                null, null, 1,
                new HttpClient.ResponseListener() {
                    @Override
                    public void onComplete(byte[] buffer) {
                        try {
                            // The body is decoded with the platform default charset and read as
                            // eureka.recommandations, an array of numeric strings; this local
                            // eureka hides the static field.
                            String json = new String(buffer);
                            JSONObject root = new JSONObject(json);
                            JSONObject eureka = root.getJSONObject("eureka");
                            JSONArray rec =
                                    eureka.getJSONArray("recommandations");
                            int size = rec.length();
                            // The array is replaced before parsing, so a bad entry stops the loop
                            // and leaves the remaining slots at 0; a failure before this line
                            // keeps the previous array.
                            recommendations = new int[size];
                            for (int i = 0; i < size; i++) {
                                recommendations[i] = Integer
                                        .valueOf(rec.getString(i));
                            }
                        } catch (Exception ex) {
                        }
                    }

                    @Override
                    public void onSuccess(byte[] data) {
                        if (callback != null) {
                            callback.onFinished();
                        }

                        // Each terminal callback releases this one-off client with cancelAll and
                        // clearAll.
                        http.cancelAll();
                        http.clearAll();
                    }

                    @Override
                    public void onFailure(int code, byte[] data) {
                        if (callback != null) {
                            callback.onFinished();
                        }

                        http.cancelAll();
                        http.clearAll();
                    }

                    @Override
                    public void onNetworkUnavailable() {
                        if (callback != null) {
                            callback.onFinished();
                        }

                        http.cancelAll();
                        http.clearAll();
                    }
                }
        );
    }

    /**
     * Returns the cached value, building and saving it on first use; once non-empty it is not
     * rebuilt until applyMenuData reloads it from preferences.
     */
    public static String getEureka(Context context) {
        if (TextUtils.isEmpty(eureka)) {
            try {
                String cgaNumber = PassManager.getCgaNumber(context);

                // Takes the characters at positions 1 and 2 of the pass token; a missing token or
                // one shorter than three characters throws and the stored value is used instead.
                String payloadParam = cgaNumber + "|2|"
                        + PassManager.getPassToken(context).substring(1, 3);
                // The value is URL-encoded twice with ISO-8859-1, so a | becomes %7C and then
                // %257C.
                payloadParam = URLEncoder
                        .encode(URLEncoder.encode(payloadParam, "ISO-8859-1"),
                                "ISO-8859-1");
                eureka = payloadParam;
                AppPreferences.setPersoToken(context, eureka);
            } catch (Exception ex) {
                eureka = AppPreferences.getPersoToken(context);
            }
        }

        return eureka;
    }

    /**
     * Returns the token applyMenuData stored; the fetch error path clears it when no cached menu
     * could be restored.
     */
    public static String getMenuSession(Context context) {
        return AppPreferences.getAuthenticateToken(context);
    }

    /**
     * Only one listener is held; a new one replaces the previous one, and clearListener drops it
     * so buildMenu calls nobody.
     */
    public static void setListener(StateListener stateListener) {
        listener = stateListener;
    }

    public static void clearListener() {
        listener = null;
    }

    /**
     * Compares the decimal form of each stored id with id as text, so "7" matches 7 but "07" does
     * not; returns false before any recommendations are loaded.
     */
    public static boolean isRecommended(String id) {
        boolean result = false;
        if (!TextUtils.isEmpty(id) && recommendations != null) {
            int size = recommendations.length;
            for (int i = 0; i < size; i++) {
                int value = recommendations[i];
                if (id.equals(String.valueOf(value))) {
                    result = true;

                    break;
                }
            }
        }

        return result;
    }

    /**
     * Told after each successful buildMenu whether the last of loadMenu and fetchMenu to run was
     * loadMenu.
     */
    public interface StateListener {
        void onStateChanged(boolean changed);
    }

    /**
     * Called once loadRecommendations has an outcome, or at once when a token it needs is empty.
     */
    public interface RefreshCallback {
        void onFinished();
    }
}
