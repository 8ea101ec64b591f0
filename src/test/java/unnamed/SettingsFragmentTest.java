/*
 * Tests SettingsFragment shown through PhoneScreenHost, for a page item whose template is
 * "settings", on a device that declares telephony, with "France" saved as the zone. The tests
 * click rows and read back AppPreferences, ApiManager's connection type and the rows' action
 * labels. Quality is read from a list dialog with Cancel and OK buttons; zones come from the
 * backend in a dialog. tearDown closes the hosted screens and clears the zone.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvenix.android.canal.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.BackendServer;

/**
 * The phone's settings screen ("Paramètres" of the side menu): its switches are kept in the app's
 * preferences, the download quality is kept only when confirmed, and the zone is picked again from
 * the backend's zones.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    private Context context;
    private View screen;

    @Before
    public void setUp() {
        BackendServer.start();
        context = RuntimeEnvironment.getApplication();
        // Declared before the screen is built, so it sees a device with telephony.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        ZoneConfig france = new ZoneConfig();
        france.title = "France";
        // The zone row shows this title until another zone is picked.
        AppPreferences.setGeoZone(context, france);
        ContentItem item = new ContentItem();
        item.displayName = "Paramètres";
        item.onClick = new AppLink();
        item.onClick.displayName = "Paramètres";
        item.onClick.displayTemplate = "settings";
        SettingsFragment settings = new SettingsFragment();
        settings.pageData = item;
        PhoneScreenHost.show(settings);
        screen = settings.getView();
    }

    @After
    public void tearDown() {
        PhoneScreenHost.closeAll();
        GeozoneManager.setZone(context, null);
    }

    @Test
    public void switchesAreKeptInThePreferences() {
        // Initial values are read rather than assumed, so only the flip is asserted; wifi-only
        // download is expected on at the start.
        boolean autoplay = AppPreferences.isAutoplayNextEpisode(context);
        boolean limitBitrate = AppPreferences.isLimitVideoBitrate(context);
        assertTrue(AppPreferences.isD2gWifiOnly(context));
        screen.findViewById(R.id.fragment_settings_autoplay_item).performClick();
        screen.findViewById(R.id.fragment_settings_phone_item).performClick();
        screen.findViewById(R.id.fragment_settings_offline_item).performClick();

        assertEquals(!autoplay, AppPreferences.isAutoplayNextEpisode(context));
        assertEquals(!limitBitrate, AppPreferences.isLimitVideoBitrate(context));
        assertFalse(AppPreferences.isD2gWifiOnly(context));
        // The offline switch also sets the API client's connection type: 1 with wifi-only off, 0
        // once it is turned back on.
        assertEquals(1, ApiManager.getInstance(context).client.connectionType);

        screen.findViewById(R.id.fragment_settings_offline_item).performClick();
        assertTrue(AppPreferences.isD2gWifiOnly(context));
        assertEquals(0, ApiManager.getInstance(context).client.connectionType);
    }

    @Test
    public void qualityIsKeptOnlyWhenConfirmed() {
        View quality = screen.findViewById(R.id.fragment_settings_quality_item);
        // Starting from 0 makes a saved change to index 2 visible.
        AppPreferences.setD2gQuality(context, 0);

        quality.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(dialog.getListView()).performItemClick(2);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Lets work posted by the dialog button's handler run before the preference is read.
        TvPages.idle(0);
        assertEquals(0, AppPreferences.getD2gQuality(context));

        quality.performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(dialog.getListView()).performItemClick(2);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TvPages.idle(0);
        assertEquals(2, AppPreferences.getD2gQuality(context));
        // The third list entry (index 2) labels the row with dialog_item3_title.
        assertEquals(context.getString(R.string.dialog_item3_title), action(quality));
    }

    @Test
    public void zoneIsPickedAgainFromTheBackend() {
        View zone = screen.findViewById(R.id.fragment_settings_account_item);
        assertEquals("France", action(zone));

        zone.performClick();
        // Polled because the zone list is fetched from the backend before the dialog shows.
        AlertDialog dialog = TvPages.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                ? (AlertDialog) ShadowDialog.getLatestDialog() : null);
        ListView zones = dialog.getListView();
        // The backend offers two zones, and index 1 is "Suisse"; the 100 ms idle lets the choice
        // be saved and the row relabelled.
        assertEquals(2, zones.getCount());
        shadowOf(zones).performItemClick(1);
        TvPages.idle(100);

        assertEquals("Suisse", AppPreferences.getGeoZone(context).title);
        assertEquals("Suisse", action(zone));
    }

    /**
     * Reads a row's action text, the label that shows the setting's current value.
     */
    private static String action(View item) {
        return ((TextView) item.findViewById(R.id.settings_item_action)).getText().toString();
    }
}
