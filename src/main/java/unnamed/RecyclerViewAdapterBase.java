/*
 * Abstract RecyclerView adapter base that also implements ProgressListener and adds nothing else.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;

public abstract class RecyclerViewAdapterBase<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> implements ProgressListener {
}
