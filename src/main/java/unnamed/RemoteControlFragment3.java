/*
 * A phone-side remote control screen for a set-top box. Each on-screen key and each gesture on a
 * touch pad becomes a named key action, sent through a MessageSender to the address stored in
 * preferences. onCreate reads that address and registers keyListener on the sender. onCreateView
 * wires every button to onClick, and the touch pad feeds a GestureDetectorCompat whose
 * SwipeListener turns taps and flings into the same view ids. Both paths end in sendButtonKey,
 * which maps the id to a key name, sends it and vibrates briefly, while a preference decides
 * whether the touch pad or the button panel is shown.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.v4.R;
import android.support.v4.app.Fragment;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * One click handler serves every button and the view id alone selects the key, so a button added
 * to the layout sends nothing until sendButtonKey gets a case for its id.
 */
public class RemoteControlFragment3 extends Fragment implements View.OnClickListener {
    /**
     * Fetched in onCreateView and used by sendButtonKey for a 10 ms buzz after every key; it stays
     * null when view setup returns early.
     */
    Vibrator vibrator;

    private ScrollView scrollView;

    private GestureDetectorCompat gestureDetector;

    /**
     * Target address read from preferences in initRemote; passed unchanged as the first argument
     * of every sendAction call.
     */
    private String deviceId;

    private Context context;

    /**
     * Created in onCreate and set to null in onDestroy, so keys can only be sent between those two
     * callbacks.
     */
    private MessageSender keySender;

    /**
     * Registered on keySender in initRemote and removed in onDestroy; the same instance is used
     * for both, so the removal matches the registration.
     */
    private final ChannelRequestListener keyListener = new ChannelRequestListener() {
        @Override
        public final void onStarted(int requestCode) {
            // Only request code 1000 raises a message, the remote-unreachable text; other codes
            // and the success and failure callbacks are ignored.
            if (requestCode == 1000) {
                ToastHelper2.showTextToast(context, context.getString(R.string.remote_stb_unreachable), 0);
            }
        }

        @Override
        public final void onSucceeded(int requestCode) {
        }

        @Override
        public final void onFailed(int requestCode) {
        }
    };

    /**
     * Touch pad and key panel: updatePanelVisibility keeps exactly one of them shown.
     */
    private RelativeLayout touchPanel;
    /**
     * Label on the touch pad that briefly shows the last gesture; it must be assigned before
     * SwipeListener is built, because that constructor reads it.
     */
    private TextView overlayText;

    private LinearLayout buttonPanel;

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored before initRemote, which needs it for the preferences and the sender.
        context = getContext();
        initRemote();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        scrollView = (ScrollView)inflater.inflate(R.layout.remote_control_stb, container, false);

        // When the activity is finishing or the fragment is being removed, the bare layout is
        // returned with no listeners; touchPanel and buttonPanel then stay null, which is why
        // onViewCreated checks them.
        if (getActivity().isFinishing() || isRemoving()) {
            return scrollView;
        }

