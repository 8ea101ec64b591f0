/*
 * Binds a program detail page into a section row. The row shows a description line built from
 * genre, language, HD and age-rating tags and taglines, an optional subtitle title, and a credits
 * text whose names can be clickable links. It also shows a carousel of rating cards that rotates
 * every five seconds when there is more than one card. bind or bindItem must run on each rebind:
 * showCarousel clears the previous cards and any pending rotation before building new ones.
 * Rotation is also stopped when the carousel detaches from the window and restarted when it
 * reattaches. Clicks on links and cards are reported through the public listener field, which is
 * read at click time rather than at bind time.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Not final, so subclasses can override bind and still reuse the final bindItem.
 */
public class SectionViewHolder extends RecyclerView.ViewHolder {
    /** Contexte */
    protected final Context          context;
    /** Context Resources */
    private final Resources          resources;
    /** Conteneur */
    private final LinearLayout       container;
    /** Titre. */
    private final TextView           titleView;
    /** Liens du générique. */
    private final TextView           linksView;
    /** Label (toujours masqué). */
    private final TextView           badgeView;
    /** Label de description des informations de diffusion */
    private final TextView           descriptionView;
    /** Notes */
    private final ArrayList<View>    carouselViews                = new ArrayList<>();
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that built
     * the holder; rotateTask is the only runnable this class posts to it.
     */
    private final Handler            handler                      = new Handler();
    /** Listener */
    public        SectionListener    listener;
    /**
     * Position in carouselViews of the card currently shown during rotation. showCarousel does not
     * reset it, so it carries over from earlier binds.
     */
    private       int                carouselIndex;
    /**
     * Shows the next carousel card and schedules itself again, so the loop runs until its
     * callbacks are removed.
     */
    private final Runnable           rotateTask                   = new Runnable() {
        @Override
        public void run() {
            int index;
            // Advances with wrap-around. With three cards and index 0, successive runs show 1, 2,
            // then 0 again.
            if (carouselIndex < carouselViews.size() - 1) {
                index = carouselIndex + 1;
            } else {
                index = 0;
            }
            carouselIndex = index;
            // Only one card is ever a child of the container at a time, so the previous card is
            // removed before the next is added.
            container.removeAllViews();
            View view = carouselViews.get(index);
            // The card is made invisible before it is added, so ScrollHelper.fadeIn is what makes
            // it appear.
            view.setVisibility(View.INVISIBLE);
            container.addView(view);
            ScrollHelper.fadeIn(view, 350, 0);
            // Reposting itself every 5000 ms keeps the rotation going; removeCallbacks or
            // removeCallbacksAndMessages elsewhere are the only ways it stops.
            handler.postDelayed(this, 5000);
        }
    };

