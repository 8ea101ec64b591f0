package unnamed;

import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.v4.math.MathUtils;
import android.support.v4.text.TextDirectionHeuristicsCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.appcompat.R;
import android.support.v7.widget.TintTypedArray;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Interpolator;

/**
 * Animates one line of title text between an expanded and a collapsed rectangle. A fraction of 0
 * draws it in the expanded bounds at the expanded size, and 1 draws it in the collapsed bounds at
 * the collapsed size. In between, the position, color and shadow are blended, and the text is
 * drawn at the expanded size under a canvas scale.
 */
public final class CollapsingTextHelper {
    // Below API 18, scaled text is drawn from a bitmap instead of directly onto the canvas
    private static final boolean sSdkBelow18 = Build.VERSION.SDK_INT < 18;
    private static final Paint UNUSED_PAINT = null;
    private final TextPaint textPaint;
    private final Rect expandedBounds;
    private final Rect collapsedBounds;
    private final RectF currentBounds;
    private final View view;

    public int expandedGravity = Gravity.CENTER_VERTICAL;
    public int collapsedGravity = Gravity.CENTER_VERTICAL;
    public ColorStateList collapsedTextColor;
    private ColorStateList expandedTextColor;
    public float collapsedTextSize = 15;
    public float expandedTextSize = 15;
    public Typeface collapsedTypeface;
    public Typeface expandedTypeface;
    public Interpolator positionInterpolator;
    public float expandFraction;
    private float collapsedTextY;
    private float expandedTextY;
    private float collapsedTextX;
    private float expandedTextX;
    private float currentTextY;
    private float currentTextX;
    private float mScale;
    private float mCurrentTextSize;
    public CharSequence text;
    private CharSequence displayText;
    private Typeface currentTypeface;
    private boolean mIsRtl;
    private boolean boundsValid;
    private boolean mDrawAsBitmap;
    private Paint mBitmapPaint;
    private Bitmap mTextBitmap;
    private float mBitmapAscent;
    private float mBitmapDescent;
    private boolean mBoundsChanged;
    private int[] mState;
    private float mCollapsedShadowRadius;
    private float mCollapsedShadowDx;
    private float mCollapsedShadowDy;
    private int mCollapsedShadowColor;
    private float mExpandedShadowRadius;
    private float mExpandedShadowDx;
    private float mExpandedShadowDy;
    private int mExpandedShadowColor;
    private Interpolator mPositionInterpolator;

    /**
     * Both rectangles start empty, so nothing is drawn until setExpandedBounds and
     * setCollapsedBounds have both been given a positive width and height.
     */
    public CollapsingTextHelper(View view) {
        this.view = view;
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        expandedBounds = new Rect();
        collapsedBounds = new Rect();
        currentBounds = new RectF();
    }

    /**
     * This interpolator eases only the text size; positions are eased by the public
     * positionInterpolator field. A null interpolator means linear.
     */
    public final void setPositionInterpolator(Interpolator interpolator) {
        mPositionInterpolator = interpolator;
        recalculate();
    }

    /**
     * Set the color of the collapsed title.
     *
     * @param color The new color.
     */
    public final void setCollapsedTextColor(ColorStateList color) {
        // This compares references, so an equal but distinct ColorStateList still triggers a
        // recalculation.
        if (collapsedTextColor != color) {
            collapsedTextColor = color;
            recalculate();
        }
    }

    /**
     * Set the color of the expanded title.
     *
     * @param color The new color.
     */
    public final void setExpandedTextColor(ColorStateList color) {
        if (expandedTextColor != color) {
            expandedTextColor = color;
            recalculate();
        }
    }

    /**
     * Set the bounds of the expanded state of the title.
     *
     * @param left   Distance in pixels from the left of the view.
     * @param top    Distance in pixels from the top of the view.
     * @param right  Distance in pixels from the right of the view.
     * @param bottom Distance in pixels from the bottom of the view.
     */
    public final void setExpandedBounds(int left, int top, int right, int bottom) {
        // This only records the change. Positions are not recomputed until recalculate() runs, and
        // mBoundsChanged makes the next calculateTextLayout re-ellipsize even when the size is
        // unchanged.
        if (!rectEquals(expandedBounds, left, top, right, bottom)) {
            expandedBounds.set(left, top, right, bottom);
            mBoundsChanged = true;
            updateBoundsValid();
        }
    }

