/*
 * Wraps the player controls and an optional programs list in one frame and steers d-pad focus
 * between them, fading each panel in or out as focus moves. focusSearch intercepts each focus
 * move. Moving up into topView hides whichever panel holds focus. Moving left or right into
 * topView is swallowed. Moving while both panels are disabled brings one panel back and sends
 * focus into it. The visibility setters animate alpha and set the enabled flag that focusSearch
 * reads, and the fade listeners make a panel INVISIBLE once its fade-out ends.
 */
package com.pelvenix.android.tv.ui;

import android.animation.Animator;
import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Custom FrameLayout to manage children fade in/out. Handles focus between the player controls and the programs list.
 * Helps when using a d-pad only because in this case the fade in/out is conditioned to key presses.
 */
public class TvPlayerControlsLayout extends FrameLayout {

    /**
     * Assigned from outside; it must be set before the view is attached, because
     * onAttachedToWindow and the visibility setters use it without a null check.
     */
    public TvPlayerControlsView playerControls;
    /**
     * May be null, and then focusSearch skips every programs-list branch.
     */
    public FrameLayout programsList;
    public View topView;
    /**
     * Only used when the controls move focus up into topView: while true they are hidden, while
     * false they stay shown, and the move is still blocked.
     */
    private boolean playing = true;

    public TvPlayerControlsLayout(Context context) {
        super(context);
    }

    public TvPlayerControlsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TvPlayerControlsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public TvPlayerControlsLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        playerControls.requestFocus();
    }

    @Override
    public View focusSearch(View focused, int direction) {
        // The normal search runs first, and its result is returned only when no branch below
        // replaces it.
        View result = super.focusSearch(focused, direction);
        // Returning null keeps focus on the current view while the panel that held it fades out.
        if (direction == View.FOCUS_UP && result == topView) {
            if (playerControls.getFocusedChild() != null) {
                // If the player controls are focused, hide them while playing
                if (playing) {
                    setPlayerControlsVisibility(false);
                    // Cancels the pending auto-hide, because the controls are already being hidden
                    // here.
                    playerControls.scheduleHideControls(false);
                }
                return null;
            }
            if (programsList != null && programsList.getFocusedChild() != null) {
                setProgramsListVisibility(false);
                return null;
            }
        } else if (result == topView && (direction == View.FOCUS_RIGHT || direction == View.FOCUS_LEFT)) {
            return null;
        } else if (programsList != null || isPlayerControlsEnabled() || isProgramsListEnabled()) {
            if (!(isPlayerControlsEnabled() || isProgramsListEnabled())) {
                if (direction == View.FOCUS_UP || direction == View.FOCUS_DOWN) {
                    setPlayerControlsVisibility(true);
                    return playerControls.focusSearch(focused, View.FOCUS_DOWN);
                }
                setProgramsListVisibility(true);
                return programsList.focusSearch(focused, View.FOCUS_DOWN);
            }
        } else {
            setPlayerControlsVisibility(true);
            return playerControls.focusSearch(focused, View.FOCUS_DOWN);
        }
        return result;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public final boolean isPlayerControlsEnabled() {
        return playerControls != null && playerControls.isEnabled();
    }

    public final boolean isProgramsListEnabled() {
        return programsList != null && programsList.isEnabled();
    }

    /**
     * Showing makes the view VISIBLE before fading it in. Hiding only fades it, and the listener
     * sets INVISIBLE at the end.
     */
    public void setPlayerControlsVisibility(boolean showControls) {
        if (showControls) {
            playerControls.setVisibility(View.VISIBLE);
            playerControls.animate().alpha(1f);
        } else {
            playerControls.animate().alpha(0f).setListener(playerControlsFadeListener);
        }
        playerControls.setEnabled(showControls);
    }

    public void setProgramsListVisibility(boolean showControls) {
        if (showControls) {
            programsList.setVisibility(View.VISIBLE);
            programsList.animate().alpha(1f);
        } else {
            programsList.animate().alpha(0f).setListener(programsListFadeListener);
        }
        programsList.setEnabled(showControls);
    }

    Animator.AnimatorListener playerControlsFadeListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // The animator keeps this listener for later fade-ins too, so the alpha check stops a
            // finished fade-in from hiding the view.
            if (playerControls.getAlpha() == 0f) {
                playerControls.setVisibility(INVISIBLE);
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    };

    private Animator.AnimatorListener programsListFadeListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (programsList.getAlpha() == 0f) {
                programsList.setVisibility(INVISIBLE);
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    };
}