    /**
     * Constructeur.
     *
     * @param view le layout du holder
     */
    public SectionViewHolder(View view) {
        super(view);
        context = view.getContext();
        resources = context.getResources();

        // The carousel stays hidden until showCarousel finds at least one card.
        container = (LinearLayout) view.findViewById(R.id.carousel);
        if (container != null) {
            container.setVisibility(View.GONE);
            // Ties the rotation to window attachment, so it does not run while the row is off
            // screen.
            container.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    // Removing first ensures that a reattach never leaves two copies of rotateTask
                    // queued.
                    handler.removeCallbacks(rotateTask);
                    // A single card is added statically by showCarousel, so rotation restarts only
                    // for two or more cards.
                    if (carouselViews.size() > 1) {
                        handler.post(rotateTask);
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    handler.removeCallbacks(rotateTask);
                }
            });
        }
        titleView = (TextView) view.findViewById(R.id.section_title);
        linksView = (TextView) view.findViewById(R.id.links);
        badgeView = (TextView) view.findViewById(R.id.badge);
        descriptionView = (TextView) view.findViewById(R.id.description);
    }

    /**
     * Public entry point that subclasses can override; it delegates to bindItem.
     */
    public void bind(DetailPage item) {
        bindItem(item);
    }

    /**
     * Initialisation des données de description.
     */
    protected final void bindItem(DetailPage item) {
        // Reads every field through item.detail.informations without a null check on either
        // object.
        ProgramDetail data = item.detail;
        if (descriptionView != null) {
            // Holds the genre alone, as the first of the three parts passed to SpanUtils.
            String value = "";
            if (!TextUtils.isEmpty(data.informations.genre)) {
                value += data.informations.genre;
            }
            String language = "";
            // Teste la langue
            if (!TextUtils.isEmpty(data.informations.languages)) {
                // The match is case-insensitive and done by substring: "vostfr" upper-cases to
                // "VOSTFR", which contains "VOST" but not "VF", so only the VOST label is added.
                if (data.informations.languages.toUpperCase().contains("VOST") && data.informations.languages.toUpperCase().contains("VF")) {
                    language += " " + resources.getString(R.string.detail_versions_vost_vf);
                } else if (data.informations.languages.toUpperCase().contains("VOST")) {
                    language += " " + resources.getString(R.string.episode_label_vost);
                } else if (data.informations.languages.toUpperCase().contains("VF")) {
                    language += " " + resources.getString(R.string.audio_french_label);
                }
            }
            // Teste si le HD
            if (data.informations.isHd) {
                // Each tag is prefixed with a space, so the language part starts with a space
                // whenever it is not empty.
                language += " " + resources.getString(R.string.player_controls_hd);
            }
            // Teste le format d'image
            switch (data.informations.csa) {
                // Only the csa values 2 to 5 add a rating label; any other value adds nothing.
                case 2:
                    language += " " + resources.getString(R.string.csa_title_10) + "";
                    break;
                case 3:
                    language += " " + resources.getString(R.string.csa_title_12) + "";
                    break;
                case 4:
                    language += " " + resources.getString(R.string.csa_title_16) + "";
                    break;
                case 5:
                    language += " " + resources.getString(R.string.csa_title_18) + "";
                    break;
                default:
                    break;
            }
            String tagline1 = "";
            // Each tagline starts with a newline, so the summary and the subtitle label appear on
            // separate lines after the tags.
            if (!TextUtils.isEmpty(data.informations.summary)) {
                tagline1 = "\n" + data.informations.summary;
            }
            // Asks informations for its subtitle label using the context resources; it is appended
            // only when the result is not empty.
            String tagline2 = data.informations.getSubtitleLabel(context.getResources());
            if (!TextUtils.isEmpty(tagline2)) {
                tagline1 += "\n" + tagline2;
            }
            // Genre, tags and taglines are passed as three separate parts so SpanUtils can style
            // the middle part differently.
            descriptionView.setText(SpanUtils.spanThreePartsMiddleLight(value, language, tagline1));
        }
        if (titleView != null) {
            titleView.setTypeface(SpanUtils.typefaceRegular);
            // The title row collapses entirely when there is no subtitle.
            if (!TextUtils.isEmpty(data.informations.subtitle)) {
                titleView.setText(data.informations.subtitle);
                titleView.setVisibility(View.VISIBLE);
            } else {
                titleView.setVisibility(View.GONE);
            }
        }
        if (linksView != null) {
            linksView.setTypeface(SpanUtils.typefaceRegular);
            linksView.setVisibility(View.VISIBLE);
            List<CreditGroup> groups = data.informations.credits;
            // A non-null credits list takes priority over the director HTML. An empty list still
            // leaves the view visible, but with empty text, because buildLinks returns an empty
            // string.
            if (groups != null) {
                // The span movement method lets taps reach the clickable spans that buildLinks
                // adds.
                linksView.setMovementMethod(SpanLinkMovementMethod.getInstance());
                SpannableString text = buildLinks(groups, linksView.getLinkTextColors(), linksView.getHighlightColor(), listener);
                linksView.setText(text);
            } else if (!TextUtils.isEmpty(data.informations.director)) {
                linksView.setMovementMethod(LinkMovementMethod.getInstance());
                Spannable spans = (Spannable) HtmlUtils.fromHtml(data.informations.director);
                linksView.setText(SpanUtils.replaceUrlSpans(spans));
                linksView.setText(spans);
            } else {
                // Without credits or a director, the links row is hidden.
                linksView.setVisibility(View.GONE);
            }
        }
        if (badgeView != null) {
            // The badge is hidden on every bind.
            badgeView.setVisibility(View.GONE);
        }
        // Runs last, once the text parts have been bound.
        showCarousel(data);
    }

    // CAROUSEL

    private void showCarousel(ProgramDetail data) {
        // Rebuilds the carousel from scratch each time, so stale cards and timers from an earlier
        // bind never survive.
        if (container != null) {
            container.removeAllViews();
            carouselViews.clear();
            // Passing null removes every pending callback and message on this handler, including
            // any queued rotateTask.
            handler.removeCallbacksAndMessages(null);

            // ---------------
            // GET ALLOCINE DATA
            int highlightCount = 0;
            if (data.informations.highlights != null) {
                highlightCount = data.informations.highlights.size();
            }
            ContentCard allocineData = null;
            // The best score found so far; it is updated only for items from the first source key,
            // so higher scores from other sources do not block it.
            float note = 0;
            for (int index = 0; index < highlightCount; index++) {
                ContentCard item = data.informations.highlights.get(index);
                // The strict greater-than keeps the earliest item on ties. Scores 4.5, 5, 5 for
                // that source select the second item; a best score below 4 selects nothing.
                if (item.rating.score > note && item.rating.score >= 4 && !TextUtils.isEmpty(item.rating.source)) {
                    String key = item.rating.source;
                    if ("allocine".equalsIgnoreCase(key)) {
                        allocineData = item;
                        note = item.rating.score;
                    }
                }
            }
            // The single best card from the first source key is added before all others, so it is
            // always card zero.
            if (allocineData != null) {
                RatingView view = new RatingView(context, new ArrayList<ContentCard>());
                view.setData(allocineData);
                // Each card forwards clicks to whichever listener is set when the click happens.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onSectionClick();
                        }
                    }
                });
                carouselViews.add(view);
            }

            // ---------------
            // GET OTHERS DATA
            for (int index = 0; index < highlightCount; index++) {
                ContentCard item = data.informations.highlights.get(index);
                // Switching on a null String throws NullPointerException, so items without a
                // source are skipped first.
                if (item.rating.source == null) {
                    continue;
                }
                // Matching here is exact and case-sensitive, unlike the equalsIgnoreCase test
                // above. Each source has its own minimum score (4, 2 or 6), and every qualifying
                // item becomes its own card, in highlight order.
                switch (item.rating.source) {
                    case "telecable": {
                        if (item.rating.score >= 4) {
                            StarRatingView view = new StarRatingView(context, item, true);
                            view.setData(item);
                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (listener != null) {
                                        listener.onSectionClick();
                                    }
                                }
                            });
                            carouselViews.add(view);
                        }
                        break;
                    }
                    case "telerama": {
                        if (item.rating.score >= 2) {
                            RatingView2 view = new RatingView2(context);
                            view.setData(item);
                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (listener != null) {
                                        listener.onSectionClick();
                                    }
                                }
                            });
                            carouselViews.add(view);
                        }
                        break;
                    }
                    case "sensCritique": {
                        if (item.rating.score >= 6) {
                            ScoreItemView view = new ScoreItemView(context, item, true);
                            view.setData(item);
                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (listener != null) {
                                        listener.onSectionClick();
                                    }
                                }
                            });
                            carouselViews.add(view);
                        }
                        break;
                    }
                }
            }

            // ---------------
            // SHOW VIEW(S)
            int viewCount = carouselViews.size();
            // With no cards the whole carousel is hidden.
            if (viewCount > 0) {
                container.setVisibility(View.VISIBLE);
                // Two or more cards start the rotation immediately. The first card shown is the
                // one after carouselIndex, for example card 1 when the index is 0.
                if (viewCount > 1) {
                    handler.post(rotateTask);
                } else {
                    // A single card is added directly and is never rotated or faded.
                    container.addView(carouselViews.get(0));
                }
            } else {
                container.setVisibility(View.GONE);
            }
        }
    }

    // Liens

    private static SpannableString buildLinks(@NonNull List<CreditGroup> groups, ColorStateList linkColor, int linkBgColor, SectionListener listener) {
        // Builds one line per credit group, joined by newlines.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (CreditGroup group : groups) {
            SpannableStringBuilder lineBuilder = new SpannableStringBuilder();
            // Every line starts with the group label and a space, before any names.
            lineBuilder.append(group.label + " ");
            final List<ContentItem> items = group.contents;
            // Linked items take priority over the group's plain text.
            if (items != null && !items.isEmpty()) {
                appendLinks(lineBuilder, items, linkColor, linkBgColor, listener);
            } else if (!TextUtils.isEmpty(group.text)) {
                lineBuilder.append(group.text);
            } else {
                // A group with neither items nor text is emptied, so it contributes only its
                // newline, which leaves a blank line.
                lineBuilder.clear();
            }
            builder.append(lineBuilder);
            builder.append("\n");
        }
        // Removes only the final newline. Groups A with names x and y, and B with text t, give "A
        // x, y\nB t".
        if (builder.length() > 0) {
            trimSeparator(builder, "\n");
        }
        return SpannableString.valueOf(builder);
    }

    private static void appendLinks(SpannableStringBuilder builder, List<ContentItem> items, ColorStateList linkColor, int linkBgColor, final SectionListener listener) {
        // A null list yields a count of zero, so nothing is appended.
        final int count = items != null ? items.size() : 0;
        for (int index = 0; index < count; index++) {
            final ContentItem item = items.get(index);
            // Items with an empty title are skipped and add no separator.
            if (!TextUtils.isEmpty(item.title)) {
                // Only items with an onClick become links; each link calls listener.onLinkClick
                // with its own item.
                if (item.onClick != null) {
                    final ColoredClickableSpan span = new ColoredClickableSpan(new ColoredClickableSpan.LinkListener() {
                        @Override
                        public void onSpanClick() {
                            if (listener != null) {
                                listener.onLinkClick(item);
                            }
                        }
                    }, linkColor, linkBgColor);
                    appendSpan(builder, item.title, span);
                    // The comma gets the link color's default color, so the separator matches the
                    // link next to it.
                    appendSpan(builder, ", ", new ForegroundColorSpan(linkColor.getDefaultColor()));
                } else {
                    // Items without onClick are appended as plain text with an uncolored
                    // separator.
                    builder.append(item.title);
                    builder.append(", ");
                }
            }
        }
        // Trims one trailing ", ". If every title was empty the line ends with the label's space
        // instead, so nothing is removed.
        if (builder.length() > 0) {
            trimSeparator(builder, ", ");
        }
    }

    private static void trimSeparator(@NonNull SpannableStringBuilder builder, @NonNull String separator) {
        // Only one trailing occurrence is removed, and only if the text really ends with the
        // separator.
        boolean endsWith = builder.toString().endsWith(separator);
        if (endsWith) {
            builder.delete(builder.length() - separator.length(), builder.length());
        }
    }

    private static void appendSpan(SpannableStringBuilder builder, String string, Object span) {
        // The start is taken before appending, so the span covers exactly the appended string.
        int start = builder.length();
        int end = start + string.length();
        builder.append(string);
        builder.setSpan(span, start, end, 0);
    }

    /**
     * Receives the user actions that this holder cannot handle itself.
     */
    public interface SectionListener {
        /**
         * Called with the credit item whose link span was tapped.
         */
        void onLinkClick(ContentItem item);

        /**
         * Called when any carousel rating card is tapped.
         */
        void onSectionClick();
    }
}