    /**
     * Set the bounds of the collapsed state of the title.
     *
     * @param left   Distance in pixels from the left of the view.
     * @param top    Distance in pixels from the top of the view.
     * @param right  Distance in pixels from the right of the view.
     * @param bottom Distance in pixels from the bottom of the view.
     */
    public final void setCollapsedBounds(int left, int top, int right, int bottom) {
        if (!rectEquals(collapsedBounds, left, top, right, bottom)) {
            collapsedBounds.set(left, top, right, bottom);
            mBoundsChanged = true;
            updateBoundsValid();
        }
    }

    /**
     * draw() does nothing while either rectangle has a zero or negative width or height.
     */
    private void updateBoundsValid() {
        boundsValid = expandedBounds.width() > 0
                && expandedBounds.height() > 0
                && collapsedBounds.width() > 0
                && collapsedBounds.height() > 0;
    }

    /**
     * Set the gravity to be used to align the expanded text.
     *
     * @param gravity See {@link android.view.Gravity}.
     */
    public final void setExpandedTextGravity(int gravity) {
        if (expandedGravity != gravity) {
            expandedGravity = gravity;
            recalculate();
        }
    }

    /**
     * Set the gravity to be used to align the collapsed text.
     *
     * @param gravity See {@link android.view.Gravity}.
     */
    public final void setCollapsedTextGravity(int gravity) {
        if (collapsedGravity != gravity) {
            collapsedGravity = gravity;
            recalculate();
        }
    }

