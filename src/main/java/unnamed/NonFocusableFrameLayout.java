/*
 * Builds a frame layout, inflated from its own layout file, that cannot be made focusable: both
 * focusable setters ignore their argument and pass false to the framework.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

public final class NonFocusableFrameLayout extends FrameLayout {
    public NonFocusableFrameLayout(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_non_focusable_frame_layout, this);
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures exactly as FrameLayout does.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public final void setFocusable(boolean focusable) {
        super.setFocusable(false);
    }

    @Override
    public final void setFocusableInTouchMode(boolean focusableInTouchMode) {
        super.setFocusableInTouchMode(false);
    }
}
