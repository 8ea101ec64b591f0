/*
 * A full-screen dialog that lists subtitle tracks as radio buttons and reports the chosen one.
 * newInstance stores the tracks in the arguments, sets the listener and shows the dialog at once.
 * onCreateView builds one button per track, tags it with its TrackInfo and checks it from the
 * track's selected flag. On first draw the background fades in while the list slides in from the
 * right and the title from the left. hideWithAnimation plays the reverse, dismisses after a delay
 * and then calls onDismissed. Focus changes scroll the list so the focused item sits in the
 * middle.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

public final class SubtitlesDialog extends DialogFragment implements View.OnClickListener,
        View.OnFocusChangeListener
{
    /**
     * Padding in pixels, read from margin_small and applied on all four sides of each radio
     * button.
     */
    private int itemPadding;

    private Handler handler = new Handler();
    /**
     * Set once the exit animation starts, so later calls to hideWithAnimation do nothing.
     */
    private boolean dismissing = false;
    private View background;
    ScrollView scrollView;
    RadioGroup radioGroup;
    private TextView titleView;
    private SubtitleListener listener;

    /**
     * Creates the dialog for the given tracks and shows it.
     *
     * @return the shown dialog.
     */
    public static SubtitlesDialog newInstance(FragmentManager fragmentManager,
                                              @NonNull ArrayList<TrackInfo> subtitleTracks,
                                              @NonNull SubtitleListener listener)
    {
        SubtitlesDialog dialog = new SubtitlesDialog();
        // The listener is held in a field, not in the arguments.
        dialog.listener = listener;
        Bundle args = new Bundle();
        args.putParcelableArrayList("argument_tracks", subtitleTracks);
        dialog.setArguments(args);
        dialog.show(fragmentManager, "TvDialogPlayerSubtitles");
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup parent,
                             @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.tv_dialog_player_subtitles, parent, false);

        background = view.findViewById(R.id.dialog_correction_background);

        scrollView = (ScrollView) view.findViewById(R.id.tv_dialog_player_subtitles_scroll_view);
        radioGroup = (RadioGroup) view.findViewById(R.id.tv_dialog_player_subtitles_radio_group);
        titleView = (TextView) view.findViewById(R.id.tv_dialog_player_subtitles_title);

        // Runs once before the first draw, when the views already have their widths, so each start
        // offset equals that view's own width.
        titleView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                //Remove this listener
                titleView.getViewTreeObserver().removeOnPreDrawListener(this);

                //initial positions
                background.setAlpha(0f);
                // Places each view one full width away from where it rests: the list to the right
                // and the title to the left.
                scrollView.setTranslationX(scrollView.getWidth());
                titleView.setTranslationX(-titleView.getWidth());

                //start animations
                background.animate().alpha(1f).setDuration(400L);
                scrollView.animate().translationX(0f).setDuration(400L);
                titleView.animate().translationX(0f).setDuration(400L);

                // Returning false skips this frame, so the views are first drawn at their start
                // positions.
                return false;
            }
        });

        itemPadding = getResources().getDimensionPixelSize(R.dimen.margin_small);

        ArrayList<TrackInfo> subtitleTracks = getArguments().getParcelableArrayList("argument_tracks");

        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams
                (LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

        // Converts 20 dp to pixels for the current screen, so at density 2.0 this gives 40 px on
        // each side.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
        params.setMargins(margin, 0, margin, 0);

        for (TrackInfo trackInfo : subtitleTracks) {

            RadioButton radioButton = new RadioButton(getContext());
            String language = trackInfo.language;
            if (!TextUtils.isEmpty(language))
            {
                // Language codes are matched by substring, with French checked first. fra or FR
                // give French, eng or en give English, and qaa in any case also counts as English.
                if (language.contains("fr") || language.contains("FR"))
                {
                    radioButton.setText(R.string.subtitles_french);
                }
                else if (language.equalsIgnoreCase("qaa") || language.contains("en") || language.contains("EN"))
                {
                    radioButton.setText(R.string.subtitles_english);
                }
                else if (language.equalsIgnoreCase("qad")) {
                    // subtitle track of unknown language
                    radioButton.setText(R.string.subtitles_unknown);
                }
            }

            radioButton.setTextColor(0xFFFFFFFF);
            radioButton.setButtonDrawable(R.drawable.tv_player_radio_button);
            radioButton.setPadding(itemPadding, itemPadding, itemPadding, itemPadding);
            radioButton.setBackgroundResource(R.drawable.tv_player_correction_item_background);
            radioButton.setOnClickListener(this);
            radioButton.setOnFocusChangeListener(this);
            // The tag carries the track to onClick.
            radioButton.setTag(trackInfo);
            radioButton.setChecked(trackInfo.selected);
            radioGroup.addView(radioButton, params);
        }

        //postpone this layout operation
        if(radioGroup.getChildCount() > 0)
        {
            // Centering needs the first child's measured height, so it waits for a pre-draw pass.
            // ChildCenteringPreDrawListener then pads the group top and bottom by half the scroll
            // height minus half the item height, so a 600 px scroll view and an 80 px item give
            // 260 px.
            View child = radioGroup.getChildAt(0);
            //center first item
            ChildCenteringPreDrawListener preDrawListener = new ChildCenteringPreDrawListener(this, child);
            child.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
        }

        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // setStyle is called before super.onCreate so the style is in place when the dialog is
        // built.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogFullScreen);

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null) {
            // The window is full screen with a transparent background, so whatever shows behind
            // the content comes from the layout's own background view.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow()
                    .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    boolean handled = false;
                    // BACK runs the exit animation instead of an instant dismiss. The key listener
                    // can see both the press and the release, and the dismissing flag turns the
                    // second call into a no-op.
                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                        //close dialog with animation
                        hideWithAnimation();
                        handled = true;
                    }
                    return handled;
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        //stop any delayed handler
        handler.removeCallbacksAndMessages(null);

        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        TrackInfo trackInfo = (TrackInfo) v.getTag();
        if (listener != null) {
            // The listener hears the choice before the exit animation starts.
            listener.onSubtitleSelected(trackInfo);
        }
        hideWithAnimation();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            // keep the focused item centered
            int y = (int) (v.getTop() - (scrollView.getMeasuredHeight() * 0.5 - v.getMeasuredHeight() * 0.5));
            scrollView.smoothScrollTo(0, y);
        }
    }

    public void hideWithAnimation() {
        if(!dismissing) {
            dismissing = true;

            //close and inform listener
            background.animate().alpha(0f).setDuration(400L);
            scrollView.animate().translationX(scrollView.getWidth()).setDuration(400L);
            titleView.animate().translationX(-titleView.getWidth()).setDuration(400L);

            // Dismisses 600 ms later, after the 400 ms animations have ended, and only then
            // reports onDismissed.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                    if (listener != null) {
                        listener.onDismissed();
                    }
                }
            }, 600L);
        }
    }

    public interface SubtitleListener {
        void onSubtitleSelected(TrackInfo trackInfo);
        void onDismissed();
    }
}
