/*
 * Exercises VR360PlayerChooserActivity.showPlayerChooser on a plain AppCompatActivity, answering
 * each dialog in the chain by clicking a button. It then checks the VR360PlayerActivity intent
 * that results. The gyroscope feature and the screen qualifiers decide whether the viewer question
 * is asked. The last two tests enter through ItemRouter with a player360 item whose page comes
 * from BackendServer, and they poll the main looper until a dialog or a toast appears.
 */
package com.sysavex.vrplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;

import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import stubs.backend.BackendServer;
import unnamed.AppLink;
import unnamed.ContentItem;
import unnamed.ItemRouter;

import unnamed.R;

/**
 * The dialogs of VR360PlayerChooserActivity.showPlayerChooser, as ItemRouter opens them for a
 * "player360" item, and the player intent each answer starts.
 */
@RunWith(RobolectricTestRunner.class)
public class VR360PlayerChooserActivityTest {

    /**
     * Passed straight through to the started intent, where started() compares it.
     */
    private static final String URL = "http://localhost:8089/media/film.mp4";

    private AppCompatActivity activity;

    @Before
    public void setUp() {
        // A positive answer sets this static flag, so it is reset to keep the tests independent.
        VR360PlayerChooserActivity.cardboardEnabled = false;
    }

    private void open(boolean gyroscope) {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Set before showPlayerChooser, because whether the viewer question is asked depends on
        // it.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE, gyroscope);
        // 0xFF2A2A2A is an opaque ARGB colour that comes back as the accent extra.
        VR360PlayerChooserActivity.showPlayerChooser(activity, URL, 0xFF2A2A2A, "Film 360");
    }

    private AlertDialog dialog() {
        // The most recent dialog shown in the test, which must still be showing.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static String header(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(R.id.headerMessage)).getText().toString();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(R.id.message)).getText().toString();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling after the click runs whatever the click posted to the main looper before the next
        // check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent started() {
        // getNextStartedActivity consumes the intent, so each call checks the next start. The
        // defaults -1 and true differ from the expected values, so an extra that is missing fails
        // the check.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VR360PlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(URL, intent.getStringExtra(VR360PlayerChooserActivity.INTENT_VIDEOURL));
        assertEquals("Film 360", intent.getStringExtra(VR360PlayerChooserActivity.INTENT_TITLE));
        assertEquals(0xFF2A2A2A, intent.getIntExtra(VR360PlayerChooserActivity.INTENT_COLOR_ACCENT, 0));
        assertEquals(0, intent.getIntExtra(VR360PlayerChooserActivity.INTENT_STEREOSCOPIC_TYPE, -1));
        assertFalse(intent.getBooleanExtra(VR360PlayerChooserActivity.INTENT_ISLIVE, true));
        return intent;
    }

