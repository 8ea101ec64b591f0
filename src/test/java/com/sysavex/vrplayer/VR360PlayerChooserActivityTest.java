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

import unnamed.R;

/**
 * The dialogs of VR360PlayerChooserActivity.showPlayerChooser, as ItemRouter opens them for a
 * "player360" item, and the player intent each answer starts.
 */
@RunWith(RobolectricTestRunner.class)
public class VR360PlayerChooserActivityTest {

    private static final String URL = "http://localhost:8089/media/film.mp4";

    private AppCompatActivity activity;

    @Before
    public void setUp() {
        VR360PlayerChooserActivity.cardboardEnabled = false;
    }

    private void open(boolean gyroscope) {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE, gyroscope);
        VR360PlayerChooserActivity.showPlayerChooser(activity, URL, 0xFF2A2A2A, "Film 360");
    }

    private AlertDialog dialog() {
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
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent started() {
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
        assertTrue(VR360PlayerChooserActivity.cardboardEnabled);
        AlertDialog prompt = dialog();
        assertEquals(activity.getString(R.string.vr_put_device_in_cardboard), header(prompt));
        assertEquals(activity.getString(R.string.vr_message_with_btn1), message(prompt));
        click(prompt, DialogInterface.BUTTON_POSITIVE);
        assertTrue(started().getBooleanExtra(VR360PlayerChooserActivity.INTENT_USECARDBOARD, false));

        // A viewer without one: the flag is cleared before the prompt reads it.
        VR360PlayerChooserActivity.showPlayerChooser(activity, URL, 0xFF2A2A2A, "Film 360");
        click(dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(VR360PlayerChooserActivity.cardboardEnabled);
        prompt = dialog();
        assertEquals(activity.getString(R.string.vr_message_with_btn2), message(prompt));
        click(prompt, DialogInterface.BUTTON_POSITIVE);
        assertTrue(started().getBooleanExtra(VR360PlayerChooserActivity.INTENT_USECARDBOARD, false));
    }

    @Test
    public void noViewerNoGyroscopeOrLargeScreenLeadToTouchPlayback() {
        // "No" to the viewer question.
        open(true);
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
}
