/*
 * Turns a clicked content item into navigation: route first looks the item up in the two-level
 * menu held by MenuTreeManager, then dispatches on its lower-cased display template to an activity
 * start, an authentication screen, a Custom Tab, the player or a 360 player chooser. Most branches
 * start MainActivity with NEW_TASK, a template-specific action and the item's link fields as
 * string extras, which parseItem turns back into a ContentItem on the receiving side. The menu
 * helpers map an item's order value to a navigation-drawer entry, and the remaining static methods
 * send an action, sometimes with extras, to a given activity class. The router itself holds no
 * state.
 */
package unnamed;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.net.Uri;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.Toast;

import com.pelvenix.android.canal.MainActivity;
import com.pelvenix.android.canal.R;
import com.pelvenix.android.canal.activities.DetailShowActivity;
import com.pelvenix.android.canal.activities.ExternalAppActivity;
import com.pelvenix.android.canal.activities.PlayerActivity;
import com.sysavex.vrplayer.VR360PlayerChooserActivity;

import fr.evrenex.cansso.sdkandroid.PassManager;

import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Classe réunisant tout les éléments de routage d'une page et d'une app selon certain paramètres.
 */
public final class ItemRouter
{
    /**
     * Assigned once under the lock in getInstance; volatile so a thread that reads it as non-null
     * also sees a fully built router.
     */
    static volatile ItemRouter instance = null;
    /**
     * Extra names for the item's link fields; parseItem reads the same six strings as literals, so
     * renaming one here means renaming it there too.
     */
    private static final String keyDisplayName = "cmsItemDisplayName";
    private static final String keyDisplayTemplate = "cmsItemDisplayTemplate";
    private static final String keyUrlPage = "cmsItemUrlPage";
    private static final String keyUrlToken = "cmsItemUrlToken";
    private static final String keyUrlWebsite = "cmsItemUrlWebsite";
    private static final String keyDisplayLogo = "cmsItemDisplayLogo";

    /**
     * Token type required by the private constructor, which ignores it.
     */
    public static final class RouterLock
    {
    }

    /**
     * Vérifie que l'instance n'est pas null et assigne une valeur le cas échéant.
     * 
     * @return retourne une instance du routeur si on en a une sinon en crée une.
     */
    public static ItemRouter getInstance()
    {
        // Double-checked creation: the unlocked read skips the monitor once the router exists, and
        // the second read inside the block stops two threads that both saw null from building two
        // routers.
        if (instance == null)
        {
            // The monitor is the CacheManager class object, so creation waits on any other code
            // synchronized on that class.
            synchronized (CacheManager.class)
            {
                if (instance == null)
                {
                    instance = new ItemRouter(new RouterLock());
                }
            }
        }
        return instance;
    }

    /**
     * The router has no fields; route works only from its arguments and from static state such as
     * MenuTreeManager.menuItems and FeatureFlags.
     */
    private ItemRouter(RouterLock lock)
    {
    }

