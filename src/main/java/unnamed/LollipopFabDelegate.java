/*
 * Background, padding and elevation handling for a floating action button on API 21 and above,
 * built on the platform's RippleDrawable and StateListAnimator. applyBackgroundTint builds the
 * tinted shape, optional border and ripple, and installs the result through shadowViewDelegate.
 * onPaddingUpdated later installs that same contentDrawable again, wrapped in an inset when compat
 * padding is on. setRippleColor also recolours it in place. updateShadowSize sets elevation
 * directly on API 21 and installs per-state animators on later versions, then refreshes padding,
 * because getPadding derives padding from elevation plus pressedTranslationZ.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.design.widget.VisibilityAwareImageButton;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * LOLLIPOP implementation
 */
@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
public final class LollipopFabDelegate extends FloatingActionButtonImpl {

    private InsetDrawable insetDrawable;

    public LollipopFabDelegate(VisibilityAwareImageButton view,
                        ShadowViewDelegate shadowViewDelegate) {
        super(view, shadowViewDelegate);
    }

    @Override
    void getPadding(Rect rect) {
        // Padding leaves room for the largest shadow, reached at elevation plus
        // pressedTranslationZ; without compat padding no space is reserved and all sides are zero.
        if (shadowViewDelegate.isCompatPaddingEnabled()) {
            float radius = shadowViewDelegate.getRadius();
            float maxShadowSize = view.getElevation() + pressedTranslationZ;
            // Values are rounded up so the shadow is not clipped by a fraction of a pixel; for
            // example, 4.2 becomes 5.
            int hPadding = (int)Math.ceil(ShadowDrawableWrapper.calculateHorizontalPadding(maxShadowSize, radius, false));
            int vPadding = (int)Math.ceil(ShadowDrawableWrapper.calculateVerticalPadding(maxShadowSize, radius, false));
            rect.set(hPadding, vPadding, hPadding, vPadding);
        } else {
            rect.set(0,0,0,0);
        }
    }

    @Override
    boolean isPaddingEnabled() {
        return false;
    }

    /**
     * No per-state work is done here; pressed and focused elevation are handled in
     * updateShadowSize.
     */
    @Override
    void updateState(final int[] iArr) {}

    @Override
    void jumpDrawableToCurrentState() { }

    @Override
    void onCompatShadowChanged() {
        updatePadding();
    }

    @Override
    final void applyBackgroundTint(ColorStateList tint, PorterDuff.Mode mode, int rippleColor, int borderWidth) {
        // A fresh shape is created and wrapped on each call so the tint list applies to it; a null
        // mode leaves the default tint mode in place.
        Drawable newShapeDrawable = DrawableCompat.wrap(createShapeDrawable());
        this.shapeDrawable = newShapeDrawable;
        DrawableCompat.setTintList(newShapeDrawable, tint);
        if (mode != null) {
            DrawableCompat.setTintMode(this.shapeDrawable, mode);
        }

        Drawable contentDrawable;
        // The border is the first layer of the LayerDrawable and so draws beneath the shape; a
        // width of zero or less drops any previous border.
        if (borderWidth > 0) {
            this.borderDrawable = createBorderDrawable(borderWidth, tint);
            contentDrawable = new LayerDrawable(new Drawable[] {this.borderDrawable, this.shapeDrawable});
        } else {
            this.borderDrawable = null;
            contentDrawable = this.shapeDrawable;
        }

        // The ripple gets a null mask, so its bounds come from the content layers; the same
        // drawable is stored in layers.
        this.contentDrawable = new RippleDrawable(ColorStateList.valueOf(rippleColor), contentDrawable, null);
        this.layers = this.contentDrawable;
        this.shadowViewDelegate.setBackgroundDrawable(this.contentDrawable);
    }

    @Override
    final void setRippleColor(int rippleColor) {
        // Only a RippleDrawable built by applyBackgroundTint can be recoloured in place; any other
        // content falls back to the base class.
        if (this.contentDrawable instanceof RippleDrawable) {
            ((RippleDrawable) this.contentDrawable).setColor(ColorStateList.valueOf(rippleColor));
        } else {
            super.setRippleColor(rippleColor);
        }
    }

