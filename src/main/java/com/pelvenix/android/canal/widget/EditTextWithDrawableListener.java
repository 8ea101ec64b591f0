/*
 * An EditText that clears its text when a touch is lifted over the trailing compound drawable.
 * setCompoundDrawables keeps the right-side drawable it is given. onTouchEvent hit-tests a lift
 * against that drawable's width and the view's padding.
 */
package com.pelvenix.android.canal.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

public class EditTextWithDrawableListener extends EditText {

    private Drawable drawableEnd;

    public EditTextWithDrawableListener(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public EditTextWithDrawableListener(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextWithDrawableListener(Context context) {
        super(context);
    }

    @Override
    public void setCompoundDrawables(Drawable drawableStart, Drawable drawableTop, Drawable drawableEnd, Drawable drawableBottom) {
        // Keeps the third argument, which is the right-side drawable. A null here turns off the
        // clear-on-tap check.
        this.drawableEnd = drawableEnd;
        super.setCompoundDrawables(drawableStart, drawableTop, drawableEnd, drawableBottom);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && drawableEnd != null) {
            final Rect bounds = drawableEnd.getBounds();
            final int x = (int) event.getX();
            final int y = (int) event.getY();
            // A tap on the trailing drawable clears the text
            if (x >= (getWidth() - bounds.width() * 2)
                    && x <= (getWidth() - getPaddingRight())
                    && y >= getPaddingTop()
                    && y <= (getHeight() - getPaddingBottom())) {
                this.setText("");
                // The event becomes a cancel before the superclass sees it, so the EditText
                // handles the tap as a cancelled gesture.
                event.setAction(MotionEvent.ACTION_CANCEL);
            }
        }

        return super.onTouchEvent(event);
    }

    @Override protected void finalize() throws Throwable {
        drawableEnd = null;
        super.finalize();
    }
}
