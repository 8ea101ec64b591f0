/*
 * Decides how a 360-degree video is launched and starts VR360PlayerActivity with the chosen
 * settings as intent extras. Devices without a gyroscope, or with a smallest side of at least 550
 * dp, skip straight to a simple prompt that starts the player outside Cardboard mode. Other
 * devices first get a three-way dialog asking whether the user has a Cardboard viewer with a
 * button, without one, or none. The two Cardboard answers set the static cardboardEnabled flag,
 * which the player activity reads, then show a second dialog whose OK starts the player in
 * Cardboard mode. Any exception while building a dialog is swallowed, so a failure just shows
 * nothing.
 */
package com.sysavex.vrplayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import unnamed.R;

public class VR360PlayerChooserActivity extends AppCompatActivity{

    /**
     * Extra keys shared with VR360PlayerActivity, which reads each of these six values in
     * onCreate.
     */
    public static final String INTENT_VIDEOURL = "INTENT_VIDEOURL";
    public static final String INTENT_USECARDBOARD = "INTENT_USECARDBOARD";
    public static final String INTENT_COLOR_ACCENT = "INTENT_COLOR_ACCENT";
    public static final String INTENT_STEREOSCOPIC_TYPE = "INTENT_STEREOSCOPIC_TYPE";
    public static final String INTENT_TITLE = "INTENT_TITLE";
    public static final String INTENT_ISLIVE = "INTENT_ISLIVE";
    /**
     * Global mutable state read by the player; it is only written by the two Cardboard buttons, so
     * the no-viewer paths keep whatever value an earlier choice left.
     */
    public static boolean cardboardEnabled = false;

