/*
 * A full-screen confirmation dialog that slides a panel in from the right and a title in from the
 * left over a fading background, then slides them back out before closing. newInstance creates it,
 * attaches the listener and shows it. The confirm button, the cancel button and the back key all
 * go through dismissWithAnimation, which runs at most once and closes the dialog 400 ms later
 * through the Handler. Only the confirm button sets the flag that makes onConfirm fire after that
 * close. onDestroy clears the Handler, so a close still pending at destruction never runs.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.TextView;

public class SlideDialogFragment extends DialogFragment implements View.OnClickListener {

    // MARK - Interface public

    public interface DismissListener {
        /**
         * Called only after the delayed dismiss, and only when the confirm button started the
         * exit.
         */
        void onConfirm();
    }

    // MARK - Field private

    private static final String TAG = SlideDialogFragment.class.getSimpleName();

    private View backgroundView;

    private View panelView;

    private TextView titleView;

    private boolean confirmed = false;

    /**
     * Set on the first exit request, so later taps or back presses during the exit animation start
     * no second animation or dismiss.
     */
    private boolean dismissing = false;

    private Handler handler = new Handler();

    /**
     * Assigned only in newInstance, so an instance the framework rebuilds with the default
     * constructor holds null here, which the delayed close checks for.
     */
    private DismissListener listener;

    // Construction

    public static DialogFragment newInstance(FragmentManager fm, @NonNull DismissListener listener) {
        SlideDialogFragment dialog = new SlideDialogFragment();
        dialog.listener = listener;
        // show commits a fragment transaction, so the views are not yet created when this returns.
        dialog.show(fm, TAG);
        return dialog;
    }

    // Interface Fragment

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_tv_dialog_confirmation, container, false);
        backgroundView = view.findViewById(R.id.background_view);
        panelView = view.findViewById(R.id.panel_view);
        titleView = (TextView) view.findViewById(R.id.title_view);

        // Lance l'animation d'entrée une fois la vue mesurée
        titleView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed first so the entry animation runs once, not on every frame.
                titleView.getViewTreeObserver().removeOnPreDrawListener(this);

                backgroundView.setAlpha(0);
                // Offsets use measured sizes: a 600 px wide panel starts 600 px right of its
                // place, a 300 px title 300 px left, and both animate back to 0.
                panelView.setTranslationX(panelView.getWidth());
                titleView.setTranslationX(-titleView.getWidth());

                backgroundView.animate().alpha(1).setDuration(400);
                panelView.animate().translationX(0).setDuration(400);
                titleView.animate().translationX(0).setDuration(400);

                // Returning false cancels this frame, so the views never show in their final place
                // before the offsets apply.
                return false;
            }
        });

        Resources resources = getResources();

        view.findViewById(R.id.confirm_button).setOnClickListener(this);
        view.findViewById(R.id.cancel_button).setOnClickListener(this);

        titleView.setText(resources.getString(R.string.live_cta_dialog_box_msg));

        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Crée un dialog qui conserve le style
        setStyle(STYLE_NO_TITLE, (R.style.FragmentDialogBlurTheme));
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Supprime tout les callback et les messages de queue
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null) {
            // Both dimensions fill the screen and the window background is transparent, so the
            // background view covers everything.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Both the down and up events of the back key land here, and the dismissing
                    // flag turns the second call into a no-op.
                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                        dismissWithAnimation();
                        return true;
                    } else {
                        return false;
                    }
                }
            });
        }
    }

    // Interface OnClickListener

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Cancel and any other id fall to default and close without confirming.
            case R.id.confirm_button:
                confirmed = true;
                break;

            default:
                break;
        }

        dismissWithAnimation();
    }

    // MARK - Fonction private

    private void dismissWithAnimation() {
        if (!dismissing) {
            dismissing = true;

            backgroundView.animate().alpha(0).setDuration(400);
            panelView.animate().translationX(panelView.getWidth()).setDuration(400);
            titleView.animate().translationX(-titleView.getWidth()).setDuration(400);

            // The 400 ms delay matches the exit animation. The dismiss runs before onConfirm, and
            // also when the app was left meanwhile and its state is already saved.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissAllowingStateLoss();
                    if (confirmed && listener != null) {
                        listener.onConfirm();
                    }
                }
            }, 400);
        }
    }
}
