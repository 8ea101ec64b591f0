/*
 * Holds a title looked up by view_title and exposes the item's context as a field; the typeface is
 * applied only when the title exists.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

public final class ViewTitleHolder extends RecyclerView.ViewHolder
{
  public final Context context;
  public final TextView title;

  public ViewTitleHolder(View view)
  {
    super(view);

    this.context = itemView.getContext();
    this.title = ((TextView)view.findViewById(R.id.view_title));

    if (this.title != null) {
      this.title.setTypeface(SpanUtils.typefaceRegular);
    }
  }
}
