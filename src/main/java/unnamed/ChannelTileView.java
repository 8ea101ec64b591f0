/*
 * Builds a program tile whose poster and main image share one size taken from an aspect ratio. The
 * constructor calls applyConfig with a null ratio, so the thumbnail height is used at first.
 * applyConfig gives both images the same width and height and caps the title and subtitle widths
 * at that width. It also stores the ratio, which setImagesHeight later uses to resize both images
 * from a new height.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

public class ChannelTileView extends ProgramTileView {

    /**
     * The ratio last passed to applyConfig, null after construction; setImagesHeight scales widths
     * from it.
     */
    private AspectRatio config;

    public ChannelTileView(Context context) {
        super(context);
        this.applyConfig(context, (AspectRatio)null);
    }

    public void setChannelIconVisibility(boolean visible) {
        if(!visible) {
            this.posterView.setVisibility(View.INVISIBLE);
        } else {
            this.posterView.setVisibility(View.VISIBLE);
        }

    }

    protected void applyConfig(Context context, AspectRatio ratio) {
        this.config = ratio;
        Resources resources = context.getResources();
        int height;
        // Only ratio key "166" takes the poster height; a null ratio or any other key takes the
        // thumbnail height.
        if(ratio != null && ratio.getRatioKey().equals("166")) {
            height = resources.getDimensionPixelSize(R.dimen.image_height_poster);
        } else {
            height = resources.getDimensionPixelSize(R.dimen.image_height_thumb);
        }

        int width = AspectRatio.scaleByRatio(height, ratio);
        this.posterView.setHeightRatio(0.0F);
        ViewGroup.LayoutParams posterParams = this.posterView.getLayoutParams();
        posterParams.width = width;
        posterParams.height = height;
        this.posterView.setLayoutParams(posterParams);
        this.imageView.setHeightRatio(0.0F);
        ViewGroup.LayoutParams imageParams = this.imageView.getLayoutParams();
        imageParams.width = width;
        imageParams.height = height;
        this.imageView.setLayoutParams(imageParams);
        this.titleText.setMaxWidth(width);
        this.subtitleText.setMaxWidth(width);
    }

    /**
     * Sets both images to the given height, with the width scaled by the stored ratio, and asks
     * each one to lay out again.
     */
    private void setImagesHeight(int height) {
        int width = AspectRatio.scaleByRatio(height, this.config);
        this.posterView.getLayoutParams().height = height;
        this.posterView.getLayoutParams().width = width;
        this.posterView.requestLayout();
        this.imageView.getLayoutParams().height = height;
        this.imageView.getLayoutParams().width = width;
        this.imageView.requestLayout();
    }
}
