/*
 * Holds a row's button, looked up once by id, and gives it the regular typeface when the layout
 * contains one.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

public final class ButtonHolder extends RecyclerView.ViewHolder
{
  public final Button button;

  public ButtonHolder(View view)
  {
    super(view);
    this.button = ((Button)view.findViewById(R.id.view_button));

    if (this.button != null)
      this.button.setTypeface(SpanUtils.typefaceRegular);
  }
}
