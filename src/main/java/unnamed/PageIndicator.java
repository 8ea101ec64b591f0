package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.view.ViewCompat;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * One Button per page inside the given container. All indicators are 14dp with the same side
 * margins. The selected one gets elevation 4 and a grow-in animation; the others get elevation 2.
 * The constructor empties the container.
 */
public final class PageIndicator {
    private final Context context;
    private final LinearLayout container;
    private final Resources resources;

    public PageIndicator(Context context, LinearLayout container) {
        this.context = context;
        this.resources = context.getResources();
        this.container = container;
        container.removeAllViews();
    }

    /**
     * Adds one indicator per page to the indicator strip; the first one is selected.
     *
     * @param pageCount Number of pages to indicate.
     */
    public final void setPageCount(int pageCount) {
        // Indicators are appended without clearing, so calling this twice doubles them; only the
        // constructor clears the container. A count of zero or less adds nothing.
        for(int i = 0; i < pageCount; i++) {
            Button indicator = new Button(context);
            container.addView(indicator);

            if(i == 0)
                selectPage(i);
            else
                deselectPage(i);
        }
    }

    /**
     * Makes the page indicator visible or hides it.
     *
     * @param visible true if indicator should be visible.
     */
    public final void setVisible(boolean visible) {
        if(visible) {
            container.setVisibility(View.VISIBLE);
        }
        else {
            container.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the visual indicator for this item as being selected.
     *
     * @param index Position of the selected item.
     */
    public final void selectPage(int index) {
        // The index must be within the container's children.
        final Button indicator = (Button) container.getChildAt(index);
        indicator.setBackgroundResource(R.drawable.indicator_dot_on);
        final LinearLayout.LayoutParams indicatorParams = new LinearLayout.LayoutParams(ScreenUtils.dpToPx(context, 14.0f), ScreenUtils.dpToPx(context, 14.0f));
        indicatorParams.gravity = Gravity.CENTER_VERTICAL;
        final int spacing = resources.getDimensionPixelSize(R.dimen.page_indicator_spacing);
        indicatorParams.setMargins(spacing, 0, spacing, 0);
        indicator.setLayoutParams(indicatorParams);
        ViewCompat.setElevation(indicator, 4.0f);

        if (indicator != null) {
            // Any running animation is cancelled before restarting from 15% scale, so selecting
            // quickly again restarts the grow-in instead of stacking animations.
            ViewCompat.animate(indicator).cancel();
            indicator.setVisibility(View.VISIBLE);
            indicator.setScaleX(0.15f);
            indicator.setScaleY(0.15f);

            ViewCompat.animate(indicator)
                    .scaleX(1f).scaleY(1f)
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .setDuration(indicator.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime))
                    .start();
        }
    }

    /**
     * Sets the visual indicator for this item as being deselected.
     *
     * @param index Position of the deselected item.
     */
    public final void deselectPage(int index) {
        final Button indicator = (Button) container.getChildAt(index);
        indicator.setBackgroundResource(R.drawable.indicator_dot_off);
        final LinearLayout.LayoutParams indicatorParams = new LinearLayout.LayoutParams(ScreenUtils.dpToPx(context, 14.0f), ScreenUtils.dpToPx(context, 14.0f));
        final int spacing = resources.getDimensionPixelSize(R.dimen.page_indicator_spacing);
        indicatorParams.setMargins(spacing, 0, spacing, 0);
        indicatorParams.gravity = Gravity.CENTER_VERTICAL;
        indicator.setLayoutParams(indicatorParams);
        ViewCompat.setElevation(indicator, 2.0f);
    }
}
