/*
 * Launches the app's launcher activity under Robolectric on a large landscape screen, against a
 * backend started by BackendServer, and prints what it shows. printScreen binds the two services
 * the activity uses, waits for the zone dialog and taps its first choice. It then runs the main
 * looper long enough for the menu and page to load before printing them. printFragments and
 * collectTexts walk the fragment and view trees recursively. run advances the paused main looper
 * in small steps with short real sleeps, so work posted from background threads gets handled.
 */
package com.pelvenix.android.canal;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import com.pelvenix.android.canal.services.WebsocketIOService;
import com.sysavex.exo.d2g.services.D2gNotificationService;

import fr.evrenex.cansso.sdkandroid.PassManager;

import stubs.backend.BackendServer;
import unnamed.ScreenUtils;

/**
 * Not a test: starts the phone app (its launcher activity, MainActivity) on a tablet screen against
 * the stand-in backend and prints what it shows: the activity, the zone choice of a fresh install
 * (the first zone is tapped), the side menu, the fragments of the page and the texts on screen.
 * Run: mvn -o verify -Dtest=PhoneAppScreen
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp-w960dp-h600dp-land")
public class PhoneAppScreen {

    @Test
    public void printScreen() throws Exception {
        BackendServer.start();
        Context context = RuntimeEnvironment.getApplication();
        ScreenUtils.init(context);
        // An anonymous user (other runs in this JVM may have left one logged in).
        PassManager.setAuthResponse(context, null);
        // Robolectric does not create bound services by itself. Registering each service's binder
        // for its intent lets the activity's bindService calls connect to a created instance.
        Intent service = new Intent(context, WebsocketIOService.class);
        Shadows.shadowOf((Application) context).setComponentNameAndServiceForBindServiceForIntent(service,
                new ComponentName(context, WebsocketIOService.class),
                Robolectric.buildService(WebsocketIOService.class, service).create().get().onBind(service));
        Intent d2g = new Intent(context, D2gNotificationService.class);
        Shadows.shadowOf((Application) context).setComponentNameAndServiceForBindServiceForIntent(d2g,
                new ComponentName(context, D2gNotificationService.class),
                Robolectric.buildService(D2gNotificationService.class, d2g).create().get().onBind(d2g));

        // The package manager's launch intent starts the activity the way the launcher would.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // A fresh install asks for the zone first: its choices are printed and the first is tapped.
        AlertDialog zones = null;
        // Polls for up to 6000 ms of looper time in 50 ms steps (120 polls) and stops at the first
        // dialog shown.
        for (int t = 0; zones == null && t < 6000; t += 50) {
            run(50);
            zones = (AlertDialog) ShadowDialog.getLatestDialog();
        }
        System.out.println("== " + activity.getClass().getSimpleName());
        System.out.println("-- zone dialog: " + ((TextView) zones.findViewById(R.id.alertTitle)).getText());
        ListView choices = zones.getListView();
        for (int i = 0; i < choices.getCount(); i++) {
            // Marks the preselected zone with (x), as read from the list's checked state.
            System.out.println("   " + (choices.isItemChecked(i) ? "(x) " : "( ) ") + choices.getItemAtPosition(i));
        }
        // Position 0 with a null-safe id of 0 fires the list's item click listener, which the
        // dialog uses to pick that zone.
        choices.performItemClick(choices.getChildAt(0), 0, 0);
        // Configuration, menu, page, then its rows load from the backend.
        run(6000);

        System.out.println("-- side menu");
        Menu menu = activity.navigationView.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            System.out.println("   " + (menu.getItem(i).isChecked() ? "[x] " : "[ ] ") + menu.getItem(i).getTitle());
        }
        System.out.println("-- fragments");
        printFragments(activity.getSupportFragmentManager(), "   ");
        System.out.println("-- texts on screen");
        List<String> texts = new ArrayList<>();
        collectTexts(activity.findViewById(R.id.root_view_layout), texts);
        for (String text : texts) {
            System.out.println("   " + text);
        }
    }

    private static void printFragments(FragmentManager manager, String indent) {
        for (Fragment fragment : manager.getFragments()) {
            // Null entries and fragments not added are skipped. Each printed fragment is followed
            // by its child fragments, indented three more spaces per level.
            if (fragment != null && fragment.isAdded()) {
                System.out.println(indent + fragment.getClass().getSimpleName()
                        + (fragment.isVisible() ? "" : " (hidden)"));
                printFragments(fragment.getChildFragmentManager(), indent + "   ");
            }
        }
    }

    private static void collectTexts(View view, List<String> texts) {
        // A view that is invisible or gone is pruned together with its whole subtree, so texts
        // inside hidden containers are never listed.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Subclasses such as buttons count as TextView too. Empty texts are dropped, and the texts
        // come out in depth-first layout order.
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    private static void run(long millis) throws InterruptedException {
        // Each step idles the looper's clock by 50 ms and sleeps 20 ms of real time. run(6000) is
        // therefore 120 steps, about 2.4 s of real waiting, in which network threads can finish
        // and post back.
        for (long t = 0; t < millis; t += 50) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }
}
