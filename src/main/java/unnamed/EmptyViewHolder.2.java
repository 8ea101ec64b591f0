package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Holder that adds nothing to RecyclerView.ViewHolder and binds no data.
 */
public class EmptyViewHolder extends RecyclerView.ViewHolder {

    public EmptyViewHolder(View view) {
        super(view);
    }
}
