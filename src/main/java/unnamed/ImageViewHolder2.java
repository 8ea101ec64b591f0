/*
 * Holds a row that shows one image, looked up by id for callers to fill.
 */
package unnamed;

import android.support.design.R;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

public final class ImageViewHolder2 extends RecyclerView.ViewHolder {

  public final ImageView image;

  public ImageViewHolder2(View itemView) {
    super(itemView);
    image = (ImageView) itemView.findViewById(R.id.image);
  }
}
