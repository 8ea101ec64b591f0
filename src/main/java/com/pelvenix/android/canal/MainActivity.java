package com.pelvenix.android.canal;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.pelvenix.android.canal.activities.BaseActivity;
import com.pelvenix.android.canal.perso.PersoService;
import com.pelvenix.android.tv.inapp.TvIabSubscriptionService;
import com.sysavex.exo.d2g.services.D2gNotificationService;

import fr.evrenex.cansso.sdkandroid.PassManager;

import unnamed.AccountFragment;
import unnamed.ApiConfigLoader;
import unnamed.ApiManager;
import unnamed.AppPreferences;
import unnamed.AuthInfo;
import unnamed.CacheManager;
import unnamed.CmsDetailFragment2;
import unnamed.CmsItemFragment;
import unnamed.CmsListFragment;
import unnamed.ContactsMapFragment;
import unnamed.ContentItem;
import unnamed.ContentListFragment;
import unnamed.ContentListFragment2;
import unnamed.DetailFragment;
import unnamed.DownloadsFragment;
import unnamed.FragmentNavigator;
import unnamed.GeozoneManager;
import unnamed.IndexedFragment;
import unnamed.ItemRouter;
import unnamed.MenuTreeManager;
import unnamed.MultiPlayerChooserFragment;
import unnamed.PageFragment;
import unnamed.PageFragment2;
import unnamed.PassAuth;
import unnamed.ProgramGridFragment;
import unnamed.QuestionsFragment;
import unnamed.RatingDialogFragment;
import unnamed.RemoteControlFragment;
import unnamed.RemoteControlFragment2;
import unnamed.RemoteControlFragment3;
import unnamed.RemotePairingFragment;
import unnamed.ScreenUtils;
import unnamed.SettingsFragment;
import unnamed.SlideshowFragment;
import unnamed.StbRemoteFragment;
import unnamed.StubFragment;
import unnamed.SubscriptionFragment;
import unnamed.TabsFragment;
import unnamed.TextBrutFragment;
import unnamed.ToastHelper2;
import unnamed.UpdateChecker;
import unnamed.WebViewFragment;
import unnamed.ZoneConfig;

import java.util.Locale;

/**
 * The phone and tablet home screen: the side menu of the menu tree (MenuTreeManager) and the page
 * of the selected menu item. Pages hand their own toolbar to it (setupToolbar). The other screens
 * reach it through the intent actions ItemRouter and MenuTreeManager send.
 */
