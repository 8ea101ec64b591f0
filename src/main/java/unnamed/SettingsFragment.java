/*
 * Builds a settings screen from a layout, binding each row view to this fragment as its listener
 * and seeding the switch rows from AppPreferences while the view is built. Taps arrive in onClick:
 * switch rows have their switch inverted, and other rows open the system captioning or
 * notification settings, a geozone picker or a download-quality dialog. onSwitchChanged saves the
 * new value and runs side effects such as clearing remote pairing data, routing to other screens
 * or setting the API client's connection type. onResume refreshes the notification row on every
 * return, since that permission is changed outside the app. Across calls the fragment keeps the
 * storage volume list, the quality index chosen in the dialog and a tap counter on the version
 * row.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.R;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvenix.android.canal.MainActivity;
import com.pelvenix.android.canal.views.custom.SettingsInfoView;
import com.pelvenix.android.canal.views.custom.SettingsItemView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import fr.evrenex.cansso.sdkandroid.PassManager;

import java.util.ArrayList;

/**
 * Settings screen. Each toggle row is read from AppPreferences when the view is built, and is written
 * back in onSwitchChanged. Plain rows open dialogs or other screens from onClick.
 */
public final class SettingsFragment extends AbstractTitledFragment implements SettingsInfoView.Listener, SettingsItemView.Listener {

    /**
     * Supplies the toolbar logo, the title text and the first title part. When it is null,
     * onCreateView returns the bare inflated layout without binding any row.
     */
    @Nullable
    public ContentItem pageData;
    /**
     * Cached so that later onCreateView calls return the same view with its rows already bound,
     * instead of inflating and binding again.
     */
    private View rootView;
    /**
     * Created on first use by the version-row handler, reused on later triggers, and released and
     * cleared in onDestroy.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Starts at 0 and is raised by one per tap on the version row. The handler fires when it reads
     * 5, so the first trigger is on the sixth tap. The reset to -1 means each later trigger needs
     * seven more taps.
     */
    private int tapCount;
    /**
     * Posts the delayed navigation from the version row. onDestroy removes everything queued on
     * it, so that runnable cannot run after the fragment is destroyed.
     */
    private final Handler handler = new Handler();

    private SettingsItemView remoteControlItem;
    private SettingsItemView sharedItem;
    private SettingsItemView offlineItem;
    private SettingsItemView storageItem;
    private SettingsItemView accountItem;
    private SettingsItemView loginItem;
    private SettingsItemView phoneItem;
    private SettingsItemView captionsItem;
    private SettingsItemView autoplayItem;

    private SettingsInfoView deviceInfo;
    private SettingsInfoView buildInfo;
    private SettingsInfoView appVersionInfo;
    private SettingsItemView qualityItem;

