/*
 * Builds a horizontal row of rating cards from a program's highlights and reports the vertical
 * position of whichever card gains focus, so a scrolling parent can bring that card into view. The
 * constructor inflates the layout and looks up the container, the title and the padding. setData
 * then creates one view per rating, or one combined view for a group of ratings, and styles each
 * through applyCardStyle, which attaches the shared focus listener. setListener may be called
 * before or after setData, because the focus listener reads the field only when focus arrives.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;

public final class ContentRowView2 extends FrameLayout {

    /**
     * Receives the focused card and its top edge, measured in the coordinates of this row's
     * parent.
     */
    public interface OnFocusScrollListener {
        void onFocusScroll(View cardView, int focusYPosition);
    }

    private View titleView;
    private LinearLayout rowContainer;
    private OnFocusScrollListener listener;
    /**
     * Horizontal padding in pixels given to every card through applyCardStyle, taken from the
     * media card width dimension.
     */
    private int cardPadding;

    private OnFocusChangeListener focusListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (listener != null && hasFocus) {
                // Adds this row's Y, the container's offset inside the row and the card's offset
                // inside the container; for example 400 + 60 + 0 gives 460.
                listener.onFocusScroll(view, (int) getY() + rowContainer.getTop() + view.getTop());
            }
        }
    };

    public ContentRowView2(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.item_program_ratings_2, this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rowContainer = (LinearLayout) findViewById(R.id.container_cards);
        rowContainer.setLayoutParams(params);

        titleView = findViewById(R.id.show_more);
        cardPadding = context.getResources().getDimensionPixelSize(R.dimen.media_card_width);
    }

    public final void setData(Program program) {
        final Context context = getContext();
        // Null or empty highlights hide both the cards and the title, so nothing in this row can
        // take focus.
        if (program.highlights == null || program.highlights.isEmpty()) {
            rowContainer.setVisibility(View.GONE);
            titleView.setVisibility(View.GONE);
        } else {
            ArrayList<ContentCard> badges = new ArrayList<>();
            for (int i = 0; i < program.highlights.size(); i++) {
                final ContentCard card = program.highlights.get(i);
                // Cards with an empty rating source, or with a source not listed below, get no
                // view.
                if (!TextUtils.isEmpty(card.rating.source)) {
                    switch (card.rating.source) {
                        case "telecable": {
                            StarRatingView starView = new StarRatingView(context, card, true);
                            applyCardStyle(starView);
                            rowContainer.addView(starView);
                            break;
                        }
                        case "telerama": {
                            RatingView2 ratingView = new RatingView2(context, card, true);
                            applyCardStyle(ratingView);
                            rowContainer.addView(ratingView);
                            break;
                        }
                        case "allocine": {
                            // Cards from this source are not drawn one by one; they are collected
                            // here and shown together in one view after the loop.
                            badges.add(card);
                            break;
                        }
                        case "sensCritique": {
                            ScoreItemView scoreView = new ScoreItemView(context, card, true);
                            applyCardStyle(scoreView);
                            rowContainer.addView(scoreView);
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
            if (badges.size() > 0) {
                final RatingView ratingView = new RatingView(context, badges);
                applyCardStyle(ratingView);
                // Index 0 puts the combined view first in the row, ahead of the cards the loop has
                // already added.
                rowContainer.addView(ratingView, 0);
            }
        }
    }

    public final void setListener(OnFocusScrollListener scrollListener) {
        listener = scrollListener;
    }

    private void applyCardStyle(View cardView) {
        cardView.setFocusable(true);
        cardView.setOnFocusChangeListener(focusListener);
        cardView.setBackgroundResource(R.drawable.badge_background_selector);
        cardView.setPadding(cardPadding, 0, cardPadding, 0);
    }
}
