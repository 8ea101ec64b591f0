/*
 * Shows a full-screen detail panel for a program, sliding it in from the right over a fading
 * overlay. Each factory stores its program under its own argument key, and onCreateView chooses
 * its path from that key. A plain Program is bound at once; a ChannelModel.Program sets only the
 * title, then fetches the detail page off the main thread and binds the Program inside it.
 * bindEpisode fills in the title, a subtitle line with versions, format and rating, one row per
 * credit, and the summary. Back or a direct call to dismissWithAnimation slides the panel out,
 * dismisses after 400 ms and tells the listener.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.evrenex.cansso.sdkandroid.PassManager;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public final class PlayerDetailDialog extends DialogFragment {
    private TextView description;
    /**
     * Set only by the factories and never restored from the arguments, so it is checked for null
     * before use.
     */
    private DetailDismissListener listener;
    private View overlay;
    private LinearLayout panel;
    private LinearLayout tags;
    private TextView title;
    private TextView subtitle;
    private Handler handler;
    /**
     * Guards dismissWithAnimation so repeated back presses post only one dismissal.
     */
    private boolean dismissing;
    /**
     * The page request. It is released on completion, on error or in onDestroy, and stays null on
     * the Program path and on the early return without a pass token.
     */
    Subscription subscription;

    /**
     * Stores the program under argument_program, which makes onCreateView fetch the detail page
     * before binding.
     */
    public static PlayerDetailDialog newInstance(FragmentManager fragmentManager, @NonNull ChannelModel.Program program, @NonNull DetailDismissListener listener) {
        PlayerDetailDialog playerDetailDialog = new PlayerDetailDialog();
        playerDetailDialog.listener = listener;
        Bundle arguments = new Bundle();
        arguments.putParcelable("argument_program", program);
        playerDetailDialog.setArguments(arguments);
        playerDetailDialog.show(fragmentManager, "TvDialogPlayerDetail");
        return playerDetailDialog;
    }

    /**
     * Stores the program under argument_informations, which is bound directly with no network
     * request; both overloads use the same fragment tag.
     */
    public static PlayerDetailDialog newInstance(FragmentManager fragmentManager, @NonNull Program program, @NonNull DetailDismissListener listener) {
        PlayerDetailDialog playerDetailDialog = new PlayerDetailDialog();
        playerDetailDialog.listener = listener;
        Bundle arguments = new Bundle();
        arguments.putParcelable("argument_informations", program);
        playerDetailDialog.setArguments(arguments);
        playerDetailDialog.show(fragmentManager, "TvDialogPlayerDetail");
        return playerDetailDialog;
    }

    public PlayerDetailDialog() {
        super();
        this.dismissing = false;
        this.handler = new Handler();
    }

    @Override
    @Nullable
    public final View onCreateView(final LayoutInflater layoutInflater, @Nullable final ViewGroup viewGroup, @Nullable final Bundle bundle) {
        final View inflate = layoutInflater.inflate(R.layout.tv_dialog_player_detail, viewGroup, false);
        this.title = (TextView)inflate.findViewById(R.id.player_detail_title);
        this.subtitle = (TextView)inflate.findViewById(R.id.player_detail_subtitle);
        this.tags = (LinearLayout)inflate.findViewById(R.id.player_detail_tags);
        this.description = (TextView)inflate.findViewById(R.id.player_detail_description);
        this.panel = (LinearLayout)inflate.findViewById(R.id.player_detail_panel);
        this.overlay = inflate.findViewById(R.id.player_detail_overlay);
        final Bundle arguments = this.getArguments();
        // The key present tells which factory built the dialog.
        if (arguments.containsKey("argument_program")) {
            final ChannelModel.Program program = (ChannelModel.Program)arguments.getParcelable("argument_program");
            String programTitle = program.getTitle();
            // Titles carrying the "zzzz" marker are not shown
            if (!TextUtils.isEmpty(programTitle) && programTitle.toLowerCase().contains("zzzz")) {
                programTitle = "";
            }
            // This early title is overwritten when bindEpisode runs with the fetched page.
            this.title.setText(programTitle);
            // Without a pass token no request is made: the dialog dismisses itself and returns the
            // view early, skipping the slide-in listener below.
            if (TextUtils.isEmpty(PassManager.getPassToken(this.getContext()))) {
                this.dismiss();
                return inflate;
            }
            final String sessionId = PassUrlBuilder.getSessionId(this.getContext());
            final String contentId = String.valueOf(program.id);
            // Builds the detail-page URL from the session id and the program's id.
            final String resizeImageUrl = UpdateChecker.buildUrlWithDiffusion(this.getContext(), sessionId, contentId);
            // The request runs on a new thread and its result is delivered on the main thread, and
            // onNext then updates views.
            final Observable pageDetail = ApiServices.getCanalService(this.getContext()).getPageDetail(resizeImageUrl).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
            // The fetched page's Program is bound and the page is tracked; a null page leaves only
            // the title set above.
            subscription = pageDetail.subscribe(
                        new Subscriber() {
                            @Override
                            public final void onNext(final Object o) {
                                final DetailPage detailPage = (DetailPage) o;
                                if (detailPage != null) {
                                    bindEpisode(detailPage.detail.informations);
                                    OmnitureTracker.trackPage(PlayerDetailDialog.this.getContext(), detailPage, null);
                                }
                            }

                            @Override
                            public final void onCompleted() {
                                // onDestroy releases the same field too; which one runs first
                                // depends on whether the request finishes before the dialog is
                                // destroyed.
                                RxUtils.unsubscribeQuietly(PlayerDetailDialog.this.subscription);
                            }

                            @Override
                            public final void onError(final Throwable t) {
                                RxUtils.unsubscribeQuietly(PlayerDetailDialog.this.subscription);
                                RxUtils.getErrorMessage(t);
                            }
                        }
                    );
        }
        else {
            // The Program path binds synchronously, before the first draw.
            this.bindEpisode((Program)arguments.getParcelable("argument_informations"));
        }
        // Same one-shot pre-draw pattern: the panel starts one full width to the right and slides
        // to 0 while the overlay fades in, both over 400 ms. Returning false drops the frame that
        // would show the end state first.
        inflate.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public final boolean onPreDraw() {
                inflate.getViewTreeObserver().removeOnPreDrawListener(this);
                PlayerDetailDialog.this.overlay.setAlpha(0.0f);
                PlayerDetailDialog.this.panel.setTranslationX(PlayerDetailDialog.this.panel.getWidth());
                PlayerDetailDialog.this.overlay.animate().alpha(1.0f).setDuration(400L);
                PlayerDetailDialog.this.panel.animate().translationX(0.0f).setDuration(400L);
                return false;
            }
        });
        return inflate;
    }

    @Override
    public final void onCreate(@Nullable final Bundle bundle) {
        // Style 1 is DialogFragment.STYLE_NO_TITLE, set before the dialog is created.
        this.setStyle(1, R.style.TvPlayerDialogTheme);
        super.onCreate(bundle);
    }

    @Override
    public final void onStart() {
        super.onStart();
        final Dialog dialog = this.getDialog();
        if (dialog != null) {
            // -1 by -1 is MATCH_PARENT and colour 0 is transparent, so only the overlay and panel
            // are visible.
            dialog.getWindow().setLayout(-1, -1);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public final boolean onKey(final DialogInterface dialogInterface, final int keyCode, final KeyEvent keyEvent) {
                    // Returning true consumes the back key, so the dialog is not
                    // cancelled without the slide-out. Down and up events both arrive here, and
                    // the dismissing flag makes the second call a no-op.
                    final boolean isBack = keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK;
                    if (isBack) {
                        PlayerDetailDialog.this.dismissWithAnimation();
                    }
                    return isBack;
                }
            });
        }
    }

    @Override
    public final void onDestroy() {
        // Cancels an unfinished page request so onNext cannot bind views of a destroyed dialog,
        // then drops any pending dismissal.
        RxUtils.unsubscribeQuietly(this.subscription);
        this.handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Fills the views from program on the main thread, called either from onCreateView or from the
     * request's onNext.
     */
    final void bindEpisode(final Program program) {
        String resolutionString = "";
        final Resources resources = this.getResources();
        this.title.setText(program.title);
        final String subtitleText = program.subtitle;
        // The versions text is added only when both VOST and VF appear, in any case. If getFormat
        // gives F and getCsaLabel gives R, the result is ", <versions text> F R"; without the
        // versions match it is " F R".
        if (!TextUtils.isEmpty(program.versions) && program.versions.toUpperCase().contains("VOST") && program.versions.toUpperCase().contains("VF")) {
            resolutionString = ", " + this.getResources().getString(R.string.detail_versions_vost_vf);
        }
        if (program.showFormat) {
            resolutionString = resolutionString + " " + program.getFormat(resources);
        }
        if (program.hasRating()) {
            resolutionString = resolutionString + " " + program.getCsaLabel(resources);
        }
        // An empty subtitle hides the whole line, so format and rating are not shown
        // either.
        if (TextUtils.isEmpty(subtitleText)) {
            this.subtitle.setVisibility(View.GONE);
        }
        else {
            // The subtitle is the first part, the versions, format and rating string is the middle
            // part, and the third part is empty.
            this.subtitle.setText(SpanUtils.spanThreePartsMiddleLight(subtitleText, resolutionString, ""));
        }
        // Each credit adds one white TextView to the tags container; rows are appended to what is
        // already there.
        if (program.credits != null) {
            for (int i = 0; i < program.credits.size(); ++i) {
                final TextView textView = new TextView(this.getContext());
                textView.setTextColor(Color.WHITE);
                this.tags.addView(textView);
                final String label = program.credits.get(i).label;
                final String names = program.credits.get(i).getNames();
                final Spannable text = new SpannableString(label + " " + names);
                // Colours only the label: for label "Director" and names "A B" the text is
                // "Director A B" and the span covers 0 to 8. Flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE.
                text.setSpan(new ForegroundColorSpan(ResourcesCompat.getColor(resources, R.color.details_credit_label, null)), 0, label.length(), 33);
                textView.setText(text);
            }
        }
        this.description.setText(program.summary);
    }

    /**
     * Also used by the back key: fades the overlay and slides the panel right by its width. After
     * 400 ms it dismisses and calls onDismiss, unless the fragment is already being removed.
     */
    public final void dismissWithAnimation() {
        if (!this.dismissing) {
            this.dismissing = true;
            this.overlay.animate().alpha(0.0f).setDuration(400L);
            this.panel.animate().translationX(this.panel.getWidth()).setDuration(400L);
            this.handler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    if (!PlayerDetailDialog.this.isRemoving()) {
                        PlayerDetailDialog.this.dismiss();
                        if (PlayerDetailDialog.this.listener != null) {
                            PlayerDetailDialog.this.listener.onDismiss();
                        }
                    }
                }
            }, 400L);
        }
    }

    /**
     * Called only after the animated dismissal, not for the early dismissal when there is no pass
     * token.
     */
    public interface DetailDismissListener {
        void onDismiss();
    }
}
