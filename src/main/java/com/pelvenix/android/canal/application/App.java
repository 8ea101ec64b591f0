/*
 * Runs once when the process starts, before any screen. It picks the image scale, initialises
 * ScreenUtils, fills SpanUtils' shared typeface fields from system font families, and sets up
 * RePictur with a host and app id taken from string resources. Other code reads these statics, so
 * they only hold their values after onCreate has run.
 */
package com.pelvenix.android.canal.application;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;

import com.pelvenix.android.canal.R;

import java.util.HashMap;

import unnamed.AnalyticsEvent;
import unnamed.OmnitureSender;
import unnamed.RePictur;
import unnamed.ScreenUtils;
import unnamed.SpanUtils;

/**
 * The application, created before any screen. It sets up the screen class, the typefaces and the
 * image resizer, and tracks pages and events in APP mode.
 */
public class App extends Application {

    /**
     * Divisor of the pixel sizes asked for images: 1, or 2 on a low-memory device.
     */
    public static float scaleFactor = 1f;

    @Override
    public void onCreate() {
        super.onCreate();
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // The null check keeps the default scale when the service is unavailable.
        if (activityManager != null && activityManager.isLowRamDevice()) {
            scaleFactor = 2f;
        }
        ScreenUtils.init(this);
        SpanUtils.typefaceRegular = Typeface.create("sans-serif", Typeface.NORMAL);
        SpanUtils.typefaceItalic = Typeface.create("sans-serif", Typeface.ITALIC);
        SpanUtils.typefaceBold = Typeface.create("sans-serif", Typeface.BOLD);
        SpanUtils.typefaceLight = Typeface.create("sans-serif-light", Typeface.NORMAL);
        SpanUtils.typefaceMedium = Typeface.create("sans-serif-medium", Typeface.NORMAL);
        SpanUtils.typefaceCaption = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
        SpanUtils.typefaceSecondary = Typeface.create("serif", Typeface.NORMAL);
        SpanUtils.typefaceDefault = Typeface.DEFAULT;
        RePictur.initialize(this, getString(R.string.repictur_host), getString(R.string.repictur_app_id),
                RePictur.ParameterMode.STANDARD);
    }

    public static App get(Context context) {
        // The cast only works if the manifest declares App as the application class; otherwise it
        // throws ClassCastException.
        return (App) context.getApplicationContext();
    }

    public void trackPage(String page) {
        // The variable map is empty, so only the page name is tracked.
        OmnitureSender.track(page, new HashMap<String, Object>());
    }

    public void trackEvent(AnalyticsEvent.Event event) {
        HashMap<String, Object> vars = new HashMap<>();
        // The enum constant's name is sent both as the tracked name and as the events variable, so
        // renaming a constant changes what is reported.
        vars.put("events", event.name());
        OmnitureSender.track(event.name(), vars);
    }

    public static void releaseMemory() {
        System.gc();
    }
}
