/*
 * Holds a single text row; the text view gets the regular typeface when the layout has it.
 */
package unnamed;

import android.support.v4.R;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

public final class TextViewHolder extends RecyclerView.ViewHolder {
  public final TextView titleView;

  public TextViewHolder(View itemView) {
    super(itemView);
    titleView = (TextView) itemView.findViewById(R.id.text_view);
    if (titleView != null) titleView.setTypeface(SpanUtils.typefaceRegular);
  }
}