    /**
     * Set the text appearance from the provide resource id.
     */
    public final void setCollapsedTextAppearance(int resId) {
        // Color and size keep their previous values when the appearance omits them. The shadow
        // values are read unconditionally, so they fall back to 0 (no shadow).
        TintTypedArray a = TintTypedArray.obtainStyledAttributes(view.getContext(), resId,
                R.styleable.TextAppearance);
        if (a.hasValue(R.styleable.TextAppearance_android_textColor)) {
            collapsedTextColor = a.getColorStateList(
                    R.styleable.TextAppearance_android_textColor);
        }
        if (a.hasValue(R.styleable.TextAppearance_android_textSize)) {
            // getDimensionPixelSize rounds to whole pixels, so the stored size is always integral.
            collapsedTextSize = a.getDimensionPixelSize(
                    R.styleable.TextAppearance_android_textSize, (int) collapsedTextSize);
        }
        mCollapsedShadowColor =
                a.getInt(R.styleable.TextAppearance_android_shadowColor, 0);
        mCollapsedShadowDx =
                a.getFloat(R.styleable.TextAppearance_android_shadowDx, 0);
        mCollapsedShadowDy =
                a.getFloat(R.styleable.TextAppearance_android_shadowDy, 0);
        mCollapsedShadowRadius =
                a.getFloat(R.styleable.TextAppearance_android_shadowRadius, 0);
        // The array is recycled before the typeface lookup, which obtains and recycles its own
        // array.
        a.recycle();
        // fontFamily is read only on API 16 and up; on older versions the typeface keeps its
        // previous value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            collapsedTypeface = loadTypefaceFromAppearance(resId);
        }
        recalculate();
    }

    /**
     * Set the text appearance from the provide resource id.
     */
    public final void setExpandedTextAppearance(int resId) {
        TintTypedArray a = TintTypedArray.obtainStyledAttributes(view.getContext(), resId,
                R.styleable.TextAppearance);
        if (a.hasValue(R.styleable.TextAppearance_android_textColor)) {
            expandedTextColor = a.getColorStateList(
                    R.styleable.TextAppearance_android_textColor);
        }
        if (a.hasValue(R.styleable.TextAppearance_android_textSize)) {
            expandedTextSize = a.getDimensionPixelSize(
                    R.styleable.TextAppearance_android_textSize, (int) expandedTextSize);
        }
        mExpandedShadowColor =
                a.getInt(R.styleable.TextAppearance_android_shadowColor, 0);
        mExpandedShadowDx =
                a.getFloat(R.styleable.TextAppearance_android_shadowDx, 0);
        mExpandedShadowDy =
                a.getFloat(R.styleable.TextAppearance_android_shadowDy, 0);
        mExpandedShadowRadius =
                a.getFloat(R.styleable.TextAppearance_android_shadowRadius, 0);
        a.recycle();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            expandedTypeface = loadTypefaceFromAppearance(resId);
        }
        recalculate();
    }

    /**
     * Returns null when the appearance sets no fontFamily. The caller stores that null, replacing
     * any typeface set earlier.
     */
    private Typeface loadTypefaceFromAppearance(int resId) {
        TypedArray a = view.getContext().obtainStyledAttributes(resId,
                new int[]{android.R.attr.fontFamily});
        try {
            String fontFamily = a.getString(0);
            if (fontFamily != null) {
                return Typeface.create(fontFamily, Typeface.NORMAL);
            }
        } finally {
            a.recycle();
        }
        return null;
    }

    /**
     * Set the expanded and collapsed typefaces to be used for the title text.
     */
    public final void setTypeface(Typeface typeface) {
        expandedTypeface = collapsedTypeface = typeface;
        recalculate();
    }

    /**
     * Returns the collapsed typeface.
     *
     * @return typeface used for collapsed title.
     */
    public final Typeface getCollapsedTypeface() {
        // A null typeface is reported as the platform default.
        return collapsedTypeface != null ? collapsedTypeface : Typeface.DEFAULT;
    }

    /**
     * A value of {@code 0.0} means fully expanded, {@code 1.0} fully collapsed.
     */
    public final void setExpansion(float fraction) {
        // Out-of-range values are clamped, so 1.3 becomes 1. Nothing is recomputed when the
        // clamped value equals the current one, which keeps repeated calls during a scroll cheap.
        fraction = MathUtils.clamp(fraction, 0, 1.0f);
        if (fraction != expandFraction) {
            expandFraction = fraction;
            updateInterpolation();
        }
    }

    /**
     * The state is always stored for later color lookups. Returns true only when a stateful color
     * caused a recalculation.
     */
    public final boolean setState(final int[] state) {
        mState = state;
        if ((collapsedTextColor != null && collapsedTextColor.isStateful())
                || (expandedTextColor != null && expandedTextColor.isStateful())) {
            recalculate();
            return true;
        }
        return false;
    }

    /**
     * Updates the current bounds, text position and style from the current expansion fraction.
     */
    private void updateInterpolation() {
        interpolate(expandFraction);
    }

    /**
     * Positions use positionInterpolator and the size uses mPositionInterpolator. The size sets
     * the paint before the color and shadow are applied to it.
     */
    private void interpolate(float fraction) {
        currentBounds.left = lerp(expandedBounds.left, collapsedBounds.left, fraction, positionInterpolator);
        currentBounds.top = lerp(expandedTextY, collapsedTextY, fraction, positionInterpolator);
        currentBounds.right = lerp(expandedBounds.right, collapsedBounds.right, fraction, positionInterpolator);
        currentBounds.bottom = lerp(expandedBounds.bottom, collapsedBounds.bottom, fraction, positionInterpolator);

        currentTextX = lerp(expandedTextX, collapsedTextX, fraction, positionInterpolator);
        currentTextY = lerp(expandedTextY, collapsedTextY, fraction, positionInterpolator);

        float size =
                lerp(expandedTextSize, collapsedTextSize, fraction, mPositionInterpolator);
        updateScaledText(size);

        // Compared by reference. When both states share one ColorStateList, no blending is done.
        // Without a state, each list's default color is used.
        if (collapsedTextColor != expandedTextColor) {
            // If the collapsed and expanded text colors are different, just blend them based on
            // the fraction
            textPaint.setColor(blendColors(
                    mState != null
                            ? expandedTextColor.getColorForState(mState, 0)
                            : expandedTextColor.getDefaultColor(),
                    getCurrentCollapsedColor(), fraction));
        } else {
            textPaint.setColor(getCurrentCollapsedColor());
        }
        // Shadows are always blended linearly, ignoring both interpolators. For example, an
        // expanded radius of 0 and a collapsed radius of 4 at fraction 0.5 give 2.
        textPaint.setShadowLayer(
                lerp(mExpandedShadowRadius, mCollapsedShadowRadius, fraction, null),
                lerp(mExpandedShadowDx, mCollapsedShadowDx, fraction, null),
                lerp(mExpandedShadowDy, mCollapsedShadowDy, fraction, null),
                blendColors(mExpandedShadowColor, mCollapsedShadowColor, fraction));
        ViewCompat.postInvalidateOnAnimation(view);
    }

    /**
     * Requires collapsedTextColor to be set. getColorForState returns 0 (transparent) when no
     * entry matches the state.
     */
    @ColorInt
    private int getCurrentCollapsedColor() {
        return mState != null
                ? collapsedTextColor.getColorForState(mState, 0)
                : collapsedTextColor.getDefaultColor();
    }

    /**
     * Draws the text in its current position onto the given canvas.
     */
    public final void draw(Canvas canvas) {
        // Saving first lets both the early return and the normal path restore to the same count,
        // which also undoes the scale below.
        final int count = canvas.save();
        if (displayText == null || !boundsValid) {
            canvas.restoreToCount(count);
            return;
        }

        float x = currentTextX;
        float y = currentTextY;

        // The bitmap path is used only if the bitmap was actually created; otherwise the text is
        // drawn directly even below API 18.
        final boolean drawTexture = mDrawAsBitmap && mTextBitmap != null;

        final float ascent;
        final float descent;
        // drawText takes a baseline, but drawBitmap takes a top edge. The ascent is scaled because
        // the bitmap was rendered at the unscaled size.
        if (drawTexture) {
            ascent = mBitmapAscent * mScale;
            descent = 0;
        } else {
            ascent = textPaint.ascent();
            descent = textPaint.descent();
        }

        if (drawTexture) {
            // Ascent is negative, so this moves y up to the bitmap's top. With an ascent of -20
            // and a scale of 0.5, y moves up by 10.
            y += ascent;
        }

        // Scaling about (x, y) keeps the anchor point fixed while the glyphs shrink toward it.
        if (mScale != 1f) {
            canvas.scale(mScale, mScale, x, y);
        }
        if (drawTexture) {
            // If we should use a texture, draw it instead of text
            canvas.drawBitmap(mTextBitmap, x, y, mBitmapPaint);
        } else {
            canvas.drawText(displayText, 0, displayText.length(), x, y, textPaint);
        }
        canvas.restoreToCount(count);
    }

    // Update the TextPaint to the given scale
    private void updateScaledText(float textSize) {
        calculateTextLayout(textSize);
        // Bitmap mode applies only below API 18 and only while the text is scaled; at scale 1 the
        // text is drawn directly.
        mDrawAsBitmap = sSdkBelow18 && mScale != 1f;
        // The bitmap is built once and reused for every scale until recycleTextBitmap clears it.
        if (mDrawAsBitmap && mTextBitmap == null // If we don't currently have the desired texture
                && !expandedBounds.isEmpty() // and we have positive bounds
                && !TextUtils.isEmpty(displayText)) {
            interpolate(0.0f);
            // Then we may need to require a new texture
            mBitmapAscent = textPaint.ascent();
            mBitmapDescent = textPaint.descent();

            // Width is the rounded advance and height the rounded line box. With an ascent of
            // -22.4 and a descent of 5.8, h is 28.2 rounded to 28. The ascent is kept so draw()
            // can offset the bitmap.
            final int w = Math.round(textPaint.measureText(displayText, 0, displayText.length()));
            final int h = Math.round(mBitmapDescent - mBitmapAscent);

            // Only update if the new texture would be > 0 pixels
            if (w > 0 && h > 0) {
                mTextBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(mTextBitmap);
                // Placing the baseline at h minus descent keeps descenders inside the bottom rows
                // of the bitmap.
                c.drawText(displayText, 0, displayText.length(), 0, h - textPaint.descent(), textPaint);
                if (mBitmapPaint == null) {
                    mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
                }
            }
        }
        ViewCompat.postInvalidateOnAnimation(view);
    }

    /**
     * True when exactly one typeface is null, or when both are set and not equal. Two nulls count
     * as unchanged.
     */
    public static boolean typefaceChanged(Typeface lhs, Typeface rhs) {
        return (lhs != null && !lhs.equals(rhs)) ||
                (lhs == null && rhs != null);
    }

    /**
     * Picks the paint size and the ellipsizing width for a target size, and re-ellipsizes only
     * when the size, bounds or typeface changed. With null text it returns at once, leaving
     * displayText null so draw() skips.
     */
    private void calculateTextLayout(float textSize) {
        if (text == null) {
            return;
        }
        final float collapsedWidth = collapsedBounds.width();
        final float expandedWidth = expandedBounds.width();

        boolean updateDrawText;
        final float availableWidth;
        float newTextSize;

        // Any target within 0.001 of the collapsed size is drawn natively at the collapsed size
        // with a scale of 1.
        if (floatsEqual(textSize, collapsedTextSize)) {
            newTextSize = collapsedTextSize;
            mScale = 1f;
            if (typefaceChanged(currentTypeface, collapsedTypeface)) {
                currentTypeface = collapsedTypeface;
                updateDrawText = true;
            } else {
                updateDrawText = false;
            }
            availableWidth = collapsedWidth;
        } else {
            newTextSize = expandedTextSize;
            if (typefaceChanged(currentTypeface, expandedTypeface)) {
                currentTypeface = expandedTypeface;
                updateDrawText = true;
            } else {
                updateDrawText = false;
            }
            if (floatsEqual(textSize, expandedTextSize)) {
                // If we're close enough to the expanded text size, snap to it and use a scale of 1
                mScale = 1f;
            } else {
                // Else, we'll scale down from the expanded text size
                mScale = textSize / expandedTextSize;
            }

            // With an expanded size of 30 and a collapsed size of 15, the ratio is 0.5, so a 400
            // px expanded width scales down to 200. If the collapsed width is 150, the available
            // width becomes min(150 / 0.5, 400) = 300, which fits 150 once scaled by 0.5.
            final float textSizeRatio = collapsedTextSize / expandedTextSize;
            // This is the size of the expanded bounds when it is scaled to match the
            // collapsed text size
            final float scaledDownWidth = expandedWidth * textSizeRatio;

            if (scaledDownWidth > collapsedWidth) {
                // If the scaled down size is larger than the actual collapsed width, we need to
                // cap the available width so that when the expanded text scales down, it matches
                // the collapsed width
                availableWidth = Math.min(collapsedWidth / textSizeRatio, expandedWidth);
            } else {
                // Otherwise we'll just use the expanded width
                availableWidth = expandedWidth;
            }
        }
        // With no positive width, the new size and the bounds flag are left pending, so a later
        // call still applies them.
        if (availableWidth > 0) {
            updateDrawText = mCurrentTextSize != newTextSize
                    || mBoundsChanged
                    || updateDrawText;
            mCurrentTextSize = newTextSize;
            mBoundsChanged = false;
        }

        // The first layout always runs while displayText is null.
        if (displayText == null || updateDrawText) {
            textPaint.setTextSize(mCurrentTextSize);
            textPaint.setTypeface(currentTypeface);
            // Use linear text scaling if we're scaling the canvas
            textPaint.setLinearText(mScale != 1f);
            // The text is cut to a single line ending in an ellipsis, measured at the unscaled
            // paint size.
            final CharSequence title = TextUtils.ellipsize(text, textPaint,
                    availableWidth, TextUtils.TruncateAt.END);
            if (!TextUtils.equals(title, displayText)) {
                displayText = title;
                // Direction comes from the first strong character, falling back to the view's
                // layout direction. It is recomputed only when the displayed string changes.
                mIsRtl = (ViewCompat.getLayoutDirection(view) == ViewCompat.LAYOUT_DIRECTION_RTL
                        ? TextDirectionHeuristicsCompat.FIRSTSTRONG_RTL
                        : TextDirectionHeuristicsCompat.FIRSTSTRONG_LTR)
                        .isRtl(displayText, 0, displayText.length());
            }
        }
    }

    /**
     * Does nothing while the view has no size, so it must run again after layout. The collapsed
     * layout is measured first and the expanded one second; then the previous size and fraction
     * are restored.
     */
    public final void recalculate() {
        if (view.getHeight() <= 0 || view.getWidth() <= 0) {
            // Abort for bad dimensions
            return;
        }
        final float oldTextSize = mCurrentTextSize;
        // Update the sizes and positions
        calculateTextLayout(collapsedTextSize);

        // Measured right after the collapsed-size pass, so the width reflects the collapsed paint.
        final float textSize = displayText != null ? textPaint.measureText(displayText, 0, displayText.length()) : 0;

        final int collapsedAbsGravity =
                GravityCompat.getAbsoluteGravity(collapsedGravity, mIsRtl ? 1 : 0);
        switch (collapsedAbsGravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.BOTTOM:
                collapsedTextY = collapsedBounds.bottom;
                break;
            case Gravity.TOP:
                // Ascent is negative, so the baseline sits below the top edge. A top of 10 and an
                // ascent of -18 give a baseline at 28.
                collapsedTextY = collapsedBounds.top - textPaint.ascent();
                break;
            case Gravity.CENTER_VERTICAL:
            default:
                // With an ascent of -18 and a descent of 6, the height is 24 and the offset 6. A
                // baseline at centerY + 6 centers the glyph box.
                final float textHeight = textPaint.descent() - textPaint.ascent();
                final float textOffset = (textHeight / 2) - textPaint.descent();
                collapsedTextY = collapsedBounds.centerY() + textOffset;
                break;
        }

        // After the absolute conversion only LEFT, RIGHT or CENTER bits remain; anything else
        // aligns left.
        switch (collapsedAbsGravity & GravityCompat.RELATIVE_HORIZONTAL_GRAVITY_MASK) {
            case Gravity.CENTER_HORIZONTAL:
                collapsedTextX = collapsedBounds.centerX() - (textSize / 2);
                break;
            case Gravity.RIGHT:
                collapsedTextX = collapsedBounds.right - textSize;
                break;
            case Gravity.LEFT:
            default:
                collapsedTextX = collapsedBounds.left;
                break;
        }

        calculateTextLayout(expandedTextSize);
        final float expandedTextWidth = displayText != null ? textPaint.measureText(displayText, 0, displayText.length()) : 0;

        final int expandedAbsGravity =
                GravityCompat.getAbsoluteGravity(expandedGravity, mIsRtl ? 1 : 0);
        switch (expandedAbsGravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.BOTTOM:
                expandedTextY = expandedBounds.bottom;
                break;
            case Gravity.TOP:
                expandedTextY = expandedBounds.top - textPaint.ascent();
                break;
            case Gravity.CENTER_VERTICAL:
            default:
                final float textHeight = textPaint.descent() - textPaint.ascent();
                float textOffset = (textHeight / 2) - textPaint.descent();
                expandedTextY = expandedBounds.centerY() + textOffset;
                break;
        }

        switch (expandedAbsGravity & GravityCompat.RELATIVE_HORIZONTAL_GRAVITY_MASK) {
            case Gravity.CENTER_HORIZONTAL:
                expandedTextX = expandedBounds.centerX() - expandedTextWidth / 2;
                break;
            case Gravity.RIGHT:
                expandedTextX = expandedBounds.right - expandedTextWidth;
                break;
            case Gravity.LEFT:
            default:
                expandedTextX = expandedBounds.left;
                break;
        }

        // Now reset the text size back to the original
        recycleTextBitmap();
        // The bitmap is discarded because the layout may have changed the text or size. Restoring
        // the size measured before both passes leaves the paint matching the current fraction.
        updateScaledText(oldTextSize);
        updateInterpolation();
    }

    public final void setText(CharSequence text) {
        // Null always resets and recalculates, while text equal by equals() skips all work.
        if (text == null || !text.equals(this.text)) {
            this.text = text;
            displayText = null;
            recycleTextBitmap();
            recalculate();
        }
    }

    private void recycleTextBitmap() {
        if (mTextBitmap != null) {
            mTextBitmap.recycle();
            mTextBitmap = null;
        }
    }

    /**
     * Sizes within 0.001 of each other count as equal, absorbing float error in interpolated
     * sizes.
     */
    private static boolean floatsEqual(float f1, float f2) {
        return Math.abs(f1 - f2) < 0.001f;
    }

    /**
     * Each channel is blended linearly; a ratio of 0 gives color1 and 1 gives color2. Values are
     * truncated, so alpha halfway between 0 and 255 becomes 127.
     */
    private static int blendColors(int color1, int color2, float ratio) {
        final float inverseRatio = 1f - ratio;
        float a = (Color.alpha(color1) * inverseRatio) + (Color.alpha(color2) * ratio);
        float r = (Color.red(color1) * inverseRatio) + (Color.red(color2) * ratio);
        float g = (Color.green(color1) * inverseRatio) + (Color.green(color2) * ratio);
        float b = (Color.blue(color1) * inverseRatio) + (Color.blue(color2) * ratio);
        return Color.argb((int) a, (int) r, (int) g, (int) b);
    }

    /**
     * The interpolator remaps the fraction before the straight-line blend.
     */
    private static float lerp(float startValue, float endValue, float fraction,
                              Interpolator interpolator) {
        if (interpolator != null) {
            // If we have a specific interpolator, use it
            fraction = interpolator.getInterpolation(fraction);
        }
        return AnimationUtils2.lerp(startValue, endValue, fraction);
    }

    private static boolean rectEquals(Rect r, int left, int top, int right, int bottom) {
        return !(r.left != left
                || r.top != top
                || r.right != right
                || r.bottom != bottom);
    }
}
