/*
 * Shows a full-screen confirmation dialog. Its title slides in from the left, its button column
 * slides in from the right and its background fades in, each over 400 ms; on exit those moves run
 * in reverse before the dialog is dismissed. newInstance stores the listener and shows the dialog
 * at once. onCreateView routes clicks and focus changes from both buttons to this fragment, and
 * onStart takes over the back key. Clicks and the back key both go through dismissWithAnimation,
 * which the dismissing flag lets run only once. The confirmed flag, set only by the confirm
 * button, decides whether onConfirm fires after the 400 ms delay held by the handler.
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
import android.widget.ScrollView;
import android.widget.TextView;

public final class GeozoneConfirmDialog extends DialogFragment implements View.OnClickListener, View.OnFocusChangeListener {

    // Interface public

    public interface ConfirmListener {
        /**
         * Called after dismiss has been requested, and only when the confirm button closed the
         * dialog.
         */
        void onConfirm();
    }

    // MARK - Fields private

    private View backgroundView;

    private ScrollView scrollView;
    private TextView titleView;

    /**
     * Set on the first dismiss request, so back presses or clicks during the exit animation start
     * nothing more.
     */
    private boolean dismissing = false;
    /**
     * Set only by the confirm button and read when the delayed dismiss runs, to decide whether to
     * call the listener.
     */
    private boolean confirmed = false;

    /**
     * Holds the delayed dismiss; onDestroy empties it.
     */
    private Handler handler = new Handler();

    /**
     * Kept in a plain field rather than in the fragment arguments, so it is checked for null
     * before use.
     */
    private ConfirmListener listener;

    // Construction

    public static DialogFragment newInstance(FragmentManager fm, @NonNull ConfirmListener listener) {

        // Created, given its listener and shown in one step, so the caller gets back a dialog that
        // is already being shown.
        GeozoneConfirmDialog confirmDialog = new GeozoneConfirmDialog();
        confirmDialog.listener = listener;
        confirmDialog.show(fm, "TvDialogGeozoneConfirmation");

        return confirmDialog;
    }

    // MARK - Interface Fragment

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_tv_dialog_confirmationgeozone, container, false);
        backgroundView = view.findViewById(R.id.geozone_background_view);

        scrollView = (ScrollView) view.findViewById(R.id.scrollView);
        titleView = (TextView) view.findViewById(R.id.geozone_title_view);

        // Waits until the title is laid out, so getWidth returns real sizes for the off-screen
        // start positions; the listener removes itself so the animation starts on the first draw
        // only.
        titleView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                titleView.getViewTreeObserver().removeOnPreDrawListener(this);

                backgroundView.setAlpha(0);

                // Déplace la scroolView en dehors de l'écran
                scrollView.setTranslationX(scrollView.getWidth());
                // A negative width puts the title just past the left edge and a positive width
                // puts the scroll view just past the right edge; both then animate back to 0 in
                // 400 ms.
                titleView.setTranslationX(-titleView.getWidth());

                backgroundView.animate().alpha(1).setDuration(400);
                scrollView.animate().translationX(0).setDuration(400);
                titleView.animate().translationX(0).setDuration(400);

                // Returning false cancels this draw pass, so no frame shows the views in their
                // final place before the start offsets apply.
                return false;
            }
        });

        View confirmButton = view.findViewById(R.id.geozone_confirm_button);
        confirmButton.setOnClickListener(this);
        confirmButton.setOnFocusChangeListener(this);

        View cancelButton = view.findViewById(R.id.geozone_cancel_button);
        cancelButton.setOnClickListener(this);
        cancelButton.setOnFocusChangeListener(this);

        Resources res = getResources();
        String title = res.getString(R.string.title_disable_geozone_dialog);
        titleView.setText(title);

        // Centre verticalement les boutons dans la scrollView
        scrollView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                scrollView.getViewTreeObserver().removeOnPreDrawListener(this);

                // Half the scroll view's height minus half the cancel button's height, used as
                // both top and bottom padding, lets an end button be scrolled to the middle; e.g.
                // height 600 and button height 100 give padding 250.
                int padding = scrollView.getHeight() / 2 - cancelButton.getHeight() / 2;
                scrollView.setPadding(scrollView.getPaddingLeft(), padding, scrollView.getPaddingRight(), padding);

                // This one-shot listener sets the same start offsets and 400 ms entry animations
                // as the title listener.
                backgroundView.setAlpha(0);

                // Déplace la scroolView en dehors de l'écran
                scrollView.setTranslationX(scrollView.getWidth());
                titleView.setTranslationX(-titleView.getWidth());

                backgroundView.animate().alpha(1).setDuration(400);
                scrollView.animate().translationX(0).setDuration(400);
                titleView.animate().translationX(0).setDuration(400);

                return false;
            }
        });

        return view;
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        // Style is set before super.onCreate so that it applies when the dialog is built.
        setStyle(STYLE_NO_TITLE, R.style.FragmentDialogBlurTheme);
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onDestroy() {
        // Drops a pending delayed dismiss so that neither dismiss nor the listener runs after the
        // fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public final void onStart() {
        super.onStart();
        Dialog dialog = getDialog();

        if (dialog != null) {
            // A full-screen window with a transparent background leaves only the inflated layout
            // visible, including its fading background view.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));

            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // A back press delivers both a down and an up event here; the dismissing flag
                    // turns the second into a no-op. Other keys return false and keep their
                    // default handling.
                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                        dismissWithAnimation();
                        return true;
                    }
                    else {
                        return false;
                    }
                }
            });
        }
    }

    // MARK - Interface OnClickListener

    @Override
    public final void onClick(View v) {

        // Any click closes the dialog, but only the confirm button marks it confirmed, so cancel
        // closes it without calling the listener.
        switch(v.getId()){

            case R.id.geozone_confirm_button:
                confirmed = true;
                break;

            default: break;
        }

        dismissWithAnimation();
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {

        switch (v.getId()) {

            case R.id.geozone_confirm_button:
            case R.id.geozone_cancel_button:
                // Fait défiler pour centrer le bouton focalisé
                int scrollTo = (int)(scrollView.getPaddingTop() + v.getTop() - (scrollView.getMeasuredHeight() * 0.5 - v.getMeasuredHeight() * 0.5));
                scrollView.smoothScrollTo(0, scrollTo);
                break;

            default: break;
        }
    }

    // MARK - Fonction private

    private void dismissWithAnimation() {
        if (!dismissing) {
            dismissing = true;
            backgroundView.animate().alpha(0).setDuration(400);

            // Déplace la scroolView en dehors de l'écran
            scrollView.animate().translationX(scrollView.getWidth()).setDuration(400);
            titleView.animate().translationX(-titleView.getWidth()).setDuration(400);

            // 400 ms matches the exit animations; dismiss is requested first, then onConfirm runs
            // if the confirm button was used.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                    if (confirmed && listener != null) {
                        listener.onConfirm();
                    }
                }
            }, 400);
        }
    }
}
