/*
 * Treats the size set through XML or setTextSize as the base and restores it on every text change.
 * In onMeasure it shrinks the text by 1 px and measures again while the laid-out text has more
 * lines than maxLines.
 */
package com.pelvenix.android.tv.widgets;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Text view that lowers its text size, down to half the size it was given, until its text fits
 * in its maximum number of lines.
 */
public class AutoResizeTextView extends TextView {

    private float baseTextSize;

    public AutoResizeTextView(Context context) {
        this(context, null);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        baseTextSize = getTextSize();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        // getTextSize returns pixels whatever unit was passed in, so the base is always kept in
        // px.
        baseTextSize = getTextSize();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (baseTextSize > 0) {
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseTextSize);
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Layout layout = getLayout();
        float size = getTextSize();
        // Example: with a 40 px base and maxLines 2, the size steps down to 39, 38 and so on,
        // stopping at 20 px even if the text still needs three lines. Without a positive line
        // limit the loop does not run.
        while (layout != null && getMaxLines() > 0 && layout.getLineCount() > getMaxLines() && size > baseTextSize / 2) {
            size -= 1f;
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            layout = getLayout();
        }
    }
}
