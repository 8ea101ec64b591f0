/*
 * Builds a channel tile that shows a check mark, faded in or out by setChecked. It turns off the
 * long-click action and hides the status icon after every bind.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;

public final class CheckedOverlayView extends ChannelTileView {
    private View checkIcon;
    private Interpolator fadeInterpolator;

    public CheckedOverlayView(Context context) {
        super(context);
        this.fadeInterpolator = new AccelerateInterpolator();
    }

    @Override
    public final boolean onLongClick(View view) {
        return false;
    }

    @Override
    public final void bind(Object item, int position, boolean hideInfo) {
        super.bind(item, position, hideInfo);
        this.statusIcon.setVisibility(View.GONE);
    }

    @Override
    protected final void applyConfig(Context context, AspectRatio ratio) {
        super.applyConfig(context, ratio);
        this.checkIcon = this.findViewById(R.id.check_icon);
        this.checkIcon.setAlpha(0.0F);
        this.checkIcon.setVisibility(View.VISIBLE);
    }

    public final void setChecked(boolean checked) {
        this.checkIcon.animate().alpha(checked ? 1.0F : 0.0F).setInterpolator(this.fadeInterpolator);
    }
}
