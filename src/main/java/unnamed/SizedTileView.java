/*
 * Sizes a card's image from an aspect ratio in the constructor. Ratio key "166" takes the poster
 * height, and null or any other key takes the thumbnail height. The width is scaled from that
 * height by the ratio, and the title and subtitle are capped at the same width.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.view.ViewGroup;

public class SizedTileView extends BaseCardView {
    public SizedTileView(Context context, AspectRatio ratio) {
        super(context);
        Resources resources = context.getResources();
        int height;
        if(ratio != null && ratio.getRatioKey().equals("166")) {
            height = resources.getDimensionPixelSize(R.dimen.image_height_poster);
        } else {
            height = resources.getDimensionPixelSize(R.dimen.image_height_thumb);
        }

        int width = AspectRatio.scaleByRatio(height, ratio);
        this.imageView.setHeightRatio(0.0F);
        ViewGroup.LayoutParams layoutParams = this.imageView.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        this.imageView.setLayoutParams(layoutParams);
        this.titleText.setMaxWidth(width);
        this.subtitleText.setMaxWidth(width);
    }
}
