/*
 * Draws and animates the background of a floating action button. applyBackgroundTint builds a
 * LayerDrawable of an optional border, a tinted oval and a ripple-tinted oval, wraps it in a
 * ShadowDrawableWrapper and hands it to the ShadowViewDelegate. The shadow size follows the view
 * state through an AnimatorTracker built in the constructor. updateState picks the first matching
 * state set and runs its 100 ms animator, which moves the shadow to elevation +
 * pressedTranslationZ, to elevation, or to 0. updatePadding reads the shadow padding back and
 * pushes it to the delegate. getPadding and the shadow animators read shadowDrawable without a
 * null check, so applyBackgroundTint has to run first.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.design.R;
import android.support.design.widget.VisibilityAwareImageButton;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.ViewCompat;
import android.util.StateSet;
import android.view.ViewTreeObserver;
import android.view.animation.Interpolator;

/**
 * floating action button internal use
 */
@RequiresApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class FloatingActionButtonImpl {

    /**
     * interpolator
     */
    static final Interpolator interpolator = AnimationUtils2.fastOutSlowInInterpolator;

    static final int[] PRESSED_ENABLED_STATE_SET = {
            android.R.attr.state_pressed, android.R.attr.state_enabled
    };

    static final int[] FOCUSED_ENABLED_STATE_SET = {
            android.R.attr.state_focused, android.R.attr.state_enabled
    };

    static final int[] ENABLED_STATE_SET = {
            android.R.attr.state_enabled
    };

    /**
     * StateSet.stateSetMatches treats an empty spec as matching any state, so this set works as a
     * catch-all.
     */
    static final int[] EMPTY_STATE_SET = new int[0];

    /**
     * Scratch Rect reused by updatePadding on each call.
     */
    private final Rect tmpRect = new Rect();

    /**
     * fab view
     */
    public final VisibilityAwareImageButton view;

    /**
     * fab visibility
     */
    public int visibility = 0;

    public ViewTreeObserver.OnPreDrawListener preDrawListener;

    /**
     * fab shape drawable
     */
    public Drawable shapeDrawable;

    /**
     * The layer stack built by applyBackgroundTint and passed to the shadow wrapper.
     */
    public Drawable layers;

    /**
     * pressedTranslationZ
     */
    public float pressedTranslationZ;

    /**
     * Null after applyBackgroundTint runs with a non-positive border width. When present,
     * RotationPreDrawListener counter-rotates it.
     */
    public BorderDrawable borderDrawable;

    /**
     * shadow animators by view state
     */
    private final AnimatorTracker stateListAnimator;

    /**
     * floating action button shadow
     */
    ShadowDrawableWrapper shadowDrawable;

    /**
     * fab content drawable
     */
    Drawable contentDrawable;

    /**
     * elevation
     */
    public float elevation;

    /**
     * fab rotation
     */
    float rotation;

    /**
     * shadow view delegate
     */
    final ShadowViewDelegate shadowViewDelegate;

    /**
     * constructor
     *
     * @param view               fab view
     * @param shadowViewDelegate shadow view delegate
     */
    public FloatingActionButtonImpl(VisibilityAwareImageButton view, ShadowViewDelegate shadowViewDelegate) {
        this.view = view;
        this.shadowViewDelegate = shadowViewDelegate;

        // init animation listener
        stateListAnimator = new AnimatorTracker();
        // updateState takes the first tuple in tracker.tuples that matches. Pressed or focused
        // while enabled raise the shadow, enabled alone rests it, and the empty set hides it for
        // any other state, such as disabled.
        stateListAnimator.addAnimator(PRESSED_ENABLED_STATE_SET, createAnimator(new PressedShadowAnimation()));
        stateListAnimator.addAnimator(FOCUSED_ENABLED_STATE_SET, createAnimator(new PressedShadowAnimation()));
        stateListAnimator.addAnimator(ENABLED_STATE_SET, createAnimator(new RestShadowAnimation()));
        stateListAnimator.addAnimator(EMPTY_STATE_SET, createAnimator(new HiddenShadowAnimation()));

        // init rotation
        rotation = this.view.getRotation();
    }

    /**
     * set tint color
     *
     * @param tint        background color
     * @param tintMode    mode
     * @param rippleColor ripple color
     * @param borderWidth border width, no border when not positive
     */
    public void applyBackgroundTint(ColorStateList tint, PorterDuff.Mode tintMode, int rippleColor, int borderWidth) {
        // Each call rebuilds every drawable and replaces the previous shapeDrawable,
        // contentDrawable, borderDrawable, layers and shadowDrawable.
        Drawable shapeDrawable = DrawableCompat.wrap(createShapeDrawable()); // create shape drawable
        this.shapeDrawable = shapeDrawable;
        DrawableCompat.setTintList(shapeDrawable, tint); // set tint color list
        if (tintMode != null) {
            DrawableCompat.setTintMode(shapeDrawable, tintMode); // set tint mode
        }

        // create content drawable
        contentDrawable = DrawableCompat.wrap(createShapeDrawable());
        // The content layer is transparent except when focused or pressed while enabled, where it
        // shows rippleColor.
        DrawableCompat.setTintList(contentDrawable, createColorStateList(rippleColor));

        final Drawable[] layers;
        // LayerDrawable draws its first layer at the bottom, so the border sits under the fill.
        // Example: borderWidth 2 gives three layers, and 0 gives two.
        if (borderWidth > 0) {
            borderDrawable = createBorderDrawable(borderWidth, tint);
            layers = new Drawable[]{borderDrawable, this.shapeDrawable, this.contentDrawable};
        } else {
            borderDrawable = null;
            layers = new Drawable[]{this.shapeDrawable, this.contentDrawable};
        }
        this.layers = new LayerDrawable(layers);

        // create shadow
        shadowDrawable = new ShadowDrawableWrapper(view.getContext(), this.layers,
                shadowViewDelegate.getRadius(), elevation, elevation + pressedTranslationZ);

        // The wrapper was just built with elevation and elevation + pressedTranslationZ, for
        // example 4 and 4 + 2 = 6. Its dirty flag is then cleared and a redraw requested before it
        // becomes the view background.
        shadowDrawable.dirty = false;
        shadowDrawable.invalidateSelf();
        shadowViewDelegate.setBackgroundDrawable(shadowDrawable);
    }

    public void setRippleColor(int rippleColor) {
        // Does nothing until applyBackgroundTint has created contentDrawable.
        if (contentDrawable != null) {
            DrawableCompat.setTintList(contentDrawable, createColorStateList(rippleColor));
        }
    }

    public void onCompatShadowChanged() {
        // do nothing
    }

    public final void setElevation(float elevation) {
        // An equal value returns early, so repeated calls neither resize the shadow nor repad the
        // view.
        if (this.elevation != elevation) {
            this.elevation = elevation;
            updateShadowSize(elevation, this.pressedTranslationZ);
        }
    }

    public float getElevation() {
        return this.elevation;
    }

    public void updateShadowSize(float elevation, float pressedTranslationZ) {
        if (shadowDrawable != null) {
            // Example: elevation 4 with this.pressedTranslationZ 2 sets sizes 4 and 6, and then
            // the new padding goes to the delegate.
            shadowDrawable.setShadowSize(elevation, this.pressedTranslationZ + elevation);
            updatePadding();
        }
    }

    public void updateState(final int[] state) {
        final AnimatorTracker tracker = stateListAnimator;

        // find the first animator whose state set matches
        AnimatorTracker.Tuple match = null;
        // With the tuples in the order the constructor adds them, state {pressed, enabled} matches
        // the first one and {enabled} matches the third. A disabled state matches only the empty
        // set.
        final int size = tracker.tuples.size();
        for (int i = 0; i < size; i++) {
            final AnimatorTracker.Tuple tuple = tracker.tuples.get(i);
            if (StateSet.stateSetMatches(tuple.specs, state)) {
                match = tuple;
                break;
            }
        }

        // Nothing happens while the matching set stays the same, so a running animation is not
        // restarted on every state refresh. On a change, the old animator is cancelled before the
        // new one starts, so the two do not both drive the shadow.
        if (match != tracker.lastMatch) {
            if (tracker.lastMatch != null && tracker.runningAnimator != null) {
                tracker.runningAnimator.cancel();
                tracker.runningAnimator = null;
            }
            tracker.lastMatch = match;
            if (match != null) {
                tracker.runningAnimator = match.animator;
                tracker.runningAnimator.start();
            }
        }
    }

    public void jumpDrawableToCurrentState() {
        final AnimatorTracker tracker = stateListAnimator;
        // ValueAnimator.end jumps to the final value and fires onAnimationEnd, so the shadow takes
        // that animator's target size at once. lastMatch is left as it was.
        if (tracker.runningAnimator != null) {
            tracker.runningAnimator.end();
            tracker.runningAnimator = null;
        }
    }

    /**
     * Each animator runs from 0 to 1 over 100 ms. The listener uses only the animated fraction and
     * works out its own start and target sizes.
     */
    private static ValueAnimator createAnimator(@NonNull ShadowAnimatorListener listener) {
        final ValueAnimator animator = new ValueAnimator();
        // animation interpolation
        animator.setInterpolator(interpolator);
        // animation duration
        animator.setDuration(100L);
        // animation listeners
        animator.addListener(listener);
        animator.addUpdateListener(listener);
        // animation scope
        animator.setFloatValues(0f, 1f);

        return animator;
    }

    /**
     * Example: a red rippleColor gives red for focused+enabled and pressed+enabled, and
     * transparent for every other state. ColorStateList uses the first state set that matches.
     */
    private static ColorStateList createColorStateList(int selectedColor) {
        final int[][] states = new int[3][];
        final int[] color = new int[3];
        int i = 0;

        states[i] = FOCUSED_ENABLED_STATE_SET;
        color[i] = selectedColor;
        i++;

        states[i] = PRESSED_ENABLED_STATE_SET;
        color[i] = selectedColor;
        i++;

        // This any state should be specified at the end.
        states[i] = new int[0];
        // The empty set matches any state, so putting it earlier would hide the two coloured
        // entries.
        color[i] = Color.TRANSPARENT;
        i++;

        return new ColorStateList(states, color);
    }

    void getPadding(Rect rect) {
        // Reads shadowDrawable directly, so it depends on applyBackgroundTint having run.
        shadowDrawable.getPadding(rect);
    }

    /**
     * Whether the shadow padding is used.
     *
     * @return always true.
     */
    public boolean isPaddingEnabled() {
        return true;
    }

    void onPaddingUpdated(Rect padding) {
        // do nothing
    }

    public final boolean isLaidOut() {
        // Edit mode, as in a layout preview, counts as not laid out.
        return ViewCompat.isLaidOut(view) && !view.isInEditMode();
    }

    public final void updatePadding() {
        // The shadow drawable fills the Rect, the onPaddingUpdated hook sees it, and the delegate
        // then receives left, top, right and bottom in that order.
        final Rect tmpRect = this.tmpRect;
        getPadding(tmpRect);
        onPaddingUpdated(tmpRect);
        shadowViewDelegate.setShadowPadding(tmpRect.left, tmpRect.top, tmpRect.right, tmpRect.bottom);
    }

    final GradientDrawable createShapeDrawable() {
        GradientDrawable d = newShapeDrawable();
        // A white oval; callers wrap it and set a tint list on top.
        d.setShape(GradientDrawable.OVAL);
        d.setColor(Color.WHITE);
        return d;
    }

    /**
     * Factory called by createShapeDrawable for both oval layers, so a subclass can supply another
     * GradientDrawable.
     */
    GradientDrawable newShapeDrawable() {
        return new GradientDrawable();
    }

    final BorderDrawable createBorderDrawable(int borderWidth, ColorStateList backgroundTint) {
        final Context context = view.getContext();
        BorderDrawable borderDrawable = newBorderDrawable();
        // The four stroke colours come from the design library's colour resources: top outer, top
        // inner, end inner and end outer.
        int color1 = ContextCompat.getColor(context, R.color.design_fab_stroke_top_outer_color);
        int color2 = ContextCompat.getColor(context, R.color.design_fab_stroke_top_inner_color);
        int color3 = ContextCompat.getColor(context, R.color.design_fab_stroke_end_inner_color);
        int color4 = ContextCompat.getColor(context, R.color.design_fab_stroke_end_outer_color);
        borderDrawable.topOuterColor = color1;
        borderDrawable.topInnerColor = color2;
        borderDrawable.endInnerColor = color3;
        borderDrawable.endOuterColor = color4;

        // apply the border width only when it changed
        final float width = borderWidth;
        // borderDrawable was just created, so this compares against its initial width. A different
        // width sets the paint stroke to width * 1.3333 and marks the drawable dirty, for example
        // width 3 gives a stroke of about 4.
        if (borderDrawable.borderWidth != width) {
            borderDrawable.borderWidth = width;
            borderDrawable.paint.setStrokeWidth(width * 1.3333f);
            borderDrawable.dirty = true;
            borderDrawable.invalidateSelf();
        }

        borderDrawable.setBorderTint(backgroundTint);
        return borderDrawable;
    }

    BorderDrawable newBorderDrawable() {
        return new BorderDrawable();
    }

    /**
     * Callbacks fired when an animation finishes: onShown from ShowAnimatorListener, and onHidden
     * from HideAnimatorListener unless the hide was cancelled.
     */
    public interface InternalVisibilityListener {
        void onShown();

        void onHidden();
    }

    /**
     * Shadow animator listener
     */
    abstract class ShadowAnimatorListener extends AnimatorListenerAdapter implements ValueAnimator.AnimatorUpdateListener {
        /**
         * Set on the first update of a run and cleared at its end, so each run captures the shadow
         * size it starts from.
         */
        private boolean initialized;

        private float startShadowSize;

        private float targetShadowSize;

        @Override
        public void onAnimationUpdate(ValueAnimator animator) {
            if (!initialized) {
                startShadowSize = shadowDrawable.shadowSize;
                targetShadowSize = getTargetShadowSize();
                initialized = true;
            }

            // A linear mix by the interpolated fraction. Example: start 4, target 10 and fraction
            // 0.5 give 7.
            shadowDrawable.setShadowSize(startShadowSize + (targetShadowSize - startShadowSize) * animator.getAnimatedFraction());
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Sets the target exactly and clears initialized, so the next run reads a fresh start
            // size.
            shadowDrawable.setShadowSize(targetShadowSize);
            initialized = false;
        }

        protected abstract float getTargetShadowSize();

    }

    /**
     * Shadow target for the pressed and focused states.
     */
    final class PressedShadowAnimation extends ShadowAnimatorListener {

        @Override
        protected final float getTargetShadowSize() {
            // Read on the first update of a run, so a changed elevation or pressedTranslationZ
            // takes effect from the next animation.
            return elevation + pressedTranslationZ;
        }
    }

    /**
     * Shadow target for the enabled state.
     */
    final class RestShadowAnimation extends ShadowAnimatorListener {

        @Override
        protected final float getTargetShadowSize() {
            return elevation;
        }
    }

    /**
     * Shadow target for any other state.
     */
    final class HiddenShadowAnimation extends ShadowAnimatorListener {

        @Override
        protected final float getTargetShadowSize() {
            return 0f;
        }
    }
}
