/*
 * Drives the on-screen controls of a VR player: it shows the toolbar, info panel and shadows and
 * fades them out after a delay, passes seek-bar drags to the ExoPlayer, shows an error text and
 * writes the remaining time. The owning code calls updateProgress with position and duration in
 * milliseconds, and calls showControls to reveal the controls. A drag on the seek bar updates the
 * time text and shows the controls again while it moves, and seeks only when the finger lifts. For
 * a live stream the seek bar is hidden and the time text shows the live label at construction, and
 * updateProgress leaves both as they are.
 */
package unnamed;

import android.app.Activity;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlayer;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public final class VrPlayerControls implements SeekBar.OnSeekBarChangeListener
{
    final ProgressBar bufferingBar;
    final ImageButton playPauseButton;
    final Toolbar toolbar;
    private final View topShadow;
    private final View bottomShadow;
    private final SeekBar progressBar;
    private final TextView errorText;
    private final View infoView;
    private final TextView timeText;
    private final View rootView;
    private final boolean isLive;
    private final ExoPlayer playerCallback;
    /**
     * The '-' and ':' in the pattern are placeholders that updateProgress turns into 'h' and 'm'.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("H-mm:ss", Locale.FRANCE);

    public VrPlayerControls(final Activity activity, View rootView, final ExoPlayer playerCallback, final boolean isLive) {
        super();
        this.playerCallback = playerCallback;
        this.isLive = isLive;
        // With UTC, a millisecond count formatted as a date gives the elapsed hours, minutes and
        // seconds, not a local clock time shifted by the device's offset.
        this.timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        this.rootView = rootView;
        this.bufferingBar = (ProgressBar) rootView.findViewById(R.id.progressBuffering);
        this.playPauseButton = (ImageButton) rootView.findViewById(R.id.playPauseBtn);
        this.topShadow = rootView.findViewById(R.id.topShadow);
        this.bottomShadow = rootView.findViewById(R.id.bottomShadow);
        this.progressBar = (SeekBar) rootView.findViewById(R.id.playerProgress);
        // The seek bar reports to this object, so drags reach onProgressChanged and
        // onStopTrackingTouch below.
        this.progressBar.setOnSeekBarChangeListener(this);
        this.errorText = (TextView) rootView.findViewById(R.id.errorPlayer);
        this.timeText = (TextView) rootView.findViewById(R.id.time);
        this.infoView = rootView.findViewById(R.id.playerInfo);
        this.toolbar = (Toolbar) rootView.findViewById(R.id.toolBar);
        this.toolbar.setNavigationIcon(R.drawable.ic_back_vr);
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The player is paused, then released before the activity closes.
                if (playerCallback != null) {
                    try {
                        playerCallback.setPlayWhenReady(false);
                        playerCallback.release();
                    } catch (Exception e) {

                    }
                }
                // This is in its own try, so the activity still finishes when stopping the player
                // throws.
                try {
                    activity.finish();
                } catch (Exception e2) {

                }
            }
        });
        // Both branches of updateProgress require a non-live stream, so the hidden bar and the
        // live label set here stay as they are.
        if (this.isLive) {
            this.progressBar.setVisibility(View.GONE);
            this.timeText.setText(activity.getString(R.string.vr_live));
        }
    }

    /**
     * It sets no fade, so the error and toolbar stay up; the toolbar's pending fade is cancelled
     * so that it stays opaque, and any exception while updating the views is swallowed.
     */
    public final void showError(final String text) {
        try {
            this.errorText.setText(text);
            this.errorText.setVisibility(View.VISIBLE);
            ViewCompat.animate(this.toolbar).cancel();
            this.toolbar.setAlpha(1.0f);
            this.toolbar.setVisibility(View.VISIBLE);
            this.topShadow.setAlpha(1.0f);
            this.bottomShadow.setAlpha(1.0f);
            this.topShadow.setVisibility(View.VISIBLE);
            this.bottomShadow.setVisibility(View.VISIBLE);
        } catch (final Exception ex) {

        }
    }

    public final void showControls() {
        // The same flag value is applied again when the info panel's fade ends or is cancelled.
        rootView.setSystemUiVisibility(3846);
        // Running fades are cancelled first, so they cannot overwrite the alpha reset below and
        // each call restarts the full three-second delay.
        ViewCompat.animate(this.toolbar).cancel();
        ViewCompat.animate(this.infoView).cancel();
        ViewCompat.animate(this.topShadow).cancel();
        ViewCompat.animate(this.bottomShadow).cancel();
        this.infoView.setVisibility(View.VISIBLE);
        this.toolbar.setVisibility(View.VISIBLE);
        this.topShadow.setVisibility(View.VISIBLE);
        this.bottomShadow.setVisibility(View.VISIBLE);
        this.toolbar.setAlpha(1.0f);
        this.infoView.setAlpha(1.0f);
        this.topShadow.setAlpha(1.0f);
        this.bottomShadow.setAlpha(1.0f);
        // Fade the controls out after three seconds
        ViewCompat.animate(this.toolbar).alpha(0.0f).setInterpolator(new AccelerateDecelerateInterpolator()).setStartDelay(3000L).setDuration(300L).start();
        ViewCompat.animate(this.topShadow).alpha(0.0f).setInterpolator(new AccelerateDecelerateInterpolator()).setStartDelay(3000L).setDuration(300L).start();
        ViewCompat.animate(this.bottomShadow).alpha(0.0f).setInterpolator(new AccelerateDecelerateInterpolator()).setStartDelay(3000L).setDuration(300L).start();
        // Only the info panel's animation carries the listener; after the fade all four views stay
        // VISIBLE at alpha 0.
        ViewCompat.animate(this.infoView).alpha(0.0f).setInterpolator(new AccelerateDecelerateInterpolator()).setStartDelay(3000L).setDuration(300L).setListener((ViewPropertyAnimatorListener) new ViewPropertyAnimatorListener() {
            @Override
            public void onAnimationStart(final View view) {
            }

            @Override
            public void onAnimationEnd(final View view) {
                rootView.setSystemUiVisibility(3846);
            }

            @Override
            public void onAnimationCancel(final View view) {
                rootView.setSystemUiVisibility(3846);
            }
        }).start();
    }

    @Override
    public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        // updateProgress also moves the bar through setProgress with fromUser false, so this check
        // keeps each playback update from calling updateProgress again and re-showing the
        // controls.
        if (fromUser) {
            // During the drag only the text follows the thumb; the player seeks once the drag
            // stops.
            this.updateProgress((long)progress, (long)seekBar.getMax());
            this.showControls();
        }
    }

    @Override
    public final void onStartTrackingTouch(final SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(final SeekBar seekBar) {
        if (this.playerCallback != null) {
            // Playback resumes after a drag even if it was paused; the progress is in the same
            // milliseconds as the positions given to updateProgress.
            this.playerCallback.setPlayWhenReady(true);
            this.playerCallback.seekTo((long)seekBar.getProgress());
        }
    }

    public final void updateProgress(final long position, final long duration) {
        // Both values at zero or below means nothing is known yet: the bar is reset and hidden,
        // and the text is cleared.
        if (duration <= 0L && position <= 0L && !this.isLive) {
            this.progressBar.setProgress(0);
            this.progressBar.setSecondaryProgress(0);
            this.progressBar.setMax(0);
            if (this.progressBar.getVisibility() != View.INVISIBLE) {
                this.progressBar.setVisibility(View.INVISIBLE);
            }
            this.timeText.setText((CharSequence)null);
        }
        else if (position > 0L && duration > 0L && !this.isLive) {
            if (this.progressBar.getVisibility() != View.VISIBLE) {
                this.progressBar.setVisibility(View.VISIBLE);
            }
            this.progressBar.setProgress((int)position);
            this.progressBar.setMax((int)duration);
            final long remaining = duration - position;
            // Remaining time written as hours, minutes and seconds
            try {
                // Example: 125000 ms formats as "0-02:05", becomes "0h02m05", then "02m05" once
                // the leading "0h" is dropped, giving "02m05s"; 45000 ms goes "0-00:45" to
                // "0h00m45" to "0h45" to "45s"; 3723000 ms gives "1h02m03s".
                this.timeText.setText(this.timeFormat.format(remaining).replace("-", "h").replace(":", "m").replace("00m", "").replaceFirst("^0h", "") + "s");
            }
            catch (Exception ex) {
            }
            this.timeText.setVisibility(View.VISIBLE);
        }
    }
}
