/*
 * Holds a row view and exposes it as contentView, adding nothing beyond what EmptyViewHolder does.
 */
package unnamed;

import android.view.View;

public final class BackgroundViewHolder extends EmptyViewHolder {
    /** Content view. */
    public final View contentView;

    public BackgroundViewHolder(View view) {
        super(view);
        this.contentView = view;
    }
}
