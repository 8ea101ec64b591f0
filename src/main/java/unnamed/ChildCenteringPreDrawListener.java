package unnamed;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Handle centering of first child after this child has been added to the view hierarchy.
 */
final class ChildCenteringPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

    final SubtitlesDialog dialog;
    final View firstChild;

    ChildCenteringPreDrawListener(SubtitlesDialog dialog, View child) {
        this.dialog = dialog;
        firstChild = child;
    }

    @Override
    public boolean onPreDraw() {
        // Remove this listener
        firstChild.getViewTreeObserver().removeOnPreDrawListener(this);

        // Vertical center
        int paddingVertical = dialog.scrollView.getHeight() / 2 - firstChild.getHeight() / 2;

        // Equal top and bottom padding lets both the first and the last item scroll to the middle.
        // For example, scroll view 600 and item 100 give 250 px on each side.
        dialog.radioGroup.setPadding(dialog.radioGroup.getPaddingLeft(), paddingVertical,
                dialog.radioGroup.getPaddingRight(), paddingVertical);

        // This frame is skipped so the padded layout is what gets drawn.
        return false;
    }
}
