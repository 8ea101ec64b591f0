package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.R;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pelvenix.android.canal.views.custom.ImageViewUniqueCarrousel;

public final class CarouselViewHolder2 extends RecyclerView.ViewHolder {
    public final Context context;
    public final Resources resources;
    public final Resources.Theme theme;
    public final ImageViewUniqueCarrousel imageView;
    public final TextView titleView;

    /**
     * Context, resources and theme are looked up once per holder and kept for later use.
     */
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

    /**
     * Scales one base dimension by orientation, with landscape dividing by the larger factor. A
     * 776 px base gives 776/3.8788 = 200 in landscape and 776/2.2615 = 343 in portrait, both
     * truncated.
     */
    public final int getImageSize() {
        int size = resources.getDimensionPixelSize(R.dimen.promo_image_width);
        if (ScreenUtils.isLandscape(context)) {
            return (int) (size / 3.8788f);
        } else {
            return (int) (size / 2.2615f);
        }
    }
}
