package unnamed;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Row showing a vertical program list loaded per request. Parsed results are stored in a map
 * shared with the caller, keyed by requestId.
 */
public final class RowViewHolder extends RecyclerView.ViewHolder implements ProgramListAdapter.ProgramClickListener {

    public final HttpClient fetcher;
    public int requestId;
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
        // Stays -1 until a request id is assigned.
        this.requestId = -1;
        this.context = itemView.getContext();
        // Holds the caller's map itself, so entries written by responses are visible to the
        // caller.
        this.resultCache = resultCache;
        this.listener = itemClickListener;
        this.image = (ImageView)view.findViewById(R.id.card_logo);
        this.progressBar = (ProgressBar)view.findViewById(R.id.card_spinner);
        this.recyclerView = (RecyclerView)view.findViewById(R.id.timeline_programs);
        // Orientation 1 is LinearLayoutManager.VERTICAL, not reversed.
        this.layoutManager = new LinearLayoutManager(this.context, 1, false);
        this.adapter = new ProgramListAdapter(this);
        this.recyclerView.setLayoutManager(this.layoutManager);
        this.recyclerView.setAdapter(this.adapter);
        // Stays hidden until a response is empty, fails, or finds no network.
        this.emptyView = (TextView)this.itemView.findViewById(R.id.timeline_empty);
        if(this.emptyView != null) {
            this.emptyView.setTypeface(SpanUtils.typefaceRegular);
            this.emptyView.setVisibility(View.GONE);
        }

    }

    @Override
    public final void onProgramClick(ContentItem item) {
        if(this.listener != null) {
            this.listener.onItemClick(item);
        }

    }

}
