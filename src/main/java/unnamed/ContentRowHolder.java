/*
 * Holds a horizontal row of content that loads more pages as the user scrolls. Its state lives in
 * a ContentHolder taken from items at this holder's adapter position. In it, program is the row
 * adapter, episode the first page, schedule the paging of the last loaded page, and enabled is set
 * while a request is running. scrollListener calls loadMore near the end of the row, and loadMore
 * sends a request to loadCallback. onSuccess appends the page that onComplete parsed into page, so
 * the parse has to come first. setLoading keeps a placeholder at the row's end, and hideContent
 * collapses a row that ends up empty.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.R;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelvenix.android.canal.views.custom.HorizontalSnappingRecyclerView;

import org.json.JSONObject;

public final class ContentRowHolder extends RecyclerView.ViewHolder
{
    /**
     * Every callback looks its ContentHolder up here again by the current adapter position instead
     * of keeping a reference, so a recycled holder acts on the row it now shows.
     */
    public final ArrayMap<Integer, ContentHolder> items;
    public final HorizontalSnappingRecyclerView recycler;
    private final Context context;
    public final Resources resources;
    public final TextView title;
    public final Button button;
    public EdgeSpacingDecoration section;
    /**
     * Receives short clicks through clickListener and MixedRowListener, and long clicks as
     * onItemChanged.
     */
    public RowListener listener;
    /**
     * clickListener passes this item to listener; a click does nothing while this field or
     * listener is null.
     */
    public ContentItem selectedItem;
    /**
     * Created only when the recycler is found; scrollListener reads the visible range from it.
     */
    public LinearLayoutManager layoutManager;

    /**
     * True while a placeholder is meant to end the row; onSuccess removes that last item before it
     * appends a new page.
     */
    private boolean loading = false;
    private final HttpClient loader = new HttpClient();

    private final HttpClient.ResponseListener loadCallback = new HttpClient.ResponseListener()
    {
        // Reused for every response of this holder; populateFromJson fills the same object each
        // time.
        final ListPage page = new ListPage();

        // Decodes with the platform default charset. The parsed paging is stored as schedule,
        // which loadMore uses for the next URL. Parse errors are swallowed and page's contents
        // are cleared.
        public final void onComplete(byte[] bytes)
        {
            try
            {
                String json = new String(bytes);
                JSONObject pageJson = new JSONObject(json);

                ListPage.populateFromJson(page, pageJson);
                ContentHolder holder = ContentRowHolder.this.items.get(ContentRowHolder.this.getAdapterPosition());

                if (holder != null)
                {
                    holder.schedule = page.paging;
                }
            }
            catch (Exception ignored)
            {
                page.contents = null;
            }
        }

        public final void onSuccess(byte[] bytes)
        {
            try
            {
                ContentHolder holder = ContentRowHolder.this.items.get(ContentRowHolder.this.getAdapterPosition());

                if (holder != null)
                {
                    // The last item is the placeholder from setLoading(true), so it is removed
                    // before the new page goes in after the real items.
                    if ((ContentRowHolder.this.loading) && (holder.program != null))
                    {
                        holder.program.removeItem(holder.program.getItemCount() - 1);
                    }

                    // An empty page, or one whose contents were set to null by a parse error,
                    // appends nothing.
                    if ((holder.program != null) && (page.contents != null) && (page.contents.size() > 0))
                    {
                        // The page just loaded, shown like the row's first one.
                        ContentSection loaded = new ContentSection();
                        loaded.contents = page.contents;
                        loaded.displayParameters = holder.episode.displayParameters;
                        holder.program.addPage(holder.program.getItemCount(), loaded);
                    }

                    // Keeps a placeholder at the end while more pages remain, and removes it after
                    // the last page.
                    ContentRowHolder.this.setLoading(!page.isLastPage(), holder);

                    // A row that still has no items after a response is collapsed; otherwise its
                    // title and list are faded in.
                    if(holder.program.getItemCount() <= 0)
                    {
                        ContentRowHolder.this.hideContent();
                    }
                    else
                    {
                        ScrollHelper.fadeIn(ContentRowHolder.this.title, 150, 0);
                        ScrollHelper.fadeIn(ContentRowHolder.this.recycler, 150, 0);
                    }
                }

                OmnitureTracker.trackWithSource(ContentRowHolder.this.context, page, null);
            }
            catch (Exception ignored)
            {

            }

            // Clears the running flag in a separate try, so it still happens when the update above
            // throws; scrolling can then request the next page.
            try
            {
                ContentHolder holder = ContentRowHolder.this.items.get(ContentRowHolder.this.getAdapterPosition());
                holder.enabled = false;
            }
            catch (Exception ignored)
            {

            }
        }

        // Ends the request. A row with no items is collapsed, and a row that has items loses its
        // trailing placeholder.
        public final void onFailure(int i, byte[] bytes)
        {
            try
            {
                ContentHolder holder = ContentRowHolder.this.items.get(ContentRowHolder.this.getAdapterPosition());
                holder.enabled = false;

                if(holder.program != null)
                {
                    if (holder.program.getItemCount() == 0)
                    {
                        ContentRowHolder.this.hideContent();
                    }
                    else
                    {
                        ContentRowHolder.this.setLoading(false, holder);
                    }
                }
            }
            catch (Exception ignored)
            {

            }
        }

        // Handled the same way as onFailure.
        public final void onNetworkUnavailable()
        {
            try
            {
                ContentHolder holder = ContentRowHolder.this.items.get(ContentRowHolder.this.getAdapterPosition());
                holder.enabled = false;

                if(holder.program != null)
                {
                    if (holder.program.getItemCount() == 0)
                    {
                        ContentRowHolder.this.hideContent();
                    }
                    else
                    {
                        ContentRowHolder.this.setLoading(false, holder);
                    }
                }
            }
            catch (Exception ignored)
            {

            }
        }
    };

    public final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener()
    {
        public final void onScrolled(RecyclerView view, int x, int y)
        {
            try
            {
                ContentHolder holder = ContentRowHolder.this.items.get(ContentRowHolder.this.getAdapterPosition());
                // Saves the first visible position in the ContentHolder.
                holder.index = ContentRowHolder.this.layoutManager.findFirstVisibleItemPosition();

                int visibleItems = holder.program.getItemCount();
                int scrolled = ContentRowHolder.this.layoutManager.findLastVisibleItemPosition();

                // Loads once the last visible item is within 15 of the end and no request is
                // running, and only while the row has fewer items than totalAvailableContents of
                // the first page. Example: with 40 items, position 25 triggers a load because 25
                // >= 40 - 15.
                if ((holder.episode.paging != null) && (scrolled >= visibleItems - 15) && !holder.enabled)
                {
                    if (visibleItems < holder.episode.paging.totalAvailableContents)
                    {
                        ContentRowHolder.this.loadMore();
                    }
                }
            }
            catch (Exception ignored)
            {

            }
        }
    };

    public final View.OnClickListener clickListener = new View.OnClickListener()
    {
        public final void onClick(View view)
        {
            if ((ContentRowHolder.this.listener != null) && (ContentRowHolder.this.selectedItem != null))
            {
                ContentRowHolder.this.listener.onItemClick(ContentRowHolder.this.selectedItem);
            }
        }
    };

    /**
     * Sets up the horizontal snapping list when the layout has one, and hides the title until
     * content arrives.
     */
    public ContentRowHolder(View view, ArrayMap<Integer, ContentHolder> map)
    {
        super(view);

        this.context = view.getContext();
        this.resources = this.context.getResources();
        this.items = map;

        this.recycler = ((HorizontalSnappingRecyclerView)view.findViewById(R.id.row_recycler));

        if (this.recycler != null)
        {
            this.layoutManager = new LinearLayoutManager(this.recycler.getContext(), LinearLayoutManager.HORIZONTAL, false);
            this.recycler.setLayoutManager(this.layoutManager);
            this.recycler.setSnapEnabled(true);
            this.recycler.setDecorationWidth(this.resources.getDimensionPixelSize(R.dimen.row_edge_width));
            // With no item animator, appended pages and placeholder changes appear without
            // animation.
            this.recycler.setItemAnimator(null);

            layoutManager.setSmoothScrollbarEnabled(true);

            recycler.setNestedScrollingEnabled(false);
            // Tells the recycler that adapter changes do not change its own size.
            recycler.setHasFixedSize(true);
        }

        this.title = ((TextView)view.findViewById(R.id.title));

        if (this.title != null)
        {
            this.title.setTypeface(SpanUtils.typefaceRegular);
            // Stays hidden until onSuccess fades it in.
            this.title.setVisibility(View.GONE);
        }

        // This id comes from a different R class than the other views of the row.
        this.button = ((Button)view.findViewById(fr.evrenex.cansso.sdkandroid.R.id.button));

        if (this.button != null) {
            this.button.setTypeface(SpanUtils.typefaceRegular);
        }
    }

    /**
     * Starts at most one request per row: it returns at once while enabled is set, and it sets
     * enabled before sending.
     */
    public final void loadMore() {
        ContentHolder holder = this.items.get(getAdapterPosition());

        if ((holder != null) && (!holder.enabled)) {
            holder.enabled = true;

            String url;

            // Once a page has stored paging, an empty row requests that paging's pageUrl and a
            // filled row uses buildPageUrl. Before that, the next page URL of the first page is
            // used.
            if (holder.schedule != null)
            {
               if( holder.program.getItemCount() > 0)
               {
                    url = holder.schedule.buildPageUrl();
               }
               else
               {
                    url = holder.schedule.pageUrl;
               }
            }
            else {
                url = holder.episode.getNextPageUrl();
            }

            // The result reaches loadCallback, which reads the ContentHolder found at the adapter
            // position at that moment.
            this.loader.sendSync(this.context, true, url, null, null, 1, this.loadCallback);
        }
    }

    /**
     * Records the flag and adds or removes the placeholder, an item whose imageUrl is loading.
     * Removal only touches a last item that is a placeholder.
     */
    public final void setLoading(boolean loading, ContentHolder holder) {
        this.loading = loading;

        if (holder.program != null)
        {
            if (this.loading)
            {
                // Skips the add when the last item already is a placeholder, so repeated calls
                // keep a single one.
                if ((holder.program.getItemCount() > 0) && ("loading".equals(holder.program.getItem(holder.program.getItemCount() - 1).imageUrl)))
                {
                    return;
                }

                ContentItem loadContentItem = new ContentItem();
                loadContentItem.imageUrl = "loading";

                MixedContentAdapter adapter = holder.program;
                // Added straight to the adapter's items and announced at the new last index, so
                // the recycler shows it.
                adapter.items.add(loadContentItem);
                adapter.notifyItemInserted(adapter.getItemCount() - 1);
            }
            else if ((holder.program.getItemCount() > 0) && ("loading".equals(holder.program.getItem(holder.program.getItemCount() - 1).imageUrl)))
            {
                holder.program.removeItem(holder.program.getItemCount() - 1);
            }
        }
    }

    public interface RowListener
    {
        void onItemClick(ContentItem item);
        void onItemChanged(ContentItem item);
    }

    /**
     * Collapses the row with GONE so it takes no space; the button is skipped when the layout has
     * none.
     */
    public final void hideContent()
    {
        title.setVisibility(View.GONE);
        recycler.setVisibility(View.GONE);
        if (button != null)
        {
            button.setVisibility(View.GONE);
        }
    }
}
