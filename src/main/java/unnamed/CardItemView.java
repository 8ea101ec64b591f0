/*
 * Card for one ContentItem that inflates its layout into itself and sizes itself for a
 * RecyclerView. It forwards clicks and focus changes to a single CardItemListener. The item and
 * position fields are public and must be set from outside before those callbacks carry meaningful
 * values.
 */
package unnamed;

import android.animation.AnimatorInflater;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public final class CardItemView extends CardView implements View.OnClickListener {

    public ContentItem item;
    public int position;
    private CardItemListener listener;
    public TextView titleView;

    public interface CardItemListener {
        void onPositionFocus(int pos);

        void onItemClick(ContentItem item);
    }

    public CardItemView(Context context) {
        super(context);

        View view = LayoutInflater.from(context).inflate(R.layout.item_card, this);
        titleView = (TextView) view.findViewById(R.id.title_view);

        setOnClickListener(this);

        // State list animators exist only from Lollipop on, so older versions keep the plain card
        // look on focus.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setStateListAnimator(AnimatorInflater.loadStateListAnimator(context, R.animator.card_anim_focus));
        }
        setCardBackgroundColor(ContextCompat.getColorStateList(getContext(), R.color.c111111_selector));
        setRadius(5.0f);
        setCardElevation(0);

        setFocusable(true);
        Resources resources = context.getResources();

        final int height = resources.getDimensionPixelSize(R.dimen.card_item_height);
        // Width follows a fixed 1.77 ratio to the height; for example, a 200 px height gives 354
        // px after truncation.
        final int width = (int) (height * 1.77);
        ViewGroup.LayoutParams lp = new RecyclerView.LayoutParams(width, height);
        setLayoutParams(lp);

        // Fires on both gaining and losing focus, because hasFocus is not checked.
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (null != listener) {
                    listener.onPositionFocus(position);
                }

            }
        });

    }

    @Override
    public final void onClick(View v) {
        if (null != listener) {
            listener.onItemClick(item);
        }
    }

    public final void setListener(CardItemListener listener) {
        this.listener = listener;
    }

}