    @Override
    final void onPaddingUpdated(Rect padding) {
        if (shadowViewDelegate.isCompatPaddingEnabled()) {
            // The inset shrinks the visible background by the padding on each side, leaving that
            // margin for the shadow.
            insetDrawable = new InsetDrawable(contentDrawable, padding.left, padding.top, padding.right, padding.bottom);
            shadowViewDelegate.setBackgroundDrawable(insetDrawable);
        } else {
            shadowViewDelegate.setBackgroundDrawable(contentDrawable);
        }
    }

    @Override
    public float getElevation() {
        return view.getElevation();
    }

    @Override
    void updateShadowSize(float elevation, float pressedTranslationZ) {

        // On API 21 the values are applied once from the current enabled, focused and pressed
        // state, so later state changes are not animated here.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 the values are set directly instead of being animated
            if (view.isEnabled()) {
                view.setElevation(elevation);
                if (view.isFocused() || view.isPressed()) {
                    view.setTranslationZ(pressedTranslationZ);
                } else {
                    view.setTranslationZ(0f);
                }
            } else {
                view.setElevation(0f);
                view.setTranslationZ(0f);
            }

        } else {
            // The animator uses the first state set that matches. The pressed and focused entries
            // therefore come first, and EMPTY_STATE_SET, which matches any state, comes last as
            // the disabled fallback.
            StateListAnimator stateListAnimator = new StateListAnimator();

            // Animate elevation and translationZ to our values when pressed
            AnimatorSet set = new AnimatorSet();
            // Elevation jumps at once with duration 0, while translationZ rises over 100 ms.
            set.play(ObjectAnimator.ofFloat(view, "elevation", elevation).setDuration(0))
                    .with(ObjectAnimator.ofFloat(view, View.TRANSLATION_Z, pressedTranslationZ).setDuration(100));
            set.setInterpolator(ELEVATION_ANIM_INTERPOLATOR);
            stateListAnimator.addState(PRESSED_ENABLED_STATE_SET, set);

            // Same deal for when we're focused
            set = new AnimatorSet();
            set.play(ObjectAnimator.ofFloat(view, "elevation", elevation).setDuration(0))
                    .with(ObjectAnimator.ofFloat(view, View.TRANSLATION_Z, pressedTranslationZ).setDuration(100));
            set.setInterpolator(ELEVATION_ANIM_INTERPOLATOR);
            stateListAnimator.addState(FOCUSED_ENABLED_STATE_SET, set);

            // Animate translationZ to 0 if not pressed
            List<Animator> animatorList = new ArrayList<>();
            animatorList.add(ObjectAnimator.ofFloat(view, "elevation", elevation).setDuration(0));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
                // On API 22-24 animate to the current translationZ first
                animatorList.add(ObjectAnimator.ofFloat(view, View.TRANSLATION_Z,
                        view.getTranslationZ()).setDuration(100));
            }
            animatorList.add(ObjectAnimator.ofFloat(view, View.TRANSLATION_Z, 0f).setDuration(100));
            set = new AnimatorSet();
            // These play in sequence: elevation is set at once, then translationZ eases to 0 over
            // 100 ms. On API 22 to 24 an extra 100 ms step to the current translationZ runs first.
            set.playSequentially(animatorList.toArray(new ObjectAnimator[0]));
            set.setInterpolator(ELEVATION_ANIM_INTERPOLATOR);
            stateListAnimator.addState(ENABLED_STATE_SET, set);

            // Animate everything to 0 when disabled
            set = new AnimatorSet();
            set.play(ObjectAnimator.ofFloat(view, "elevation", 0f).setDuration(0))
                    .with(ObjectAnimator.ofFloat(view, View.TRANSLATION_Z, 0f).setDuration(0));
            set.setInterpolator(ELEVATION_ANIM_INTERPOLATOR);
            stateListAnimator.addState(EMPTY_STATE_SET, set);

            view.setStateListAnimator(stateListAnimator);
        }

        // Shadow size feeds getPadding, so padding is refreshed only when compat padding reserves
        // space for the shadow.
        if (shadowViewDelegate.isCompatPaddingEnabled()) {
            updatePadding();
        }
    }

    @Override
    BorderDrawable newBorderDrawable() {
        return new OvalOutline();
    }

    @Override
    GradientDrawable newShapeDrawable() {
        return new StatefulGradientDrawable();
    }

    /**
     * Reports itself as stateful so the view forwards drawable state changes to it, which lets a
     * per-state tint list take effect.
     */
    static final class StatefulGradientDrawable extends GradientDrawable {
        @Override
        public boolean isStateful() {
            return true;
        }
    }
}
