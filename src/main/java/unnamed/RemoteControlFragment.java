/*
 * Turns a fragment into a TV remote: each button press and release, and each tap or fling on a
 * touch pad, becomes a key code or a named command sent through a bound WebsocketIOService to the
 * TV whose IP is stored in AppPreferences. onCreate starts the service binding, and the
 * ServiceConnection fills in service and bound when the connection arrives. Until then, every send
 * shows a "not connected" toast. onCreateView wires every key to onTouch and the pad to a gesture
 * detector, and both paths end in handleKeyAction, which picks a key code or command.
 * updateVisibility shows either the touch pad or the key panel, following a preference.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.v4.R;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.app.AppCompatDelegate;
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

import com.pelvenix.android.canal.services.WebsocketIOService;

public final class RemoteControlFragment extends Fragment implements View.OnTouchListener {
    /**
     * Set in onCreateView in the same branch that attaches the touch listeners, so it is set
     * whenever onTouch can run.
     */
    Vibrator vibrator;
    /**
     * Cached in onCreate and used for preferences, themes, toasts and the gesture detector.
     */
    private Context context;
    /**
     * Filled by onServiceConnected. It is read only after bound is checked.
     */
    private WebsocketIOService service;
    /**
     * True only between onServiceConnected and onServiceDisconnected. Every send path checks it
     * before touching service.
     */
    private boolean bound = false;
    /**
     * Records that onCreate asked for a binding, so onDestroy unbinds at most once and only when a
     * bind was made.
     */
    private boolean bindRequested = false;
    /**
     * Root view returned from onCreateView. The pad listener also uses it to stop the scroll from
     * taking over a gesture.
     */
    private ScrollView scrollView;
    /**
     * Touch pad layout. updateVisibility shows it only in tactile mode.
     */
    private RelativeLayout controlLayer;
    /**
     * Label on the pad that briefly shows a glyph for each tap or swipe.
     */
    private TextView statusText;
    private LinearLayout voiceLayout;
    /**
     * Fed every event on the touch pad. Taps and flings reach SwipeListener.
     */
    private GestureDetectorCompat gestureDetector;

    static {
        // Runs once when the class loads, before any instance inflates its layout, and the setting
        // applies to the whole process.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        // The bind flag 1 is Context.BIND_AUTO_CREATE, so binding also starts the service if it is
        // not running. The connection arrives later, on the main thread, so bound is still false
        // when onCreate returns.
        super.onCreate(savedInstanceState);
        this.context = this.getContext();
        if(!this.bound) {
            Intent intent = new Intent(this.getActivity(), WebsocketIOService.class);
            this.getActivity().bindService(intent, this.serviceConnection, 1);
            this.bindRequested = true;
        }

    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        this.scrollView = (ScrollView)inflater.inflate(R.layout.remote_control_tv, container, false);
        ScrollView scrollViewFinal = this.scrollView;
        // When the activity is finishing or the fragment is being removed, the inflated layout is
        // returned with no listeners, no vibrator and no pad wiring.
        if(!this.getActivity().isFinishing() && !this.isRemoving()) {
            // Uses the application context for the system vibrator, so the reference does not
            // depend on the activity's lifetime.
            this.vibrator = (Vibrator)this.getActivity().getApplicationContext().getSystemService("vibrator");
            this.scrollView.setVerticalScrollBarEnabled(false);
            // Most controls exist twice in the layout (voice, power, back and exit have a second
            // copy). Each pair shares one case in handleKeyAction, so both copies behave the same.
            ImageButton imageButton = (ImageButton)this.scrollView.findViewById(R.id.remote_voice);
            imageButton.setImageDrawable(ResourcesCompat.getDrawable(this.getResources(), R.drawable.remote_voice_icon, this.context.getTheme()));
            imageButton.setOnTouchListener(this);
            Button button = (Button)this.scrollView.findViewById(R.id.remote_power);
            button.setTypeface(SpanUtils.typefaceLight);
            button.setOnTouchListener(this);
            button = (Button)this.scrollView.findViewById(R.id.remote_back);
            button.setTypeface(SpanUtils.typefaceLight);
            button.setOnTouchListener(this);
            button = (Button)this.scrollView.findViewById(R.id.remote_exit);
            button.setTypeface(SpanUtils.typefaceLight);
            button.setOnTouchListener(this);
            imageButton = (ImageButton)this.scrollView.findViewById(R.id.remote_voice2);
            imageButton.setImageDrawable(ResourcesCompat.getDrawable(this.getResources(), R.drawable.remote_voice_icon, this.context.getTheme()));
            imageButton.setOnTouchListener(this);
            button = (Button)this.scrollView.findViewById(R.id.remote_power2);
            button.setTypeface(SpanUtils.typefaceLight);
            button.setOnTouchListener(this);
            button = (Button)this.scrollView.findViewById(R.id.remote_ok);
            button.setTypeface(SpanUtils.typefaceLight);
            button.setOnTouchListener(this);
            button = (Button)this.scrollView.findViewById(R.id.remote_back2);
            button.setTypeface(SpanUtils.typefaceLight);
            button.setOnTouchListener(this);
            button = (Button)this.scrollView.findViewById(R.id.remote_exit2);
            button.setTypeface(SpanUtils.typefaceLight);
            button.setOnTouchListener(this);
            button = (Button)this.scrollView.findViewById(R.id.info);
            button.setTypeface(SpanUtils.typefaceLight);
            button.setOnTouchListener(this);
            button = (Button)this.scrollView.findViewById(R.id.remote_mute);
            button.setTypeface(SpanUtils.typefaceLight);
            button.setOnTouchListener(this);
            button = (Button)this.scrollView.findViewById(R.id.remote_digit0);
            button.setTypeface(SpanUtils.typefaceLight);
            button.setOnTouchListener(this);
            button = (Button)this.scrollView.findViewById(R.id.remote_digit1);
            button.setTypeface(SpanUtils.typefaceLight);
            button.setOnTouchListener(this);
            button = (Button)this.scrollView.findViewById(R.id.remote_digit2);
            button.setTypeface(SpanUtils.typefaceLight);
            button.setOnTouchListener(this);
            button = (Button)this.scrollView.findViewById(R.id.remote_digit3);
            button.setTypeface(SpanUtils.typefaceLight);
            button.setOnTouchListener(this);
            button = (Button)this.scrollView.findViewById(R.id.remote_digit4);
            button.setTypeface(SpanUtils.typefaceLight);
            button.setOnTouchListener(this);
            button = (Button)this.scrollView.findViewById(R.id.remote_digit5);
            button.setTypeface(SpanUtils.typefaceLight);
            button.setOnTouchListener(this);
            button = (Button)this.scrollView.findViewById(R.id.remote_digit6);
            button.setTypeface(SpanUtils.typefaceLight);
            button.setOnTouchListener(this);
            button = (Button)this.scrollView.findViewById(R.id.remote_digit7);
            button.setTypeface(SpanUtils.typefaceLight);
            button.setOnTouchListener(this);
            button = (Button)this.scrollView.findViewById(R.id.remote_digit8);
            button.setTypeface(SpanUtils.typefaceLight);
            button.setOnTouchListener(this);
            button = (Button)this.scrollView.findViewById(R.id.remote_digit9);
            button.setTypeface(SpanUtils.typefaceLight);
            button.setOnTouchListener(this);
            button = (Button)this.scrollView.findViewById(R.id.remote_play);
            button.setTypeface(SpanUtils.typefaceLight);
            button.setOnTouchListener(this);
            imageButton = (ImageButton)this.scrollView.findViewById(R.id.remote_stop);
            imageButton.setImageDrawable(ResourcesCompat.getDrawable(this.getResources(), R.drawable.remote_live_icon, this.context.getTheme()));
            imageButton.setOnTouchListener(this);
            button = (Button)this.scrollView.findViewById(R.id.remote_pause);
            button.setTypeface(SpanUtils.typefaceLight);
            button.setOnTouchListener(this);
            imageButton = (ImageButton)this.scrollView.findViewById(R.id.remote_record);
            imageButton.setImageDrawable(ResourcesCompat.getDrawable(this.getResources(), R.drawable.remote_live_icon, this.context.getTheme()));
            imageButton.setOnTouchListener(this);
            button = (Button)this.scrollView.findViewById(android.support.design.R.id.left);
            button.setTypeface(SpanUtils.typefaceLight);
            button.setOnTouchListener(this);
            button = (Button)this.scrollView.findViewById(android.support.design.R.id.up);
            button.setTypeface(SpanUtils.typefaceLight);
            button.setOnTouchListener(this);
            button = (Button)this.scrollView.findViewById(android.support.design.R.id.right);
            button.setTypeface(SpanUtils.typefaceLight);
            button.setOnTouchListener(this);
            button = (Button)this.scrollView.findViewById(R.id.remote_down);
            button.setTypeface(SpanUtils.typefaceLight);
            button.setOnTouchListener(this);
            button = (Button)this.scrollView.findViewById(R.id.remote_volume_up);
            button.setTypeface(SpanUtils.typefaceLight);
            button.setOnTouchListener(this);
            button = (Button)this.scrollView.findViewById(R.id.remote_volume_down);
            button.setTypeface(SpanUtils.typefaceLight);
            button.setOnTouchListener(this);
            button = (Button)this.scrollView.findViewById(R.id.remote_next_channel);
            button.setTypeface(SpanUtils.typefaceLight);
            button.setOnTouchListener(this);
            button = (Button)this.scrollView.findViewById(R.id.remote_previous_channel);
            button.setTypeface(SpanUtils.typefaceLight);
            button.setOnTouchListener(this);
            button = (Button)this.scrollView.findViewById(R.id.remote_rewind);
            button.setTypeface(SpanUtils.typefaceLight);
            button.setOnTouchListener(this);
            button = (Button)this.scrollView.findViewById(R.id.remote_forward);
            button.setTypeface(SpanUtils.typefaceLight);
            button.setOnTouchListener(this);
            // statusText must be set before the SwipeListener below is built, because its
            // constructor reads this field and skips its hide animation when the field is null.
            this.statusText = (TextView)this.scrollView.findViewById(R.id.remote_touch_label);
            this.statusText.setTypeface(SpanUtils.typefaceDefault);
            this.gestureDetector = new GestureDetectorCompat(this.context, new SwipeListener());
            this.voiceLayout = (LinearLayout)this.scrollView.findViewById(R.id.remote_key_panel);
            this.controlLayer = (RelativeLayout)this.scrollView.findViewById(R.id.remote_touch_pad);
            // Pad touches never go to onTouch. Taps and flings are turned into key presses only
            // through the gesture detector.
            this.controlLayer.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public final boolean onTouch(View v, MotionEvent event) {
                    if(!RemoteControlFragment.this.gestureDetector.onTouchEvent(event)) {
                        // Keep the scroll view from stealing touches while gesturing on the pad
                        if(event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                            try {
                                // Stops the ScrollView from taking over a gesture on the pad, so a
                                // vertical swipe is read as a fling and not as a scroll. Any
                                // exception is dropped so that a touch event never fails.
                                RemoteControlFragment.this.scrollView.requestDisallowInterceptTouchEvent(true);
                            } catch (Exception ignored) {
                            }
                        }
                    }

                    // Returning true for every event, including ACTION_DOWN, keeps the rest of
                    // each gesture coming to this listener and the detector.
                    return true;
                }
            });
            scrollViewFinal = this.scrollView;
        }

        return scrollViewFinal;
    }

    @Override
    public final void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so it depends on controlLayer and the field voiceLayout having
        // been set there.
        this.updateVisibility();
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Attached to every key button. For example, a press and release on remote_volume_up calls
        // handleKeyAction twice, with action 0 and then 1.
        int keyAction = event.getAction();
        // Only press (ACTION_DOWN) and release (ACTION_UP) reach the key handler. Cancel
        // is handled as a release, and move events are ignored.
        if(keyAction == MotionEvent.ACTION_DOWN || keyAction == MotionEvent.ACTION_UP || keyAction == MotionEvent.ACTION_CANCEL) {
            this.handleKeyAction(v.getId(), keyAction == MotionEvent.ACTION_CANCEL ? MotionEvent.ACTION_UP : keyAction);
        }

        if(keyAction == MotionEvent.ACTION_DOWN) {
            // Vibrates for 10 ms on press only, not on release or cancel.
            this.vibrator.vibrate(10L);
        }

        // Returning false lets the button run its own touch handling as well, such as its pressed
        // state.
        return false;
    }

    /**
     * Maps a control id and a touch action to one message. The pad directions and several other
     * keys send keySession. Others pass the raw action, 0 or 1. The ids R.id.remote_digit0 to R.id.remote_digit9
     * and the named commands act on press only and ignore the release. Unknown ids do nothing.
     */
    private void handleKeyAction(int id, int keyAction) {
        // Some keys send -1 on press and -2 on release instead of the raw action
        int keySession = keyAction == 0 ? -1 : -2;
        // Worked example: a press on remote_down sends "keyCode/20/-1" and its release sends
        // "keyCode/20/-2". A press on remote_back sends "keyCode/4/0" and its release sends
        // "keyCode/4/1". Digits use the raw action but act only on press, so digit 3 always sends
        // "keyCode/10/0".
        switch(id) {
            case android.support.design.R.id.up:
                this.sendKeyCode(19, keySession);
                return;
            case android.support.design.R.id.left:
                this.sendKeyCode(21, keySession);
                return;
            case android.support.design.R.id.right:
                this.sendKeyCode(22, keySession);
                return;
            case R.id.remote_voice:
            case R.id.remote_voice2:
                if(keyAction == 0) {
                    // Starts the RecognizerIntent speech action with a free-form model and a
                    // prompt. It uses the activity's startActivityForResult with request code
                    // 3333, so the result goes to the activity and not to this fragment.
                    Intent intent = new Intent("android.speech.action.RECOGNIZE_SPEECH");
                    intent.putExtra("android.speech.extra.LANGUAGE_MODEL", "free_form");
                    intent.putExtra("android.speech.extra.PROMPT", this.getString(R.string.remote_voice_prompt));
                    this.getActivity().startActivityForResult(intent, 3333);
                    return;
                }
                break;
            case R.id.remote_power:
            case R.id.remote_power2:
                if(keyAction == 0) {
                    // Named commands go through sendCommand and the service's own sendCommand, not
                    // through the keyCode message format.
                    this.sendCommand("power");
                    return;
                }
                break;
            case R.id.remote_back:
            case R.id.remote_back2:
                // Back, OK, info, mute, play and pause pass the raw action, so the remote gets 0
                // for the press and 1 for the release.
                this.sendKeyCode(4, keyAction);
                return;
            case R.id.remote_ok:
                this.sendKeyCode(66, keyAction);
                return;
            case R.id.remote_down:
                this.sendKeyCode(20, keySession);
                return;
            case R.id.remote_volume_up:
                this.sendKeyCode(24, keySession);
                return;
            case R.id.info:
                this.sendKeyCode(165, keyAction);
                return;
            case R.id.remote_next_channel:
                this.sendKeyCode(87, keySession);
                return;
            case R.id.remote_volume_down:
                this.sendKeyCode(25, keySession);
                return;
            case R.id.remote_mute:
                this.sendKeyCode(164, keyAction);
                return;
            case R.id.remote_previous_channel:
                this.sendKeyCode(88, keySession);
                return;
            case R.id.remote_exit:
            case R.id.remote_exit2:
                if(keyAction == 0) {
                    this.sendCommand("finishActivity");
                    return;
                }
                break;
            case R.id.remote_digit0:
                if(keyAction == 0) {
                    this.sendKeyCode(7, keyAction);
                    return;
                }
                break;
            case R.id.remote_digit1:
                if(keyAction == 0) {
                    this.sendKeyCode(8, keyAction);
                    return;
                }
                break;
            case R.id.remote_digit2:
                if(keyAction == 0) {
                    this.sendKeyCode(9, keyAction);
                    return;
                }
                break;
            case R.id.remote_digit3:
                if(keyAction == 0) {
                    this.sendKeyCode(10, keyAction);
                    return;
                }
                break;
            case R.id.remote_digit4:
                if(keyAction == 0) {
                    this.sendKeyCode(11, keyAction);
                    return;
                }
                break;
            case R.id.remote_digit5:
                if(keyAction == 0) {
                    this.sendKeyCode(12, keyAction);
                    return;
                }
                break;
            case R.id.remote_digit6:
                if(keyAction == 0) {
                    this.sendKeyCode(13, keyAction);
                    return;
                }
                break;
            case R.id.remote_digit7:
                if(keyAction == 0) {
                    this.sendKeyCode(14, keyAction);
                    return;
                }
                break;
            case R.id.remote_digit8:
                if(keyAction == 0) {
                    this.sendKeyCode(15, keyAction);
                    return;
                }
                break;
            case R.id.remote_digit9:
                if(keyAction == 0) {
                    this.sendKeyCode(16, keyAction);
                    return;
                }
                break;
            case R.id.remote_forward:
                this.sendKeyCode(90, keySession);
                return;
            case R.id.remote_play:
                this.sendKeyCode(126, keyAction);
                return;
            case R.id.remote_record:
                if(keyAction == 0) {
                    // The record control sends the command "fromStart" on press. Its release falls
                    // out of the switch and sends nothing.
                    this.sendCommand("fromStart");
                    return;
                }
                break;
            case R.id.remote_rewind:
                this.sendKeyCode(89, keySession);
                return;
            case R.id.remote_pause:
                this.sendKeyCode(127, keyAction);
                return;
            case R.id.remote_stop:
                if(keyAction == 0) {
                    // Last case, with no break: a release on remote_stop just reaches the end of
                    // the switch and sends nothing.
                    this.sendCommand("direct");
                    return;
                }
        }

    }

    /**
     * Sends "keyCode/<code>/<session>" over the session stored for the IP in AppPreferences, for
     * example "keyCode/19/-1" when up is pressed. If there is no session for that IP, or no bound
     * service, it shows the R.string.remote_tv_not_connected string as a toast instead.
     */
    private void sendKeyCode(int keyCoed, int keySession) {
        // When not bound, the toast uses the fragment's context. When bound but there is no
        // session, it uses the service as the context.
        if(this.bound) {
            WebsocketIOService service = this.service;
            // Reads the IP on every call, so a change to the stored IP takes effect on the next
            // key.
            String ip = AppPreferences.getATvIp(this.context);
            // The service keeps one session per IP in its sessions map. A missing entry means that
            // TV has no open session.
            SocketSession session = service.sessions.get(ip);
            if(session != null) {
                // The message is built by string concatenation with "/" separators, so both
                // numbers are sent as decimal text, and negative values keep their minus sign.
                session.send("keyCode/" + keyCoed + "/" + keySession);
            } else {
                ToastHelper2.showTextToast(service, service.getString(R.string.remote_tv_not_connected), 0);
            }
        } else {
            ToastHelper2.showTextToast(this.context, this.context.getString(R.string.remote_tv_not_connected), 0);
        }

    }

    /**
     * Public entry for named commands. Unlike sendKeyCode, it does not check for a session here,
     * so what happens when the TV has no session is left to WebsocketIOService.sendCommand.
     */
    public final void sendCommand(String cmd) {
        if(this.bound) {
            this.service.sendCommand(AppPreferences.getATvIp(this.context), cmd);
        } else {
            ToastHelper2.showTextToast(this.context, this.context.getString(R.string.remote_tv_not_connected), 0);
        }

    }

    /**
     * Public so it can be called again when the tactile preference changes. Exactly one of the two
     * panels is visible after each call. It needs controlLayer and voiceLayout from onCreateView.
     */
    public final void updateVisibility() {
        if(AppPreferences.isRemoteTactile(this.context)) {
            this.controlLayer.setVisibility(View.VISIBLE);
            this.voiceLayout.setVisibility(View.GONE);
        } else {
            this.controlLayer.setVisibility(View.GONE);
            this.voiceLayout.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Unbinding only when a bind was requested, and dropping any exception, keeps onDestroy
        // from throwing when the connection was already released.
        if(this.bindRequested) {
            // The flag is cleared before unbinding, so a repeated onDestroy does not unbind again.
            // bound is not reset here.
            this.bindRequested = false;
            try {
                this.getActivity().unbindService(this.serviceConnection);
            } catch (Exception ignored) {
            }
        }

    }

    /**
     * Field initializers run before any constructor body, so this connection exists by the time
     * onCreate passes it to bindService.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            // Casts to the service's LocalBinder, so the binding works only for a service in the
            // same process that returns that binder.
            WebsocketIOService.LocalBinder binder = (WebsocketIOService.LocalBinder)service;
            RemoteControlFragment.this.service = binder.service;
            RemoteControlFragment.this.bound = true;
        }

        @Override
        public final void onServiceDisconnected(ComponentName arg0) {
            // Only bound is cleared. The stale service reference is left in place, but every send
            // checks bound before using it.
            RemoteControlFragment.this.bound = false;
        }
    };

    /**
     * Handles the gestures the pad detector reports. A single tap becomes an OK press and release,
     * and a fling becomes up to two direction key presses, each shown briefly as a glyph on
     * statusText.
     */
    final class SwipeListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * onFling compares against the literals 60 and 150, not these fields, so changing the
         * fields alone does not change how swipes are detected.
         */
        final int distanceThreshold = 60;
        final int velocityThreshold = 150;

        public SwipeListener() {
            // A zero-length alpha animation from 1 to 0 makes the label invisible and transparent
            // as soon as the detector is built, so it only shows during a flash.
            final View view = RemoteControlFragment.this.statusText;
            if(view != null) {
                ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", new float[]{1.0F, 0.0F});
                AnimatorSet set = new AnimatorSet();
                set.setDuration(0L);
                set.addListener(new Animator.AnimatorListener() {
                    @Override
                    public final void onAnimationStart(Animator animation) {
                        view.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public final void onAnimationEnd(Animator animation) {
                        view.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public final void onAnimationCancel(Animator animation) {
                        view.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public final void onAnimationRepeat(Animator animation) {
                    }
                });
                set.play(animator);
                set.start();
            }
        }

        @Override
        public final boolean onSingleTapUp(MotionEvent e) {
            // Sets the light typeface before the "c" text, while swipes switch back to the default
            // typeface before their own glyphs.
            RemoteControlFragment.this.statusText.setTypeface(SpanUtils.typefaceLight);
            RemoteControlFragment.this.statusText.setText("c");
            // Flashes first, then sends, so the label feedback does not wait for the network path.
            this.flashView(RemoteControlFragment.this.statusText);
            // A tap sends a full press then release through the R.id.remote_ok case. That case passes
            // the raw action, so the remote gets action 0 and then 1 for that key.
            RemoteControlFragment.this.handleKeyAction(R.id.remote_ok, 0);
            RemoteControlFragment.this.handleKeyAction(R.id.remote_ok, 1);
            // Returning false does not stop the pad listener, which consumes every event on its
            // own.
            return false;
        }

        @Override
        public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                // Vertical and horizontal checks are independent, so a diagonal fling can fire two
                // swipes. For example, a start at (100,300) and an end at (20,200), with both
                // velocities at -900, gives 100 > 60 for up and 80 > 60 for left. That sends up
                // and then left.
                if(e1.getY() - e2.getY() > 60.0F && Math.abs(velocityY) > 150.0F) {
                    this.handleSwipe("up");
                } else if(e2.getY() - e1.getY() > 60.0F && Math.abs(velocityY) > 150.0F) {
                    this.handleSwipe("down");
                }

                if(e1.getX() - e2.getX() > 60.0F && Math.abs(velocityX) > 150.0F) {
                    this.handleSwipe("left");
                } else if(e2.getX() - e1.getX() > 60.0F && Math.abs(velocityX) > 150.0F) {
                    this.handleSwipe("right");
                }
            } catch (Exception ignored) {
            }

            return false;
        }

        private void flashView(final View view) {
            // Fades the view from alpha 1 to 0 over 150 ms. The animator starts from 1 each time,
            // so a new flash shows again even after the last one left alpha at 0.
            ObjectAnimator flashAnimator = ObjectAnimator.ofFloat(view, "alpha", new float[]{1.0F, 0.0F});
            flashAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            flashAnimator.setDuration(150L);
            flashAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public final void onAnimationStart(Animator animation) {
                    // Visibility is switched as well as alpha, so the label leaves the pad's
                    // appearance fully when it ends or is cancelled.
                    view.setVisibility(View.VISIBLE);
                }

                @Override
                public final void onAnimationEnd(Animator animation) {
                    view.setVisibility(View.INVISIBLE);
                }

                @Override
                public final void onAnimationCancel(Animator animation) {
                    view.setVisibility(View.INVISIBLE);
                }

                @Override
                public final void onAnimationRepeat(Animator animation) {
                }
            });
            flashAnimator.start();
        }

        /**
         * swipeId holds one value, so at most one of the four blocks runs. Any other string does
         * nothing.
         */
        private void handleSwipe(String swipeId) {
            if(swipeId.equals("up")) {
                RemoteControlFragment.this.statusText.setTypeface(SpanUtils.typefaceDefault);
                RemoteControlFragment.this.statusText.setText("\ue004");
                this.flashView(RemoteControlFragment.this.statusText);
                // A swipe up sends "keyCode/19/-1" and then "keyCode/19/-2", because the up case
                // uses the press and release session values, not the raw action.
                RemoteControlFragment.this.handleKeyAction(android.support.design.R.id.up, 0);
                RemoteControlFragment.this.handleKeyAction(android.support.design.R.id.up, 1);
            }

            if(swipeId.equals("down")) {
                RemoteControlFragment.this.statusText.setTypeface(SpanUtils.typefaceDefault);
                RemoteControlFragment.this.statusText.setText("\ue005");
                this.flashView(RemoteControlFragment.this.statusText);
                // The down swipe goes through the R.id.remote_down case, not a design-library id,
                // so it sends "keyCode/20/-1" and then "keyCode/20/-2".
                RemoteControlFragment.this.handleKeyAction(R.id.remote_down, 0);
                RemoteControlFragment.this.handleKeyAction(R.id.remote_down, 1);
            }

            if(swipeId.equals("left")) {
                RemoteControlFragment.this.statusText.setTypeface(SpanUtils.typefaceDefault);
                RemoteControlFragment.this.statusText.setText("\ue003");
                this.flashView(RemoteControlFragment.this.statusText);
                // A left swipe sends "keyCode/21/-1" and then "keyCode/21/-2" through the left
                // case.
                RemoteControlFragment.this.handleKeyAction(android.support.design.R.id.left, 0);
                RemoteControlFragment.this.handleKeyAction(android.support.design.R.id.left, 1);
            }

            if(swipeId.equals("right")) {
                RemoteControlFragment.this.statusText.setTypeface(SpanUtils.typefaceDefault);
                RemoteControlFragment.this.statusText.setText("\ue002");
                this.flashView(RemoteControlFragment.this.statusText);
                // A right swipe sends "keyCode/22/-1" and then "keyCode/22/-2" through the right
                // case.
                RemoteControlFragment.this.handleKeyAction(android.support.design.R.id.right, 0);
                RemoteControlFragment.this.handleKeyAction(android.support.design.R.id.right, 1);
            }

        }
    }
}
