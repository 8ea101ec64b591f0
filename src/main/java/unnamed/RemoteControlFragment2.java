/*
 * Presents a remote-control screen whose buttons and touch pad send key presses as HTTP GET
 * requests to a box whose address and code come from AppPreferences. onCreate builds the HTTP
 * client and the base URL. onCreateView inflates the layout, registers this fragment as click and
 * long-click listener on each button, and wires the touch pad to a GestureListener. Button presses
 * go through sendButtonKey, which maps the view id to a key name, while taps and flings on the pad
 * go through the listener. Both paths end in sendKey, which appends the key and a long flag and
 * cancels any pending request before issuing the new one. refreshVisibility picks the touch pad or
 * the other panel from a preference, and onDestroy cancels requests and drops the client.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.design.R;
import android.support.v4.app.Fragment;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;

/**
 * Acts as its own OnClickListener and OnLongClickListener for every button, so both callbacks
 * funnel the pressed view's id into sendButtonKey.
 */
@SuppressWarnings("WeakerAccess")
public final class RemoteControlFragment2 extends Fragment implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Created in onCreate with 250 ms timeouts and set to null in onDestroy; sendKey relies on it
     * being set, so key sends belong between those two callbacks.
     */
    private AsyncHttpClient client;
    /**
     * Built once in onCreate from the stored IP and code, and sendKey appends &key= and &long= to
     * it; a later change to those preferences is only picked up when the fragment is created
     * again.
     */
    private String remoteUrl;
    /**
     * Taken from getContext() in onCreate and used for preference reads, toasts, the gesture
     * detector and the HTTP requests.
     */
    private Context context;

    /**
     * Panel shown instead of the touch pad when the tactile preference is off; stays null when
     * onCreateView skips its setup branch, which refreshVisibility checks for.
     */
    private LinearLayout disconnectedLayout;
    /**
     * Stays null when the setup branch of onCreateView is skipped; refreshVisibility returns early
     * in that case.
     */
    private RelativeLayout touchPad;
    /**
     * Overlay label that briefly shows a glyph for each tap or swipe on the pad, then fades out.
     */
    private TextView labelView;
    private ScrollView scrollView;
    /**
     * Feeds touch-pad events to GestureListener; its callbacks decide which key a gesture sends.
     */
    private GestureDetectorCompat gestureDetector;
    /**
     * Gives haptic feedback after each press: 10 ms for a short press or gesture, 20 ms for a long
     * press.
     */
    private Vibrator vibrator;

    private final Handler handler = new Handler();
    /**
     * Shared by every request: a successful response needs no action, a failure shows a short
     * toast.
     */
    private final RemoteCallback responseCallback = new RemoteCallback() {
        @Override
        public void onSuccess(byte[] bytes) {

        }

        @Override
        public void onFailure(byte[] bytes) {
            ToastHelper2.showTextToast(context, context.getString(R.string.remote_freebox_failed), Toast.LENGTH_SHORT);
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getContext();
        client = new AsyncHttpClient();
        // All three timeouts are 250 ms, so a request to an unreachable box gives up after a
        // quarter second rather than waiting for the library default.
        client.setTimeout(250);
        client.setConnectTimeout(250);
        client.setResponseTimeout(250);

        // With stored IP X and code C the base becomes X/pub/remote_control?code=C; no separator
        // or encoding is added, so the stored IP is used exactly as saved.
        remoteUrl = AppPreferences.getFreeboxIp(context) + "/pub/remote_control?code=" + AppPreferences.getFreeboxCode(context);
    }

    /**
     * A short click sends the mapped key with long=false.
     */
    @Override
    public void onClick(View view) {
        sendButtonKey(view.getId(), false);
    }

    /**
     * A long click sends the key with long=true and returns true, consuming the event so no
     * ordinary click follows on release.
     */
    @Override
    public boolean onLongClick(View view) {
        sendButtonKey(view.getId(), true);
        return true;
    }

    /**
     * Maps a view id to the key name sent to the box. Both colour-button sets map to the same four
     * keys, and the info id sends "home" while remote_info_key sends "info". An id with no case
     * sends nothing but still vibrates, because the vibration sits after the switch.
     */
    private void sendButtonKey(int buttonId, boolean longPressed) {
        switch (buttonId) {
            case R.id.right:
                sendKey("right", longPressed);
                break;
            case R.id.left:
                sendKey("left", longPressed);
                break;
            case R.id.up:
                sendKey("up", longPressed);
                break;
            case R.id.down:
                sendKey("down", longPressed);
                break;
            case R.id.red_button:
            case R.id.red_button2:
                sendKey("red", longPressed);
                break;
            case R.id.blue_button:
            case R.id.blue_button2:
                sendKey("blue", longPressed);
                break;
            case R.id.green_button:
            case R.id.green_button2:
                sendKey("green", longPressed);
                break;
            case R.id.yellow_button:
            case R.id.yellow_button2:
                sendKey("yellow", longPressed);
                break;
            case R.id.vol_inc:
                sendKey("vol_inc", longPressed);
                break;
            case R.id.vol_dec:
                sendKey("vol_dec", longPressed);
                break;
            case R.id.mute:
                sendKey("mute", longPressed);
                break;
            case R.id.program_inc:
                sendKey("prgm_inc", longPressed);
                break;
            case R.id.program_dec:
                sendKey("prgm_dec", longPressed);
                break;
            case R.id.power:
                sendKey("power", longPressed);
                break;
            case R.id.list:
                sendKey("list", longPressed);
                break;
            case R.id.info:
                sendKey("home", longPressed);
                break;
            case R.id.remote_info_key:
                sendKey("info", longPressed);
                break;
            case R.id.ok:
                sendKey("ok", longPressed);
                break;
            case R.id.back:
                sendKey("back", longPressed);
                break;
            case R.id.help:
                sendKey("help", longPressed);
                break;
            case R.id.rewind_button:
                sendKey("bwd", longPressed);
                break;
            case R.id.forward_button:
                sendKey("fwd", longPressed);
                break;
            case R.id.stop_button:
                sendKey("stop", longPressed);
                break;
            case R.id.play_pause_button:
                sendKey("play", longPressed);
                break;
            case R.id.record_button:
                sendKey("rec", longPressed);
                break;
            case R.id.button0:
                sendKey("0", longPressed);
                break;
            case R.id.button1:
                sendKey("1", longPressed);
                break;
            case R.id.button2:
                sendKey("2", longPressed);
                break;
            case R.id.button3:
                sendKey("3", longPressed);
                break;
            case R.id.button4:
                sendKey("4", longPressed);
                break;
            case R.id.button5:
                sendKey("5", longPressed);
                break;
            case R.id.button6:
                sendKey("6", longPressed);
                break;
            case R.id.button7:
                sendKey("7", longPressed);
                break;
            case R.id.button8:
                sendKey("8", longPressed);
                break;
            case R.id.button9:
                sendKey("9", longPressed);
                break;
        }
        // Vibrates for 20 ms after a long press and 10 ms after a short one, whatever id was
        // matched.
        vibrator.vibrate(longPressed ? 20 : 10);
    }

    /**
     * Inflates the layout and, unless the activity is finishing or the fragment is being removed,
     * does all setup; otherwise the view is returned bare and touchPad, labelView,
     * disconnectedLayout and vibrator stay null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        scrollView = (ScrollView) inflater.inflate(R.layout.remote_control_freebox, container, false);
        if(!getActivity().isFinishing() && !isRemoving()){
            vibrator = (Vibrator) getActivity().getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);

            scrollView.setVerticalScrollBarEnabled(false);
            // Each button gets a typeface and both listeners; the ids wired here must match cases
            // in sendButtonKey, or a press only vibrates.
            Button button_red = (Button) scrollView.findViewById(R.id.red_button);
            button_red.setTypeface(SpanUtils.typefaceLight);
            button_red.setOnClickListener(this);
            button_red.setOnLongClickListener(this);
            Button button_blue = (Button) scrollView.findViewById(R.id.blue_button);
            button_blue.setTypeface(SpanUtils.typefaceLight);
            button_blue.setOnClickListener(this);
            button_blue.setOnLongClickListener(this);
            Button button_green = (Button) scrollView.findViewById(R.id.green_button);
            button_green.setTypeface(SpanUtils.typefaceLight);
            button_green.setOnClickListener(this);
            button_green.setOnLongClickListener(this);
            Button button_yellow = (Button) scrollView.findViewById(R.id.yellow_button);
            button_yellow.setTypeface(SpanUtils.typefaceLight);
            button_yellow.setOnClickListener(this);
            button_yellow.setOnLongClickListener(this);
            Button button_red2 = (Button) scrollView.findViewById(R.id.red_button2);
            button_red2.setTypeface(SpanUtils.typefaceLight);
            button_red2.setOnClickListener(this);
            button_red2.setOnLongClickListener(this);
            Button button_blue2 = (Button) scrollView.findViewById(R.id.blue_button2);
            button_blue2.setTypeface(SpanUtils.typefaceLight);
            button_blue2.setOnClickListener(this);
            button_blue2.setOnLongClickListener(this);
            Button button_green2 = (Button) scrollView.findViewById(R.id.green_button2);
            button_green2.setTypeface(SpanUtils.typefaceLight);
            button_green2.setOnClickListener(this);
            button_green2.setOnLongClickListener(this);
            Button button_yellow2 = (Button) scrollView.findViewById(R.id.yellow_button2);
            button_yellow2.setTypeface(SpanUtils.typefaceLight);
            button_yellow2.setOnClickListener(this);
            button_yellow2.setOnLongClickListener(this);
            Button button_ok = (Button) scrollView.findViewById(R.id.ok);
            button_ok.setTypeface(SpanUtils.typefaceLight);
            button_ok.setOnClickListener(this);
            button_ok.setOnLongClickListener(this);
            Button button_back = (Button) scrollView.findViewById(R.id.back);
            button_back.setTypeface(SpanUtils.typefaceLight);
            button_back.setOnClickListener(this);
            button_back.setOnLongClickListener(this);
            Button button_list = (Button) scrollView.findViewById(R.id.list);
            button_list.setTypeface(SpanUtils.typefaceLight);
            button_list.setOnClickListener(this);
            button_list.setOnLongClickListener(this);
            Button button_info_key = (Button) scrollView.findViewById(R.id.remote_info_key);
            button_info_key.setTypeface(SpanUtils.typefaceLight);
            button_info_key.setOnClickListener(this);
            button_info_key.setOnLongClickListener(this);
            Button button_help = (Button) scrollView.findViewById(R.id.help);
            button_help.setTypeface(SpanUtils.typefaceDefault);
            button_help.setOnClickListener(this);
            button_help.setOnLongClickListener(this);
            Button button_info = (Button) scrollView.findViewById(R.id.info);
            button_info.setTypeface(SpanUtils.typefaceLight);
            button_info.setOnClickListener(this);
            button_info.setOnLongClickListener(this);
            Button button_mute = (Button) scrollView.findViewById(R.id.mute);
            button_mute.setTypeface(SpanUtils.typefaceLight);
            button_mute.setOnClickListener(this);
            button_mute.setOnLongClickListener(this);
            Button button0 = (Button) scrollView.findViewById(R.id.button0);
            button0.setTypeface(SpanUtils.typefaceLight);
            button0.setOnClickListener(this);
            button0.setOnLongClickListener(this);
            Button button1 = (Button) scrollView.findViewById(R.id.button1);
            button1.setTypeface(SpanUtils.typefaceLight);
            button1.setOnClickListener(this);
            button1.setOnLongClickListener(this);
            Button button2 = (Button) scrollView.findViewById(R.id.button2);
            button2.setTypeface(SpanUtils.typefaceLight);
            button2.setOnClickListener(this);
            button2.setOnLongClickListener(this);
            Button button3 = (Button) scrollView.findViewById(R.id.button3);
            button3.setTypeface(SpanUtils.typefaceLight);
            button3.setOnClickListener(this);
            button3.setOnLongClickListener(this);
            Button button4 = (Button) scrollView.findViewById(R.id.button4);
            button4.setTypeface(SpanUtils.typefaceLight);
            button4.setOnClickListener(this);
            button4.setOnLongClickListener(this);
            Button button5 = (Button) scrollView.findViewById(R.id.button5);
            button5.setTypeface(SpanUtils.typefaceLight);
            button5.setOnClickListener(this);
            button5.setOnLongClickListener(this);
            Button button6 = (Button) scrollView.findViewById(R.id.button6);
            button6.setTypeface(SpanUtils.typefaceLight);
            button6.setOnClickListener(this);
            button6.setOnLongClickListener(this);
            Button button7 = (Button) scrollView.findViewById(R.id.button7);
            button7.setTypeface(SpanUtils.typefaceLight);
            button7.setOnClickListener(this);
            button7.setOnLongClickListener(this);
            Button button8 = (Button) scrollView.findViewById(R.id.button8);
            button8.setTypeface(SpanUtils.typefaceLight);
            button8.setOnClickListener(this);
            button8.setOnLongClickListener(this);
            Button button9 = (Button) scrollView.findViewById(R.id.button9);
            button9.setTypeface(SpanUtils.typefaceLight);
            button9.setOnClickListener(this);
            button9.setOnLongClickListener(this);
            Button play = (Button) scrollView.findViewById(R.id.play_pause_button);
            play.setTypeface(SpanUtils.typefaceLight);
            play.setOnClickListener(this);
            play.setOnLongClickListener(this);
            Button stop = (Button) scrollView.findViewById(R.id.stop_button);
            stop.setTypeface(SpanUtils.typefaceLight);
            stop.setOnClickListener(this);
            stop.setOnLongClickListener(this);
            Button rec = (Button) scrollView.findViewById(R.id.record_button);
            rec.setTypeface(SpanUtils.typefaceLight);
            rec.setOnClickListener(this);
            rec.setOnLongClickListener(this);
            Button power = (Button) scrollView.findViewById(R.id.power);
            power.setTypeface(SpanUtils.typefaceLight);
            power.setOnClickListener(this);
            power.setOnLongClickListener(this);

            Button left = (Button) scrollView.findViewById(R.id.left);
            left.setTypeface(SpanUtils.typefaceLight);
            left.setOnClickListener(this);
            left.setOnLongClickListener(this);
            Button up = (Button) scrollView.findViewById(R.id.up);
            up.setTypeface(SpanUtils.typefaceLight);
            up.setOnClickListener(this);
            up.setOnLongClickListener(this);
            Button right = (Button) scrollView.findViewById(R.id.right);
            right.setTypeface(SpanUtils.typefaceLight);
            right.setOnClickListener(this);
            right.setOnLongClickListener(this);
            Button down = (Button) scrollView.findViewById(R.id.down);
            down.setTypeface(SpanUtils.typefaceLight);
            down.setOnClickListener(this);
            down.setOnLongClickListener(this);

            Button vol_inc = (Button) scrollView.findViewById(R.id.vol_inc);
            vol_inc.setTypeface(SpanUtils.typefaceLight);
            vol_inc.setOnClickListener(this);
            vol_inc.setOnLongClickListener(this);
            Button vol_dec = (Button) scrollView.findViewById(R.id.vol_dec);
            vol_dec.setTypeface(SpanUtils.typefaceLight);
            vol_dec.setOnClickListener(this);
            vol_dec.setOnLongClickListener(this);

            Button p_inc = (Button) scrollView.findViewById(R.id.program_inc);
            p_inc.setTypeface(SpanUtils.typefaceLight);
            p_inc.setOnClickListener(this);
            p_inc.setOnLongClickListener(this);
            Button p_dec = (Button) scrollView.findViewById(R.id.program_dec);
            p_dec.setTypeface(SpanUtils.typefaceLight);
            p_dec.setOnClickListener(this);
            p_dec.setOnLongClickListener(this);

            Button rewind = (Button) scrollView.findViewById(R.id.rewind_button);
            rewind.setTypeface(SpanUtils.typefaceLight);
            rewind.setOnClickListener(this);
            rewind.setOnLongClickListener(this);
            Button forward = (Button) scrollView.findViewById(R.id.forward_button);
            forward.setTypeface(SpanUtils.typefaceLight);
            forward.setOnClickListener(this);
            forward.setOnLongClickListener(this);

            labelView = (TextView) scrollView.findViewById(R.id.label);
            // Created after labelView is looked up, since GestureListener's constructor reads
            // labelView to hide the label.
            gestureDetector = new GestureDetectorCompat(context, new GestureListener());

            disconnectedLayout = (LinearLayout) scrollView.findViewById(R.id.notconnected);

            touchPad = (RelativeLayout) scrollView.findViewById(R.id.touchpad);
            // Passes every pad event to the gesture detector and always returns true, so the pad
            // keeps receiving the rest of the gesture.
            touchPad.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // When the detector does not consume a down or move event, the scroll view is
                    // told not to intercept, so a swipe on the pad is not taken over as a page
                    // scroll.
                    if(!gestureDetector.onTouchEvent(event)){
                        if (event.getAction()==MotionEvent.ACTION_DOWN || event.getAction()==MotionEvent.ACTION_MOVE){
                            try {
                                scrollView.requestDisallowInterceptTouchEvent(true);
                            } catch (Exception ignore) { }
                        }
                    }
                    return true;
                }
            });

            labelView = (TextView) scrollView.findViewById(R.id.label);
            // The label starts in the default typeface; each gesture sets the typeface it needs
            // before setting its text.
            labelView.setTypeface(SpanUtils.typefaceDefault);
        }
        return scrollView;
    }

    /**
     * Applies the pad/panel choice once the view exists; refreshVisibility is public and can be
     * run again later.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshVisibility();
    }

    /**
     * Returns early when the setup branch of onCreateView was skipped or the view is not built
     * yet. Otherwise exactly one of the touch pad and the disconnected panel is visible, chosen by
     * the tactile preference.
     */
    public void refreshVisibility(){
        if(touchPad == null || disconnectedLayout == null){
            return;
        }
        if(AppPreferences.isRemoteTactile(context)){
            touchPad.setVisibility(View.VISIBLE);
            disconnectedLayout.setVisibility(View.GONE);
        }
        else{
            touchPad.setVisibility(View.GONE);
            disconnectedLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Example: key "ok" on a short press gives <base>&key=ok&long=false, and a long press ends in
     * &long=true.
     */
    private void sendKey(String key, boolean longPress) {
        String url = remoteUrl + "&key=" + key;
        if (longPress) {
            url += "&long=true";
        } else {
            url += "&long=false";
        }

        // Cancels every pending request first, with interruption of ones already running, so rapid
        // presses leave only the latest request active.
        client.cancelAllRequests(true);
        client.get(context, url, responseCallback);
    }

    /**
     * Clears the handler, cancels in-flight requests and nulls the client; client is checked first
     * in case it was never built. sendKey needs client, so no key may be sent after this.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);

        if(client != null) {
            client.cancelAllRequests(true);
            client = null;
        }
    }

    /**
     * Turns touch-pad gestures into keys: a single tap sends ok, a fling sends one vertical and/or
     * one horizontal direction, and each shows a glyph on labelView that then fades out.
     */
    final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * A fling counts along an axis only when it travels more than 60 px on it and its speed
         * along that axis exceeds 150 px/s.
         */
        final int swipeDistanceThreshold = 60;
        final int swipeVelocityThreshold = 150;

        /**
         * Runs a zero-duration alpha fade on the label, so its end listener sets it INVISIBLE at
         * once; the label stays hidden until the first gesture. When labelView is null nothing is
         * animated.
         */
        public GestureListener() {
            super();
            final View label = labelView;
            if (label != null) {
                ObjectAnimator anim = ObjectAnimator.ofFloat(label, "alpha", 1.0f, 0);
                AnimatorSet animSetXY = new AnimatorSet();
                animSetXY.setDuration(0);
                animSetXY.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator arg0) {
                        label.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator arg0) {
                        label.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        label.setVisibility(View.INVISIBLE);
                    }
                });

                animSetXY.play(anim);
                animSetXY.start();
            }
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            labelView.setTypeface(SpanUtils.typefaceLight);
            labelView.setText("c");
            fadeOutView(labelView);
            sendKey("ok", false);
            vibrator.vibrate(10);
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                if (e1.getY() - e2.getY() > swipeDistanceThreshold && Math.abs(velocityY) > swipeVelocityThreshold) {
                    sendDirection("up");
                } else if (e2.getY() - e1.getY() > swipeDistanceThreshold && Math.abs(velocityY) > swipeVelocityThreshold) {
                    sendDirection("down");
                }
                if (e1.getX() - e2.getX() > swipeDistanceThreshold && Math.abs(velocityX) > swipeVelocityThreshold) {
                    sendDirection("left");
                } else if (e2.getX() - e1.getX() > swipeDistanceThreshold && Math.abs(velocityX) > swipeVelocityThreshold) {
                    sendDirection("right");
                }
            } catch (Exception ignored) {
            }
            return false;
        }

        /**
         * Makes the view visible at start, fades alpha from 1 to 0 over 150 ms, and hides it on
         * end or cancel; since each call starts again from alpha 1, every new gesture shows the
         * label afresh.
         */
        private void fadeOutView(final View aView) {
            ObjectAnimator anim = ObjectAnimator.ofFloat(aView, "alpha", 1.0f, 0);
            anim.setInterpolator(new AccelerateDecelerateInterpolator());
            anim.setDuration(150);
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator arg0) {
                    aView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator arg0) {
                    aView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    aView.setVisibility(View.INVISIBLE);
                }
            });
            anim.start();
        }

        /**
         * Each of the four names sets the default typeface and its own glyph on the label, fades
         * it, sends the short key and vibrates 10 ms; any other string does nothing.
         */
        private void sendDirection(String direction) {
            if (direction.equals("up")) {
                labelView.setTypeface(SpanUtils.typefaceDefault);
                labelView.setText("\ue004");
                fadeOutView(labelView);
                sendKey("up", false);

                vibrator.vibrate(10);
            }

            if (direction.equals("down")) {
                labelView.setTypeface(SpanUtils.typefaceDefault);
                labelView.setText("\ue005");
                fadeOutView(labelView);
                sendKey("down", false);

                vibrator.vibrate(10);
            }

            if (direction.equals("left")) {
                labelView.setTypeface(SpanUtils.typefaceDefault);
                labelView.setText("\ue003");
                fadeOutView(labelView);
                sendKey("left", false);

                vibrator.vibrate(10);
            }

            if (direction.equals("right")) {
                labelView.setTypeface(SpanUtils.typefaceDefault);
                labelView.setText("\ue002");
                fadeOutView(labelView);
                sendKey("right", false);

                vibrator.vibrate(10);
            }
        }
    }
}