    @Test
    public void phoneWithGyroscopeAsksForTheViewerThenStartsCardboardPlayback() {
        open(true);
        AlertDialog question = dialog();
        assertEquals(activity.getString(R.string.vr_ux_cardboad), header(question));
        assertEquals(activity.getString(R.string.vr_ux_got_carboard), message(question));

        // A viewer with a trigger button.
        click(question, DialogInterface.BUTTON_POSITIVE);
        // The positive answer sets the static flag before the next prompt is built.
        assertTrue(VR360PlayerChooserActivity.cardboardEnabled);
        AlertDialog prompt = dialog();
        assertEquals(activity.getString(R.string.vr_put_device_in_cardboard), header(prompt));
        assertEquals(activity.getString(R.string.vr_message_with_btn1), message(prompt));
        click(prompt, DialogInterface.BUTTON_POSITIVE);
        // With the flag set, the prompt shows the first message and starts cardboard playback.
        assertTrue(started().getBooleanExtra(VR360PlayerChooserActivity.INTENT_USECARDBOARD, false));

        // A viewer without one: the flag is cleared before the prompt reads it.
        VR360PlayerChooserActivity.showPlayerChooser(activity, URL, 0xFF2A2A2A, "Film 360");
        click(dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(VR360PlayerChooserActivity.cardboardEnabled);
        prompt = dialog();
        assertEquals(activity.getString(R.string.vr_message_with_btn2), message(prompt));
        click(prompt, DialogInterface.BUTTON_POSITIVE);
        // The negative answer still means a viewer, one without a trigger button, so USECARDBOARD
        // stays true.
        assertTrue(started().getBooleanExtra(VR360PlayerChooserActivity.INTENT_USECARDBOARD, false));
    }

    @Test
    public void noViewerNoGyroscopeOrLargeScreenLeadToTouchPlayback() {
        // "No" to the viewer question.
        open(true);
        // The neutral button is the no-viewer answer, which leads to the touch-playback prompt.
        click(dialog(), DialogInterface.BUTTON_NEUTRAL);
        AlertDialog prompt = dialog();
        assertEquals(activity.getString(R.string.vr_message_without_btn2), header(prompt));
        click(prompt, DialogInterface.BUTTON_POSITIVE);
        assertFalse(started().getBooleanExtra(VR360PlayerChooserActivity.INTENT_USECARDBOARD, true));

        // Without a gyroscope the question is skipped.
        open(false);
        prompt = dialog();
        assertEquals(activity.getString(R.string.vr_message_without_btn2), header(prompt));
        click(prompt, DialogInterface.BUTTON_POSITIVE);
        assertFalse(started().getBooleanExtra(VR360PlayerChooserActivity.INTENT_USECARDBOARD, true));

        // So it is on a screen at least 550 dp wide both ways.
        RuntimeEnvironment.setQualifiers("w600dp-h960dp");
        open(true);
        assertEquals(activity.getString(R.string.vr_message_without_btn2), header(dialog()));
    }

    /** A "player360" item: its page's URLVideo reaches the chooser; a GPU below GLES 2.0 gets a toast instead. */
    @Test
    public void aPlayer360ItemOpensTheChooserWithItsPagesVideo() throws Exception {
        String base = BackendServer.start().baseUrl();
        String token;
        // Asks the backend's authenticate endpoint with isAuthenticated=0 and reads the token
        // field of its JSON reply, because the page URL below includes the token.
        try (Reader reader = new InputStreamReader(new URL(base + "/authenticate/android/3.0?isAuthenticated=0")
                .openStream(), StandardCharsets.UTF_8)) {
            token = new JsonParser().parse(reader).getAsJsonObject().get("token").getAsString();
        }
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo gpu = new ConfigurationInfo();
        // reqGlEsVersion holds the major version in the high 16 bits and the minor in the low 16,
        // so 0x00010001 is GLES 1.1, below 2.0.
        gpu.reqGlEsVersion = 0x00010001;
        shadowOf(manager).setDeviceConfigurationInfo(gpu);
        ContentItem item = new ContentItem();
        item.title = "Film 360";
        item.onClick = new AppLink();
        item.onClick.displayTemplate = "player360";
        item.onClick.displayName = "Film 360";
        item.onClick.urlPage = base + "/page/" + token + "/film-360";
        // The toast is checked right after route with no idling, so the GPU check happens during
        // route and no dialog follows.
        ItemRouter.getInstance().route(activity, item, false);
        assertEquals(activity.getString(R.string.error_360_device_not_supported), ShadowToast.getTextOfLatestToast());
        assertEquals(null, ShadowDialog.getLatestDialog());

        // 0x00030001 is GLES 3.1. The same item is routed again, this time with a GPU that is new
        // enough.
        gpu.reqGlEsVersion = 0x00030001;
        ItemRouter.getInstance().route(activity, item, false);
        long end = System.currentTimeMillis() + 10000;
        // Polls for up to 10 s of wall time, idling the looper in 10 ms steps with short sleeps,
        // until a dialog shows.
        while (ShadowDialog.getLatestDialog() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
        AlertDialog prompt = dialog();
        // No gyroscope feature was set for this activity, so the touch-playback prompt shows
        // without the viewer question.
        assertEquals(activity.getString(R.string.vr_message_without_btn2), header(prompt));
        click(prompt, DialogInterface.BUTTON_POSITIVE);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VR360PlayerActivity.class.getName(), intent.getComponent().getClassName());
        // The player gets the media URL from the page's content, not the urlPage given to the
        // item.
        assertEquals(base + "/media/film.mp4", intent.getStringExtra(VR360PlayerChooserActivity.INTENT_VIDEOURL));
    }

    /** A "player360" item whose page is not a page (here an image): the platform error, no chooser. */
    @Test
    public void aPlayer360ItemWithAnUnreadablePageShowsThePlatformError() throws Exception {
        String base = BackendServer.start().baseUrl();
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ConfigurationInfo gpu = new ConfigurationInfo();
        gpu.reqGlEsVersion = 0x00030001;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gpu);
        ContentItem item = new ContentItem();
        item.title = "Film 360";
        item.onClick = new AppLink();
        item.onClick.displayTemplate = "player360";
        item.onClick.displayName = "Film 360";
        // An image URL takes the place of the page, so the body fetched is not a page.
        item.onClick.urlPage = base + "/images/320x180/film-360.png";
        ItemRouter.getInstance().route(activity, item, false);
        long end = System.currentTimeMillis() + 10000;
        // Stops at the first toast or dialog, so a wrong branch shows up at once instead of
        // running out the 10 s.
        while (ShadowToast.getTextOfLatestToast() == null && ShadowDialog.getLatestDialog() == null
                && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
        assertEquals(activity.getString(R.string.modal_platform_error), ShadowToast.getTextOfLatestToast());
        // No chooser dialog is opened when the page cannot be read.
        assertEquals(null, ShadowDialog.getLatestDialog());
    }
}