    /**
     * Routeur principal d'une page d'un item et/ou d'une app récupéré selon certains paramètres
     * prédéfini avant.
     * 
     * @param activity une activité contenant mon item à router.
     * @param onClickItem représente l'élément de donnée existant dans l'app.
     * @param shouldFinishActivity option transmise à l'écran de détail.
     */
    public final void route(FragmentActivity activity, ContentItem onClickItem,
            boolean shouldFinishActivity)
    {
        // Does nothing when the item, its link or the activity is null, or when the activity is
        // already destroyed; the caller gets no signal in any of these cases.
        if (onClickItem != null && onClickItem.onClick != null && activity != null)
        {
            if (!activity.isDestroyed())
            {
                // (En premier) verifier d'abord si cet item appartient à un des éléments du menu,
                // sinon ce n'est pas un menu
                if (!TextUtils.isEmpty(onClickItem.onClick.backOfficeName)
                    && !TextUtils.isEmpty(onClickItem.onClick.displayName))
                {
                    // The menu lookup only runs when the clicked link has both a back-office name
                    // and a display name. For each top-level entry its children are compared
                    // before the entry itself, and the first hit in that order wins. A match on
                    // either name, ignoring case, is enough, so a child and its parent with the
                    // same name resolve to the child.
                    int menuItemCount = MenuTreeManager.menuItems != null ? MenuTreeManager.menuItems
                        .size() : 0;
                    for (int i = 0; i < menuItemCount; i++)
                    {
                        // Null entries in either list are skipped rather than ending the search.
                        ContentItem menuItem = MenuTreeManager.menuItems.get(i);
                        if (menuItem != null)
                        {
                            int menuChildrenCount = menuItem.children != null ? menuItem.children
                                .size() : 0;
                            for (int j = 0; j < menuChildrenCount; j++)
                            {
                                ContentItem menuChildItem = menuItem.children.get(j);
                                if (menuChildItem != null && menuChildItem.onClick != null
                                    && !TextUtils.isEmpty(menuChildItem.onClick.displayName)
                                    && !TextUtils.isEmpty(menuChildItem.onClick.backOfficeName))
                                {
                                    // Example: a click with backOfficeName "SPORT" and displayName
                                    // "Foot" matches a child whose backOfficeName is "sport" even
                                    // though the display names differ; startArboBO then receives
                                    // the child's own "sport", not the clicked value.
                                    if (onClickItem.onClick.backOfficeName
                                        .equalsIgnoreCase(menuChildItem.onClick.backOfficeName)
                                        || onClickItem.onClick.displayName
                                            .equalsIgnoreCase(menuChildItem.onClick.displayName))
                                    {
                                        // ok on change d'item dans le right drawer
                                        startArboBO(activity,
                                            menuChildItem.onClick.backOfficeName,
                                            MainActivity.class);
                                        // on sort dans ce cas!
                                        return;
                                    }
                                }
                            }
                            // on a pas trouve l'item concernant le click dans le sous menu du menu,
                            // verifier le menu lui-meme
                            // uniquement si les identifiants ne sont pas vides
                            if (menuItem.onClick != null
                                && !TextUtils.isEmpty(menuItem.onClick.backOfficeName)
                                && !TextUtils.isEmpty(menuItem.onClick.displayName))
                            {
                                // Returning after a menu hit keeps the item from also being routed
                                // by template below; without any hit control falls through to the
                                // template checks.
                                if (onClickItem.onClick.backOfficeName
                                    .equalsIgnoreCase(menuItem.onClick.backOfficeName)
                                    || onClickItem.onClick.displayName
                                        .equalsIgnoreCase(menuItem.onClick.displayName))
                                {
                                    startArboBO(activity, menuItem.onClick.backOfficeName,
                                        MainActivity.class);
                                    // sortir dans ce cas
                                    return;
                                }
                            }
                        }
                    }
                }
                // Routeur pour les cas spécifiques des applications
                if (!TextUtils.isEmpty(onClickItem.onClick.displayTemplate)
                    && "externalapp".equals(onClickItem.onClick.displayTemplate.toLowerCase()))
                {
                    // The "externalapp" template is tested before the URL requirement of the
                    // switch below, so it needs neither a page nor a website URL. It is lowered
                    // with the device's default locale, while the switch below lowers with
                    // Locale.ROOT. A feature flag chooses between passing the link's appId to
                    // AppLauncher and showing an intermediate screen built from the whole link.
                    if (FeatureFlags.launchExternalAppDirectly)
                    {
                        AppLauncher.openAppOrStore(activity, onClickItem.onClick.appId);
                    }
                    else
                    {
                        // The intermediate screen gets the AppLink itself rather than individual
                        // extras.
                        activity.startActivity(ExternalAppActivity.createIntent(activity,
                            onClickItem.onClick));
                    }
                }
                // sinon, c'est une vraie page de donnée et non un menu arbo a change, donc verifier
                // selon le template :
                else if (!TextUtils.isEmpty(onClickItem.onClick.displayTemplate)
                    && (!TextUtils.isEmpty(onClickItem.onClick.urlPage) || !TextUtils
                        .isEmpty(onClickItem.onClick.urlWebsite)))
                    switch (onClickItem.onClick.displayTemplate.toLowerCase(Locale.ROOT))
                    {
                        // Only reached when the template is non-empty and the link has a page URL
                        // or a website URL; a link with neither, or a template not listed here,
                        // leaves route without any action. Matching is on the lower-cased
                        // template, so "ContentGrid" and "contentgrid" take the same branch.
                        case "stub":
                            if (activity != null && onClickItem != null
                                && onClickItem.onClick != null)
                            {
                                // Among the MainActivity intents built in this switch, only this
                                // one and the one from startWebView also carry the website URL.
                                Intent showStubIntent = new Intent(activity, MainActivity.class);
                                showStubIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // MainActivity tells the screens apart by this action string; the
                                // stack* cases below differ from each other only in the action and
                                // in which extras they include.
                                showStubIntent.setAction("stackStub");
                                showStubIntent.putExtra(keyDisplayName,
                                    onClickItem.onClick.displayName);
                                showStubIntent.putExtra(keyDisplayTemplate,
                                    onClickItem.onClick.displayTemplate);
                                showStubIntent.putExtra(keyUrlPage, onClickItem.onClick.urlPage);
                                showStubIntent.putExtra(keyUrlToken, onClickItem.onClick.urlToken);
                                showStubIntent.putExtra(keyUrlWebsite,
                                    onClickItem.onClick.urlWebsite);
                                showStubIntent.putExtra(keyDisplayLogo,
                                    onClickItem.onClick.displayLogo);
                                // Started from the given activity even though NEW_TASK is set; the
                                // flag only matters for non-activity contexts.
                                activity.startActivity(showStubIntent);
                            }
                            break;
                        case "tvbycanallogin":
                            // The three authentication templates and the subscriber-number case
                            // below pass only the activity, not any field of the item.
                            PassAuth.showOauthView(activity);
                            break;
                        case "accountcreation":
                            PassAuth.showRegistration(activity);
                            break;
                        case "authentication":
                            PassAuth.openProfile(activity);
                            break;
                        case "subscribernumber":
                            PassManager.displayAccessControlView(activity, null, 1000);
                            break;
                        case "faq":
                            if (activity != null && onClickItem != null
                                && onClickItem.onClick != null)
                            {
                                Intent showFaqIntent = new Intent(activity, MainActivity.class);
                                // Sends name, template, page URL, token and logo; the website URL
                                // is left out, so parseItem will return it as null.
                                showFaqIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                showFaqIntent.setAction("stackFaq");
                                showFaqIntent.putExtra(keyDisplayName,
                                    onClickItem.onClick.displayName);
                                showFaqIntent.putExtra(keyDisplayTemplate,
                                    onClickItem.onClick.displayTemplate);
                                showFaqIntent.putExtra(keyUrlPage, onClickItem.onClick.urlPage);
                                showFaqIntent.putExtra(keyUrlToken, onClickItem.onClick.urlToken);
                                showFaqIntent.putExtra(keyDisplayLogo,
                                    onClickItem.onClick.displayLogo);
                                activity.startActivity(showFaqIntent);
                            }
                            break;
                        case "slideshow":
                            if (activity != null && onClickItem != null
                                && onClickItem.onClick != null)
                            {
                                Intent showSlideShowIntent = new Intent(activity,
                                    MainActivity.class);
                                // Same five extras as the faq case; only the action differs.
                                showSlideShowIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                showSlideShowIntent.setAction("stackSlideShow");
                                showSlideShowIntent.putExtra(keyDisplayName,
                                    onClickItem.onClick.displayName);
                                showSlideShowIntent.putExtra(keyDisplayTemplate,
                                    onClickItem.onClick.displayTemplate);
                                showSlideShowIntent.putExtra(keyUrlPage, onClickItem.onClick.urlPage);
                                showSlideShowIntent
                                    .putExtra(keyUrlToken, onClickItem.onClick.urlToken);
                                showSlideShowIntent.putExtra(keyDisplayLogo,
                                    onClickItem.onClick.displayLogo);
                                activity.startActivity(showSlideShowIntent);
                            }
                            break;
                        case "mosaic":
                            if (activity != null && onClickItem != null
                                && onClickItem.onClick != null)
                            {
                                Intent showMosaicIntent = new Intent(activity, MainActivity.class);
                                // Same five extras as the faq case; only the action differs.
                                showMosaicIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                showMosaicIntent.setAction("stackMosaic");
                                showMosaicIntent.putExtra(keyDisplayName,
                                    onClickItem.onClick.displayName);
                                showMosaicIntent.putExtra(keyDisplayTemplate,
                                    onClickItem.onClick.displayTemplate);
                                showMosaicIntent.putExtra(keyUrlPage, onClickItem.onClick.urlPage);
                                showMosaicIntent
                                    .putExtra(keyUrlToken, onClickItem.onClick.urlToken);
                                showMosaicIntent.putExtra(keyDisplayLogo,
                                    onClickItem.onClick.displayLogo);
                                activity.startActivity(showMosaicIntent);
                            }
                            break;
                        case "detailpetitplus":
                            if (activity != null && onClickItem != null
                                && onClickItem.onClick != null)
                            {
                                Intent showSmallDetail = new Intent(activity, MainActivity.class);
                                // Same five extras as the faq case; only the action differs.
                                showSmallDetail.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                showSmallDetail.setAction("stackDetailPetitPlus");
                                showSmallDetail.putExtra(keyDisplayName,
                                    onClickItem.onClick.displayName);
                                showSmallDetail.putExtra(keyDisplayTemplate,
                                    onClickItem.onClick.displayTemplate);
                                showSmallDetail.putExtra(keyUrlPage, onClickItem.onClick.urlPage);
                                showSmallDetail
                                    .putExtra(keyUrlToken, onClickItem.onClick.urlToken);
                                showSmallDetail.putExtra(keyDisplayLogo,
                                    onClickItem.onClick.displayLogo);
                                activity.startActivity(showSmallDetail);
                            }
                            break;
                        case "contentgrid":
                            // contentgrid, the web view templates, textbrut and the two in-app
                            // templates go through the static start helpers further down, which
                            // build the same kind of intent with their own null checks.
                            startContentGrid(activity, onClickItem, MainActivity.class);
                            break;
                        case "epggrid":
                            if (activity != null && onClickItem != null
                                && onClickItem.onClick != null)
                            {
                                Intent showEPGGrid = new Intent(activity, MainActivity.class);
                                // Same five extras as the faq case; only the action differs.
                                showEPGGrid.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                showEPGGrid.setAction("stackEpgGrid");
                                showEPGGrid
                                    .putExtra(keyDisplayName, onClickItem.onClick.displayName);
                                showEPGGrid.putExtra(keyDisplayTemplate,
                                    onClickItem.onClick.displayTemplate);
                                showEPGGrid.putExtra(keyUrlPage, onClickItem.onClick.urlPage);
                                showEPGGrid.putExtra(keyUrlToken, onClickItem.onClick.urlToken);
                                showEPGGrid
                                    .putExtra(keyDisplayLogo, onClickItem.onClick.displayLogo);
                                activity.startActivity(showEPGGrid);
                            }
                            break;
                        case "textlist":
                            if (activity != null && onClickItem != null
                                && onClickItem.onClick != null)
                            {
                                Intent showTextList = new Intent(activity, MainActivity.class);
                                // Same five extras as the faq case; only the action differs.
                                showTextList.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                showTextList.setAction("stackTextList");
                                showTextList
                                    .putExtra(keyDisplayName, onClickItem.onClick.displayName);
                                showTextList.putExtra(keyDisplayTemplate,
                                    onClickItem.onClick.displayTemplate);
                                showTextList.putExtra(keyUrlPage, onClickItem.onClick.urlPage);
                                showTextList.putExtra(keyUrlToken, onClickItem.onClick.urlToken);
                                showTextList
                                    .putExtra(keyDisplayLogo, onClickItem.onClick.displayLogo);
                                activity.startActivity(showTextList);
                            }
                            break;
                        case "pairing":
                            if (activity != null && onClickItem != null
                                && onClickItem.onClick != null)
                            {
                                Intent showPairing = new Intent(activity, MainActivity.class);
                                // Same five extras as the faq case; only the action differs.
                                showPairing.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                showPairing.setAction("stackPairing");
                                showPairing
                                    .putExtra(keyDisplayName, onClickItem.onClick.displayName);
                                showPairing.putExtra(keyDisplayTemplate,
                                    onClickItem.onClick.displayTemplate);
                                showPairing.putExtra(keyUrlPage, onClickItem.onClick.urlPage);
                                showPairing.putExtra(keyUrlToken, onClickItem.onClick.urlToken);
                                showPairing
                                    .putExtra(keyDisplayLogo, onClickItem.onClick.displayLogo);
                                activity.startActivity(showPairing);
                            }
                            break;
                        // the channels to watch together in the multi-player
                        case "multilivesetup":
                        {
                            // The setup screen receives only the name, template and page URL;
                            // token, website and logo are not sent, so parseItem returns them as
                            // null.
                            Intent showMultiLive = new Intent(activity, MainActivity.class);
                            showMultiLive.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            showMultiLive.setAction("stackMultiLiveSetup");
                            showMultiLive.putExtra(keyDisplayName, onClickItem.onClick.displayName);
                            showMultiLive.putExtra(keyDisplayTemplate, onClickItem.onClick.displayTemplate);
                            showMultiLive.putExtra(keyUrlPage, onClickItem.onClick.urlPage);
                            activity.startActivity(showMultiLive);
                            break;
                        }
                        case "gabaritlist":
                            if (activity != null && onClickItem != null
                                && onClickItem.onClick != null)
                            {
                                Intent showGabaritList = new Intent(activity, MainActivity.class);
                                // Same five extras as the faq case; only the action differs.
                                showGabaritList.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                showGabaritList.setAction("stackGabaritList");
                                showGabaritList.putExtra(keyDisplayName,
                                    onClickItem.onClick.displayName);
                                showGabaritList.putExtra(keyDisplayTemplate,
                                    onClickItem.onClick.displayTemplate);
                                showGabaritList.putExtra(keyUrlPage, onClickItem.onClick.urlPage);
                                showGabaritList
                                    .putExtra(keyUrlToken, onClickItem.onClick.urlToken);
                                showGabaritList.putExtra(keyDisplayLogo,
                                    onClickItem.onClick.displayLogo);
                                activity.startActivity(showGabaritList);
                            }
                            break;
                        // Three templates share one web view screen; the template value travels in
                        // the extras unchanged.
                        case "webviewreponsefaq":
                        case "modalwebview":
                        case "webview":
                            startWebView(activity, onClickItem, MainActivity.class);
                            break;
                        case "downloadmanager":
                            if (activity != null && onClickItem != null
                                && onClickItem.onClick != null)
                            {
                                Intent showDownloadsIntent = new Intent(activity,
                                    MainActivity.class);
                                // Same five extras as the faq case; only the action differs.
                                showDownloadsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                showDownloadsIntent.setAction("stackDownloadManager");
                                showDownloadsIntent.putExtra(keyDisplayName,
                                    onClickItem.onClick.displayName);
                                showDownloadsIntent.putExtra(keyDisplayTemplate,
                                    onClickItem.onClick.displayTemplate);
                                showDownloadsIntent.putExtra(keyUrlPage,
                                    onClickItem.onClick.urlPage);
                                showDownloadsIntent.putExtra(keyUrlToken,
                                    onClickItem.onClick.urlToken);
                                showDownloadsIntent.putExtra(keyDisplayLogo,
                                    onClickItem.onClick.displayLogo);
                                activity.startActivity(showDownloadsIntent);
                            }
                            break;
                        case "error":
                            if (activity != null && onClickItem != null
                                && onClickItem.onClick != null)
                            {
                                Intent showErrorIntent = new Intent(activity, MainActivity.class);
                                // Same five extras as the faq case; only the action differs.
                                showErrorIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                showErrorIntent.setAction("stackError");
                                showErrorIntent.putExtra(keyDisplayName,
                                    onClickItem.onClick.displayName);
                                showErrorIntent.putExtra(keyDisplayTemplate,
                                    onClickItem.onClick.displayTemplate);
                                showErrorIntent.putExtra(keyUrlPage, onClickItem.onClick.urlPage);
                                showErrorIntent.putExtra(keyUrlToken, onClickItem.onClick.urlToken);
                                showErrorIntent.putExtra(keyDisplayLogo,
                                    onClickItem.onClick.displayLogo);
                                activity.startActivity(showErrorIntent);
                            }
                            break;
                        case "landing":
                            if (activity != null && onClickItem != null
                                && onClickItem.onClick != null)
                            {
                                Intent showLanding = new Intent(activity, MainActivity.class);
                                // Same five extras as the faq case; only the action differs.
                                showLanding.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                showLanding.setAction("stackLanding");
                                showLanding.putExtra(keyDisplayName,
                                    onClickItem.onClick.displayName);
                                showLanding.putExtra(keyDisplayTemplate,
                                    onClickItem.onClick.displayTemplate);
                                showLanding.putExtra(keyUrlPage, onClickItem.onClick.urlPage);
                                showLanding.putExtra(keyUrlToken, onClickItem.onClick.urlToken);
                                showLanding.putExtra(keyDisplayLogo,
                                    onClickItem.onClick.displayLogo);
                                activity.startActivity(showLanding);
                            }
                            break;
                        case "externalsite":
                            // A website link opens in a Custom Tab with black and grey toolbars
                            // and the enter and exit animations from resources. The tab is built
                            // even when urlWebsite is empty; in that case nothing is launched or
                            // tracked, which happens when the item reached this branch through its
                            // page URL alone.
                            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                            // Colors are resolved against a fresh theme from the activity's
                            // resources, not against the activity's current theme.
                            builder.setToolbarColor(ResourcesCompat.getColor(
                                activity.getResources(), R.color.black, activity.getResources()
                                    .newTheme()));
                            builder.setSecondaryToolbarColor(ResourcesCompat.getColor(
                                activity.getResources(), R.color.grey_opaque, activity
                                    .getResources().newTheme()));
                            builder.setStartAnimations(activity, R.anim.enter_webview, 0);
                            builder.setExitAnimations(activity, 0, R.anim.exit_webview);
                            CustomTabsIntent customTabsIntent = builder.build();
                            if (!TextUtils.isEmpty(onClickItem.onClick.urlWebsite))
                            {
                                customTabsIntent.launchUrl(activity,
                                    Uri.parse(onClickItem.onClick.urlWebsite));
                                // Tracking happens only after the launch call and uses the label
                                // "<video label> - <display name> - <back-office name> - Site",
                                // e.g. "… - Docs - docs - Site".
                                OmnitureTracker.trackDiverse(activity, null, activity
                                    .getString(R.string.omniture_video)
                                    + " - "
                                    + onClickItem.onClick.displayName
                                    + " - "
                                    + onClickItem.onClick.backOfficeName
                                    + " - Site");
                            }
                            break;
                        case "quicktime":
                            // The player gets the whole item, not only its link.
                            PlayerActivity.start(activity, onClickItem);
                            break;
                        case "textbrut":
                            startTextBrut(activity, onClickItem, MainActivity.class);
                            break;
                        case "livetv":
                            if (activity != null)
                            {
                                Intent showLiveTVMenu = new Intent(activity, MainActivity.class);
                                showLiveTVMenu.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                showLiveTVMenu.setAction("goToLiveTv");
                                activity.startActivity(showLiveTVMenu);
                            }
                            break;
                        // si l'inapp nécessite l'affichage plein ecran d'un journey
                        case "inappjourney":
                            // Both in-app templates target MainActivity through helpers that can
                            // also target another class.
                            startInAppJourney(activity, onClickItem, MainActivity.class);
                            break;
                        // si l'inapp nécessite l'affichage d'une liste de produit in app
                        case "inappproductlist":
                            startInAppProductList(activity, onClickItem, MainActivity.class);
                            break;
                        // accéder a un detail inconnu, quel que soit le template
                        case "minidetail":
                        case "detailshow":
                        case "detailpage":
                        case "detailseason":
                            // The four detail templates share DetailShowActivity, and this is the
                            // only path in route that uses shouldFinishActivity.
                            DetailShowActivity.start(activity, onClickItem.onClick, shouldFinishActivity);
                            break;
                        case "player360":
                            // check 360 readiness.
                            ActivityManager activityManager = (ActivityManager)activity
                                .getSystemService(Context.ACTIVITY_SERVICE);
                            ConfigurationInfo configurationInfo = activityManager
                                .getDeviceConfigurationInfo();
                            // reqGlEsVersion packs the OpenGL ES major version in the upper 16
                            // bits and the minor version in the lower 16, so 0x00020000 means ES
                            // 2.0: a device reporting 0x00030000 (3.0) passes, one reporting
                            // 0x00010001 (1.1) gets the toast.
                            boolean is360CapableDevice = configurationInfo.reqGlEsVersion >= 0x00020000;
                            if (!is360CapableDevice)
                            {
                                // unsupported device.
                                ToastHelper2.showTextToast(activity,
                                    activity.getString(R.string.error_360_device_not_supported),
                                    Toast.LENGTH_SHORT);
                                // Leaving the case here skips the request below, so unsupported
                                // devices never fetch the page. The request that follows uses only
                                // urlPage, even though this branch can also be reached with just a
                                // website URL.
                                break;
                            }
                            // query detail page parameters for the passed on click item
                            (new HttpClient()).sendSync(activity, true, onClickItem.onClick.urlPage,
                                null, null, 1, new HttpClient.ResponseListener()
                                {
                                    // this is where we store our detail parameters
                                    final DisplaySettings settings = new DisplaySettings();
                                    // set when the detail response could not be parsed
                                    boolean parseFailed = false;

                                    // onSuccess reads settings and parseFailed, which onComplete
                                    // fills in, so it depends on onComplete having run first for
                                    // the same response. A parse failure is redirected to
                                    // onFailure with errorType 0 and the same bytes, so the user
                                    // sees the same toast as for a failed request.
                                    @Override
                                    public final void onSuccess(final byte[] bytes)
                                    {
                                        if (parseFailed)
                                        {
                                            onFailure(0, bytes);
                                            return;
                                        }
                                        try
                                        {
                                            // Tracking runs before the chooser call, so the view
                                            // is recorded even if the chooser throws; the catch
                                            // below turns any such exception into the
                                            // platform-error toast.
                                            OmnitureTracker
                                                .trackVirtualReality(activity,
                                                    "Realite Virtuelle 360",
                                                    onClickItem.title);
                                            // start 360 player chooser activity,
                                            // it will take customUrl parameter
                                            // from settings;
                                            VR360PlayerChooserActivity
                                                .showPlayerChooser(
                                                    activity,
                                                    settings.videoUrl,
                                                    ResourcesCompat.getColor(activity
                                                        .getResources(), R.color.grey_opaque, activity
                                                        .getResources().newTheme()),
                                                    onClickItem.onClick.displayName);
                                        }
                                        catch (final Exception e)
                                        {
                                            ToastHelper2.showTextToast(activity,
                                                activity.getString(R.string.modal_platform_error),
                                                Toast.LENGTH_SHORT);
                                        }
                                    }

                                    @Override
                                    public final void onNetworkUnavailable()
                                    {
                                        // A missing network gets its own message resource,
                                        // distinct from the parse and request failures.
                                        ToastHelper2.showTextToast(activity,
                                            activity.getString(R.string.h3_wall_error),
                                            Toast.LENGTH_SHORT);
                                    }

                                    @Override
                                    public final void onComplete(final byte[] bytes)
                                    {
                                        try
                                        {
                                            // The body is decoded with the platform default
                                            // charset, which is UTF-8 on Android.
                                            JSONObject jsonObject = new JSONObject(new String(
                                                bytes));
                                            // Only the "pageParameters" object is read;
                                            // optJSONObject gives null when the key is missing or
                                            // not an object, and that null goes to populate as is.
                                            DisplaySettings.populate(settings,
                                                jsonObject.optJSONObject("pageParameters"));
                                        }
                                        catch (final Exception e)
                                        {
                                            // onComplete runs on the request thread; onSuccess
                                            // shows the error on the main thread.
                                            parseFailed = true;
                                        }
                                    }

                                    @Override
                                    public final void onFailure(final int errorType,
                                            final byte[] bytes)
                                    {
                                        // Shared by failed requests and by the parse-failure path
                                        // from onSuccess; errorType and bytes are ignored.
                                        ToastHelper2.showTextToast(activity,
                                            activity.getString(R.string.modal_platform_error),
                                            Toast.LENGTH_SHORT);
                                    }
                                });
                            break;
                    }
            }
        }
    }

