/*
 * Holds one image view found by id, plus the item's context; the image is null when the layout has
 * no such id.
 */
package unnamed;

import android.content.Context;
import android.support.design.R;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

public final class ImageViewHolder extends RecyclerView.ViewHolder {
    public final Context context;
    public final ImageView image;

    public ImageViewHolder(View view) {
        super(view);
        this.context = itemView.getContext();
        this.image = (ImageView)view.findViewById(R.id.image);
    }
}
