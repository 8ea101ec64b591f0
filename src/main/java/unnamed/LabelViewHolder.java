/*
 * Holds a text label row with a selection marker and separator, both left for callers to show or
 * hide.
 */
package unnamed;

import android.support.v4.R;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

public final class LabelViewHolder extends RecyclerView.ViewHolder {

  public final View selectionView;
  public final View separatorView;
  public final TextView titleView;

  public LabelViewHolder(View itemView) {
    super(itemView);
    selectionView = itemView.findViewById(R.id.selected_item_image);
    separatorView = itemView.findViewById(R.id.separator);
    titleView = (TextView) itemView.findViewById(R.id.title);

    if (null != titleView) {
      titleView.setTypeface(SpanUtils.typefaceRegular);
      titleView.setMaxLines(2);
    }
  }

  /**
   * Assumes the layout has a title view; the constructor tolerates its absence but this call does
   * not.
   */
  public final void bind(String title) {
    titleView.setText(title);
  }
}