        vibrator = (Vibrator) getActivity().getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);

        scrollView.setVerticalScrollBarEnabled(false);

        // The voice buttons are hidden but still get the click listener; sendButtonKey has no case
        // for their ids, so a click on one would only vibrate.
        ImageButton b01 = (ImageButton) scrollView.findViewById(R.id.remote_voice);
        b01.setVisibility(View.INVISIBLE);
        b01.setOnClickListener(this);

        // Power, back and exit each exist twice in the layout under separate ids; sendButtonKey
        // maps both copies to the same key.
        Button b01a = (Button) scrollView.findViewById(R.id.remote_power);
        b01a.setTypeface(SpanUtils.typefaceLight);
        b01a.setOnClickListener(this);

        Button b02 = (Button) scrollView.findViewById(R.id.remote_back);
        b02.setTypeface(SpanUtils.typefaceLight);
        b02.setOnClickListener(this);

        Button b82 = (Button) scrollView.findViewById(R.id.remote_exit);
        b82.setTypeface(SpanUtils.typefaceLight);
        b82.setOnClickListener(this);

        ImageButton b03 = (ImageButton) scrollView.findViewById(R.id.remote_voice2);
        b03.setVisibility(View.INVISIBLE);
        b03.setOnClickListener(this);

        Button b03a = (Button) scrollView.findViewById(R.id.remote_power2);
        b03a.setTypeface(SpanUtils.typefaceLight);
        b03a.setOnClickListener(this);

        Button b04 = (Button) scrollView.findViewById(R.id.remote_ok);
        b04.setTypeface(SpanUtils.typefaceLight);
        b04.setOnClickListener(this);

        Button b05 = (Button) scrollView.findViewById(R.id.remote_back2);
        b05.setTypeface(SpanUtils.typefaceLight);
        b05.setOnClickListener(this);

        Button b84 = (Button) scrollView.findViewById(R.id.remote_exit2);
        b84.setTypeface(SpanUtils.typefaceLight);
        b84.setOnClickListener(this);

        Button b64 = (Button) scrollView.findViewById(R.id.remote_menu);
        b64.setTypeface(SpanUtils.typefaceLight);
        b64.setOnClickListener(this);

        Button b18a = (Button) scrollView.findViewById(R.id.remote_guide);
        b18a.setTypeface(SpanUtils.typefaceLight);
        b18a.setOnClickListener(this);

        Button b20 = (Button) scrollView.findViewById(R.id.info);
        b20.setTypeface(SpanUtils.typefaceLight);
        b20.setOnClickListener(this);

        Button b26 = (Button) scrollView.findViewById(R.id.remote_mute);
        b26.setTypeface(SpanUtils.typefaceLight);
        b26.setOnClickListener(this);

        Button b24 = (Button) scrollView.findViewById(R.id.remote_digit0);
        b24.setTypeface(SpanUtils.typefaceLight);
        b24.setOnClickListener(this);

        Button b25 = (Button) scrollView.findViewById(R.id.remote_digit1);
        b25.setTypeface(SpanUtils.typefaceLight);
        b25.setOnClickListener(this);

        Button b14 = (Button) scrollView.findViewById(R.id.remote_digit2);
        b14.setTypeface(SpanUtils.typefaceLight);
        b14.setOnClickListener(this);

        Button b10 = (Button) scrollView.findViewById(R.id.remote_digit3);
        b10.setTypeface(SpanUtils.typefaceLight);
        b10.setOnClickListener(this);

        Button b16 = (Button) scrollView.findViewById(R.id.remote_digit4);
        b16.setTypeface(SpanUtils.typefaceLight);
        b16.setOnClickListener(this);

        Button b15 = (Button) scrollView.findViewById(R.id.remote_digit5);
        b15.setTypeface(SpanUtils.typefaceLight);
        b15.setOnClickListener(this);

        Button b19 = (Button) scrollView.findViewById(R.id.remote_digit6);
        b19.setTypeface(SpanUtils.typefaceLight);
        b19.setOnClickListener(this);

        Button b21 = (Button) scrollView.findViewById(R.id.remote_digit7);
        b21.setTypeface(SpanUtils.typefaceLight);
        b21.setOnClickListener(this);

        Button b17 = (Button) scrollView.findViewById(R.id.remote_digit8);
        b17.setTypeface(SpanUtils.typefaceLight);
        b17.setOnClickListener(this);

        Button b22 = (Button) scrollView.findViewById(R.id.remote_digit9);
        b22.setTypeface(SpanUtils.typefaceLight);
        b22.setOnClickListener(this);

        Button b31 = (Button) scrollView.findViewById(R.id.remote_play);
        b31.setTypeface(SpanUtils.typefaceLight);
        b31.setOnClickListener(this);

        Button b32 = (Button) scrollView.findViewById(R.id.remote_stop);
        b32.setTypeface(SpanUtils.typefaceLight);
        b32.setOnClickListener(this);

        Button b33 = (Button) scrollView.findViewById(R.id.remote_pause);
        b33.setTypeface(SpanUtils.typefaceLight);
        b33.setOnClickListener(this);

        Button b34 = (Button) scrollView.findViewById(R.id.remote_record);
        b34.setTypeface(SpanUtils.typefaceLight);
        b34.setOnClickListener(this);

        // Up, left and right use ids from the design support library's R class, while down uses a
        // layout id; sendButtonKey and sendDirection rely on these same ids, so they must change
        // together.
        Button up = (Button) scrollView.findViewById(android.support.design.R.id.up);
        up.setTypeface(SpanUtils.typefaceLight);
        up.setOnClickListener(this);

        Button left = (Button) scrollView.findViewById(android.support.design.R.id.left);
        left.setTypeface(SpanUtils.typefaceLight);
        left.setOnClickListener(this);

        Button right = (Button) scrollView.findViewById(android.support.design.R.id.right);
        right.setTypeface(SpanUtils.typefaceLight);
        right.setOnClickListener(this);

        Button b47 = (Button) scrollView.findViewById(R.id.remote_down);
        b47.setTypeface(SpanUtils.typefaceLight);
        b47.setOnClickListener(this);

        Button b40 = (Button) scrollView.findViewById(R.id.remote_volume_up);
        b40.setTypeface(SpanUtils.typefaceLight);
        b40.setOnClickListener(this);

        Button b38 = (Button) scrollView.findViewById(R.id.remote_volume_down);
        b38.setTypeface(SpanUtils.typefaceLight);
        b38.setOnClickListener(this);

        Button b37 = (Button) scrollView.findViewById(R.id.remote_next_channel);
        b37.setTypeface(SpanUtils.typefaceLight);
        b37.setOnClickListener(this);

        Button b39 = (Button) scrollView.findViewById(R.id.remote_previous_channel);
        b39.setTypeface(SpanUtils.typefaceLight);
        b39.setOnClickListener(this);

        Button b60 = (Button) scrollView.findViewById(R.id.remote_rewind);
        b60.setTypeface(SpanUtils.typefaceLight);
        b60.setOnClickListener(this);

        Button b97 = (Button) scrollView.findViewById(R.id.remote_forward);
        b97.setTypeface(SpanUtils.typefaceLight);
        b97.setOnClickListener(this);

        buttonPanel = (LinearLayout) scrollView.findViewById(R.id.remote_key_panel);
        touchPanel = (RelativeLayout) scrollView.findViewById(R.id.remote_touch_pad);
        // The listener always returns true, so the pad consumes every event and keeps receiving
        // the moves of a gesture; the detector sees each event first.
        touchPanel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!gestureDetector.onTouchEvent(event)) {
                    // When the detector does not report the event as handled, a down or move asks
                    // the ScrollView not to intercept, so the rest of the gesture stays with the
                    // pad instead of scrolling the page.
                    if (event.getAction() == MotionEvent.ACTION_DOWN ||
                            event.getAction() == MotionEvent.ACTION_MOVE) {

                        try {
                            // ScrollView 의 터치 가로채기 방지
                            scrollView.requestDisallowInterceptTouchEvent(true);
                        } catch (Exception e) {
                        }
                    }
                }

                return true;
            }
        });
        // Assigned before the SwipeListener is created two lines below, so the constructor's
        // initial fade finds the label.
        overlayText = (TextView) scrollView.findViewById(R.id.remote_touch_label);
        overlayText.setTypeface(SpanUtils.typefaceDefault);
        // Built last; touches can only arrive after the view is returned, so the detector is set
        // by the time onTouch reads it.
        gestureDetector = new GestureDetectorCompat(context, new SwipeListener());

        return scrollView;
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both views are null when onCreateView returned early, and updatePanelVisibility would
        // then fail on them.
        if (touchPanel != null && buttonPanel != null) {
            updatePanelVisibility();
        }
    }

    @Override
    public void onClick(final View v) {
        // Clicks, taps and swipes all reach the same dispatch by view id.
        sendButtonKey(v.getId());
    }

    /**
     * Maps a view id to a key name and sends it as a "key" action to deviceId. Ids without a case
     * fall through the switch and send nothing, yet the vibration below still runs. For example,
     * an upward fling on the pad calls this with the up id, which sends "Up" and buzzes. keySender
     * must be non-null, so this only works between onCreate and onDestroy.
     */
    protected void sendButtonKey(int viewId) {
        switch (viewId) {
            case android.support.design.R.id.left:
                keySender.sendAction(deviceId, "key", "Left");
                break;

            case android.support.design.R.id.right:
                keySender.sendAction(deviceId, "key", "Right");
                break;

            case android.support.design.R.id.up:
                keySender.sendAction(deviceId, "key", "Up");
                break;

            case R.id.remote_down:
                keySender.sendAction(deviceId, "key", "Down");
                break;

            case R.id.remote_ok:
                keySender.sendAction(deviceId, "key", "Enter");
                break;

            case R.id.remote_rewind:
                keySender.sendAction(deviceId, "key", "Rewind");
                break;

            case R.id.remote_forward:
                keySender.sendAction(deviceId, "key", "Forward");
                break;

            case R.id.remote_power:
            case R.id.remote_power2:
                keySender.sendAction(deviceId, "key", "Shutdown");
                break;

            case R.id.remote_back:
            case R.id.remote_back2:
                keySender.sendAction(deviceId, "key", "Back");
                break;

            case R.id.remote_exit:
            case R.id.remote_exit2:
                keySender.sendAction(deviceId, "key", "Exit");
                break;

            // The button with id info sends the "Zoom" key name.
            case R.id.info:
                keySender.sendAction(deviceId, "key", "Zoom");
                break;

            case R.id.remote_guide:
                keySender.sendAction(deviceId, "key", "Guide");
                break;

            case R.id.remote_menu:
                keySender.sendAction(deviceId, "key", "Menu");
                break;

            case R.id.remote_digit0:
                keySender.sendAction(deviceId, "key", "Numeric0");
                break;

            case R.id.remote_digit1:
                keySender.sendAction(deviceId, "key", "Numeric1");
                break;

            case R.id.remote_digit2:
                keySender.sendAction(deviceId, "key", "Numeric2");
                break;

            case R.id.remote_digit3:
                keySender.sendAction(deviceId, "key", "Numeric3");
                break;

            case R.id.remote_digit4:
                keySender.sendAction(deviceId, "key", "Numeric4");
                break;

            case R.id.remote_digit5:
                keySender.sendAction(deviceId, "key", "Numeric5");
                break;

            case R.id.remote_digit6:
                keySender.sendAction(deviceId, "key", "Numeric6");
                break;

            case R.id.remote_digit7:
                keySender.sendAction(deviceId, "key", "Numeric7");
                break;

            case R.id.remote_digit8:
                keySender.sendAction(deviceId, "key", "Numeric8");
                break;

            case R.id.remote_digit9:
                keySender.sendAction(deviceId, "key", "Numeric9");
                break;

            case R.id.remote_pause:
                keySender.sendAction(deviceId, "key", "Pause");
                break;

            case R.id.remote_play:
                keySender.sendAction(deviceId, "key", "Play");
                break;

            case R.id.remote_record:
                keySender.sendAction(deviceId, "key", "Rec");
                break;

            case R.id.remote_stop:
                keySender.sendAction(deviceId, "key", "Stop");
                break;

            case R.id.remote_next_channel:
                keySender.sendAction(deviceId, "key", "NextProg");
                break;

            case R.id.remote_previous_channel:
                keySender.sendAction(deviceId, "key", "PrevProg");
                break;

            case R.id.remote_volume_up:
                keySender.sendAction(deviceId, "key", "Vup");
                break;

            case R.id.remote_volume_down:
                keySender.sendAction(deviceId, "key", "Vdown");
                break;

            case R.id.remote_mute:
                keySender.sendAction(deviceId, "key", "Mute");
                break;
        }

        // Runs after every call, matched or not; the argument is a duration in milliseconds.
        vibrator.vibrate(10);
    }

    /**
     * Called from onCreate before any view exists. The address is read once, so a change to the
     * stored address takes effect only when the fragment is created again.
     */
    protected void initRemote() {
        deviceId = AppPreferences.getR7Ip(context);
        keySender = new MessageSender(context);
        keySender.addListener(keyListener);
    }

    /**
     * Shows the touch pad and hides the key panel when the tactile preference is on, and the
     * reverse otherwise; GONE rather than INVISIBLE frees the hidden panel's space. Both views
     * must exist, so this can run only after onCreateView has set them.
     */
    public final void updatePanelVisibility() {
        if (AppPreferences.isRemoteTactile(context)) {
            touchPanel.setVisibility(View.VISIBLE);
            buttonPanel.setVisibility(View.GONE);

        } else {
            touchPanel.setVisibility(View.GONE);
            buttonPanel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guarded so a repeated call does nothing; the listener is removed before the sender is
        // dropped.
        if (keySender != null) {
            keySender.removeListener(keyListener);
            keySender = null;
        }
    }

    /**
     * Turns gestures on the touch pad into key sends plus a short label flash. Both overridden
     * callbacks return false.
     */
    final class SwipeListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Minimum travel, in pixels, between the first and last event of a fling for it to count
         * as a swipe on that axis.
         */
        final int distanceThreshold = 60;
        /**
         * Minimum fling speed on the matching axis, in pixels per second as onFling reports it.
         */
        final int velocityThreshold = 150;

        public SwipeListener() {
            super();

            // Hides the label at start-up: a zero-length fade from opaque to clear whose end
            // callback makes it invisible, so the pad starts with no label showing.
            final View overlay = overlayText;
            if (overlay != null) {
                ObjectAnimator an = ObjectAnimator.ofFloat(overlay, "alpha", 1f, 0f);
                AnimatorSet animSet = new AnimatorSet();
                animSet.setDuration(0);
                animSet.addListener(new Animator.AnimatorListener() {
                    @Override
                    public final void onAnimationCancel(final Animator animation) {
                        overlay.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public final void onAnimationEnd(final Animator animation) {
                        overlay.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public final void onAnimationRepeat(final Animator animation) {
                    }

                    @Override
                    public final void onAnimationStart(final Animator animation) {
                        overlay.setVisibility(View.VISIBLE);
                    }
                });
                animSet.play(an);
                animSet.start();
            }
        }

        @Override
        public final boolean onSingleTapUp(MotionEvent e) {
            overlayText.setTypeface(SpanUtils.typefaceLight);
            overlayText.setText("c");
            flashView(overlayText);
            sendButtonKey(R.id.remote_ok);
            return false;
        }

        @Override
        public final boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
            // Any exception in the checks or sends is swallowed and ends the method early; keys
            // already sent stay sent.
            try {
                // Vertical and horizontal are tested independently, so a diagonal fling can send
                // two keys. Example: from y=500 to y=400 at velocityY -300 the rise is 100 > 60
                // and the speed 300 > 150, so up is sent; if x also went from 100 to 300 at
                // velocityX 400, right is sent too.
                if (e1.getY() - e2.getY() > distanceThreshold && Math.abs(velocityY) > velocityThreshold) {
                    sendDirection("up");

                } else if (e2.getY() - e1.getY() > distanceThreshold && Math.abs(velocityY) > velocityThreshold) {
                    sendDirection("down");

                }
                if (e1.getX() - e2.getX() > distanceThreshold && Math.abs(velocityX) > velocityThreshold) {
                    sendDirection("left");

                } else if (e2.getX() - e1.getX() > distanceThreshold && Math.abs(velocityX) > velocityThreshold) {
                    sendDirection("right");

                }

            } catch (Exception e) {
            }

            return false;
        }

        /**
         * Fades the view from fully opaque to clear over 150 ms, making it visible at start and
         * invisible when the fade ends or is cancelled. The start value is given explicitly, so a
         * label left at alpha 0 by the previous flash shows again.
         */
        private void flashView(final View view) {
            ObjectAnimator an = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
            an.setInterpolator(new AccelerateDecelerateInterpolator());
            an.setDuration(150);
            an.addListener(new Animator.AnimatorListener() {
                @Override
                public final void onAnimationCancel(final Animator animation) {
                    view.setVisibility(View.INVISIBLE);
                }

                @Override
                public final void onAnimationEnd(final Animator animation) {
                    view.setVisibility(View.INVISIBLE);
                }

                @Override
                public final void onAnimationRepeat(final Animator animation) {
                }

                @Override
                public final void onAnimationStart(final Animator animation) {
                    view.setVisibility(View.VISIBLE);
                }
            });
            an.start();
        }

        /**
         * Shows the direction's glyph in the default typeface, flashes it and sends the matching
         * arrow key through sendButtonKey, which also vibrates. The typeface is set each time
         * because a tap switches the label to the light one. A string other than the four
         * direction names does nothing.
         */
        private void sendDirection(final String direction) {
            if (direction.equals("up")) {
                overlayText.setTypeface(SpanUtils.typefaceDefault);
                overlayText.setText("\ue004");
                flashView(overlayText);
                sendButtonKey(android.support.design.R.id.up);
            }

            if (direction.equals("down")) {
                overlayText.setTypeface(SpanUtils.typefaceDefault);
                overlayText.setText("\ue005");
                flashView(overlayText);
                sendButtonKey(R.id.remote_down);
            }

            if (direction.equals("left")) {
                overlayText.setTypeface(SpanUtils.typefaceDefault);
                overlayText.setText("\ue003");
                flashView(overlayText);
                sendButtonKey(android.support.design.R.id.left);
            }

            if (direction.equals("right")) {
                overlayText.setTypeface(SpanUtils.typefaceDefault);
                overlayText.setText("\ue002");
                flashView(overlayText);
                sendButtonKey(android.support.design.R.id.right);
            }
        }
    }
}
