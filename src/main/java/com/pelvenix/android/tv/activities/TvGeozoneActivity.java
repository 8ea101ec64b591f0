/*
 * Lets the user choose a geographic zone from ZoneSettings fetched from the static API service,
 * building one radio button per ZoneConfig. The request runs on a new thread and reports on the
 * main thread. onNext adds the buttons, checks the saved zone (matched by title, ignoring case)
 * or, when no zone is saved, the zone flagged as default, and scrolls that button to the centre.
 * onError closes the screen with RESULT_CANCELED. Picking a zone other than the saved one opens a
 * GeozoneConfirmDialog, and confirming it stores the new zone and restarts the app through
 * navigateToSplash. If the user is identified, navigateToSplash first logs out, and the result
 * comes back to onActivityResult with request code 1000.
 */
package com.pelvenix.android.tv.activities;

import com.pelvenix.android.canal.R;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import fr.evrenex.cansso.sdkandroid.PassManager;
import fr.evrenex.cansso.sdkandroid.protocol.ResultCode;

import rx.schedulers.Schedulers;

import unnamed.ApiServices;
import rx.android.schedulers.AndroidSchedulers;
import unnamed.GeozoneConfirmDialog;
import unnamed.GeozoneManager;
import rx.Observable;
import unnamed.OmnitureTracker;
import unnamed.RxUtils;
import rx.Subscriber;
import rx.Subscription;
import unnamed.ZoneConfig;
import unnamed.ZoneSettings;

public class TvGeozoneActivity extends RemoteActivity implements View.OnClickListener, View.OnFocusChangeListener {

    private static final String logTag = TvGeozoneActivity.class.getSimpleName();

    /**
     * Kept so that onDestroy can unsubscribe if the screen closes before the zone request answers;
     * each subscriber callback also releases it.
     */
    private Subscription subscription;

    private View overlayView;
    private TextView titleView;
    /**
     * Settings from the last onNext; it stays null until the response arrives, and onBackPressed
     * checks for that.
     */
    private ZoneSettings geozone;

    ScrollView scrollView;
    RadioGroup optionsGroup;

    /**
     * Padding for each generated button, read from R.dimen.button_medium at the end of onCreate;
     * onNext uses whatever value it holds when the buttons are built.
     */
    private int buttonPadding;

    public static Intent newIntent(Context context) {
        return new Intent(context, TvGeozoneActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tv_geozone);

        overlayView = findViewById(R.id.overlay_geozone);
        scrollView = (ScrollView) findViewById(R.id.tv_geozone_side_menu);
        optionsGroup = (RadioGroup) findViewById(R.id.geozone_options);
        titleView = (TextView) findViewById(R.id.tv_geozone_title);

        // Api call
        Observable<ZoneSettings> staticGeozone = ApiServices.getStaticService(this)
                .getGeozone(getString(R.string.geolocation_key))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());

