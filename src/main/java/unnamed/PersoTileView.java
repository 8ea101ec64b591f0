/*
 * Shows a tile for a personalised program, with watch progress taken from the user's content
 * record. initViews finds the progress bar, focus indicator, overlay and content views and starts
 * them hidden or transparent. bind fills the title, subtitle and rating, loads the image and sets
 * the info area height, but only when the item differs from the one already bound. animateProgress
 * reads the record for the bound program, fades in either the progress bar or the content view,
 * then animates the bar to the current progress. Focus shows the indicator and marks the bar
 * selected.
 */
package unnamed;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvenix.android.canal.perso.PersoService;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class PersoTileView extends SizedTileView {
    protected View contentView;
    private View detailsView;
    private TextView timeText;
    private View overlayView;
    private View focusIndicator;
    private ProgressBar progressBar;
    /**
     * Decelerate interpolator with factor 2, used for the progress value animation.
     */
    private TimeInterpolator interpolator;

    public PersoTileView(Context context) {
        // The parent constructor sizes the image from this ratio, and any key other than "166"
        // takes the thumbnail height.
        super(context, new AspectRatio("169"));
        this.interpolator = new DecelerateInterpolator(2.0F);

    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // INVISIBLE rather than GONE, so the layout does not change with focus.
        this.focusIndicator.setVisibility(hasFocus?View.VISIBLE:View.INVISIBLE);
        this.progressBar.setSelected(hasFocus);
        super.onFocusChange(view, hasFocus);
    }

    @Override
    protected void initViews(Context context, String variant) {
        super.initViews(context, variant);
        this.progressBar = (ProgressBar)this.findViewById(R.id.progress);
        // The bar and the content view start transparent; animateProgress sets their alpha.
        this.progressBar.setAlpha(0.0F);
        this.detailsView = this.findViewById(R.id.details_view);
        this.focusIndicator = this.findViewById(R.id.focus_indicator);
        this.focusIndicator.setVisibility(View.INVISIBLE);
        this.timeText = (TextView)this.findViewById(R.id.time_text);
        this.overlayView = this.findViewById(R.id.overlay_view);
        this.overlayView.setVisibility(View.INVISIBLE);
        this.contentView = this.findViewById(R.id.content_view);
        this.contentView.setAlpha(0.0F);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_perso_tile2;
    }

    @Override
    public final void bind(Object item, int position, boolean hideInfo) {
        // Binding the same item again does nothing, so text, image and progress change only with a
        // new item. item must not be null.
        if(!item.equals(this.item)) {
            this.item = item;
            this.position = position;
            Program program = (Program)this.item;
            // With animate false every duration is zero, so a recycled tile moves to the new
            // item's progress state without animation.
            this.animateProgress(false);
            // The info area shows when the title or the subtitle has text; otherwise it is hidden
            // and the image background cleared.
            if(!TextUtils.isEmpty(program.title) || !TextUtils.isEmpty(program.subtitle)) {
                this.infoContainer.setVisibility(View.VISIBLE);
                this.titleText.setText(program.title);
                this.subtitleText.setText(program.subtitle);
                if(this.detailText != null) {
                    if(TextUtils.isEmpty(program.subtitle)) {
                        // The rating label is preceded by a space only when there is a subtitle.
                        this.detailText.setText(SpanUtils.spanThreePartsMiddleLight("", program.getCsaLabel(this.getResources()), ""));
                    } else {
                        this.detailText.setText(SpanUtils.spanThreePartsMiddleLight(" ", program.getCsaLabel(this.getResources()), ""));
                    }
                }
            } else {
                this.infoContainer.setVisibility(View.GONE);
                this.imageView.setBackground(null);
            }

            // Requests the 640x360 image, fitted into the image view without a fade.
            RequestCreator request = Picasso.with(this.getContext()).load(program.getImageUrl(this.getContext(), "640x360"));
            request.noFade();
            request.fit().into(this.imageView, null);
            // Grows the info area to infoHeight when info is wanted, the area is measured shorter
            // and the title is visible. It collapses the area to 0 when info is hidden and the
            // area still has height or the tile is unmeasured, or when info is wanted but the
            // title is gone. Any other case keeps the current height.
            if(!hideInfo && this.infoContainer.getMeasuredHeight() < this.infoHeight && this.titleText.getVisibility() != View.GONE) {
                this.infoContainer.getLayoutParams().height = this.infoHeight;
                this.infoContainer.requestLayout();
            } else if(hideInfo && (this.infoContainer.getMeasuredHeight() > 0 || this.getMeasuredHeight() == 0)) {
                ViewGroup.LayoutParams layoutParams = this.infoContainer.getLayoutParams();
                layoutParams.height = 0;
                this.infoContainer.setLayoutParams(layoutParams);
            } else if(!hideInfo && this.infoContainer.getMeasuredHeight() > 0 && this.titleText.getVisibility() == View.GONE) {
                this.infoContainer.getLayoutParams().height = 0;
                this.infoContainer.requestLayout();
            }

            this.setFocusable(true);
        }

    }

    /**
     * An item must already be bound, because it is cast to Program to find the content id.
     */
    public final void animateProgress(boolean animate) {
        ContentItem3 userContent = PersoService.getUserContent(((Program)this.item).contentId);
        int fadeDuration;
        if(animate) {
            fadeDuration = 50;
        } else {
            fadeDuration = 0;
        }

        // The progress bar shows while watching is unfinished, the content view once it is finished.
        int progressAlpha = userContent != null && userContent.getDisplayProgress() < 100 ? 1 : 0;
        this.progressBar.animate().alpha((float)progressAlpha).setDuration((long)fadeDuration);
        int contentAlpha = userContent != null && userContent.getDisplayProgress() >= 100 ? 1 : 0;
        this.contentView.animate().alpha((float)contentAlpha).setDuration((long)fadeDuration);
        // Example: display progress 40 gives bar alpha 1 and content alpha 0, and 100 gives 0 and
        // 1. No record gives 0 for both, and the bar goes to 0.
        int progress = userContent != null ? userContent.getDisplayProgress() : 0;

        // Starts from the bar's current value, so the bar moves from its old progress to the new
        // one. The animation starts after the fade delay of 50 ms and lasts 300 ms only when a
        // record exists and animate is true.
        ValueAnimator animator = ValueAnimator.ofInt(this.progressBar.getProgress(), progress);
        int duration = 0;
        if(userContent != null && animate) {
            duration = 300;
        }

        animator.setDuration((long)duration);
        animator.setStartDelay((long)fadeDuration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator valueAnimator) {
                progressBar.setProgress(((Integer)valueAnimator.getAnimatedValue()).intValue());
            }
        });
        animator.setInterpolator(this.interpolator);
        animator.start();
    }
}
