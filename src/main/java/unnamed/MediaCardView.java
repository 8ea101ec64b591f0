/*
 * Shows the detail card for one program: a poster with a tinted overlay, a title, a meta line,
 * genre tags, a flipper of rating views, a summary and two buttons. initViews inflates the layout
 * named by getLayoutId and routes focus and clicks to an ActionListener. setData then fills the
 * views from a DetailPage, reusing genre tag views where it can. When Picasso finishes loading the
 * poster, its dominant colour is darkened and applied through setPictureColor, and an entrance
 * animation runs once. Subclasses can change the layout and the tint handling by overriding
 * getLayoutId and setPictureColor.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.annotation.LayoutRes;
import android.support.annotation.RequiresApi;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.graphics.Palette;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.pelvenix.android.tv.widgets.AutoResizeTextView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import fr.evrenex.cansso.sdkandroid.PassManager;

public class MediaCardView extends FrameLayout implements View.OnClickListener {
    private ViewFlipper flipper;
    private ImageView posterView;
    private ImageView overlayIcon;
    private View overlay;
    private ImageView thumbView;
    private TextView secondaryButton;
    private TextView primaryButton;
    private View shadowView;
    private TextView descriptionView;
    private TextView extraView;
    private TextView metaView;
    AutoResizeTextView titleView;
    private LinearLayout tagContainer;

    private ActionListener listener;
    DetailPage item;

    /**
     * Shared by the title and both buttons, so the listener hears when focus lands on any of them.
     */
    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus && listener != null) {
                listener.onFocused();
            }
        }
    };
    /**
     * Lets the poster entrance animation play only on the first successful load for this view,
     * even if setData is called again.
     */
    private boolean animated = false;

    public MediaCardView(Context context) {
        super(context);
        // initViews runs inside the constructor, so a subclass override of getLayoutId or
        // initViews executes before that subclass's own field initializers.
        initViews(context);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_primary:
                if (listener != null) {
                    // Both clicks are dropped when no listener is set.
                    listener.onPrimaryClick();
                }
                break;
            case R.id.button_secondary:
                if (listener != null) {
                    listener.onSecondaryClick();
                }
                break;
        }
    }

    protected void initViews(Context context) {
        LayoutInflater.from(context).inflate(getLayoutId(), this);
        titleView = (AutoResizeTextView) findViewById(R.id.tx_program_title);
        titleView.setOnFocusChangeListener(focusListener);

        metaView = (TextView) findViewById(R.id.tx_program_meta);
        extraView = (TextView) findViewById(R.id.tx_program_extra);
        tagContainer = (LinearLayout) findViewById(R.id.container_program_tags);
        descriptionView = (TextView) findViewById(R.id.tx_program_description);
        posterView = (ImageView) findViewById(R.id.program_poster);
        overlayIcon = (ImageView) findViewById(R.id.program_poster_icon);
        overlay = findViewById(R.id.program_poster_background);

        primaryButton = (TextView) findViewById(R.id.button_primary);
        secondaryButton = (TextView) findViewById(R.id.button_secondary);
        thumbView = (ImageView) findViewById(R.id.img_program_thumb);
        flipper = (ViewFlipper) findViewById(R.id.rating_flipper);
        flipper.setAutoStart(true);
        // Ratings rotate every 5000 ms with fade animations; setData turns rotation off when fewer
        // than two rating views are added.
        flipper.setFlipInterval(5000);
        flipper.setInAnimation(context, R.animator.fade_in);
        flipper.setOutAnimation(context, R.animator.fade_out);
        shadowView = findViewById(R.id.program_poster_shadow);

        // Shadow and overlay start invisible; the poster callback and setPictureColor fade them
        // in.
        shadowView.setAlpha(0f);
        overlay.setAlpha(0f);


        // The primary button takes the first focus; setData may hide it and make the title
        // focusable instead.
        primaryButton.requestFocus();
        primaryButton.setOnFocusChangeListener(focusListener);
        primaryButton.setOnClickListener(this);

        secondaryButton.setOnClickListener(this);
        secondaryButton.setOnFocusChangeListener(focusListener);
    }

    public void setData(DetailPage item) {
        this.item = item;
        Context context = getContext();
        Resources resources = getResources();
        Program program = item.detail.informations;

        if (tagContainer != null) {
            if (program.genres != null) {
                // Existing tag views are reused only when their count equals the genre count;
                // otherwise all of them are removed and rebuilt. For example, 3 genres over 3
                // views reuses them, while 2 genres over 3 views clears them and creates 2.
                if (program.genres.size() != tagContainer.getChildCount()) {
                    tagContainer.removeAllViews();
                }
                for (int i = 0; i < program.genres.size(); i++) {
                    TextView genreView;
                    if (i < tagContainer.getChildCount()) {
                        genreView = (TextView) tagContainer.getChildAt(i);
                    } else {
                        genreView = new TextView(getContext());
                        genreView.setTextColor(Color.WHITE);
                        genreView.setMaxLines(2);
                        genreView.setEllipsize(TextUtils.TruncateAt.END);
                        tagContainer.addView(genreView);
                    }
                    String tag = program.genres.get(i).name;
                    String value = program.genres.get(i).getValue();
                    // Only the name part, up to tag.length(), takes the accent colour; the space
                    // and the value keep the view's white text.
                    Spannable tagText = new SpannableString(tag + " " + value);
                    tagText.setSpan(new ForegroundColorSpan(ResourcesCompat.getColor(resources, R.color.text_accent, null)), 0, tag.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    genreView.setText(tagText);
                }
                tagContainer.setVisibility(View.VISIBLE);
            } else {
                tagContainer.setVisibility(View.GONE);
            }
        }

        titleView.setText(item.detail.informations.title);
        titleView.setTypeface(SpanUtils.typefaceRegular);

        String kind = program.kind;
        String csa = "";
        String csaLabel = item.detail.informations.getCsaLabel(resources);
        // csa stays empty when there is no label; otherwise it starts the meta text with a comma,
        // so a label L gives ", L".
        if (csaLabel != null) {
            csa = ", " + csaLabel;
        }

        String meta = csa;
        // The primary button is shown only when the user is a subscriber, the program has a play
        // URL, the check below passes and the program is marked playable. Every other path hides
        // it and makes the title focusable, so the card still has a focus target.
        if (PassManager.isSubscriber(getContext()) && !TextUtils.isEmpty(program.playUrl)) {
            boolean isPlayable = "pfv".equalsIgnoreCase(program.playerType);
            // && binds tighter than ||, so this reads (Widevine && subscriber) || isPlayable. If
            // the condition is false, the button is hidden.
            if (DeviceUtils.isWidevineSupported() && PassManager.isSubscriber(getContext()) || isPlayable) {
                if (TextUtils.isEmpty(program.playUrl) || !program.playable) {
                    primaryButton.setVisibility(View.GONE);
                    titleView.setFocusable(true);
                } else {
                    primaryButton.setVisibility(View.VISIBLE);
                }
            } else {
                primaryButton.setVisibility(View.GONE);
                titleView.setFocusable(true);
            }
        } else {
            primaryButton.setVisibility(View.GONE);
            titleView.setFocusable(true);
        }

        // Duration and recording labels are appended, each after a space: with label L, duration D
        // and recording R the meta text becomes ", L D R".
        if (item.detail.informations.hasDuration) {
            String duration = (item.detail != null && item.detail.informations != null) ? item.detail.informations.getDurationLabel(resources) : "";
            meta += " " + duration;
        }
        boolean isRecord = item.detail != null && item.detail.informations != null && item.detail.informations.isRecorded();
        if (isRecord) {
            String recorded = (item.detail != null && item.detail.informations != null) ? item.detail.informations.getRecordedLabel(resources) : "";
            meta += " " + recorded;
        }
        // Whether the meta line is shown depends only on kind; with no kind it is hidden even when
        // meta has text.
        if (TextUtils.isEmpty(kind)) {
            metaView.setVisibility(View.GONE);
        } else {
            metaView.setText(SpanUtils.spanThreePartsMiddleLight(kind, meta, ""));
            metaView.setVisibility(View.VISIBLE);
        }
        descriptionView.setText(item.detail.informations.getSubtitleLabel(resources));
        // The thumbnail is requested at the 100x75 size and cropped to fill the view; an empty URL
        // hides the view instead.
        String thumbUrl = item.detail.informations.getImageUrl(context, "100x75");
        if (TextUtils.isEmpty(thumbUrl)) {
            thumbView.setVisibility(View.GONE);
        } else {
            thumbView.setVisibility(View.VISIBLE);
            RequestCreator request = Picasso.with(context).load(thumbUrl);
            request.centerCrop();
            request.fit().into(thumbView, null);
        }
        Program program1 = item.detail.informations;
        final String posterUrl = program1.posterUrl;
        Picasso.with(context).load(posterUrl).into(posterView, new Callback() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            public void onSuccess() {
                final Bitmap bitmap = ((BitmapDrawable) posterView.getDrawable()).getBitmap();
                final Palette palette = Palette.from(bitmap).generate();
                // Darken the dominant color of the poster
                float ratio = 0.3f;
                // Black is the fallback when the palette finds no dominant colour. Each channel is
                // then scaled by 0.3 with alpha kept, so red 200, green 100, blue 50 becomes 60,
                // 30, 15.
                int color = palette.getDominantColor(Color.BLACK);
                int a = Color.alpha(color);
                int r = Color.red(color);
                int g = Color.green(color);
                int b = Color.blue(color);

                r = Math.max((int) (r * ratio), 0);
                g = Math.max((int) (g * ratio), 0);
                b = Math.max((int) (b * ratio), 0);
                setPictureColor(Color.argb(a, r, g, b));
                if (!animated) {
                    animated = true;
                    // The poster starts 2% enlarged and settles to normal size over 500 ms, while
                    // the shadow fades in over 800 ms after a 200 ms delay.
                    posterView.setScaleX(1.02f);
                    posterView.setScaleY(1.02f);
                    posterView.animate()
                            .scaleX(1f).scaleY(1f).setDuration(500).setInterpolator(new DecelerateInterpolator());
                    shadowView.animate().alpha(1f).setDuration(800).setInterpolator(new DecelerateInterpolator()).setStartDelay(200);
                }
            }

            @Override
            public void onError() {

            }
        });

        if (item.detail.informations.highlights != null) {
            View highlightView = null;
            flipper.setVisibility(View.VISIBLE);
            // Old rating views are cleared so that repeated setData calls don't stack them.
            flipper.removeAllViews();
            int adToAdd = 0;
            for (int n = 0; n < program1.highlights.size(); n++) {
                ContentCard card = program1.highlights.get(n);
                // Each source key has its own minimum score: 2.0, 3.5, 3.5 and 6, in the order
                // below. Highlights with an empty or unknown source, or with a score under the
                // minimum, add no view.
                if (!TextUtils.isEmpty(card.rating.source)) {
                    switch (card.rating.source) {
                        case "telerama":
                            if (card.rating.score >= 2.0f) {
                                highlightView = new RatingView2(context, card, false);
                                adToAdd++;
                            }
                            break;
                        case "allocine":
                            if (card.rating.score >= 3.5) {
                                highlightView = new RatingView(context, card);
                                adToAdd++;
                            }
                            break;
                        case "telecable":
                            if (card.rating.score >= 3.5) {
                                highlightView = new StarRatingView(context, card, false);
                                adToAdd++;
                            }
                            break;
                        case "sensCritique":
                            if (card.rating.score >= 6f) {
                                highlightView = new ScoreItemView(context, card, false);
                                adToAdd++;
                            }
                            break;
                        default:
                            break;
                    }
                }
                // highlightView is reset after each add, so a card that misses its threshold does
                // not add the previous view again.
                if (highlightView != null) {
                    flipper.addView(highlightView);
                    highlightView = null;
                }
            }
            // adToAdd counts the views added; with zero or one there is nothing to rotate, so
            // flipping stops. For example, scores of 4 and 2.5 on a source that needs 3.5 leave
            // one view.
            if (adToAdd <= 1) {
                flipper.setAutoStart(false);
                flipper.stopFlipping();
            } else {
                flipper.setAutoStart(true);
                flipper.startFlipping();
            }
        } else {
            flipper.setVisibility(View.GONE);
        }

        // The secondary button is hidden only when there are neither highlights nor genres, and
        // this method never makes it visible again.
        if ((item.detail.informations.highlights == null || item.detail.informations.highlights.size() == 0) && (item.detail.informations.genres == null || item.detail.informations.genres.size() == 0)) {
            secondaryButton.setVisibility(View.GONE);
        }
        extraView.setText(item.detail.informations.summary);
    }

    protected void setPictureColor(int color) {
        overlay.setBackgroundColor(color);
        // SRC_IN paints the colour over the icon's opaque pixels only, so the icon keeps its
        // shape.
        overlayIcon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        // The overlay fades from the transparent state set in initViews to full opacity over 200
        // ms.
        overlay.animate().setDuration(200).alpha(1f);
    }

    @LayoutRes
    protected int getLayoutId() {
        // Layout inflated by initViews; an override must supply a layout with the same view ids.
        return R.layout.item_program_details_4;
    }

    public void setListener(ActionListener ln) {
        listener = ln;
    }

    /**
     * Callbacks for focus on the title or either button, and for clicks on the two buttons.
     */
    public interface ActionListener {
        void onFocused();

        void onPrimaryClick();

        void onSecondaryClick();
    }
}
