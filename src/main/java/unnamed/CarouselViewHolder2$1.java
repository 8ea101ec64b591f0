package unnamed;

import android.view.View;

import com.squareup.picasso.Callback;

/**
 * Image callback for one holder and item. Success and failure are handled alike: available items
 * fade their title in, and others remove it.
 */
public final class CarouselViewHolder2$1 implements Callback {
    final CarouselViewHolder2 val$holder;
    final ContentItem val$item;

    public CarouselViewHolder2$1(final CarouselViewHolder2 holder, final ContentItem item) {
        super();
        this.val$holder = holder;
        this.val$item = item;
    }

    @Override
    public final void onSuccess() {
        if (val$holder.titleView != null) {
            if (val$item.isAvailable()) {
                ScrollHelper.fadeIn(val$holder.titleView, 150, 0);
            } else {
                val$holder.titleView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public final void onError() {
        if (val$holder.titleView != null) {
            if (val$item.isAvailable()) {
                ScrollHelper.fadeIn(val$holder.titleView, 150, 0);
            } else {
                val$holder.titleView.setVisibility(View.GONE);
            }
        }
    }
}
