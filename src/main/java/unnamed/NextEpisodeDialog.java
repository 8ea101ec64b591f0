/*
 * Shows a full-screen dialog with a transparent background and one program tile in the top-right
 * corner that counts down to the next episode. The factory stores the program and countdown in the
 * arguments and shows the dialog. onCreateView builds the tile, starts its countdown and fades it
 * in, and onStart installs back-key handling. Countdown end, tile selection and back share one
 * dismissing flag, so whichever comes first fades the tile out. 400 ms later it either reports to
 * the listener or dismisses the dialog. All delayed tasks go through one Handler, which onDestroy
 * clears.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;

public class NextEpisodeDialog extends DialogFragment {
    private static final String TAG;
    private CountDownTileView countDownTileView;
    /**
     * Held only in this field and not in the arguments, so it is null on any instance not built
     * through newInstance; each use checks for null first.
     */
    CountdownListener listener;
    /**
     * Set by the first of countdown end, tile selection or back; once true, later triggers do
     * nothing, so at most one fade-out and one delayed action are posted.
     */
    private boolean dismissing;
    private Handler handler;
    /**
     * Makes the tile focusable and focuses it once the 400 ms fade-in is over; posted from the
     * pre-draw listener below.
     */
    private Runnable focusRunnable;

    /**
     * Creates and immediately shows the dialog under TAG, so the caller gets back an instance
     * already handed to fragmentManager.
     */
    public static NextEpisodeDialog newInstance(FragmentManager fragmentManager, @NonNull Program program, int countDown, @NonNull CountdownListener listener) {
        NextEpisodeDialog nextEpisodeDialog = new NextEpisodeDialog();
        nextEpisodeDialog.listener = listener;
        Bundle arguments = new Bundle();
        arguments.putParcelable("argument_information", program);
        arguments.putInt("argument_count_down", countDown);
        nextEpisodeDialog.setArguments(arguments);
        nextEpisodeDialog.show(fragmentManager, NextEpisodeDialog.TAG);
        return nextEpisodeDialog;
    }

    public NextEpisodeDialog() {
        super();
        this.dismissing = false;
        this.focusRunnable = new Runnable() {
            @Override
            public final void run() {
                NextEpisodeDialog.this.countDownTileView.setFocusable(true);
                NextEpisodeDialog.this.countDownTileView.requestFocus();
            }
        };
        // Created on the constructing thread, so every delayed task below runs on that thread's
        // looper.
        this.handler = new Handler();
    }

    @Override
    @Nullable
    public View onCreateView(final LayoutInflater layoutInflater, @Nullable final ViewGroup viewGroup, @Nullable final Bundle bundle) {
        final View inflate = layoutInflater.inflate(R.layout.tv_dialog_next_episode, viewGroup, false);
        final Bundle arguments = this.getArguments();
        // Reads back what newInstance stored; a missing countdown defaults to 0, which keeps the
        // countdown from starting below.
        final Program program = (Program)arguments.getParcelable("argument_information");
        final int countDown = arguments.getInt("argument_count_down", 0);
        final FrameLayout frameLayout = (FrameLayout)inflate;
        this.countDownTileView = new CountDownTileView(this.getContext());
        this.countDownTileView.bind(program, 0, false);
        final CountDownTileView countDownTileView = this.countDownTileView;
        // Called when the countdown runs out: fades the tile over 400 ms, then after the same 400
        // ms tells the listener and logs the toggle as true. This path does not call dismiss
        // itself.
        final CountDownTileView.CountDownCallback countDownCallback = new CountDownTileView.CountDownCallback() {
            @Override
            public final void onFinished() {
                if (!NextEpisodeDialog.this.dismissing) {
                    NextEpisodeDialog.this.dismissing = true;
                    NextEpisodeDialog.this.countDownTileView.animate().alpha(0.0f).setInterpolator(new AccelerateInterpolator()).setDuration(400L);
                    NextEpisodeDialog.this.handler.postDelayed(new Runnable() {
                        @Override
                        public final void run() {
                            // Skips the report if the fragment is already being removed by the
                            // time the delay ends.
                            if (!NextEpisodeDialog.this.isRemoving()) {
                                if (NextEpisodeDialog.this.listener != null) {
                                    NextEpisodeDialog.this.listener.onCountdownFinished();
                                }
                                PlayerAnalytics.sendToggle("Player", "next episode dialog", true);
                            }
                        }
                    }, 400L);
                }
            }
        };
        // The countdown starts only when countDown is above 1000: with 5000, min is 4000 and the
        // view counts from 5000; with 800, min is -200 and the countdown view is neither shown nor
        // started.
        final int min = Math.min(countDown - 1000, 8000);
        if (min > 0) {
            // countDownCallback reaches the countdown view only through this adapter, which also
            // holds the tile.
            final CountDownFinishAdapter countDownFinishAdapter = new CountDownFinishAdapter(countDownTileView, countDownCallback);
            countDownTileView.countDownView.setVisibility(View.VISIBLE);
            countDownTileView.countDownView.startCountdown(countDown, countDownFinishAdapter);
        }
        // Selecting the tile runs the same fade-out and delayed report as the countdown ending, so
        // the wait can be skipped. Because of the shared flag, a selection after the countdown has
        // finished does nothing.
        this.countDownTileView.setListener(new BaseCardView.RowListener() {
            @Override
            public final void onItemSelected(final Object o, final int n) {
                if (!NextEpisodeDialog.this.dismissing) {
                    NextEpisodeDialog.this.dismissing = true;
                    NextEpisodeDialog.this.countDownTileView.animate().alpha(0.0f).setInterpolator(new AccelerateInterpolator()).setDuration(400L);
                    NextEpisodeDialog.this.handler.postDelayed(new Runnable() {
                        @Override
                        public final void run() {
                            if (!NextEpisodeDialog.this.isRemoving()) {
                                if (NextEpisodeDialog.this.listener != null) {
                                    NextEpisodeDialog.this.listener.onCountdownFinished();
                                }
                                PlayerAnalytics.sendToggle("Player", "next episode dialog", true);
                            }
                        }
                    }, 400L);
                }
            }

            @Override
            public final void onItemChecked(final Object o, final int n, final boolean b) {
            }

            @Override
            public final void onItemClick(final View view, final Object o, final int n) {
            }
        });
        // The wrap-content tile is pinned to the top right with equal top and
        // right margins.
        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
        final int dimensionPixelSize = this.getResources().getDimensionPixelSize(R.dimen.next_episode_margin);
        layoutParams.setMargins(0, dimensionPixelSize, dimensionPixelSize, 0);
        frameLayout.addView(this.countDownTileView, layoutParams);
        // Runs once, just before the first draw: it removes itself, hides the tile and fades it in
        // over 400 ms. Returning false cancels that draw pass, so the tile never appears at full
        // opacity before the fade starts.
        inflate.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public final boolean onPreDraw() {
                inflate.getViewTreeObserver().removeOnPreDrawListener(this);
                // The tile stays unfocusable during the fade-in, so a key press cannot select it
                // before focusRunnable enables it.
                NextEpisodeDialog.this.countDownTileView.setFocusable(false);
                NextEpisodeDialog.this.countDownTileView.setAlpha(0.0f);
                NextEpisodeDialog.this.countDownTileView.animate().alpha(1.0f).setInterpolator(new AccelerateInterpolator()).setDuration(400L);
                NextEpisodeDialog.this.handler.postDelayed(NextEpisodeDialog.this.focusRunnable, 400L);
                return false;
            }
        });
        return inflate;
    }

    @Override
    public void onCreate(@Nullable final Bundle bundle) {
        // Style 1 is DialogFragment.STYLE_NO_TITLE; it is set here, before the dialog is created
        // from it.
        this.setStyle(1, R.style.TvPlayerDialogTheme);
        super.onCreate(bundle);
    }

    @Override
    public void onStart() {
        super.onStart();
        final Dialog dialog = this.getDialog();
        if (dialog != null) {
            // -1 by -1 is MATCH_PARENT and colour 0 is fully transparent, so the window fills the
            // screen and only the inflated layout is visible.
            dialog.getWindow().setLayout(-1, -1);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public final boolean onKey(final DialogInterface dialogInterface, final int keyCode, final KeyEvent keyEvent) {
                    boolean consumed = false;
                    // The back key is always consumed. On the first press the tile fades, then
                    // the dialog dismisses after 400 ms and logs toggle false. Down and up events
                    // both arrive, but the dismissing flag lets only one dismissal be posted.
                    if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                        consumed = true;
                        if (!NextEpisodeDialog.this.dismissing) {
                            NextEpisodeDialog.this.dismissing = true;
                            NextEpisodeDialog.this.countDownTileView.animate().alpha(0.0f).setInterpolator(new AccelerateInterpolator()).setDuration(400L);
                            NextEpisodeDialog.this.handler.postDelayed(new Runnable() {
                                @Override
                                public final void run() {
                                    if (!NextEpisodeDialog.this.isRemoving()) {
                                        NextEpisodeDialog.this.dismiss();
                                        PlayerAnalytics.sendToggle("Player", "next episode dialog", false);
                                    }
                                }
                            }, 400L);
                        }
                    }
                    return consumed;
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        // Drops the focus task and any pending fade-out action so none of them runs after the
        // fragment is destroyed.
        this.handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    static {
        TAG = NextEpisodeDialog.class.getSimpleName();
    }

    /**
     * Called at most once, 400 ms after the countdown ends or the tile is selected.
     */
    public interface CountdownListener {
        void onCountdownFinished();
    }
}
