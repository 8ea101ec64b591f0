/*
 * Shows a dialog asking the user to rate the app, and keeps in the default shared preferences when
 * it should appear again. showIfNeeded() counts launches and records the first launch time. It
 * shows the dialog once the configured launch count or number of days is reached, unless
 * "dontshowagain" is set. Inside the dialog the stars play an intro animation before input is
 * accepted. A rating above three opens the store listing and a lower one opens a support mail
 * draft; "Later" and cancelling reset the counters, while "No thanks" and rating set
 * "dontshowagain".
 */
package unnamed;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.RatingBar;
import android.widget.TextView;

public class RatingDialogFragment extends DialogFragment implements View.OnClickListener {

    private static final String TAG = RatingDialogFragment.class.getSimpleName();
    /**
     * Last value reported by the rating bar. It stays 0 until the user touches the stars, because
     * the listener is attached only after the intro animation.
     */
    private float rating = 0f;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.dialog_rating, container, false);

        RatingBar ratingBar = (RatingBar) view.findViewById(R.id.RD_ratingBar);
        TextView ratingButton = (TextView) view.findViewById(R.id.RD_rate);
        TextView noThanks = (TextView) view.findViewById(R.id.RD_noThanks);
        TextView later = (TextView) view.findViewById(R.id.RD_later);
        TextView title = (TextView) view.findViewById(R.id.RD_title);
        TextView message = (TextView) view.findViewById(R.id.RD_message);

        ratingButton.setOnClickListener(this);
        // The rating listener enables this once a rating above zero is chosen.
        ratingButton.setEnabled(false);

        noThanks.setOnClickListener(this);
        later.setOnClickListener(this);

        //Setup rating strings
        title.setText((SpanUtils.spanLabel(ApiConfigLoader.state.apiRater.ratingTitle)));
        message.setText((SpanUtils.spanLabel(ApiConfigLoader.state.apiRater.ratingMessage)));
        ratingButton.setText((ApiConfigLoader.state.apiRater.ratingButton));

        //Animate rating stars
        ratingBar.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener removes itself, so the animation starts only once, at the first
                // draw after layout. Returning false cancels that frame, so the bar is not drawn
                // at full size before animateStars sets its scale and alpha.
                ratingBar.getViewTreeObserver().removeOnPreDrawListener(this);
                animateStars(ratingBar);
                return false;
            }
        });

        // Built here but attached only when the star animation ends. That way the animated
        // setRating calls neither change rating nor enable the button.
        ratingListener = new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                rating = v;
                ratingButton.setEnabled(rating > 0);
            }
        };

        return view;
    }

    // Attached to the rating bar once the intro animation has finished
    private RatingBar.OnRatingBarChangeListener ratingListener;

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling with back or a touch outside counts as "later" and resets the prompt
        // counters.
        remindLater();
    }

    private void animateStars(final RatingBar ratingBar) {
        ratingBar.setScaleX(0.5f);
        ratingBar.setScaleY(0.5f);
        ratingBar.setAlpha(0f);
        ratingBar.animate()
                .alpha(1f)
                .scaleX(1f)
                .scaleY(1f)
                .setInterpolator(new OvershootInterpolator())
                .setDuration(1000);

        // The values 0, 5, 5, 0, 0 are spread evenly over the 2000 ms. The stars fill to five in
        // the first quarter, hold, empty again, then hold at zero. Integer values set whole stars
        // only.
        ValueAnimator starAnimator = ValueAnimator.ofInt(0, 5, 5, 0, 0);
        starAnimator.setDuration(2000);
        starAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        starAnimator.setStartDelay(200);
        starAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int val = (int) animation.getAnimatedValue();
                ratingBar.setRating(val);
            }
        });
        starAnimator.start();
        // Added just after start(), which is still well before the end, since the animation is
        // delayed 200 ms and runs for 2000 ms.
        starAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // From this point on, user changes reach ratingListener.
                ratingBar.setOnRatingBarChangeListener(ratingListener);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // setStyle must run before the dialog is created, so it is placed in onCreate ahead of
        // super.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppTheme_Dialog_Rating);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.RD_rate:
                // The comparison is on the float value. Anything above 3, such as 3.5 or 4, goes
                // to the store, while 3 and below go to the mail path.
                if (rating > 3) {
                    Context ctx = getContext();
                    try {
                        ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.app")));
                    } catch (ActivityNotFoundException e) {

                        // Reached only when no app handles the market: URI. It opens the store web
                        // page in a custom tab instead, and falls back to a plain view intent if
                        // that launch throws.
                        CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder();
                        intentBuilder.setToolbarColor(ResourcesCompat.getColor(ctx.getResources(), R.color.mc_negativeBrand, ctx.getResources().newTheme()));
                        intentBuilder.setSecondaryToolbarColor(ResourcesCompat.getColor(ctx.getResources(), R.color.mc_black, ctx.getResources().newTheme()));
                        intentBuilder.setStartAnimations(ctx, R.anim.enter_start, 0);
                        intentBuilder.setExitAnimations(ctx, 0, R.anim.exit_start);
                        CustomTabsIntent customTabsIntent = intentBuilder.build();

                        //Open link in a chrome custom tab
                        try {
                            customTabsIntent.launchUrl(ctx, Uri.parse("https://play.google.com/store/apps/details?id=com.example.app"));

                        } catch (Exception ex) {
                            ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.app")));
                        }
                    }
                } else {
                    //build mail intent
                    String statusAlive = (DeviceUtils.getDrmLevel() == 2 ? DeviceUtils.getWidevineLevel() : this.getResources().getString(R.string.error_widevine_fail));
                    // A rooted device gets " - R" appended to the DRM status line of the mail.
                    if (RootDetector.isDeviceRooted(getContext())) {
                        statusAlive += " - R";
                    }
                    // The body lists the device, Android release, DRM status, app version and the
                    // rating truncated to an int, so 2.5 is written as "2/5 .".
                    Uri uri = Uri.parse("mailto:" + Uri.encode(getString(R.string.email_support)) + "?subject=" + getString(R.string.error_report_subject) + "&body=" + getString(R.string.error_report_body_device) + ": " + Build.DEVICE + " - Android " + Build.VERSION.RELEASE + "\n" + getString(R.string.loading_error_info_drm) + ": " + statusAlive + "\n" + getString(R.string.error_report_body_version) + ": 3.0.10 (231865)" + "\n\n" + getString(R.string.error_report_body_message, String.valueOf((int) rating) + "/5 .") + "\n\n\n");
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                    emailIntent.setData(uri);
                    try {
                        startActivity(emailIntent);
                    } catch (ActivityNotFoundException e) {
                        // No mail app is installed; the dialog still closes below.
                    }
                }
                // Rating by either route, store or mail, stops the prompt for good.
                PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("dontshowagain", true).apply();
                dismiss();
                PlayerAnalytics.sendRating((int) rating, "rate");
                break;
            case R.id.RD_noThanks:
                // Also sets "dontshowagain", so showIfNeeded() will not show the dialog again and
                // the reset counters go unused.
                savePreferences(System.currentTimeMillis(), false, true);
                dismiss();
                PlayerAnalytics.sendRating((int) rating, "no thanks");
                break;
            case R.id.RD_later:
                remindLater();
                break;
        }
        // Runs after every case, so a click on any other view also closes the dialog.
        dismiss();
    }

    private void remindLater() {
        // Resets the first launch time to now and the launch count to 0, so the full wait in
        // launches or days starts over.
        savePreferences(System.currentTimeMillis(), true, false);
        dismiss();
        PlayerAnalytics.sendRating((int) rating, "later");
    }

    /**
     * Meant to be called once per launch; each call adds one to "launch_count" even when the
     * dialog is not shown.
     */
    public static void showIfNeeded(FragmentManager fm, Context ctx) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = prefs.edit();
        boolean dontshowagain = prefs.getBoolean("dontshowagain", false);

        if (!dontshowagain) {
            prefs.getBoolean("remindmelater", false);

            int DAYS_UNTIL_PROMPT = ApiConfigLoader.state.apiRater.daysCount;
            int LAUNCHES_UNTIL_PROMPT = ApiConfigLoader.state.apiRater.appLaunchCount;

            // Increment launch counter
            long launch_count = prefs.getLong("launch_count", 0) + 1;
            editor.putLong("launch_count", launch_count);

            // Get date of first launch
            Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
            // A stored 0 means no first launch was recorded yet, so the first call records the
            // current time.
            if (date_firstLaunch == 0) {
                date_firstLaunch = System.currentTimeMillis();
                editor.putLong("date_firstlaunch", date_firstLaunch);
            }

            // Counters are saved before the show decision, so every launch counts whether or not
            // the dialog appears.
            editor.apply();

            // Show once enough launches or days have passed
            if (launch_count < LAUNCHES_UNTIL_PROMPT) {

                // Reached only below the launch threshold. The 24L keeps the product in long
                // arithmetic: daysCount 3 gives 259,200,000 ms. With appLaunchCount 5, the dialog
                // appears on the fifth launch or on the first launch after three days, whichever
                // comes first.
                if (System.currentTimeMillis() < (date_firstLaunch + (DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000))) {
                    return;
                }
            }
            RatingDialogFragment dialog = new RatingDialogFragment();
            dialog.show(fm, TAG);
        }
    }

    /**
     * Writes all four keys in one edit. firstLaunch is unboxed here, so it must not be null.
     */
    private void savePreferences(Long firstLaunch, boolean remind, boolean dontShow) {
        PreferenceManager.getDefaultSharedPreferences(getContext()).edit()
                .putLong("date_firstlaunch", firstLaunch)
                .putLong("launch_count", 0)
                .putBoolean("remindmelater", remind)
                .putBoolean("dontshowagain", dontShow)
                .apply();
    }

}
