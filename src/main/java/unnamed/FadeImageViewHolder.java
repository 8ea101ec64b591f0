/*
 * Holds an image with two layers above it, an overlay and a highlight, and prepares both layers so
 * they start invisible.
 */
package unnamed;

import android.content.Context;
import android.support.design.R;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

public final class FadeImageViewHolder extends RecyclerView.ViewHolder {
    public final ImageView image;
    public final Context context;
    public final ImageView overlay;
    public final View highlight;

    public FadeImageViewHolder(View itemView) {
        super(itemView);
        this.context = itemView.getContext();
        this.image = (ImageView)itemView.findViewById(R.id.image);
        this.overlay = (ImageView)itemView.findViewById(R.id.chip_overlay);
        // The overlay is made visible but fully transparent and enlarged by 20%, so it already
        // holds its place in layout and can appear through alpha and scale changes alone.
        if(this.overlay != null) {
            this.overlay.setVisibility(View.VISIBLE);
            this.overlay.setAlpha(0.0F);
            this.overlay.setScaleX(1.2F);
            this.overlay.setScaleY(1.2F);
        }

        this.highlight = itemView.findViewById(R.id.chip_highlight);
        // The highlight gets the same treatment as the overlay, without the scaling.
        if(this.highlight != null) {
            this.highlight.setVisibility(View.VISIBLE);
            this.highlight.setAlpha(0.0F);
        }
    }
}
