/*
 * Starts the TV app from its leanback launch intent in television mode, with BackendServer running
 * and the backend's first zone stored, and prints each screen it reaches. The splash is printed,
 * then each activity it starts is built in turn until the current screen is no longer a
 * TvSplashActivity; after three more seconds of main-looper time that screen is printed too.
 * Printing walks the decor view depth-first and lists the non-empty texts of shown TextViews,
 * marking the focused one.
 */
package com.pelvenix.android.tv.activities;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvenix.android.canal.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import stubs.backend.BackendServer;
import unnamed.ApiServices;
import unnamed.GeozoneManager;
import unnamed.ScreenUtils;

/**
 * Not a test: starts the TV app (its launcher activity, TvSplashActivity) against the stand-in
 * backend, with the backend's default zone stored, and prints each screen it reaches: the
 * activity and the texts it shows. Run: mvn -o -q verify -Dtest=TvAppScreen
 */
@RunWith(RobolectricTestRunner.class)
public class TvAppScreen {

    @Test
    public void printScreens() throws Exception {
        BackendServer.start();
        Context context = RuntimeEnvironment.getApplication();
        Shadows.shadowOf((UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE))
                .setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        ScreenUtils.init(context);
        GeozoneManager.setZone(context, ApiServices.getStaticService(context)
                .getGeozone(context.getString(R.string.geolocation_key)).toBlocking().first().zones.get(0));

        // The intent the package manager returns for the app's leanback launcher entry, so the
        // splash starts with the same intent a TV launcher would use.
        Intent launch = context.getPackageManager().getLeanbackLaunchIntentForPackage(context.getPackageName());
        Activity screen = Robolectric.buildActivity(TvSplashActivity.class, launch).setup().get();
        print(screen);
        // Each pass builds the next activity the current screen started, if any, then advances
        // time by 100 ms; the loop ends as soon as a built screen is not a splash.
        while (screen instanceof TvSplashActivity) {
            Intent next = Shadows.shadowOf(screen).getNextStartedActivity();
            if (next != null) {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class);
                screen = Robolectric.buildActivity(type, next).setup().get();
            }
            run(100);
        }
        // The home screen's first page loads from the backend.
        run(3000);
        print(screen);
    }

    /**
     * Advances the main looper's clock in 50 ms steps and sleeps 20 ms of real time per step so
     * background threads can post their results; run(100) is two steps, 100 ms of looper time and
     * about 40 ms of real time.
     */
    private static void run(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 50) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    private static void print(Activity activity) {
        List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        System.out.println("== " + activity.getClass().getSimpleName() + (texts.isEmpty() ? " (no text)" : ""));
        for (String text : texts) {
            System.out.println("   " + text);
        }
    }

    /**
     * Skips a view and its whole subtree when it is not shown, so only texts on screen are listed.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText() + (view.isFocused() ? "   <- focus" : ""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
