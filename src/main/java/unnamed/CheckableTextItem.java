/*
 * Builds a checkable list row entirely in code: focusable by key and touch, italic 18sp text
 * coloured by a state colour list, and vertical padding from a dimension resource.
 */
package unnamed;

import android.animation.AnimatorInflater;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckedTextView;

public final class CheckableTextItem extends CheckedTextView {

    public CheckableTextItem(Context context) {
        super(context);
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        this.setTypeface(SpanUtils.typefaceItalic);
        Resources resources = this.getResources();
        this.setTextColor(ContextCompat.getColorStateList(context, R.color.list_item_color));
        this.setTextSize(18.0F);
        int padding = resources.getDimensionPixelSize(R.dimen.list_item_padding);
        this.setPadding(0, padding, 0, padding);
        // WRAP_CONTENT for both dimensions, so the item is sized by its text and padding.
        this.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        // State list animators exist only from Lollipop on, so older versions run without the
        // card_menu_element animator.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.setStateListAnimator(AnimatorInflater.loadStateListAnimator(this.getContext(), R.animator.card_menu_element));
        }

    }
}
