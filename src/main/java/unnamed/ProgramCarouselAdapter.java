/*
 * Lists channels, each row showing the channel logo beside a horizontal carousel of its programs.
 * Every RowViewHolder shares pageCache and looks up its program list by adapter position. A cached
 * list is shown at once and scrolled to the first program whose version equals targetIndex. On a
 * cache miss the row hides the carousel, shows its spinner and starts a fetch of the channel's
 * scheduleUrl, handing the holder and targetIndex to a TimeSlicesListener. A null channel hides
 * its row.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvenix.android.canal.application.App;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public final class ProgramCarouselAdapter extends RecyclerView.Adapter {
    public final ArrayList<Channel3> programs = new ArrayList<>();
    /**
     * Shared by every row holder created below, keyed by adapter position.
     */
    public final SparseArray<ItemList> pageCache = new SparseArray<>();
    /**
     * Compared with each cached program's version to choose the scroll position; it is 3 unless
     * the owner changes it.
     */
    public int targetIndex = 3;
    private final ItemClickListener clickListener;

    public interface ItemClickListener {
        void onItemClick(ContentItem contentItem);
    }

    public ProgramCarouselAdapter(ItemClickListener onItemClickListener) {
        this.clickListener = onItemClickListener;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.timeline_channel_carousel_row, parent, false), this.clickListener, this.pageCache);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            RowViewHolder rowHolder = (RowViewHolder) holder;
            Channel3 currentItem = this.programs.get(position);
            int currentPosition = this.targetIndex;
            // The position becomes the key for the cache lookup below.
            rowHolder.requestId = position;
            if (currentItem != null) {
                rowHolder.recyclerView.setEnabled(true);
                Context context = rowHolder.context;
                // The logo URL is resized to 160x121 and then passed through UrlUtils.format
                // before loading.
                String imageUrl = UrlUtils.format(ImageUrlResizer.resizeImageUrl(currentItem.logoUrl, context, "160x121", true), false);
                if (!TextUtils.isEmpty(imageUrl)) {
                    Picasso.with(rowHolder.context).load(imageUrl).resize((int) (160.0f / App.scaleFactor), (int) (121.0f / App.scaleFactor)).centerCrop().into(rowHolder.image, null);
                } else {
                    rowHolder.image.setImageDrawable(null);
                }
                ItemList cachedListGrid = null;
                try {
                    // resultCache is the pageCache handed over at creation. SparseArray.get
                    // returns null for a missing key, which sends the row to the fetch branch.
                    cachedListGrid = rowHolder.resultCache.get(rowHolder.requestId);
                } catch (Exception e) {
                }
                if (cachedListGrid != null) {
                    rowHolder.recyclerView.setVisibility(View.VISIBLE);
                    rowHolder.adapter.setPrograms(cachedListGrid.items);
                    int programCount = cachedListGrid.items.size();
                    // Only the first match is scrolled to. With no match, the carousel keeps its
                    // current scroll.
                    for (int i = 0; i < programCount; i++) {
                        ContentItem program = cachedListGrid.items.get(i);
                        if (program != null && program.version == currentPosition) {
                            rowHolder.layoutManager.scrollToPositionWithOffset(i, 0);
                            break;
                        }
                    }
                    if (rowHolder.progressBar != null) {
                        rowHolder.progressBar.setVisibility(View.GONE);
                    }
                    if (rowHolder.emptyView != null) {
                        rowHolder.emptyView.setVisibility(View.GONE);
                    }
                } else {
                    // INVISIBLE keeps the carousel's layout space while the spinner shows.
                    rowHolder.recyclerView.setVisibility(View.INVISIBLE);
                    if (rowHolder.progressBar != null) {
                        rowHolder.progressBar.setVisibility(View.VISIBLE);
                    }
                    if (rowHolder.emptyView != null) {
                        rowHolder.emptyView.setVisibility(View.GONE);
                    }
                    TimeSliceData timeSliceData = new TimeSliceData();
                    ArrayList emptyList = new ArrayList<>();
                    ItemList itemListGrid = new ItemList();
                    // The holder's earlier requests are cancelled first, since a recycled holder
                    // may still be loading another channel. The listener gets fresh, empty
                    // containers and the current targetIndex.
                    rowHolder.fetcher.cancelAll();
                    rowHolder.fetcher.sendSync(rowHolder.context, true, currentItem.scheduleUrl, null, null, 1, new RowViewHolder.TimeSlicesListener(rowHolder, timeSliceData, emptyList, itemListGrid, currentPosition));
                }
                rowHolder.itemView.setVisibility(View.VISIBLE);
                return;
            }
            // A null channel disables the carousel and hides the whole row.
            rowHolder.recyclerView.setEnabled(false);
            rowHolder.itemView.setVisibility(View.GONE);
        } catch (Exception e6) {
        }
    }

    @Override
    public final int getItemCount() {
        return this.programs.size();
    }
}