        subscription = staticGeozone.subscribe(new Subscriber<ZoneSettings>() {
            @Override
            public void onCompleted() {
                RxUtils.unsubscribeQuietly(subscription);
            }

            @Override
            public void onError(Throwable e) {
                RxUtils.unsubscribeQuietly(subscription);
                setResult(RESULT_CANCELED);
                hideAndFinish();
            }

            @Override
            public void onNext(final ZoneSettings zoneSettings) {

                RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(
                        RadioGroup.LayoutParams.MATCH_PARENT,
                        RadioGroup.LayoutParams.WRAP_CONTENT);

                // 20 dp converted to pixels for the current screen density; at a density of 2.0
                // this gives 40 px on the left and right.
                int margin_dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
                layoutParams.setMargins(margin_dp, 0, margin_dp, 0);

                for (final ZoneConfig zone : zoneSettings.zones) {
                    final RadioButton option = new RadioButton(TvGeozoneActivity.this);
                    option.setText(zone.title);
                    option.setTextColor(Color.WHITE);
                    option.setButtonDrawable(R.drawable.selector_tv_geozone_option);
                    option.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);
                    option.setBackgroundResource(R.drawable.selector_tv_menu_action);
                    option.setOnClickListener(TvGeozoneActivity.this);
                    option.setOnFocusChangeListener(TvGeozoneActivity.this);
                    option.setTag(zone);
                    // The saved zone is read again for each option; when none is saved, the else
                    // branch falls back to the default flag of each zone.
                    ZoneConfig currentZone = GeozoneManager.getZone(TvGeozoneActivity.this);
                    if (currentZone != null) {
                        if (currentZone.title.equalsIgnoreCase(zone.title)) {
                            option.setChecked(true);
                            // After the option has been measured, equal top and bottom padding is
                            // added to the group so that even the first or last option can scroll
                            // to the centre. With a 600 px scroll view and an 80 px option, the
                            // padding is 260. Focus is requested only after the next layout pass,
                            // so that onFocusChange scrolls with the padding already applied.
                            option.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                                @Override
                                public boolean onPreDraw() {
                                    option.getViewTreeObserver().removeOnPreDrawListener(this);
                                    int itemPaddingV = scrollView.getHeight() / 2 - option.getHeight() / 2;
                                    optionsGroup.setPadding(
                                            optionsGroup.getPaddingLeft(),
                                            itemPaddingV,
                                            optionsGroup.getPaddingRight(),
                                            itemPaddingV);
                                    optionsGroup.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                        @Override
                                        public void onGlobalLayout() {
                                            optionsGroup.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                            option.requestFocus();
                                        }
                                    });
                                    return false;
                                }
                            });
                        }
                    } else {
                        // With no saved zone, the checked state follows each zone's default flag,
                        // and the centring and focus logic runs only for a default zone.
                        option.setChecked(zone.defaultZone);
                        if (zone.defaultZone) {
                            option.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                                @Override
                                public boolean onPreDraw() {
                                    option.getViewTreeObserver().removeOnPreDrawListener(this);
                                    int itemPaddingV = scrollView.getHeight() / 2 - option.getHeight() / 2;
                                    optionsGroup.setPadding(
                                            optionsGroup.getPaddingLeft(),
                                            itemPaddingV,
                                            optionsGroup.getPaddingRight(),
                                            itemPaddingV);
                                    optionsGroup.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                        @Override
                                        public void onGlobalLayout() {
                                            optionsGroup.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                            option.requestFocus();
                                        }
                                    });
                                    return false;
                                }
                            });
                        }
                    }
                    // The same layoutParams instance, with the same margins, is passed for every
                    // option.
                    optionsGroup.addView(option, layoutParams);
                }

                titleView.setText(zoneSettings.getTitle());

                // Stored only after all buttons exist, so onBackPressed cannot fall back to a zone
                // until the list has been built.
                geozone = zoneSettings;
            }
        });

        // Entry animation: the overlay fades in, the option list slides in from the right and the
        // title from the left, each starting off-screen by its own width.
        scrollView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                scrollView.getViewTreeObserver().removeOnPreDrawListener(this);

                // set animation
                overlayView.setAlpha(0f);
                scrollView.setTranslationX(scrollView.getWidth());
                titleView.setTranslationX(-titleView.getWidth());

                overlayView.animate()
                        .alpha(1f)
                        .setDuration(400);

                scrollView.animate()
                        .translationX(0)
                        .setDuration(400);

                titleView.animate()
                        .translationX(0)
                        .setDuration(400);

                return false;
            }
        });

        buttonPadding = getResources().getDimensionPixelSize(R.dimen.button_medium);

        OmnitureTracker.trackDiverse(this, "Parametres", null);
    }

    @Override
    protected void onDestroy() {
        RxUtils.unsubscribeQuietly(subscription);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // 1000 is the request code passed to logoutUserFromApp in navigateToSplash.
            case 1000:
                switch (resultCode) {
                    case ResultCode.LOGOUT_NO_IDENTITY:
                        Toast.makeText(getApplicationContext(), R.string.pass_signout_error_title, Toast.LENGTH_SHORT).show();
                        break;
                    case ResultCode.LOGOUT_SUCCESS:
                        // After a successful logout, isIdentified is checked again; when it
                        // returns false, the splash screen is started on a cleared task.
                        navigateToSplash();
                        break;
                    default:
                        // Nothing
                        break;
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Closing with no saved zone while zones are loaded stores the first zone and reports
        // RESULT_OK, so the caller is left with a zone; otherwise no result is set here.
        if (GeozoneManager.getZone(this) == null && geozone != null && geozone.zones.size() > 0) {
            GeozoneManager.setZone(this, geozone.zones.get(0));
            setResult(RESULT_OK);
        }
        hideAndFinish();
    }

    @Override
    public void onClick(View v) {
        // The tag is the ZoneConfig that onNext attached to this radio button.
        final ZoneConfig zone = (ZoneConfig) v.getTag();

        // If previous zone exists and they are different
        if (GeozoneManager.getZone(this) != null) {
            if (!zone.title.equalsIgnoreCase(GeozoneManager.getZone(this).title)) {
                // The check marks are cleared while the dialog is shown; the zone changes only in
                // onConfirm, which saves it and restarts the app.
                optionsGroup.clearCheck();
                GeozoneConfirmDialog.newInstance(getSupportFragmentManager(), new GeozoneConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        GeozoneManager.setZone(TvGeozoneActivity.this, zone);
                        navigateToSplash();
                    }
                });
            } else {
                setResult(RESULT_OK);
                hideAndFinish();
            }
        } else {
            // With no saved zone, the choice is stored at once with no confirmation, and the
            // result reports whether a zone was set.
            GeozoneManager.setZone(this, zone);
            if (zone == null) {
                setResult(RESULT_CANCELED);
            } else {
                setResult(RESULT_OK);
            }
            hideAndFinish();
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            // Scrolls the focused option to the centre. With a 600 px scroll view, an 80 px option
            // and a top of 900 (the group padding is already included in getTop), offsetCenter is
            // 260 and the scroll goes to 640.
            double offsetCenter = scrollView.getMeasuredHeight() * 0.5 - v.getMeasuredHeight() * 0.5;
            int scrollOffset = (int) (v.getTop() - offsetCenter);
            scrollView.smoothScrollTo(0, scrollOffset);
        }
    }

    final void navigateToSplash() {
        if (PassManager.isIdentified(getApplicationContext())) {
            PassManager.logoutUserFromApp(this, null, 1000);
        } else {
            Intent intent = new Intent(getApplicationContext(), TvSplashActivity.class);
            // CLEAR_TOP together with finishAffinity leaves the splash screen as the only activity
            // from this task, so the app starts again with the new zone.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finishAffinity();
        }
    }

    /**
     * Reverses the entry animation and finishes after the same 400 ms that the animations take.
     */
    private void hideAndFinish() {
        overlayView.animate()
                .alpha(0f)
                .setDuration(400);

        scrollView.animate()
                .translationX(scrollView.getWidth())
                .setDuration(400);

        titleView.animate()
                .translationX(-titleView.getWidth())
                .setDuration(400);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 400);
    }
}