public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Implemented by the page whose toolbar this activity drives; asked to show its app bar again.
     */
    public interface ToolbarCallback {
        void onExpandRequested();
    }

    public NavigationView navigationView;
    /**
     * Set by the action setArboOffline (downloads without a network), cleared by setArboOnline.
     */
    public boolean offlineMode;
    /**
     * The media session of the device the remote screens drive; none until one connects.
     */
    public boolean mediaSessionConnected;
    public MediaSessionInfo mediaSessionInfo;

    private DrawerLayout drawerLayout;
    private ToolbarCallback toolbarCallback;
    /**
     * False until the start and profile configurations are loaded; the actions wait for it.
     */
    private boolean started;
    /**
     * The download notifications: they open this activity's downloads list.
     */
    private D2gNotificationService d2gService;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.END);
        drawerLayout.addDrawerListener(drawerListener);
        navigationView = (NavigationView) findViewById(R.id.navigation_view);
        navigationView.setNavigationItemSelectedListener(this);
        MenuTreeManager.setListener(menuListener);
        bindService(new Intent(this, D2gNotificationService.class), d2gConnection, BIND_AUTO_CREATE);
        PersoService.open(this);

        // The zone comes first (a fresh install asks for it): the start URL and the menu depend on it.
        if (AppPreferences.getGeoZone(this) == null) {
            GeozoneManager.loadGeozone(this, new GeozoneManager.ZoneCallback() {
                @Override
                public void onZoneSelected(ZoneConfig zoneConfig) {
                    start();
                }
            }, true);
        } else {
            // Once the window is attached: with a stored start configuration, configuration and
            // menu the start runs at once and opens the start page, whose pager shows its first
            // tab when the page answers (PageFragment); before attach there is no tab to show yet.
            drawerLayout.post(new Runnable() {
                @Override
                public void run() {
                    start();
                }
            });
        }
    }

    /**
     * Start configuration, then profile configuration, then the menu: the stored one at once and
     * the backend's when it answers.
     */
    private void start() {
        final String device = getString(R.string.android_device);
        UpdateChecker.checkForUpdate(this, device, new UpdateChecker.UpdateCallback() {
            @Override
            public void onFinished() {
                ApiConfigLoader.loadConfiguration(MainActivity.this, device, new ApiConfigLoader.ConfigCallback() {
                    @Override
                    public void onComplete() {
                        started = true;
                        if (PassManager.getPassSdkConfig() == null) {
                            PassAuth.initSdk(MainActivity.this);
                        }
                        // The live channels, whose numbers the remote grid zaps to (the TV's start loads them too).
                        CacheManager.getInstance(MainActivity.this).cache.loadInitialChannels();
                        RatingDialogFragment.showIfNeeded(getSupportFragmentManager(), MainActivity.this);
                        MenuTreeManager.loadMenu(MainActivity.this, navigationView);
                        getAuthenticate(true);
                        handleIntent(getIntent());
                    }
                });
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (started) {
            handleIntent(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The login SDK's screens answer here (onUserConnected, onPassError).
        PassAuth.onActivityResult(this, requestCode, resultCode, data, null, null);
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (drawerLayout.isDrawerOpen(GravityCompat.END)) {
            drawerLayout.closeDrawer(GravityCompat.END);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        MenuTreeManager.clearListener();
        TvIabSubscriptionService.unregisterReceiver2(this, subscriptionReceiver);
        PersoService.close(this);
        if (d2gService != null) {
            ApiManager.getInstance(this).client.removeListener(d2gService.downloadListener);
        }
        unbindService(d2gConnection);
        super.onDestroy();
    }

    /**
     * The actions of ItemRouter (menu, drawers, modes; stack*: a screen over the page) and of
     * MenuTreeManager's shortcuts (goToArboBOName).
     */
    private void handleIntent(Intent intent) {
        String action = intent != null ? intent.getAction() : null;
        if (TextUtils.isEmpty(action)) {
            return;
        }
        // The stack* actions carry the link of the screen to show (ItemRouter's extras).
        ContentItem item = ItemRouter.parseItem(intent);
        switch (action) {
            case "goToArboBOName":
                ItemRouter.selectItemByIdentifier(this, intent.getStringExtra("goToArboBOName"));
                break;
            case "goToLiveTv":
                ItemRouter.selectItemByName(this, "livetv");
                break;
            case "getAuthenticate(true)":
            case "refreshMonCompte":
                getAuthenticate(true);
                break;
            case "setArboOffline":
                offlineMode = true;
                // No download runs without a network.
                ApiManager.getInstance(this).client.enabled = false;
                break;
            case "setArboOnline":
                offlineMode = false;
                ApiManager.getInstance(this).client.enabled = true;
                break;
            case "callRemoteShow":
                showRemote();
                drawerLayout.openDrawer(GravityCompat.END);
                break;
            case "callLockCloseRightDrawer":
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.END);
                break;
            case "callUnlockRightDrawer":
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, GravityCompat.END);
                break;
            case "callRemoteMode":
                showRemote();
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, GravityCompat.END);
                drawerLayout.openDrawer(GravityCompat.END);
                break;
            case "stackMosaic":
                stack(CmsListFragment.newInstance(item), item);
                break;
            case "stackContentGrid":
                stack(ContentListFragment.newInstance(item, item.displayName), item);
                break;
            case "stackLanding":
                stack(CmsItemFragment.newInstance(item), item);
                break;
            case "stackFaq":
                stack(new QuestionsFragment(), item);
                break;
            case "stackSlideShow":
                stack(new SlideshowFragment(), item);
                break;
            case "stackTextList":
                stack(new ContentListFragment2(), item);
                break;
            case "stackWebView":
                stack(new WebViewFragment(), item);
                break;
            case "stackDetailPetitPlus":
                stack(new DetailFragment(), item);
                break;
            case "stackEpgGrid":
                stack(new ProgramGridFragment(), item);
                break;
            case "stackInAppJourney":
                PageFragment2 shop = new PageFragment2();
                shop.pageConfig = item;
                shop.hasToolbar = true;
                FragmentNavigator.addFragment(this, shop);
                break;
            case "stackInappProductList":
                SubscriptionFragment offers = new SubscriptionFragment();
                offers.pageRequest = item;
                offers.tabletLayout = ScreenUtils.isTablet();
                FragmentNavigator.addFragment(this, offers);
                break;
            case "stackPairing":
                stack(new RemotePairingFragment(), item);
                break;
            case "INTENT_D2G_NOTIFICATION":
            case "stackDownloadManager":
                stack(new DownloadsFragment(), item);
                break;
            case "stackTextBrut":
                FragmentNavigator.addFragment(this, TextBrutFragment.newInstance(item.onClick));
                break;
            case "stackMultiLiveSetup":
                // The channels to watch together; its close button returns to the page.
                MultiPlayerChooserFragment chooser = MultiPlayerChooserFragment.newInstance(false, item.onClick);
                chooser.listener = new MultiPlayerChooserFragment.Listener() {
                    @Override
                    public void onSelectionChanged() {
                        FragmentNavigator.popBackStack(MainActivity.this);
                    }
                };
                FragmentNavigator.addFragment(this, chooser);
                break;
            case "stackStub":
                FragmentNavigator.addFragment(this, StubFragment.newInstance(item.onClick));
                break;
            case "stackGabaritList":
                stack(new PageFragment(), item);
                break;
            case "stackError":
                stack(CmsDetailFragment2.newInstance(item), item);
                break;
            case "finalizeInappSubscription":
                // The store purchase goes to kiss as on TV; the menu is asked again once it is done.
                TvIabSubscriptionService.startSubscription(this, intent.getStringExtra("inappSubscriptionIabToken"),
                        intent.getStringExtra("inappSubscriptionIabProductId"), subscriptionReceiver);
                break;
            case "showSubscriptionError":
                ToastHelper2.showTextToast(this, getString(R.string.subscription_error), Toast.LENGTH_LONG);
                break;
            default:
                break;
        }
    }

    /**
     * Asks the backend for the menu tree again (at start, after a login, a logout or a purchase).
     */
    private void getAuthenticate(boolean allowCache) {
        MenuTreeManager.fetchMenu(allowCache, this, navigationView);
    }

    /**
     * Called by MenuTreeManager.loadMenu once the stored menu is in the side menu.
     */
    public void onMenuLoaded() {
        ItemRouter.selectDefaultItem(this);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
        drawerLayout.closeDrawer(GravityCompat.START);
        ContentItem item = MenuTreeManager.findItemById(menuItem.getItemId());
        if (item == null) {
            return false;
        }
        menuItem.setChecked(true);
        // The menu's own page replaces the screens stacked over the previous one.
        FragmentNavigator.popAllBackStack(this);
        openItem(item, true);
        return true;
    }

    /**
     * Shows the page of a menu item, or shows again the current page for an item whose page
     * changed.
     */
    public void openItem(ContentItem item, boolean castMode) {
        String template = item.onClick != null && item.onClick.displayTemplate != null
                ? item.onClick.displayTemplate.toLowerCase(Locale.ROOT) : "";
        if ("authentication".equals(template)) {
            PassAuth.openProfile(this);
            return;
        }
        // The live TV page: its own template, or a page of tabs in live mode (as the TV reads it).
        if ("livetv".equals(template) || item.onClick != null && "livetv".equalsIgnoreCase(item.onClick.templateMode)) {
            FragmentNavigator.replaceFragment(this, new TabsFragment());
            return;
        }
        // The menu's screens that are not pages of tabs: the downloads, the FAQ and the TV guide.
        if ("downloadmanager".equals(template) || "faq".equals(template) || "epggrid".equals(template)) {
            IndexedFragment screen = "faq".equals(template) ? new QuestionsFragment()
                    : "epggrid".equals(template) ? new ProgramGridFragment() : new DownloadsFragment();
            screen.item = item;
            screen.isCastEnabled = castMode;
            FragmentNavigator.replaceFragment(this, screen);
            return;
        }
        if ("moncompte".equals(template)) {
            AccountFragment account = new AccountFragment();
            account.pageInfo = item;
            FragmentNavigator.replaceFragment(this, account);
            return;
        }
        if ("storelocator".equals(template)) {
            // The shops of the user's zone: its page address holds {idZone}/{isoCountryCode}.
            ContactsMapFragment stores = new ContactsMapFragment();
            stores.item = item;
            stores.isCastEnabled = true;
            FragmentNavigator.replaceFragment(this, stores);
            return;
        }
        if ("settings".equals(template)) {
            SettingsFragment settings = new SettingsFragment();
            settings.pageData = item;
            FragmentNavigator.replaceFragment(this, settings);
            return;
        }
        // Any other menu page: its tabs (rubriques), each shown by the fragment of its template.
        PageFragment page = new PageFragment();
        page.item = item;
        page.isCastEnabled = castMode;
        FragmentNavigator.replaceFragment(this, page);
    }

    /**
     * Shows a screen over the current page (the stack* actions): the back key returns to the page.
     */
    private void stack(IndexedFragment screen, ContentItem item) {
        // With its own app bar: the screens read it from their arguments (newInstance) or the field.
        if (screen.getArguments() != null) {
            screen.getArguments().putBoolean("argument_with_app_bar", true);
        }
        screen.item = item;
        screen.isCastEnabled = true;
        FragmentNavigator.addFragment(this, screen);
    }

    /**
     * Puts in the right drawer the remote of the stored target: R5 box, R7 box, Freebox or the
     * Android TV app (none if nothing is paired).
     */
    private void showRemote() {
        Fragment remote = !TextUtils.isEmpty(AppPreferences.getR5Ip(this)) ? new StbRemoteFragment()
                : !TextUtils.isEmpty(AppPreferences.getR7Ip(this)) ? new RemoteControlFragment3()
                : !TextUtils.isEmpty(AppPreferences.getFreeboxIp(this)) ? new RemoteControlFragment2()
                : !TextUtils.isEmpty(AppPreferences.getATvIp(this)) ? new RemoteControlFragment() : null;
        FragmentNavigator.replaceFragmentInContainer(this, remote, R.id.right_drawer);
    }

    /**
     * Takes the toolbar of the page shown: its navigation button opens the side menu. The callback
     * is asked to show the page's app bar when the side menu opens.
     */
    public void setupToolbar(Toolbar toolbar, @Nullable ToolbarCallback callback) {
        toolbarCallback = callback;
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.openDrawer(GravityCompat.START);
            }
        });
    }

    /**
     * A login from the SDK's screens succeeded (PassAuth); the menu is asked again through the
     * action getAuthenticate(true) it sends next.
     */
    public void onUserConnected() {
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    /**
     * The SDK's screens ended with an error code (PassAuth).
     */
    public void onPassError() {
        ToastHelper2.showTextToast(this, getString(R.string.pass_error), Toast.LENGTH_LONG);
    }

    /**
     * The account screen found no identified user: the SDK's login screen is offered.
     */
    public void onUserNotIdentified() {
        PassAuth.openProfile(this);
    }

    private final MenuTreeManager.StateListener menuListener = new MenuTreeManager.StateListener() {
        @Override
        public void onStateChanged(boolean changed) {
            // false: the menu was rebuilt from the backend's answer (true comes with the stored
            // menu, which onMenuLoaded handles).
            if (!changed) {
                ItemRouter.selectDefaultItem(MainActivity.this);
            }
        }
    };

    private final TvIabSubscriptionService.TvIabSubscriptionReceiver subscriptionReceiver =
            new TvIabSubscriptionService.TvIabSubscriptionReceiver() {
        @Override
        public void onFinalizeError() {
            ToastHelper2.showTextToast(MainActivity.this, getString(R.string.subscription_error), Toast.LENGTH_LONG);
        }

        @Override
        public void onMainActivityStart(AuthInfo auth) {
            getAuthenticate(true);
        }

        @Override
        public void onSplashActivityStart(boolean isSubscriptionOk) {
            getAuthenticate(true);
        }
    };

    private final ServiceConnection d2gConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            d2gService = ((D2gNotificationService.LocalBinder) binder).getService();
            d2gService.contentActivity = MainActivity.this;
            d2gService.smallIconId = R.drawable.ic_download;
            d2gService.defaultTitle = getString(R.string.app_name);
            ApiManager.getInstance(MainActivity.this).client.addListener(d2gService.downloadListener);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            d2gService = null;
        }
    };

    private final DrawerLayout.DrawerListener drawerListener = new DrawerLayout.SimpleDrawerListener() {
        @Override
        public void onDrawerOpened(View drawerView) {
            if (toolbarCallback != null) {
                toolbarCallback.onExpandRequested();
            }
        }
    };

    /**
     * The media session of the device the remote screens drive (ProgramViewHolder's now-playing
     * bar); whoever connects one sends its commands.
     */
    public abstract static class MediaSessionInfo {
        public boolean isLive;
        public String epgId;
        public String vodTitle;
        public String vodSubtitle;
        public int vodDuration;
        public String vodUrlImage;
        public String vodUrlPage;
        public String vodUrlMedias;
        public long startTime;
        public String playerState;

        public abstract void sendCommand(String json);
    }
}
