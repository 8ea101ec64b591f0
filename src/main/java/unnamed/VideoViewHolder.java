package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A review card (highlight) of a detail page, shown by the rating view of its source that the
 * adapter gives: StarRatingView (telecable), RatingView (allocine), RatingView2 (telerama) or
 * ScoreItemView (any other).
 */
public final class VideoViewHolder extends RecyclerView.ViewHolder {

    public VideoViewHolder(View view) {
        super(view);
    }

    /**
     * RatingView adds one line per card, so it is emptied first to show only this one.
     */
    public final void bindData(ContentCard card) {
        if (itemView instanceof StarRatingView) {
            ((StarRatingView) itemView).setData(card);
        } else if (itemView instanceof RatingView) {
            ((RatingView) itemView).removeAllViews();
            ((RatingView) itemView).setData(card);
        } else if (itemView instanceof RatingView2) {
            ((RatingView2) itemView).setData(card);
        } else if (itemView instanceof ScoreItemView) {
            ((ScoreItemView) itemView).setData(card);
        }
    }
}
