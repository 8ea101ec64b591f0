/*
 * Builds three stacked TextViews (title, score, subtitle) in code and fills them from one
 * ContentCard, formatting the score with the rating_score_10 string.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A rating shown as a score out of 10 under its title, with the card's subtitle when
 * showSubtitle.
 */
public final class ScoreItemView extends LinearLayout {
    private final TextView title;
    private final TextView score;
    private final TextView subtitle;

    public ScoreItemView(Context context, ContentCard card, boolean showSubtitle) {
        super(context);
        setOrientation(VERTICAL);
        title = new TextView(context);
        title.setTypeface(SpanUtils.typefaceCaption);
        score = new TextView(context);
        subtitle = new TextView(context);
        subtitle.setTypeface(SpanUtils.typefaceRegular);
        subtitle.setVisibility(showSubtitle ? View.VISIBLE : View.GONE);
        addView(title);
        addView(score);
        addView(subtitle);
        // A null card leaves the three lines empty until setData is called.
        if (card != null) {
            setData(card);
        }
    }

    /**
     * card.rating must not be null. An empty subtitle hides its line; otherwise the line keeps the
     * visibility that showSubtitle chose in the constructor.
     */
    public final void setData(ContentCard card) {
        title.setText(card.title);
        score.setText(getResources().getString(R.string.rating_score_10, card.rating.score));
        if (TextUtils.isEmpty(card.subtitle)) {
            subtitle.setVisibility(View.GONE);
        } else {
            subtitle.setText(card.subtitle);
        }
    }
}
