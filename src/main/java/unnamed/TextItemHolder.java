/*
 * Shows a content item's title in a card, limited to two lines. bindItem with an item enables the
 * card and, from Lollipop on, gives it a press animation. With null it clears the title, removes
 * the animation and disables the card, so an empty slot neither reacts nor keeps old text.
 */
package unnamed;

import android.animation.AnimatorInflater;
import android.content.Context;
import android.os.Build;
import android.support.v4.R;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

public final class TextItemHolder extends RecyclerView.ViewHolder
{
  private final TextView title;

  /**
   * Initialised from itemView, which the superclass constructor has already set before field
   * initialisers run.
   */
  private final Context context = this.itemView.getContext();

  public TextItemHolder(View view) {
    super(view);
    this.title = ((TextView)view.findViewById(R.id.title));

    if (this.title != null) {
      this.title.setTypeface(SpanUtils.typefaceRegular);
      this.title.setMaxLines(2);
    }
  }

  public final void bindItem(ContentItem contentItem)
  {
    if (contentItem != null) {
      this.itemView.setEnabled(true);

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        this.itemView.setStateListAnimator(AnimatorInflater.loadStateListAnimator(this.context, R.animator.card_state_list_animator));
      }

      this.title.setText(contentItem.title);
    } else {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        this.itemView.setStateListAnimator(null);
      }

      this.itemView.setEnabled(false);
      this.title.setText("");
    }
  }
}