    /**
     * Holds the radio choice while the quality dialog is open. It is loaded from preferences when
     * the dialog opens and changed by each item tap, but it is saved only by the OK button, so
     * Cancel leaves the stored quality as it was.
     */
    int selectedQualityIndex;
    /**
     * Filled in onCreate and listed again in onCreateView after a refresh. The storage row reads
     * entries 0 and 1, and it is bound only when the list holds more than one entry.
     */
    private ArrayList<CacheDirs.CacheDir> storageVolumes;

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // First listing. onCreateView refreshes the cache state and lists again, so the storage
        // row shows current free space.
        storageVolumes = CacheDirs.listCacheDirs(getContext());
    }


    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On reuse nothing is read again from preferences; only onResume updates the notification
        // row.
        if (this.rootView != null) return this.rootView;
        this.rootView = inflater.inflate(R.layout.fragment_settings, container, false);

        // This path leaves every row field null, which is why onResume checks loginItem for null
        // before using it.
        if (getActivity().isFinishing() || isRemoving() || this.pageData == null) {
            return this.rootView;
        }

        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        // The built-in title is cleared because the title is shown through the custom text and
        // image views below.
        toolbar.setTitle(null);
        toolbar.setNavigationIcon(R.drawable.ic_keyboard_arrow_left_white_24dp);

        // Toolbar setup is delegated to the host only when the host is a MainActivity.
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) getActivity();
            mainActivity.setupToolbar(toolbar, null);
        }


        final TextView titleTextView = (TextView) rootView.findViewById(R.id.toolbarTitle);
        final ImageView titleImageView = (ImageView) rootView.findViewById(R.id.toolbarImage);
        if (titleTextView != null && titleImageView != null) {
            titleTextView.setTypeface(SpanUtils.typefaceRegular);

            // The logo image is used only when the page link has a non-empty logo URL that does
            // not contain the excluded file name. Otherwise the text title is shown at once.
            if (this.pageData.onClick != null
                    && !TextUtils.isEmpty(this.pageData.onClick.displayLogo)
                    && !this.pageData.onClick.displayLogo.contains("logo-eureka-02.2600.png")) {
                // Picasso loads the image asynchronously, and visibility is set in the callbacks.
                // On success only the image shows. On error the text title is filled and shown in
                // its place, so exactly one of the two ends up visible.
                Picasso.with(getContext()).load(this.pageData.onClick.displayLogo).into(titleImageView, new Callback() {
                    @Override
                    public final void onSuccess() {
                        titleTextView.setVisibility(View.GONE);
                        titleImageView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public final void onError() {
                        titleTextView.setText(SettingsFragment.this.pageData.displayName);
                        titleTextView.setVisibility(View.VISIBLE);
                        titleImageView.setVisibility(View.GONE);
                    }
                });
            } else {
                titleTextView.setText(this.pageData.displayName);
                titleTextView.setVisibility(View.VISIBLE);
                titleImageView.setVisibility(View.GONE);
            }
        }

        final TextView geozoneTitle = (TextView) rootView.findViewById(R.id.fragment_settings_geozone_title);
        geozoneTitle.setTypeface(SpanUtils.typefaceRegular);
        this.accountItem = (SettingsItemView) rootView.findViewById(R.id.fragment_settings_account_item);
        this.accountItem.setListener(this);
        // The action title shows the stored geozone's title. Tapping the row clears that zone and
        // opens the picker again.
        this.accountItem.setActionTitle(AppPreferences.getGeoZone(getContext()).title);

        TextView remoteControlTitle = (TextView) rootView.findViewById(R.id.fragment_settings_remote_control_title);
        remoteControlTitle.setTypeface(SpanUtils.typefaceRegular);
        this.remoteControlItem = (SettingsItemView) rootView.findViewById(R.id.fragment_settings_remote_control_item);
        // The remote control switch reflects the paired flag, and the shared switch below reflects
        // the tactile flag.
        this.remoteControlItem.setSwitchChecked(AppPreferences.isRemotePaired(getContext()));
        this.remoteControlItem.setListener(this);
        this.sharedItem = (SettingsItemView) rootView.findViewById(R.id.fragment_settings_shared_item);
        this.sharedItem.setSwitchChecked(AppPreferences.isRemoteTactile(getContext()));
        this.sharedItem.setListener(this);
        // The other block is visible only for subscribers and hidden otherwise.
        if(PassManager.isSubscriber(getContext())) {
            View other = rootView.findViewById(R.id.fragment_settings_other_block);
            other.setVisibility(View.VISIBLE);

        } else {
            View other = rootView.findViewById(R.id.fragment_settings_other_block);
            other.setVisibility(View.GONE);
        }


        TextView notificationTitle = (TextView) rootView.findViewById(R.id.fragment_settings_notification_title);
        notificationTitle.setTypeface(SpanUtils.typefaceRegular);
        // This row handles notifications. Its action title is set in onResume rather than here, so
        // it stays current after a visit to the system settings.
        this.loginItem = (SettingsItemView) rootView.findViewById(R.id.fragment_settings_notification_item);
        this.loginItem.setListener(this);

        TextView playerTitle = (TextView) rootView.findViewById(R.id.fragment_settings_player_title);
        playerTitle.setTypeface(SpanUtils.typefaceRegular);
        this.phoneItem = (SettingsItemView) rootView.findViewById(R.id.fragment_settings_phone_item);
        // Seeded from the limit-bitrate preference. The row is hidden on devices that lack the
        // telephony feature.
        this.phoneItem.setSwitchChecked(AppPreferences.isLimitVideoBitrate(getContext()));
        this.phoneItem.setListener(this);
        if (!hasTelephony()) {
            this.phoneItem.setVisibility(View.GONE);
        }
        this.captionsItem = (SettingsItemView) rootView.findViewById(R.id.fragment_settings_captions_item);
        // No switch state is seeded for this row; a click opens the system captioning settings.
        this.captionsItem.setListener(this);
        this.autoplayItem = (SettingsItemView) rootView.findViewById(R.id.fragment_settings_autoplay_item);
        this.autoplayItem.setSwitchChecked(AppPreferences.isAutoplayNextEpisode(getContext()));
        this.autoplayItem.setListener(this);


        TextView offlineTitle = (TextView) rootView.findViewById(R.id.fragment_settings_offline_title);
        offlineTitle.setTypeface(SpanUtils.typefaceRegular);
        this.offlineItem = (SettingsItemView) rootView.findViewById(R.id.fragment_settings_offline_item);
        // Wi-Fi-only maps to connectionType 0, and anything else maps to 1. The client is set here
        // as well as in onSwitchChanged, so building the screen aligns it with the stored
        // preference.
        if (AppPreferences.isD2gWifiOnly(getContext())) {
            this.offlineItem.setSwitchChecked(true);
            ApiManager.getInstance(getContext()).client.connectionType = 0;
        } else {
            this.offlineItem.setSwitchChecked(false);
            ApiManager.getInstance(getContext()).client.connectionType = 1;
        }
        this.offlineItem.setListener(this);
        // Hidden on devices without telephony, using the same test as the phone row.
        if (!hasTelephony()) this.offlineItem.setVisibility(View.GONE);

        // The cache state is refreshed before the list is read again, so the free-space figures
        // below are current.
        CacheDirs.refreshCacheState(getContext());
        storageVolumes = CacheDirs.listCacheDirs(getContext());

        this.storageItem = (SettingsItemView) rootView.findViewById(R.id.fragment_settings_storage_item);
        // With zero or one entry the row is hidden and gets no listener, so entries 0 and 1 are
        // only read when at least two exist.
        if (storageVolumes.size() <= 1) {
            this.storageItem.setVisibility(View.GONE);
        } else {
            int storagePreference = AppPreferences.getSdcardStoragePosition(getContext());
            // A stored position above the list size hides the row and is treated as 0. Example:
            // position 3 with two volumes hides the row, then the row still takes the unchecked
            // texts and its listener. Position 2 with two volumes passes this check and shows the
            // switch on.
            if (storagePreference > storageVolumes.size()) {
                this.storageItem.setVisibility(View.GONE);
                storagePreference = 0;
            }
            // Both branches write the same title and subtitle. Only the switch state differs. The
            // subtitle shows the free space of the first two entries in the list read after the
            // refresh.
            if (storagePreference == 0) {
                this.storageItem.setSwitchChecked(false);
                this.storageItem.setTitle(SpanUtils.spanThreePartsWithSize(getContext(), getString(R.string.settings_item_storage_title), "  " + getString(R.string.beta_btn), ""));
                this.storageItem.setSubtitle(SpanUtils.spanThreePartsWithSize(getContext(), "", "",
                        getString(R.string.settings_item_storage_subtitle_internal) + " " + CacheDirs.formatFloat(storageVolumes.get(0).availableSpace) + " " + getString(R.string.size_gb) + "\n" +
                                "SD-CARD: " + CacheDirs.formatFloat(storageVolumes.get(1).availableSpace) + " " + getString(R.string.size_gb)));
            } else {
                this.storageItem.setSwitchChecked(true);
                this.storageItem.setTitle(SpanUtils.spanThreePartsWithSize(getContext(), getString(R.string.settings_item_storage_title), "  " + getString(R.string.beta_btn), ""));
                this.storageItem.setSubtitle(SpanUtils.spanThreePartsWithSize(getContext(), "", "",
                        getString(R.string.settings_item_storage_subtitle_internal) + " " + CacheDirs.formatFloat(storageVolumes.get(0).availableSpace) + " " + getString(R.string.size_gb) + "\n" +
                                "SD-CARD: " + CacheDirs.formatFloat(storageVolumes.get(1).availableSpace) + " " + getString(R.string.size_gb)));
            }
            // The listener is set only in this branch, so the storage switch can reach
            // onSwitchChanged only when there are at least two volumes.
            this.storageItem.setListener(this);
        }

        this.qualityItem = (SettingsItemView) rootView.findViewById(R.id.fragment_settings_quality_item);
        // Must follow the assignment above, because updateQualityTitle writes to qualityItem.
        updateQualityTitle();
        qualityItem.setListener(this);

        // The accessibility block is shown only when the shared loaded config has a download
        // section that reports local contents.
        AppConfig2 config = ApiConfigLoader.state;
        if (config.download != null && config.download.hasLocalContents()) {
            View accessibility = rootView.findViewById(R.id.fragment_settings_accessibility_block);
            accessibility.setVisibility(View.VISIBLE);
        } else {
            View accessibility = rootView.findViewById(R.id.fragment_settings_accessibility_block);
            accessibility.setVisibility(View.GONE);
        }

        this.deviceInfo = (SettingsInfoView) rootView.findViewById(R.id.fragment_settings_device_info);
        // Shows the device code name and the OS release, for example "DEVICE - Android 9".
        this.deviceInfo.setValue(android.os.Build.DEVICE + " - Android " + Build.VERSION.RELEASE);
        this.buildInfo = (SettingsInfoView) rootView.findViewById(R.id.fragment_settings_build_info);
        // The value set here is replaced below by the DRM summary before the view is returned.
        this.buildInfo.setValue(android.os.Build.DEVICE + " - Android " + Build.VERSION.RELEASE);
        String buildNumber = "";
        int drmLevel = DeviceUtils.getDrmLevel();
        // A DRM level of 2 shows the Widevine level string from DeviceUtils; any other level shows
        // the software label. A rooted device gets " - R" appended, for example the software label
        // followed by " - R".
        if (drmLevel == 2) {
            buildNumber = DeviceUtils.getWidevineLevel();
        } else {
            buildNumber = getString(R.string.settings_drm_level_software);
        }
        if (RootDetector.isDeviceRooted(getContext())) {
            buildNumber += " - R";
        }
        this.buildInfo.setValue(buildNumber);

        this.appVersionInfo = (SettingsInfoView) rootView.findViewById(R.id.fragment_settings_app_version_info);
        // The version row is given a listener so that its taps reach the counter in onClick.
        this.appVersionInfo.setListener(this);
        this.appVersionInfo.setValue("3.0.10 (231865)");

        // The screen view is tracked only after a full build; the early-return paths above skip
        // it.
        OmnitureTracker.trackDiverse(getContext(), "Parametres" ,null);

        return this.rootView;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the system notification settings opened by the
        // notification row updates the row. Push registration also needs the user to be
        // identified. A disallowed state always unregisters, whether or not the user is
        // identified.
        if (PushHelper.areNotificationsAllowed(getContext())) {
            if (loginItem != null) loginItem.setActionTitle(getString(R.string.settings_item_notification_action_title_enabled));
            if (PassManager.isIdentified(getContext())) {
                PushHelper.registerForPush(getActivity());
            }
        } else {
            PushHelper.unregisterForPush(getActivity());
            if (loginItem != null) loginItem.setActionTitle(getString(R.string.settings_item_notification_action_title_disabled));
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // A null token removes every callback and message on this handler, including the pending
        // delayed launch from the version row.
        this.handler.removeCallbacksAndMessages(null);
        // Nulling the field after release lets a later trigger create a fresh player instead of
        // using a released one.
        if (this.mediaPlayer != null) {
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.fragment_settings_account_item:
                // The stored zone is cleared before the picker opens. On selection the row title
                // is updated, the session is cleared and the activity restarts.
                AppPreferences.setGeoZone(getContext(), null);
            GeozoneManager.loadGeozone(getActivity(), new GeozoneManager.ZoneCallback() {
                @Override
                public final void onZoneSelected(ZoneConfig zone) {
                        SettingsFragment.this.accountItem.setActionTitle(zone.title);
                        PassAuth.clearSession(SettingsFragment.this.getContext());
                        ItemRouter.getInstance();
                        ItemRouter.restartActivity(SettingsFragment.this.getActivity());
                    }
            }, false);
                break;
            case R.id.fragment_settings_remote_control_item:
                // A tap on a switch row only inverts its switch. Saving the value and any side
                // effects happen in onSwitchChanged.
                this.remoteControlItem.setSwitchChecked(!this.remoteControlItem.getSwitchIsChecked());
                break;

            case R.id.fragment_settings_shared_item:
                this.sharedItem.setSwitchChecked(!this.sharedItem.getSwitchIsChecked());
                break;

            case R.id.fragment_settings_notification_item:
                PushHelper.openNotificationSettings(getContext());
                break;

            case R.id.fragment_settings_phone_item:
                this.phoneItem.setSwitchChecked(!this.phoneItem.getSwitchIsChecked());
                break;

            case R.id.fragment_settings_captions_item:
                // Opens the system captioning screen through its settings action string.
                Intent captionsIntent = new Intent("android.settings.CAPTIONING_SETTINGS");
                startActivity(captionsIntent);
                break;

            case R.id.fragment_settings_autoplay_item:
                this.autoplayItem.setSwitchChecked(!this.autoplayItem.getSwitchIsChecked());
                break;

            case R.id.fragment_settings_offline_item:
                this.offlineItem.setSwitchChecked(!this.offlineItem.getSwitchIsChecked());
                break;

            case R.id.fragment_settings_storage_item:
                this.storageItem.setSwitchChecked(!this.storageItem.getSwitchIsChecked());
                break;

            case R.id.fragment_settings_quality_item:
                try {
                    // The dialog title carries a checkbox shown as the inverse of the "never ask
                    // again" flag, and OK stores the inverse back. Example: a stored flag of true
                    // shows the box unchecked, and leaving it unchecked stores true again.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.OfflineDialogStyle);
                    LayoutInflater inflater = getActivity().getLayoutInflater();
                    View titleView = inflater.inflate(R.layout.dialog_title, null);
                    builder.setCustomTitle(titleView);
                    TextView titleTextView = (TextView) titleView.findViewById(R.id.title);
                    titleTextView.setTypeface(SpanUtils.typefaceRegular);
                    final CheckBox askAgainCheckBox = (CheckBox) titleView.findViewById(R.id.check);
                    askAgainCheckBox.setTypeface(SpanUtils.typefaceRegular);
                    askAgainCheckBox.setChecked(!AppPreferences.isDlNeverAskAgainQuality(getContext()));
                    builder.setCancelable(true);
                    // Three fixed entries. Indices 0 to 2 match the stored quality and the cases
                    // in updateQualityTitle.
                    CharSequence[] items = new CharSequence[3];
                    items[0] = SpanUtils.spanThreePartsWithColorAndSize(getContext(),
                            "\n" + getString(R.string.dialog_item1_title)
                            , "  " + getString(R.string.dialog_item1_size)
                            , "\n" + getString(R.string.dialog_item1_subtitle), ResourcesCompat.getColor(getResources(), R.color.app_secondary_color, getContext().getTheme()));
                    items[1] = SpanUtils.spanThreePartsWithColorAndSize(getContext(),
                            "\n" + getString(R.string.dialog_item2_title)
                            , "  " + getString(R.string.dialog_item2_size)
                            , "\n" + getString(R.string.dialog_item2_subtitle), ResourcesCompat.getColor(getResources(), R.color.app_secondary_color, getContext().getTheme()));
                    items[2] = SpanUtils.spanThreePartsWithColorAndSize(getContext(),
                            "\n" + getString(R.string.dialog_item3_title)
                            , "  " + getString(R.string.dialog_item3_size)
                            , "\n" + getString(R.string.dialog_item3_subtitle), ResourcesCompat.getColor(getResources(), R.color.app_secondary_color, getContext().getTheme()));
                    // The saved quality preselects its radio entry. An item tap only updates the
                    // field; nothing is saved until OK.
                    selectedQualityIndex = AppPreferences.getD2gQuality(getContext());
                    builder.setSingleChoiceItems(items, selectedQualityIndex, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int i) {
                            SettingsFragment.this.selectedQualityIndex = i;
                        }
                    });
                    builder.setNegativeButton(SpanUtils.spanLabel(getString(android.R.string.cancel)), new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setPositiveButton(SpanUtils.spanLabel(getString(android.R.string.ok)), new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            // Saves the chosen quality and the checkbox state, then refreshes the
                            // row title so it shows the new choice.
                            AppPreferences.setD2gQuality(getContext(), SettingsFragment.this.selectedQualityIndex);
                            AppPreferences.setDlNeverAskAgainQuality(getContext(), !askAgainCheckBox.isChecked());
                            SettingsFragment.this.updateQualityTitle();
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                } catch (Exception e) {}

                break;

            case R.id.fragment_settings_app_version_info:
                // Hidden easter egg, triggered by repeated taps on the version row
                if (this.tapCount == 5) {
                    // The player is created once and reused; onDestroy releases it.
                    if (this.mediaPlayer == null) this.mediaPlayer = MediaPlayer.create(getContext(), R.raw.boobs4);
                    this.mediaPlayer.start();
                    ToastHelper2.showTextToast(getContext(), "!! TchiTcha !!", Toast.LENGTH_LONG);
                    // Navigation happens only with a network connection. It is posted with a 300
                    // ms delay through the handler, so onDestroy can cancel it.
                    if (NetworkUtils.isNetworkConnected(getContext())) {
                        this.handler.postDelayed(new Runnable() {
                            @Override
                            public final void run() {
                                // Builds a web-view item. When pageData has a link, its page URL
                                // and token are taken from that link; otherwise they stay null.
                                ContentItem item = new ContentItem();
                                item.onClick = new AppLink();
                                item.displayName = "!! Tchitcha !!";
                                item.onClick.displayName = pageData.displayName;
                                item.onClick.displayTemplate = "webview";
                                item.onClick.displayLogo = "";
                                item.onClick.urlWebsite = "https://site.example/nsfw/";
                                item.onClick.urlPage = pageData.onClick != null ? pageData.onClick.urlWebsite : null;
                                item.onClick.urlToken = pageData.onClick != null ? pageData.onClick.urlToken : null;
                                ItemRouter.getInstance();
                                ItemRouter.startWebView(getContext(), item, MainActivity.class);
                            }
                        }, 300);
                    }
                    // Set to -1 rather than 0, so the next trigger needs seven taps.
                    this.tapCount = -1;
                } else this.tapCount += 1;
                break;
        }
    }

    @Override
    public final void onSwitchChanged(View view, boolean isChecked) {
        switch (view.getId()) {
            case R.id.fragment_settings_remote_control_item:
                // Turning remote control off clears the paired flag, every stored device address
                // and code, and the tactile flag. It then shows a toast and routes to
                // authentication and to a drawer lock. Turning it on opens a tree screen with a
                // fixed label.
                if (!isChecked) {
                    AppPreferences.setRemotePaired(getContext(), false);
                    AppPreferences.setR7Ip(getContext(), null);
                    AppPreferences.setR5Ip(getContext(), null);
                    AppPreferences.setATvIp(getContext(), null);
                    // The stored tactile flag becomes false here, but the shared row's switch on
                    // screen is not changed by this branch.
                    AppPreferences.setRemoteTactile(getContext(), false);
                    AppPreferences.setFreeboxIp(getContext(), null);
                    AppPreferences.setFreeboxCode(getContext(), null);
                    ToastHelper2.showTextToast(getContext(), getString(R.string.remote_mode_unlock), Toast.LENGTH_LONG);
                    ItemRouter.getInstance();
                    ItemRouter.startAuthenticate(getContext(), MainActivity.class);
                    ItemRouter.getInstance();
                    ItemRouter.startLockCloseRightDrawer(getContext(), MainActivity.class);
                } else {
                    ItemRouter.getInstance();
                    ItemRouter.startArboBO(getContext(), "Telecommande", MainActivity.class);
                }
                break;

            case R.id.fragment_settings_shared_item:
                // Saves the new value, then opens remote mode whatever that value is.
                AppPreferences.setRemoteTactile(getContext(), isChecked);
                ItemRouter.getInstance();
                ItemRouter.startRemoteMode(getContext(), MainActivity.class);
                break;

            case R.id.fragment_settings_phone_item:
                AppPreferences.setLimitVideoBitrate(getContext(), isChecked);
                break;

            case R.id.fragment_settings_autoplay_item:
                AppPreferences.setAutoplayNextEpisode(getContext(), isChecked);
                // Besides saving, the new value is reported to player analytics.
                PlayerAnalytics.sendToggle("Settings", "episode autoplay", isChecked);
                break;

            case R.id.fragment_settings_offline_item:
                // Uses the same mapping as onCreateView: Wi-Fi only sets connectionType 0,
                // otherwise 1.
                if (isChecked) {
                    AppPreferences.setD2gWifiOnly(getContext(), true);
                    ApiManager.getInstance(getContext()).client.connectionType = 0;
                } else {
                    AppPreferences.setD2gWifiOnly(getContext(), false);
                    ApiManager.getInstance(getContext()).client.connectionType = 1;
                }
                break;

            case R.id.fragment_settings_storage_item:
                // Checked selects position 1, the second volume; unchecked keeps position 0, the
                // first. The texts written are the same in both branches; only the stored position
                // differs.
                int selectedStorage = 0;
                if (isChecked) {
                    selectedStorage = 1;
                    this.storageItem.setTitle(SpanUtils.spanThreePartsWithSize(getContext(), getString(R.string.settings_item_storage_title), "  " + getString(R.string.beta_btn), ""));
                    this.storageItem.setSubtitle(SpanUtils.spanThreePartsWithSize(getContext(), "", "",
                            getString(R.string.settings_item_storage_subtitle_internal) + " " + CacheDirs.formatFloat(storageVolumes.get(0).availableSpace) + " " + getString(R.string.size_gb) + "\n" +
                                    "SD-CARD: " + CacheDirs.formatFloat(storageVolumes.get(1).availableSpace) + " " + getString(R.string.size_gb)));
                } else {
                    this.storageItem.setTitle(SpanUtils.spanThreePartsWithSize(getContext(), getString(R.string.settings_item_storage_title), "  " + getString(R.string.beta_btn), ""));
                    this.storageItem.setSubtitle(SpanUtils.spanThreePartsWithSize(getContext(), "", "",
                            getString(R.string.settings_item_storage_subtitle_internal) + " " + CacheDirs.formatFloat(storageVolumes.get(0).availableSpace) + " " + getString(R.string.size_gb) + "\n" +
                                    "SD-CARD: " + CacheDirs.formatFloat(storageVolumes.get(1).availableSpace) + " " + getString(R.string.size_gb)));
                }
                // The position is written before the path lookup. The stored path is whatever
                // CacheDirs reports as the selected directory at that moment.
                AppPreferences.setSdcardStoragePosition(getContext(), selectedStorage);
                AppPreferences.setSdcardStoragePath(getContext(), CacheDirs.getSelectedCacheDir(getContext()).path);
                break;
        }
    }

    /**
     * Maps stored quality 0, 1 and 2 to the titles of the three dialog entries. Any other value
     * leaves the action title unchanged.
     */
    final void updateQualityTitle() {
        switch (AppPreferences.getD2gQuality(getContext())) {
            case 0:
                this.qualityItem.setActionTitle(getString(R.string.dialog_item1_title));
                break;
            case 1:
                this.qualityItem.setActionTitle(getString(R.string.dialog_item2_title));
                break;
            case 2:
                this.qualityItem.setActionTitle(getString(R.string.dialog_item3_title));
                break;
        }
    }

    /**
     * Checks the system telephony feature. onCreateView uses it to hide the phone and offline rows
     * on devices that lack it.
     */
    private boolean hasTelephony() {
        PackageManager pm = getContext().getPackageManager();
        return pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    @Nullable
    @Override
    public final String getPart1() {
        // Returns the page link's display name. It returns null when pageData or its link is null.
        return this.pageData != null && this.pageData.onClick != null ? this.pageData.onClick.displayName : null;
    }

    @Nullable
    @Override
    public final String getPart2() {
        // Only the first title part carries text here.
        return null;
    }

    @Nullable
    @Override
    public final String getPart3() {
        return null;
    }

    @Nullable
    @Override
    public final String getPart4() {
        return null;
    }

    @Override
    public final int getPartCount() {
        // Matches the one text-bearing part above.
        return Constants.TitlePartCount.ONE;
    }
}
