/*
 * Vertical stack of three text views: the title, a row of five star characters, and the subtitle.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A rating shown as five stars (score out of 5, rounded down) under its title, with the card's
 * subtitle when showSubtitle.
 */
public final class StarRatingView extends LinearLayout {
    private final TextView title;
    private final TextView stars;
    private final TextView subtitle;
    private final boolean showSubtitle;

    public StarRatingView(Context context, ContentCard card, boolean showSubtitle) {
        super(context);
        this.showSubtitle = showSubtitle;
        setOrientation(VERTICAL);
        title = new TextView(context);
        title.setTypeface(SpanUtils.typefaceCaption);
        stars = new TextView(context);
        subtitle = new TextView(context);
        subtitle.setTypeface(SpanUtils.typefaceRegular);
        subtitle.setVisibility(showSubtitle ? View.VISIBLE : View.GONE);
        addView(title);
        addView(stars);
        addView(subtitle);
        // With a null card, the views stay empty until setData is called.
        if (card != null) {
            setData(card);
        }
    }

    public final void setData(ContentCard card) {
        title.setText(card.title);
        // The cast truncates toward zero before the clamp to 0..5: 3.7 gives 3 filled stars, 7
        // gives 5 and -1 gives 0. Filled stars come first, then empty ones.
        int score = Math.max(0, Math.min(5, (int) card.rating.score));
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            text.append(i < score ? '\u2605' : '\u2606');
        }
        stars.setText(text);
        // An empty or null subtitle is hidden even when showSubtitle is true.
        if (TextUtils.isEmpty(card.subtitle)) {
            subtitle.setVisibility(View.GONE);
        } else {
            subtitle.setText(card.subtitle);
            subtitle.setVisibility(showSubtitle ? View.VISIBLE : View.GONE);
        }
    }
}
