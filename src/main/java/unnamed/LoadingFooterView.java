package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Last cell of a paged row while more items are to come: a small spinner, never focused.
 */
public final class LoadingFooterView extends FrameLayout {

    public LoadingFooterView(Context context) {
        super(context);
        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        int size = context.getResources().getDimensionPixelSize(R.dimen.loading_footer_size);
        addView(progressBar, new LayoutParams(size, size, Gravity.CENTER));
        setFocusable(false);
    }
}
