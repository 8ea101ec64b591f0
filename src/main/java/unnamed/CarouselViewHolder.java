/*
 * Holds a titled horizontal carousel row: the constructor sets up a snapping horizontal list and
 * hides the title, and callers fill in the listener, decoration and adapter. The view pools map is
 * passed in from outside and only stored here.
 */
package unnamed;

import android.content.res.Resources;
import android.support.v4.R;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pelvenix.android.canal.views.custom.HorizontalSnappingRecyclerView;

public final class CarouselViewHolder extends RecyclerView.ViewHolder {
  public final Resources resources;
  public final HorizontalSnappingRecyclerView recyclerView;
  public final TextView titleView;
  public final ArrayMap<Integer, ContentHolder> viewPools;
  public LinearLayoutManager layoutManager;
  public EdgeSpacingDecoration decoration;
  public ItemSelectionListener listener;

  public CarouselViewHolder(View itemView, ArrayMap<Integer, ContentHolder> viewPools) {
    super(itemView);
    resources = itemView.getContext().getResources();
    this.viewPools = viewPools;
    recyclerView = (HorizontalSnappingRecyclerView) itemView.findViewById(R.id.carousel);
    // Without a carousel view in the layout, layoutManager stays null and no list setup runs.
    if (recyclerView != null) {
      layoutManager = new LinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.HORIZONTAL, false);
      recyclerView.setLayoutManager(layoutManager);
      recyclerView.setSnapEnabled(true);
      // The edge width comes from the row_edge_width dimension, converted to pixels.
      recyclerView.setDecorationWidth(resources.getDimensionPixelSize(R.dimen.row_edge_width));
      // A null item animator makes item changes apply without animation.
      recyclerView.setItemAnimator(null);
      layoutManager.setSmoothScrollbarEnabled(true);
      recyclerView.setNestedScrollingEnabled(false);
      recyclerView.setHasFixedSize(true);
    }
    titleView = (TextView) itemView.findViewById(R.id.title);
    if (titleView != null) {
      titleView.setTypeface(SpanUtils.typefaceRegular);
      // The title starts hidden; callers must make it visible when the row has one.
      titleView.setVisibility(View.GONE);
    }
  }

  public interface ItemSelectionListener {
    void onItemSelected(ContentItem item);
  }
}
