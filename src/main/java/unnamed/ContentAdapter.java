/*
 * Backs a RecyclerView with a public list of ContentItem and shows each one as a list row, a grid
 * cell or a loading placeholder. getItemViewType picks the type from the "loading" imageUrl
 * sentinel and from layoutMode, and onCreateViewHolder inflates the matching layout. createHolder
 * then wires two shared click listeners to the holder. Those listeners recover the position from
 * the ProgramViewHolder2 stored as the view's tag and pass the item at that position to the
 * ContentListener. Callers can edit items directly, or through removeItem and clearItems, which
 * also send the matching change notices.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public final class ContentAdapter extends RecyclerView.Adapter {
    public final ArrayList<ContentItem> items = new ArrayList<>();
    public int layoutMode;
    private final Context context;
    private final ContentListener listener;
    private final View.OnClickListener primaryClickListener;
    private final View.OnClickListener secondaryClickListener;
    /**
     * The type values 2, 3 and 1 must match the literal case labels in onCreateViewHolder, which
     * does not read these fields.
     */
    private final int typeGrid = 2;
    private final int typeLoading = 3;
    private final int typeSingle = 1;

    public ContentAdapter(Context context, int layoutMode, ContentListener listener) {
        // A failure such as a tag that is not a ProgramViewHolder2, or NO_POSITION (-1) while a
        // removal is pending, is swallowed and the tap does nothing.
        this.primaryClickListener = new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                try {
                    int position = ((ProgramViewHolder2) view.getTag()).getAdapterPosition();
                    if (listener != null) {
                        listener.onItemClick(items.get(position));
                    }
                } catch (Exception exception) {
                }
            }
        };
        // This listener is attached to each holder's quicktimeView, so a tap there reports
        // onItemLongClick rather than onItemClick.
        this.secondaryClickListener = new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                try {
                    int position = ((ProgramViewHolder2) view.getTag()).getAdapterPosition();
                    if (listener != null) {
                        listener.onItemLongClick(items.get(position));
                    }
                } catch (Exception exception) {
                }
            }
        };
        this.layoutMode = layoutMode;
        this.listener = listener;
        this.context = context;
    }

    @Nullable
    public final ContentItem getItem(int position) {
        Object item = null;
        // A position that is out of range throws IndexOutOfBoundsException, which is caught, so
        // the method returns null.
        try {
            item = this.items.get(position);
        } catch (Exception exception) {
        }
        return (ContentItem) item;
    }

    public final void removeItem(int position) {
        // Unlike getItem, an out-of-range position throws here, before any notice is sent.
        this.items.remove(position);
        this.notifyItemRemoved(position);
    }

    public final void clearItems() {
        int oldSize;
        // The count is read before clear(); read afterwards it would be zero and RecyclerView
        // would not learn of the removed rows.
        oldSize = this.getItemCount();
        this.items.clear();
        this.notifyItemRangeRemoved(0, oldSize);
    }

    @Override
    public final int getItemViewType(int position) {
        int type = 0;
        ContentItem item = this.items.get(position);
        // An imageUrl equal to "loading" marks a placeholder item, which gets the loading view
        // whatever layoutMode is.
        if (item.imageUrl != null && item.imageUrl.equals("loading")) {
            type = this.typeLoading;
        } else if (ScreenUtils.isLandscape(this.context) && ScreenUtils.screenSizeClass == 1) {
            type = this.layoutMode == 1 ? this.typeGrid : this.typeSingle;
        } else {
            type = this.layoutMode == 1 ? this.typeGrid : this.typeSingle;
        }
        return type;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case 1:
                holder = this.createHolder(
                        layoutInflater.inflate(R.layout.mobile__list_item_with_logo, parent, false));
                break;
            case 2:
                holder = this.createHolder(layoutInflater.inflate(R.layout.
                        mobile__grid_item_with_logo, parent, false));
                break;
            case 3:
                holder = new EmptyViewHolder(layoutInflater.inflate(R.layout.content__loading_view, parent, false));
                break;
            default:
                // Reached only for a type outside 1 to 3, which getItemViewType does not produce.
                throw new IllegalArgumentException("No delegate found");
        }
        return holder;
    }

    /**
     * Storing the holder as the tag of both its root view and its quicktimeView lets either
     * listener map a tapped view back to its adapter position.
     */
    private ProgramViewHolder2 createHolder(View item) {
        ProgramViewHolder2 holder = new ProgramViewHolder2(item);
        holder.itemView.setTag(holder);
        holder.itemView.setOnClickListener(this.primaryClickListener);
        holder.quicktimeView.setTag(holder);
        holder.quicktimeView.setOnClickListener(this.secondaryClickListener);
        return holder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Loading items have an EmptyViewHolder, so this cast fails and the exception is
        // swallowed, leaving the loading view as it was inflated.
        try {
            ((ProgramViewHolder2) holder).bind(this.items.get(position));
        } catch (Exception ex) {
        }
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }


    /**
     * Receives the ContentItem under a tapped view: onItemClick for the row itself,
     * onItemLongClick for its quicktimeView.
     */
    public static interface ContentListener {

        public abstract void onItemClick(ContentItem content);

        public abstract void onItemLongClick(ContentItem content);
    }
}
