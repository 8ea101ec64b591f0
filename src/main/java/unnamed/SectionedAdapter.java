/*
 * Lists downloads in one RecyclerView under two headers, with in-progress downloads first and
 * completed ones second. setItems splits the given DownloadItem list by progress into partialItems
 * and fullItems, then rebuilds items as a header ContentItem followed by each non-empty group.
 * getItemViewType maps headers to type 6 and downloads to 10 or 20, depending on layoutMode.
 * onCreateViewHolder builds these holders through HeaderFactory and ViewHolderFactory and wires
 * listeners that map a tapped view back to its DownloadItem. onBindViewHolder flags the download
 * whose contentId matches selected.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class SectionedAdapter extends RecyclerView.Adapter {
    private static final String TAG = SectionedAdapter.class.getSimpleName();
    /**
     * List of all downloads to display; both completed downloads and pending downloads.
     * May contain instances of {@link ContentItem} to show headers.
     */
    public final List<Object> items = new ArrayList<Object>();
    public int layoutMode;
    /**
     * setItems replaces selected and selectedIndex only when it is given a non-null selection;
     * every download holder receives selectedIndex when bound.
     */
    public DownloadItem selected;
    public int selectedIndex;
    private final Context context;
    private final ListListener listener;
    private final HeaderFactory headerFactory;
    private final ViewHolderFactory itemFactory;
    /**
     * These scratch lists are cleared and refilled by each setItems call, and they hold the same
     * DownloadItem objects as items.
     */
    private ArrayList<DownloadItem> fullItems = new ArrayList<DownloadItem>();
    private ArrayList<DownloadItem> partialItems = new ArrayList<DownloadItem>();
    /**
     * Any failure, such as NO_POSITION (-1) during a pending removal, is swallowed and the tap is
     * ignored.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            try {
                int adapterPosition = ((AsyncImageViewHolder) view.getTag()).getAdapterPosition();
                DownloadItem download = (DownloadItem) SectionedAdapter.this.items.get(adapterPosition);
                if (SectionedAdapter.this.listener != null) {
                    SectionedAdapter.this.listener.onItemClick(download);
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * This listener is attached to each holder's contentView, so a tap there reports
     * onItemLongClick instead of onItemClick.
     */
    private final View.OnClickListener longClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            try {
                int adapterPosition = ((AsyncImageViewHolder) view.getTag()).getAdapterPosition();
                DownloadItem download = (DownloadItem) SectionedAdapter.this.items.get(adapterPosition);
                if (SectionedAdapter.this.listener != null) {
                    SectionedAdapter.this.listener.onItemLongClick(download);
                }
            } catch (Exception e) {
            }
        }
    };

    public interface ListListener {
        void onItemClick(DownloadItem download);

        void onItemLongClick(DownloadItem download);
    }

    public SectionedAdapter(Context context, int playable, ArrayList<DownloadItem> fullItems,
                            DownloadItem selected, int index, ListListener listener) {
        this.setHasStableIds(true);
        this.context = context;
        this.listener = listener;
        this.selected = selected;
        this.selectedIndex = index;
        this.layoutMode = playable;
        this.itemFactory = new ViewHolderFactory();
        this.headerFactory = new HeaderFactory();
        // context must be assigned before this call, because setItems reads the header titles from
        // string resources.
        this.setItems(fullItems, selected, index);
    }

    /**
     * Returns either a header ContentItem or a DownloadItem; an out-of-range position gives null.
     */
    public final Object getItem(int position) {
        Object item = null;
        try {
            item = this.items.get(position);
        } catch (Exception e) {
        }
        return item;
    }

    /**
     * No change notice is sent here, so a caller that rebuilds a list already on screen must
     * notify the adapter itself. Example: progresses 0.4, 1.0 and 0.9 give items = [in-progress
     * header, 0.4, 0.9, downloads header, 1.0]. With every progress at 1.0 or above, the first
     * header is left out.
     */
    public final void setItems(ArrayList<DownloadItem> items, DownloadItem selected, int index) {
        if (selected != null) {
            this.selected = selected;
            this.selectedIndex = index;
        }
        this.fullItems.clear();
        this.partialItems.clear();
        this.items.clear();
        int N = items.size();
        for (int i = 0; i < N; i++) {
            // a progress of 1.0 or more marks a completed download
            if (items.get(i).progress >= 1.0F) {
                this.fullItems.add(items.get(i));
            } else {
                this.partialItems.add(items.get(i));
            }
        }
        if (this.partialItems.size() > 0) {
            ContentItem aux = new ContentItem();
            aux.title = this.context.getString(R.string.mobile__downloads_in_progress__list_title);
            // getItemCount() is the current size, so each insert appends, and the completed group
            // always follows the in-progress group.
            this.items.add(getItemCount(), aux);
            this.items.addAll(getItemCount(), this.partialItems);
        }
        if (this.fullItems.size() > 0) {
            ContentItem aux = new ContentItem();
            aux.title = this.context.getString(R.string.common__downloads);
            this.items.add(getItemCount(), aux);
            this.items.addAll(getItemCount(), this.fullItems);
        }
    }

    @Override
    public int getItemViewType(int position) {
        int viewType;
        // A header is recognised by being a ContentItem; downloads get type 10 when layoutMode is
        // 1 and type 20 otherwise.
        if (this.items.get(position) instanceof ContentItem) {
            viewType = 6;
        } else if (this.items.get(position) instanceof DownloadItem) {
            viewType = this.layoutMode == 1 ? 10 : 20;
        } else {
            throw new IllegalArgumentException("No delegate found");
        }

        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        AsyncImageViewHolder asyncHolder;
        switch (viewType) {
            case 6:
                // Header holders get no click listener, so taps on a header do nothing.
                holder = HeaderFactory.createTitleButton(parent);
                break;
            case 10:
                // The two download types differ only in the type passed to
                // ViewHolderFactory.create; in both, the holder is tagged on itemView and
                // contentView for the listeners.
                asyncHolder = (AsyncImageViewHolder) ViewHolderFactory.create(parent, 10);
                holder = asyncHolder;
                asyncHolder.itemView.setTag(holder);
                asyncHolder.itemView.setOnClickListener(this.clickListener);
                asyncHolder.contentView.setTag(holder);
                asyncHolder.contentView.setOnClickListener(this.longClickListener);
                break;
            case 20:
                asyncHolder = (AsyncImageViewHolder) ViewHolderFactory.create(parent, 20);
                holder = asyncHolder;
                asyncHolder.itemView.setTag(holder);
                asyncHolder.itemView.setOnClickListener(this.clickListener);
                asyncHolder.contentView.setTag(holder);
                asyncHolder.contentView.setOnClickListener(this.longClickListener);
                break;
            default:
                throw new IllegalArgumentException("No delegate found");
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The switch uses the holder's own view type, so it matches what onCreateViewHolder built.
        switch (holder.getItemViewType()) {
            case 6:
                try {
                    ContentItem item = (ContentItem) this.items.get(position);
                    ((TitleButtonViewHolder) holder).bind(item);
                } catch (Exception e) {
                }
                break;
            case 10:
            case 20:
                AsyncImageViewHolder asyncHolder = (AsyncImageViewHolder) holder;

                try {
                    boolean isSelected;
                    DownloadItem download = (DownloadItem) this.items.get(position);
                    try {
                        // A null contentId on the download throws NullPointerException, and the
                        // inner catch turns it into not selected.
                        if (this.selected != null && download.contentId.equals(this.selected.contentId)) {
                            isSelected = true;
                        } else {
                            isSelected = false;
                        }
                    } catch (Exception e) {
                        isSelected = false;
                    }

                    asyncHolder.bind(download, isSelected, selectedIndex);
                } catch (Exception e) {
                    // If the entry is not a DownloadItem or the first bind throws, the holder is
                    // bound again with a null download and no selection.
                    asyncHolder.bind(null, false, selectedIndex);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        return this.items == null ? 0 : this.items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
