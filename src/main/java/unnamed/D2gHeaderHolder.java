/*
 * Wraps a DetailPageD2gHeaderView that it creates from the context, exposed as header, without
 * inflating a layout.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.pelvenix.android.canal.views.custom.DetailPageD2gHeaderView;

public final class D2gHeaderHolder extends RecyclerView.ViewHolder
{
    public DetailPageD2gHeaderView header;

    public D2gHeaderHolder(Context context)
    {
        super(new DetailPageD2gHeaderView(context));
        header = (DetailPageD2gHeaderView) itemView;
    }
}