    /**
     * Selectionne un item dans le menu principal.
     * 
     * @param activity cette activité est mon activité principale.
     * @param itemId permet d'avoir un ID d'item selectionne.
     */
    public static void selectMenuItem(MainActivity activity, int itemId)
    {
        // Drawer entries are found by each ContentItem's order, so order doubles as the drawer
        // item id. The search order matches route: each top-level entry's children first, then the
        // entry, and the first order equal to itemId whose drawer item exists is selected. With no
        // match nothing is selected; a null activity or navigationView makes the call a no-op.
        if (activity != null && activity.navigationView != null)
        {
            int menuItemCount = MenuTreeManager.menuItems != null ? MenuTreeManager.menuItems.size()
                : 0;
            for (int i = 0; i < menuItemCount; i++)
            {
                // Unlike route, entries here are dereferenced without a null check, so both menu
                // lists must hold no null entries.
                ContentItem menuItem = MenuTreeManager.menuItems.get(i);
                List<ContentItem> menuChildrenItems = menuItem.children;
                int menuChildrenCount = menuChildrenItems != null ? menuChildrenItems.size() : 0;
                for (int j = 0; j < menuChildrenCount; j++)
                {
                    ContentItem menuChildItem = menuChildrenItems.get(j);
                    // A child whose order matches but has no drawer item does not stop the search;
                    // later children and entries are still tried.
                    if (menuChildItem.order == itemId)
                    {
                        MenuItem item = activity.navigationView.getMenu().findItem(menuChildItem.order);
                        if (item != null)
                        {
                            activity.onNavigationItemSelected(item);
                            return;
                        }
                    }
                }
                // This break and the return above both end the method, since nothing follows the
                // outer loop.
                if (menuItem.order == itemId)
                {
                    MenuItem item = activity.navigationView.getMenu().findItem(menuItem.order);
                    if (item != null)
                    {
                        activity.onNavigationItemSelected(item);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Sélectionne l'item par défaut du menu.
     * 
     * @param mainActivityContext cette activité est mon activité principale.
     */
    public static void selectDefaultItem(MainActivity mainActivityContext)
    {
        // The default id from MenuTreeManager.getSelectedId goes through the same order-based
        // search, so it must match an order in the menu tree to select anything.
        selectMenuItem(mainActivityContext, MenuTreeManager.getSelectedId());
    }

    /**
     * Sélectionner l'item dans le menu par son nom.
     * 
     * @param mainActivityContext cette activité est mon activité principale.
     * @param itemName cette chaine représente le nom d'item dans MainActivity.
     */
    public static void selectItemByName(MainActivity mainActivityContext, String itemName)
    {
        if (mainActivityContext != null)
        {
            // pop up le backstack lui meme
            int backstackCount = FragmentNavigator.getBackStackCount(mainActivityContext);
            // popBackStack is called at most once whatever the count, before the lookup and
            // selection, and it runs even when the lookup then fails.
            if (backstackCount > 0)
            {
                FragmentNavigator.popBackStack(mainActivityContext);
            }
            // The lookup is by code; a miss falls back to the default selection instead of leaving
            // the menu unchanged.
            ContentItem selectedItem = MenuTreeManager.findItemByCode(itemName);
            if (selectedItem != null)
            {
                // on a bien trouve, et selectionner le bon element du menu,
                // et charger le fragment d'item concerné
                {
                    selectMenuItem(mainActivityContext, selectedItem.order);
                }
            }
            else
            {
                // pas d'item selectionne, prendre l'item par defaut
                selectMenuItem(mainActivityContext, MenuTreeManager.getSelectedId());
            }
        }
    }

    /**
     * Selectionner l'élément par un identifiant.
     * 
     * @param mainActivityContext cette activité est mon activité principale.
     * @param itemIdentifier représente un identifiant de l'item.
     */
    public static void selectItemByIdentifier(MainActivity mainActivityContext,
            String itemIdentifier)
    {
        // Unlike selectItemByName, an empty identifier returns without touching the back stack or
        // the menu.
        if (mainActivityContext != null && !TextUtils.isEmpty(itemIdentifier))
        {
            // pop up le backstack lui meme
            int backstackCount = FragmentNavigator.getBackStackCount(mainActivityContext);
            if (backstackCount > 0)
            {
                FragmentNavigator.popBackStack(mainActivityContext);
            }
            // The lookup is by name here, where selectItemByName looks up by code.
            ContentItem selectedItem = MenuTreeManager.findItemByName(itemIdentifier);
            if (selectedItem != null)
            {
                // The display name is saved only on a hit and before the selection; the fallback
                // path leaves the saved value as it was.
                AppPreferences.setDisplayName(mainActivityContext, selectedItem.displayName);
                // on a bien trouve, et selectionner le bon element du menu, et charger le fragment
                // d'item concerné
                {
                    selectMenuItem(mainActivityContext, selectedItem.order);
                }
            }
            else
            {
                selectMenuItem(mainActivityContext, MenuTreeManager.getSelectedId());
            }
        }
    }

    /**
     * Reconstruit un item à partir des extras de l'intent.
     * 
     * @param i un intent contenant les extras de l'item.
     * @return retourne l'item reconstruit, ou null si l'intent est null.
     */
    public static ContentItem parseItem(Intent i)
    {
        // Reverses the extras written by route and the start helpers: the same six keys fill a new
        // ContentItem and its AppLink. A missing extra comes back as null, so an intent carrying
        // none still yields a non-null item with null link fields; only a null intent gives null.
        // The display name is set on both the item and its link, and fields not set here keep
        // whatever defaults ContentItem and AppLink give them.
        ContentItem resultItem = null;
        // réception des parametres potentiels
        if (i != null)
        {
            String cmsItemDisplayName = i.getStringExtra("cmsItemDisplayName");
            String cmsItemDisplayTemplate = i.getStringExtra("cmsItemDisplayTemplate");
            String cmsItemUrlPage = i.getStringExtra("cmsItemUrlPage");
            String cmsItemUrlToken = i.getStringExtra("cmsItemUrlToken");
            String cmsItemUrlWebSite = i.getStringExtra("cmsItemUrlWebsite");
            String cmsItemUrlImageLogo = i.getStringExtra("cmsItemDisplayLogo");
            resultItem = new ContentItem();
            resultItem.onClick = new AppLink();
            resultItem.displayName = cmsItemDisplayName;
            resultItem.onClick.displayName = cmsItemDisplayName;
            resultItem.onClick.displayTemplate = cmsItemDisplayTemplate;
            resultItem.onClick.displayLogo = cmsItemUrlImageLogo;
            resultItem.onClick.urlWebsite = cmsItemUrlWebSite;
            resultItem.onClick.urlPage = cmsItemUrlPage;
            resultItem.onClick.urlToken = cmsItemUrlToken;
        }
        return resultItem;
    }

    /**
     * Démarrer l'arbo en back office avec comme paramètres son intent, son nom et sa classe.
     * 
     * @param callingActivityContext une activité appelante.
     * @param arboBOName un nom arborescent en BO (représente un identifiant).
     * @param clazz une classe de contexte.
     */
    public static void startArboBO(Context callingActivityContext, String arboBOName, Class clazz)
    {
        // A null context or empty name makes this a no-op. The action and the extra key are the
        // same literal, and the extra carries the back-office name that route matched in the menu.
        // NEW_TASK lets a plain Context, not only an activity, start the target.
        if (callingActivityContext != null && !TextUtils.isEmpty(arboBOName))
        {
            // clazz is the target activity; route always passes MainActivity.
            Intent other = new Intent(callingActivityContext, clazz);
            other.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            other.setAction("goToArboBOName");
            other.putExtra("goToArboBOName", arboBOName);
            callingActivityContext.startActivity(other);
        }
    }

    /**
     * Ouvre des pages où l'utilisateur accède à une inapp.
     * 
     * @param callingContext un contexte d'appel.
     * @param onClickItem représente un item.
     * @param clazz une classe de contexte.
     */
    public static void startInAppJourney(Context callingContext, ContentItem onClickItem,
            Class clazz)
    {
        // Same shape as the stack* cases in route, with action "stackInAppJourney" and the five
        // extras name, template, page URL, token and logo, but aimed at a caller-chosen class.
        if (callingContext != null && onClickItem != null && onClickItem.onClick != null)
        {
            Intent inappJourneyIntent = new Intent(callingContext, clazz);
            inappJourneyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            inappJourneyIntent.setAction("stackInAppJourney");
            inappJourneyIntent.putExtra(keyDisplayName, onClickItem.onClick.displayName);
            inappJourneyIntent.putExtra(keyDisplayTemplate, onClickItem.onClick.displayTemplate);
            inappJourneyIntent.putExtra(keyUrlPage, onClickItem.onClick.urlPage);
            inappJourneyIntent.putExtra(keyUrlToken, onClickItem.onClick.urlToken);
            inappJourneyIntent.putExtra(keyDisplayLogo, onClickItem.onClick.displayLogo);
            callingContext.startActivity(inappJourneyIntent);
        }
    }

    /**
     * Montre une liste de produit inapps et leurs attributs.
     * 
     * @param callingContext un contexte d'appel.
     * @param inappProductListItem représente un item.
     * @param clazz une classe de contexte.
     */
    public static void startInAppProductList(Context callingContext, ContentItem inappProductListItem, Class clazz)
    {
        if (callingContext != null && inappProductListItem != null && inappProductListItem.onClick != null)
        {
            // The action is "stackInappProductList" with a lower-case "app", unlike
            // "stackInAppJourney", and the receiver has to compare against this exact spelling.
            Intent inappProductListIntent = new Intent(callingContext, clazz);
            inappProductListIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            inappProductListIntent.setAction("stackInappProductList");
            inappProductListIntent.putExtra(keyDisplayName, inappProductListItem.onClick.displayName);
            inappProductListIntent.putExtra(keyDisplayTemplate, inappProductListItem.onClick.displayTemplate);
            inappProductListIntent.putExtra(keyUrlPage, inappProductListItem.onClick.urlPage);
            inappProductListIntent.putExtra(keyUrlToken, inappProductListItem.onClick.urlToken);
            inappProductListIntent.putExtra(keyDisplayLogo, inappProductListItem.onClick.displayLogo);
            callingContext.startActivity(inappProductListIntent);
        }
    }

    /**
     * Ouvre une page de texte brut.
     * 
     * @param callingContext un contexte d'appel.
     * @param onClickItem représente un item.
     * @param clazz une classe de contexte.
     */
    public static void startTextBrut(Context callingContext, ContentItem onClickItem, Class clazz)
    {
        // Sends no logo and no website URL, so parseItem on the receiving side returns both as
        // null.
        if (callingContext != null && onClickItem != null && onClickItem.onClick != null)
        {
            Intent showTextBrutIntent = new Intent(callingContext, clazz);
            showTextBrutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            showTextBrutIntent.setAction("stackTextBrut");
            showTextBrutIntent.putExtra(keyDisplayName, onClickItem.onClick.displayName);
            showTextBrutIntent.putExtra(keyDisplayTemplate, onClickItem.onClick.displayTemplate);
            showTextBrutIntent.putExtra(keyUrlPage, onClickItem.onClick.urlPage);
            showTextBrutIntent.putExtra(keyUrlToken, onClickItem.onClick.urlToken);
            callingContext.startActivity(showTextBrutIntent);
        }
    }

    /**
     * Permet d'ouvrir une page WebView.
     * 
     * @param callingContext un contexte d'appel.
     * @param onClickItem représente un item.
     * @param clazz une classe de contexte.
     */
    public static void startWebView(Context callingContext, ContentItem onClickItem, Class clazz)
    {
        // The only start helper that forwards all six fields, matching every key parseItem reads.
        if (callingContext != null && onClickItem != null && onClickItem.onClick != null)
        {
            Intent showWebviewIntent = new Intent(callingContext, clazz);
            showWebviewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            showWebviewIntent.setAction("stackWebView");
            showWebviewIntent.putExtra(keyDisplayName, onClickItem.onClick.displayName);
            showWebviewIntent.putExtra(keyDisplayTemplate, onClickItem.onClick.displayTemplate);
            showWebviewIntent.putExtra(keyUrlPage, onClickItem.onClick.urlPage);
            showWebviewIntent.putExtra(keyUrlToken, onClickItem.onClick.urlToken);
            showWebviewIntent.putExtra(keyUrlWebsite, onClickItem.onClick.urlWebsite);
            showWebviewIntent.putExtra(keyDisplayLogo, onClickItem.onClick.displayLogo);
            callingContext.startActivity(showWebviewIntent);
        }
    }

    /**
     * Ce contenu possède plusieurs grilles de contenus.
     * 
     * @param callingContext un contexte d'appel.
     * @param onClickItem représente un item.
     * @param clazz une classe de contexte.
     */
    public static void startContentGrid(Context callingContext, ContentItem onClickItem, Class clazz)
    {
        // Forwards five fields; the website URL is left out.
        if (callingContext != null && onClickItem != null && onClickItem.onClick != null)
        {
            Intent showContentGridIntent = new Intent(callingContext, clazz);
            showContentGridIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            showContentGridIntent.setAction("stackContentGrid");
            showContentGridIntent.putExtra(keyDisplayName, onClickItem.onClick.displayName);
            showContentGridIntent.putExtra(keyDisplayTemplate, onClickItem.onClick.displayTemplate);
            showContentGridIntent.putExtra(keyUrlPage, onClickItem.onClick.urlPage);
            showContentGridIntent.putExtra(keyUrlToken, onClickItem.onClick.urlToken);
            showContentGridIntent.putExtra(keyDisplayLogo, onClickItem.onClick.displayLogo);
            callingContext.startActivity(showContentGridIntent);
        }
    }

    /**
     * Fonction redémarredant l'activité actuelle.
     * 
     * @param activityContext une activité appelante.
     */
    public static void restartActivity(Activity activityContext)
    {
        // finish is called before startActivity; the new instance gets a plain intent for the same
        // class, so the current intent's action and extras are not carried over.
        if (activityContext != null)
        {
            activityContext.finish();
            activityContext.startActivity(new Intent(activityContext, activityContext.getClass()));
        }
    }

    /**
     * Envoie l'action callRemoteShow à l'activité cible.
     * 
     * @param parentActivityContext une activité appelante.
     * @param parentActivity la classe de l'activité cible.
     */
    public static void startRemoteShow(Context parentActivityContext, Class parentActivity)
    {
        // This helper and the lock, unlock, remote-mode, subscription-error and refresh helpers
        // below send only an action, with no extras, to parentActivity; NEW_TASK lets any Context
        // call them, and a null context makes each a no-op.
        if (parentActivityContext != null)
        {
            Intent intent = new Intent(parentActivityContext, parentActivity);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction("callRemoteShow");
            parentActivityContext.startActivity(intent);
        }
    }

    /**
     * Envoie l'action callLockCloseRightDrawer à l'activité cible.
     * 
     * @param parentActivityContext une activité appelante.
     * @param parentActivity la classe de l'activité cible.
     */
    public static void startLockCloseRightDrawer(Context parentActivityContext, Class parentActivity)
    {
        // Locking and unlocking use two separate actions rather than one action with a flag extra.
        if (parentActivityContext != null)
        {
            Intent intent = new Intent(parentActivityContext, parentActivity);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction("callLockCloseRightDrawer");
            parentActivityContext.startActivity(intent);
        }
    }

    /**
     * Envoie l'action callUnlockRightDrawer à l'activité cible.
     * 
     * @param parentActivityContext une activité appelante.
     * @param parentActivity la classe de l'activité cible.
     */
    public static void startUnlockRightDrawer(Context parentActivityContext,
            Class parentActivity)
    {
        if (parentActivityContext != null)
        {
            Intent intent = new Intent(parentActivityContext, parentActivity);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction("callUnlockRightDrawer");
            parentActivityContext.startActivity(intent);
        }
    }

    /**
     * Envoie l'action callRemoteMode à l'activité cible.
     * 
     * @param parentActivityContext une activité appelante.
     * @param parentActivity la classe de l'activité cible.
     */
    public static void startRemoteMode(Context parentActivityContext, Class parentActivity)
    {
        if (parentActivityContext != null)
        {
            Intent intent = new Intent(parentActivityContext, parentActivity);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction("callRemoteMode");
            parentActivityContext.startActivity(intent);
        }
    }

    /**
     * Envoie l'action d'authentification à l'activité cible.
     * 
     * @param parentActivityContext une activité appelante.
     * @param parentActivity la classe de l'activité cible.
     */
    public static void startAuthenticate(Context parentActivityContext, Class parentActivity)
    {
        // The action is the literal text "getAuthenticate(true)", parentheses included, so the
        // receiver has to compare against that exact string.
        if (parentActivityContext != null)
        {
            Intent intent = new Intent(parentActivityContext, parentActivity);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction("getAuthenticate(true)");
            parentActivityContext.startActivity(intent);
        }
    }

    /**
     * Permet de mettre l'application en mode hors ligne ou en ligne.
     * 
     * @param parentActivityContext une activité appelante.
     * @param isOffline si l'application doit passer en mode hors ligne.
     * @param parentActivity la classe de l'activité cible.
     */
    public static void startArboMode(final Context parentActivityContext, final boolean isOffline,
            final Class parentActivity)
    {
        // Uses addFlags where the other helpers use setFlags; on a fresh intent both leave only
        // NEW_TASK set. The boolean picks one of two action strings and no extra is sent.
        if (parentActivityContext != null)
        {
            Intent intent = new Intent(parentActivityContext, parentActivity);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (isOffline)
            {
                intent.setAction("setArboOffline");
            }
            else
            {
                intent.setAction("setArboOnline");
            }
            parentActivityContext.startActivity(intent);
        }
    }

    /**
     * Demande la finalisation d'une souscription in-app.
     * 
     * @param parentActivityContext une activité appelante.
     * @param parentActivity la classe de l'activité cible.
     * @param iabToken un identifiant de token pour le SKU correspondant dans le store.
     * @param iabProductId un identifiant de produit dans le store.
     */
    public static void startInappSubscriptionFinalize(Context parentActivityContext,
            Class parentActivity, String iabToken, String iabProductId)
    {
        // Both store identifiers are sent as extras without any check, so null or empty values
        // reach the receiver as they are.
        if (parentActivityContext != null)
        {
            Intent intent = new Intent(parentActivityContext, parentActivity);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction("finalizeInappSubscription");
            intent.putExtra("inappSubscriptionIabToken", iabToken);
            intent.putExtra("inappSubscriptionIabProductId", iabProductId);
            parentActivityContext.startActivity(intent);
        }
    }

    /**
     * Montrer l'erreur lors d'une souscription.
     * 
     * @param parentActivityContext une activité appelante.
     * @param parentActivity la classe de l'activité cible.
     */
    public static void startSubscriptionError(Context parentActivityContext, Class parentActivity)
    {
        if (parentActivityContext != null)
        {
            Intent intent = new Intent(parentActivityContext, parentActivity);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction("showSubscriptionError");
            parentActivityContext.startActivity(intent);
        }
    }

    /**
     * Envoie l'action refreshMonCompte à l'activité cible.
     * 
     * @param parentActivityContext une activité appelante.
     * @param parentActivity la classe de l'activité cible.
     */
    public static void startRefreshMonCompte(Context parentActivityContext, Class parentActivity)
    {
        if (parentActivityContext != null)
        {
            Intent intent = new Intent(parentActivityContext, parentActivity);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction("refreshMonCompte");
            parentActivityContext.startActivity(intent);
        }
    }

}
