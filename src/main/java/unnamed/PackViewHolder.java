/*
 * Wraps a row whose root view is itself the pack view; passing any other view type throws
 * ClassCastException in the constructor.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelvenix.android.canal.views.custom.IabPackView;

public final class PackViewHolder extends RecyclerView.ViewHolder {
    public final IabPackView packView;

    public PackViewHolder(View view) {
        super(view);
        this.packView = (IabPackView)view;
    }
}
