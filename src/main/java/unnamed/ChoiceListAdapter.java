/*
 * Lists content items as checkable tab views, with one item at a time marked checked. Binding
 * checks the item whose seasonNumber equals selectedId and remembers its view. A click unchecks
 * that remembered view, checks the clicked one and reports the item, while focus changes go
 * straight to the Listener. Callers set items and selectedId from outside.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public final class ChoiceListAdapter extends RecyclerView.Adapter {
    public interface Listener {
        void onItemFocused(View item);
        void onItemSelected(ContentItem contentItem);
    }
    public List<ContentItem> items;
    public int selectedId;

    private TabItemView selectedView;
    public Listener listener;

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TabItemView itemView = new TabItemView(parent.getContext());
        itemView.setListener(itemListener);
        return new ItemViewHolder(itemView);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TabItemView itemView = (TabItemView) holder.itemView;
        ContentItem item = items.get(position);
        itemView.setData(item);

        // selectedId is compared against seasonNumber, not against an item id. When several items
        // share that value, the last one bound becomes selectedView.
        if (item.seasonNumber == selectedId) {
            itemView.setChecked(true);
            selectedView = itemView;
        }
    }

    @Override
    public final int getItemCount() {
        // A null items list shows as an empty list instead of throwing.
        return items != null ? items.size() : 0;
    }

    private TabItemView.TabItemListener itemListener = new TabItemView.TabItemListener() {
        @Override
        public final void onItemClick(TabItemView itemView, ContentItem item) {
            // selectedView is null if no matching item was bound before the first click.
            // The old view, if any, is unchecked before the new one is checked and reported.
            if (selectedView != null) selectedView.setChecked(false);
            selectedView = itemView;
            selectedView.setChecked(true);

            if (listener != null) listener.onItemSelected(item);
        }

        @Override
        public final void onItemFocus(View item) {
            if (listener != null) listener.onItemFocused(item);
        }
    };

    public final class ItemViewHolder extends RecyclerView.ViewHolder {
        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }
}
