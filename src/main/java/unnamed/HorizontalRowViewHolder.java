/*
 * Binds a detail page's visible parent-show items into a horizontal list of episode numbers and
 * keeps it scrolled to a chosen position. bind runs the inherited bindItem, then hides the list
 * when there are no items, or hands one reused adapter the items, the season number and the click
 * listener before scrolling.
 */
package unnamed;

import android.support.v4.R;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;

/**
 * View Holder for a horizontal list of items
 */
public final class HorizontalRowViewHolder extends SectionViewHolder {

  private final EpisodeNumberAdapter adapter;
  public final RecyclerView recyclerView;
  public ItemClickListener itemListener;
  /**
   * -1 means not yet computed; the first bind with items sets it, and later binds reuse it
   * unchanged.
   */
  public int selectedPosition = -1;

  public HorizontalRowViewHolder(View view) {
    super(view);
    recyclerView = (RecyclerView) view.findViewById(R.id.horizontal_list);
    adapter = new EpisodeNumberAdapter(context);
    recyclerView.setHasFixedSize(true);
    recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
    NoSpacingDecoration decoration = new NoSpacingDecoration();
    recyclerView.addItemDecoration(decoration);
  }

  @Override
  public final void bind(DetailPage item) {
    bindItem(item);
    final List<ContentItem> items = item.getVisibleParentShowItems();
    if (items == null || items.isEmpty()) {
      recyclerView.setVisibility(View.GONE);
    } else {
      final int selectedNumber = item.getSeasonNumber();
      recyclerView.setVisibility(View.VISIBLE);
      adapter.items = item.getVisibleParentShowItems();
      adapter.selectedNumber = selectedNumber;
      adapter.listener = itemListener;
      recyclerView.setAdapter(adapter);
      // Example: items with season numbers 1, 2, 3 and a selected number of 2 give position 1;
      // with no match the position is 0.
      if (selectedPosition == -1) {
        // first item matching the selected number, else the first item
        int position = 0;
        int size = adapter.items.size();
        for (int i = 0; i < size; i++) {
          if (adapter.items.get(i).seasonNumber == adapter.selectedNumber) {
            position = i;
            break;
          }
        }
        selectedPosition = position;
      }
      RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
      manager.scrollToPosition(selectedPosition);
    }
  }

  /**
   * Refreshes only what bindItem sets and leaves the list and its scroll position alone.
   */
  public final void updateRow(DetailPage item) {
    bindItem(item);
  }

  public interface ItemClickListener {
    void onItemClick(ContentItem contentItem);
  }
}
