package unnamed;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

/**
 * Allocine ratings of a programme: one line "title score/5" per card (press, spectators).
 */
public final class RatingView extends LinearLayout {

    public RatingView(Context context, ContentCard card) {
        this(context, Collections.singletonList(card));
    }

    public RatingView(Context context, List<ContentCard> cards) {
        super(context);
        setOrientation(VERTICAL);
        for (ContentCard card : cards) {
            setData(card);
        }
    }

    /**
     * Adds the line of one card.
     */
    public final void setData(ContentCard card) {
        TextView line = new TextView(getContext());
        line.setTypeface(SpanUtils.typefaceRegular);
        line.setText(getResources().getString(R.string.rating_score_5, card.title, card.rating.score));
        addView(line);
    }
}
