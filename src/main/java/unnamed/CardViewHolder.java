/*
 * Looks up a card row's image, three text lines, progress bar and two marker views once, and
 * styles the text views that exist. The title is regular and single-line, the subtitle italic and
 * single-line, and the caption italic with up to two lines.
 */
package unnamed;

import android.content.Context;
import android.support.v4.R;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public final class CardViewHolder extends RecyclerView.ViewHolder {
    /**
     * This initializer runs after super(view) has set itemView, so itemView is already assigned
     * when it is read here.
     */
    public final Context context = itemView.getContext();

    public final TextView captionView;
    public final TextView subtitleView;
    public final View quicktimeView;
    public final ImageView image;
    public final ProgressBar progressBar;
    public final TextView titleView;
    public final View statusBadge;

    public CardViewHolder(View view) {
        super(view);
        this.image = (ImageView)view.findViewById(R.id.card_image);
        this.titleView = (TextView)view.findViewById(R.id.title);
        if(this.titleView != null) {
            this.titleView.setTypeface(SpanUtils.typefaceRegular);
            this.titleView.setMaxLines(1);
        }

        this.subtitleView = (TextView)view.findViewById(R.id.card_subtitle);
        if(this.subtitleView != null) {
            this.subtitleView.setTypeface(SpanUtils.typefaceItalic);
            this.subtitleView.setMaxLines(1);
        }

        this.captionView = (TextView)view.findViewById(R.id.card_caption);
        if(this.captionView != null) {
            this.captionView.setTypeface(SpanUtils.typefaceItalic);
            this.captionView.setMaxLines(2);
        }

        this.progressBar = (ProgressBar)view.findViewById(R.id.card_progress);
        // These three views are left unstyled, and any of them is null when the layout lacks its
        // id.
        this.statusBadge = view.findViewById(R.id.card_status);
        this.quicktimeView = view.findViewById(R.id.card_quicktime);
    }

}
