/*
 * Holds a timeline row: a logo, a spinner, an empty-state label and a vertical list of programs
 * fed by ProgramListAdapter. Program clicks from that list are passed on to the carousel's item
 * listener. TimeSlicesListener handles one HTTP response for the row. Its onComplete parses time
 * slices into the shared items list and stores the result in the row's resultCache under
 * requestId. Its onSuccess, onFailure and onNetworkUnavailable fill the list or show the empty
 * label, then hide the spinner.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class RowViewHolder extends RecyclerView.ViewHolder implements ProgramListAdapter.ProgramClickListener {

    public final HttpClient fetcher;
    /**
     * Starts at -1; onComplete stores its result under whatever id the row holds at that moment.
     */
    public int requestId;
    /**
     * The cache is passed in, so rows can share it; its keys are request ids.
     */
    public final SparseArray<ItemList> resultCache;
    private final ProgramCarouselAdapter.ItemClickListener listener;
    public final ImageView image;
    public final ProgramListAdapter adapter;
    public final TextView emptyView;
    public final Context context;
    public final RecyclerView recyclerView;
    public final ProgressBar progressBar;
    public final LinearLayoutManager layoutManager;

    public RowViewHolder(View view, ProgramCarouselAdapter.ItemClickListener itemClickListener, SparseArray<ItemList> resultCache) {
        super(view);
        this.fetcher = new HttpClient();
        this.requestId = -1;
        this.context = itemView.getContext();
        this.resultCache = resultCache;
        this.listener = itemClickListener;
        this.image = (ImageView)view.findViewById(R.id.card_logo);
        this.progressBar = (ProgressBar)view.findViewById(R.id.card_spinner);
        this.recyclerView = (RecyclerView)view.findViewById(R.id.timeline_programs);
        // The list is vertical and not reversed; onSuccess uses this manager to scroll to the
        // target slice.
        this.layoutManager = new LinearLayoutManager(this.context, LinearLayoutManager.VERTICAL, false);
        this.adapter = new ProgramListAdapter(this);
        this.recyclerView.setLayoutManager(this.layoutManager);
        this.recyclerView.setAdapter(this.adapter);
        this.emptyView = (TextView)this.itemView.findViewById(R.id.timeline_empty);
        if(this.emptyView != null) {
            this.emptyView.setTypeface(SpanUtils.typefaceRegular);
            // The empty label starts hidden and is shown only by the response handlers below.
            this.emptyView.setVisibility(View.GONE);
        }

    }

    @Override
    public final void onProgramClick(ContentItem item) {
        // Clicks are dropped when no listener was supplied.
        if(this.listener != null) {
            this.listener.onItemClick(item);
        }

    }

    public static final class TimeSlicesListener implements HttpClient.ResponseListener {
        final RowViewHolder row;
        final TimeSliceData timeSliceData;
        /**
         * onComplete fills this same list object, stores it in itemList and onSuccess hands it to
         * the adapter.
         */
        final ArrayList items;
        final ItemList itemList;
        /**
         * The time slice value whose first program onSuccess scrolls to.
         */
        final int targetIndex;

        public TimeSlicesListener(RowViewHolder row, TimeSliceData timeSliceData, ArrayList items, ItemList itemList, int targetIndex) {
            this.row = row;
            this.timeSliceData = timeSliceData;
            this.items = items;
            this.itemList = itemList;
            this.targetIndex = targetIndex;
        }

        @Override
        public final void onComplete(byte[] data) {
            try {
                TimeSliceData sliceData = timeSliceData;
                // The bytes are decoded with the platform default charset.
                JSONObject json = new JSONObject(new String(data));
                try {
                    JSONObject tracking;
                    // Tracking data is merged into the existing AnalyticsInfo, which is created on
                    // first use.
                    if ((tracking = json.optJSONObject("tracking")) != null) {
                        if (sliceData.tracking == null) {
                            sliceData.tracking = new AnalyticsInfo();
                        }

                        AnalyticsInfo.parse(sliceData.tracking, tracking);
                    }

                    JSONArray slices;
                    if ((slices = json.optJSONArray("timeSlices")) != null) {
                        // A non-empty array replaces the old slices before parsing, and a missing
                        // "timeSlices" key clears them.
                        if (slices.length() > 0) {
                            if (sliceData.timeSlices == null) {
                                sliceData.timeSlices = new ArrayList<>();
                            } else {
                                sliceData.timeSlices.clear();
                            }
                        }

                        TimeSliceGroup.parseList(sliceData.timeSlices, slices);
                    } else if (sliceData.timeSlices != null) {
                        sliceData.timeSlices.clear();
                    }
                } catch (Exception e) {
                    throw e;
                }

                // The flat list is rebuilt from scratch on each response.
                this.items.clear();
                // flatten all slices into one list, tagging each content with its time slice
                int sliceCount = this.timeSliceData.timeSlices != null ? this.timeSliceData.timeSlices.size() : 0;
                for (int i = 0; i < sliceCount; ++i) {
                    int contentCount = this.timeSliceData.timeSlices.get(i).contents != null ? this.timeSliceData.timeSlices.get(i).contents.size() : 0;

                    for (int j = 0; j < contentCount; ++j) {
                        // Each content's version is set to its slice's timeSlice value, so
                        // onSuccess can find where a slice starts in the flat list. For example,
                        // slices 8 (two programs) and 9 (one program) give versions [8, 8, 9].
                        this.timeSliceData.timeSlices.get(i).contents.get(j).version = Integer.valueOf(this.timeSliceData.timeSlices.get(i).timeSlice);
                        this.items.add(this.timeSliceData.timeSlices.get(i).contents.get(j));
                    }
                }

                this.itemList.items = this.items;
                // The result is cached under the row's current requestId; a parse failure skips
                // this step and leaves items empty.
                this.row.resultCache.put(this.row.requestId, this.itemList);
            } catch (Exception e) {
                this.items.clear();
            }
        }

        @Override
        public final void onSuccess(byte[] data) {
            RowViewHolder holder = this.row;
            // Shows whatever items holds, so if onComplete failed to parse, the list is empty and
            // the empty-state branch below runs.
            holder.adapter.setPrograms(items);
            holder.adapter.notifyDataSetChanged();
            if(this.items.size() > 0) {
                int target = this.targetIndex;

                // Scrolls the first item whose version equals targetIndex to the top: with
                // versions [8, 8, 9] and a target of 9, that is position 2. With no match, the
                // scroll position is left as it was.
                for(int i = 0; i < this.items.size(); ++i) {
                    ContentItem item;
                    if((item = (ContentItem)this.items.get(i)) != null && item.version == target) {
                        holder.layoutManager.scrollToPositionWithOffset(i, 0);
                        break;
                    }
                }

                ScrollHelper.fadeIn(holder.recyclerView, 150, 0);
            } else if(holder.emptyView != null) {
                // An empty result and an HTTP failure show the same message; only
                // onNetworkUnavailable uses the network-error text.
                holder.emptyView.setText(holder.context.getString(R.string.list_empty_content));
                holder.emptyView.setVisibility(View.VISIBLE);
            }

            if(holder.progressBar != null) {
                holder.progressBar.setVisibility(View.GONE);
            }

        }

        @Override
        public final void onFailure(int statusCode, byte[] data) {
            RowViewHolder holder = this.row;
            if(holder.emptyView != null) {
                holder.emptyView.setText(holder.context.getString(R.string.list_empty_content));
                holder.emptyView.setVisibility(View.VISIBLE);
            }

            if(holder.progressBar != null) {
                holder.progressBar.setVisibility(View.GONE);
            }

        }

        @Override
        public final void onNetworkUnavailable() {
            RowViewHolder holder = this.row;
            if(holder.emptyView != null) {
                holder.emptyView.setText(holder.context.getString(R.string.list_network_error));
                holder.emptyView.setVisibility(View.VISIBLE);
            }

            if(holder.progressBar != null) {
                holder.progressBar.setVisibility(View.GONE);
            }

        }

    }
}
