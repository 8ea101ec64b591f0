/*
 * Binds a ContentCard by checking the item view's runtime type against four rating and score views
 * and calling setData for each type the view matches. A view of any other type is left unchanged.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class ContentItemHolder extends RecyclerView.ViewHolder
{

    public ContentItemHolder(View view)
    {
        super(view);
    }

    public final void bindData(ContentCard item)
    {
        if (itemView instanceof StarRatingView)
        {
            ((StarRatingView) itemView).setData(item);
        }

        if (itemView instanceof RatingView2)
        {
            ((RatingView2) itemView).setData(item);
        }

        if (itemView instanceof RatingView)
        {
            ((RatingView) itemView).setData(item);
        }

        if (itemView instanceof ScoreItemView)
        {
            ((ScoreItemView) itemView).setData(item);
        }
    }
}