    /**
     * Entry point for callers; everything happens in dialogs shown on the given activity, and
     * nothing is returned.
     */
    public static void showPlayerChooser(final Activity activity, final String videoUrl, final int accentcolor, final String title){
        try{
            boolean hasGyro = activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE);

            DisplayMetrics displaymetrics = activity.getResources().getDisplayMetrics();
            displaymetrics = activity.getResources().getDisplayMetrics();
            int mWidthPixels = displaymetrics.widthPixels;
            int mHeightPixels = displaymetrics.heightPixels;
            float density  = displaymetrics.density;
            float dpHeight = mHeightPixels / density;
            float dpWidth  = mWidthPixels / density;
            // Smallest screen side in density-independent pixels, used as the tablet check below.
            double smallestWidth = Math.min(dpHeight, dpWidth);

            // A 1600x2560 screen at density 2 is 800x1280 dp, so its smallest width of 800 skips
            // the Cardboard dialog and goes straight to the simple prompt.
            if (!hasGyro || smallestWidth >= 550) {
                // The false passed here ends up as the isLive extra in showCardboardPrompt.
                boolean demoChoice = false;
                showCardboardPrompt(activity, videoUrl, accentcolor, 0, title, demoChoice);
            }
            else{
                AlertDialog.Builder builder;
                builder = new AlertDialog.Builder(activity);
                builder.setCancelable(true);

                LayoutInflater inflater = activity.getLayoutInflater();
                @SuppressLint("InflateParams")
                View layout =  inflater.inflate(R.layout.layout_dialog, null);
                builder.setView(layout);

                ImageView image = (ImageView) layout.findViewById(R.id.image);
                image.setImageResource(R.drawable.vr_1);

                TextView t = (TextView) layout.findViewById(R.id.title);
                t.setText(activity.getString(R.string.vr_360_video));
                t.setTypeface(Typeface.SANS_SERIF);

                TextView header = (TextView) layout.findViewById(R.id.headerMessage);
                header.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                header.setText(activity.getString(R.string.vr_ux_cardboad));

                TextView tv = (TextView) layout.findViewById(R.id.message);
                tv.setText(activity.getString(R.string.vr_ux_got_carboard));
                tv.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);

                // The "no" choice leaves cardboardEnabled untouched and goes to the same
                // non-Cardboard prompt as large or gyro-less devices.
                builder.setNeutralButton(activity.getString(R.string.vr_no), new DialogInterface.OnClickListener() {
                    public void onClick(@SuppressWarnings("unused")final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                        boolean demoChoice = false;
                        showCardboardPrompt(activity, videoUrl, accentcolor, 0, title, demoChoice);
                    }
                });

                builder.setNegativeButton(activity.getString(R.string.vr_without_btn), new DialogInterface.OnClickListener() {
                    public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                        // The flag is cleared before the dialog below is built, so the message
                        // check always picks the second message on this path.
                        VR360PlayerChooserActivity.cardboardEnabled = false;

                        try {
                            AlertDialog.Builder builder;
                            builder = new AlertDialog.Builder(activity);
                            builder.setCancelable(true);

                            LayoutInflater inflater = activity.getLayoutInflater();
                            @SuppressLint("InflateParams")
                            View layout =  inflater.inflate(R.layout.layout_dialog, null);
                            builder.setView(layout);

                            TextView t = (TextView) layout.findViewById(R.id.title);
                            t.setVisibility(View.GONE);

                            ImageView image = (ImageView) layout.findViewById(R.id.image);
                            image.setImageResource(R.drawable.vr_2);

                            TextView header = (TextView) layout.findViewById(R.id.headerMessage);
                            header.setTypeface(Typeface.SANS_SERIF);
                            header.setText(activity.getString(R.string.vr_put_device_in_cardboard));

                            TextView tv = (TextView) layout.findViewById(R.id.message);
                            // Picks the message from the flag, which the caller has just set, so
                            // each button shows a fixed text.
                            if (VR360PlayerChooserActivity.cardboardEnabled == true)
                                tv.setText(activity.getString(R.string.vr_message_with_btn1));
                            else
                                tv.setText(activity.getString(R.string.vr_message_with_btn2));

                            // Both Cardboard paths launch the player with Cardboard on, mono
                            // stereo type 0 and live off; only cardboardEnabled tells them apart.
                            builder.setPositiveButton(activity.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                                    Intent i = new Intent(activity, VR360PlayerActivity.class);
                                    i.putExtra(INTENT_VIDEOURL, videoUrl);
                                    i.putExtra(INTENT_USECARDBOARD, true);
                                    i.putExtra(INTENT_COLOR_ACCENT, accentcolor);
                                    i.putExtra(INTENT_STEREOSCOPIC_TYPE, 0);
                                    i.putExtra(INTENT_ISLIVE, false);
                                    i.putExtra(INTENT_TITLE, title);
                                    if (activity != null)
                                        activity.startActivity(i);
                                }
                            });

                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                        catch(Exception e){
                            //Ignore
                        }
                    }
                });

                builder.setPositiveButton(activity.getString(R.string.vr_with_btn), new DialogInterface.OnClickListener() {
                    public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                        // Set before the follow-up dialog, so the player started from it turns on
                        // trigger emulation and the gaze-controlled buttons.
                        VR360PlayerChooserActivity.cardboardEnabled = true;
                        try {
                            AlertDialog.Builder builder;
                            builder = new AlertDialog.Builder(activity);
                            builder.setCancelable(true);

                            LayoutInflater inflater = activity.getLayoutInflater();
                            @SuppressLint("InflateParams")
                            View layout =  inflater.inflate(R.layout.layout_dialog, null);
                            builder.setView(layout);

                            TextView t = (TextView) layout.findViewById(R.id.title);
                            t.setVisibility(View.GONE);

                            ImageView image = (ImageView) layout.findViewById(R.id.image);
                            image.setImageResource(R.drawable.vr_2);

                            TextView header = (TextView) layout.findViewById(R.id.headerMessage);
                            header.setTypeface(Typeface.SANS_SERIF);
                            header.setText(activity.getString(R.string.vr_put_device_in_cardboard));

                            TextView tv = (TextView) layout.findViewById(R.id.message);
                            // On this path the flag is true, so the first message is shown.
                            if (VR360PlayerChooserActivity.cardboardEnabled == true)
                                tv.setText(activity.getString(R.string.vr_message_with_btn1));
                            else
                                tv.setText(activity.getString(R.string.vr_message_with_btn2));

                            builder.setPositiveButton(activity.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                                    Intent i = new Intent(activity, VR360PlayerActivity.class);
                                    i.putExtra(INTENT_VIDEOURL, videoUrl);
                                    i.putExtra(INTENT_USECARDBOARD, true);
                                    i.putExtra(INTENT_COLOR_ACCENT, accentcolor);
                                    i.putExtra(INTENT_STEREOSCOPIC_TYPE, 0);
                                    i.putExtra(INTENT_ISLIVE, false);
                                    i.putExtra(INTENT_TITLE, title);
                                    if (activity != null)
                                        activity.startActivity(i);
                                }
                            });

                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                        catch(Exception e){
                            //Ignore
                        }
                    }
                });

                // Only this top-level dialog is shown here; the follow-up dialogs are built inside
                // the button callbacks after a choice is made.
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
        catch(Exception e){
            //Ignore
        }
    }

    /**
     * Shows one image-and-header dialog with the title and message hidden; its OK starts the
     * player out of Cardboard mode with the given stereo type and live flag.
     */
    static void showCardboardPrompt(final Activity activity, final String videoUrl, final int accentcolor, final int streosocopicType, final String title, final boolean isLive){
        try {
            AlertDialog.Builder builder;
            builder = new AlertDialog.Builder(activity);
            builder.setCancelable(true);

            LayoutInflater inflater = activity.getLayoutInflater();
            @SuppressLint("InflateParams")
            View layout =  inflater.inflate(R.layout.layout_dialog, null);
            builder.setView(layout);

            TextView t = (TextView) layout.findViewById(R.id.title);
            t.setVisibility(View.GONE);

            ImageView image = (ImageView) layout.findViewById(R.id.image);
            image.setImageResource(R.drawable.vr_3);

            TextView header = (TextView) layout.findViewById(R.id.headerMessage);
            header.setTypeface(Typeface.SANS_SERIF);
            header.setText(activity.getString(R.string.vr_message_without_btn2));

            TextView tv = (TextView) layout.findViewById(R.id.message);
            tv.setVisibility(View.GONE);

            builder.setPositiveButton(activity.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                    Intent i = new Intent(activity, VR360PlayerActivity.class);
                    i.putExtra(INTENT_VIDEOURL, videoUrl);
                    // Always false here, so the player runs without stereo mode and accepts touch
                    // drags for rotation.
                    i.putExtra(INTENT_USECARDBOARD, false);
                    i.putExtra(INTENT_COLOR_ACCENT, accentcolor);
                    i.putExtra(INTENT_STEREOSCOPIC_TYPE, streosocopicType);
                    i.putExtra(INTENT_ISLIVE, isLive);
                    i.putExtra(INTENT_TITLE, title);
                    if (activity != null)
                        activity.startActivity(i);
                }
            });

            AlertDialog alert = builder.create();
            alert.show();
        }
        catch(Exception e){
            //Ignore
        }
    }
}
