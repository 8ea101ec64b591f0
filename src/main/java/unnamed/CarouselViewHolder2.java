/*
 * Holds one carousel card. The constructor looks up the title text view and the image view once,
 * caches the context, resources and theme, and gives the title the default typeface. getImageSize
 * scales a dimension resource by screen orientation. ImageCallback receives a holder and an item.
 * When the image load finishes, whether it succeeds or fails, it fades the title in for available
 * items and hides it for the rest.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.R;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pelvenix.android.canal.views.custom.ImageViewUniqueCarrousel;
import com.squareup.picasso.Callback;

public final class CarouselViewHolder2 extends RecyclerView.ViewHolder {
    public final Context context;
    public final Resources resources;
    public final Resources.Theme theme;
    public final ImageViewUniqueCarrousel imageView;
    public final TextView titleView;

    public CarouselViewHolder2(View itemView) {
        super(itemView);
        context = itemView.getContext();
        resources = context.getResources();
        theme = context.getTheme();
        titleView = (TextView) itemView.findViewById(R.id.title);
        if (titleView != null) {
            titleView.setTypeface(SpanUtils.typefaceDefault);
        }
        imageView = (ImageViewUniqueCarrousel) itemView.findViewById(android.support.design.R.id.image);

    }

    public final int getImageSize() {
        int size = resources.getDimensionPixelSize(R.dimen.promo_image_width);
        if (ScreenUtils.isLandscape(context)) {
            // Worked example: a 776 px dimension gives 200 px in landscape and 343 px in portrait,
            // because the int cast truncates the float quotient toward zero.
            return (int) (size / 3.8788f);
        } else {
            return (int) (size / 2.2615f);
        }
    }

    /**
     * Implements the Picasso load callback. Success and error end the same way, so an available
     * item's title still appears when its image fails to load.
     */
    public static final class ImageCallback implements Callback {
        final CarouselViewHolder2 holder;
        final ContentItem item;

        public ImageCallback(final CarouselViewHolder2 holder, final ContentItem item) {
            this.holder = holder;
            this.item = item;
        }

        @Override
        public final void onSuccess() {
            if (holder.titleView != null) {
                if (item.isAvailable()) {
                    ScrollHelper.fadeIn(holder.titleView, 150, 0);
                } else {
                    holder.titleView.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public final void onError() {
            if (holder.titleView != null) {
                if (item.isAvailable()) {
                    ScrollHelper.fadeIn(holder.titleView, 150, 0);
                } else {
                    holder.titleView.setVisibility(View.GONE);
                }
            }
        }
    }
}
