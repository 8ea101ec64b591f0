/*
 * Holds an image, a title of up to three regular lines and a one-line italic caption, plus a
 * 24-hour time formatter for the item.
 */
package unnamed;

import android.content.Context;
import android.support.design.R;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Locale;

public final class TimeViewHolder extends RecyclerView.ViewHolder {
    public final TextView captionView;
    public final Context context = itemView.getContext();
    public final ImageView image;
    public final TextView titleView;
    /**
     * "HH:mm" gives 24-hour times such as 21:05. SimpleDateFormat is not thread-safe, so this
     * per-holder instance should only be used on the UI thread.
     */
    public final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.FRANCE);

    public TimeViewHolder(View view) {
        super(view);
        this.image = (ImageView)view.findViewById(R.id.image);
        // The title id comes from a different R class than the other lookups in this holder.
        this.titleView = (TextView)view.findViewById(android.support.v4.R.id.title);
        if(this.titleView != null) {
            this.titleView.setTypeface(SpanUtils.typefaceRegular);
            this.titleView.setMaxLines(3);
        }

        this.captionView = (TextView)view.findViewById(R.id.card_subtitle);
        if(this.captionView != null) {
            this.captionView.setTypeface(SpanUtils.typefaceItalic);
            this.captionView.setMaxLines(1);
        }
    }

}
