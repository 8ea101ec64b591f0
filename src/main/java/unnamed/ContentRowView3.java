/*
 * Shows a titled horizontal row of content tiles that loads more pages as the adapter asks for
 * them. bind fills the adapter from a ContentSection. When the adapter calls onLoadMore, the row
 * requests the section's next page, ContentLoadSubscriber appends it, and the loading flag keeps
 * one request in flight at a time. Focus that arrives on the row is passed to the last clicked
 * item, and clicks are reported to the ContentListener with the row index. Detaching cancels a
 * pending request, and attaching again restarts it.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelvenix.android.tv.widgets.TvLinearRecyclerView;

import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public final class ContentRowView3 extends FrameLayout implements TvLinearRecyclerView.ChildViewProvider, ProgramPagerAdapter.PagingListener, ProgressListener {
    private TextView titleText;
    private TvLinearRecyclerView recyclerView;
    /**
     * The section last bound; each loaded page updates its paging data in place.
     */
    ContentSection content;
    private ContentListener listener;
    private int rowIndex;
    /**
     * Adapter position of the last clicked item; -1 until a click, in which case focus goes to the
     * list instead.
     */
    private int focusedPosition;
    /**
     * The page request in progress; the subscriber releases it on completion or error.
     */
    Subscription loadSubscription;
    /**
     * True from onLoadMore until the request completes, fails or the view detaches; further
     * requests are refused meanwhile.
     */
    boolean loading;
    /**
     * Set when a page request was dropped on detach, so that attaching again starts it anew.
     */
    private boolean reloadOnAttach;
    ProgramPagerAdapter adapter;
    private OnFocusChangeListener focusChangeListener;

    public ContentRowView3(Context context) {
        super(context);
        this.focusedPosition = -1;
        this.loading = false;
        // Hands focus on to the last focused item, or to the list itself.
        this.focusChangeListener = new OnFocusChangeListener() {
            @Override
            public final void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus) {
                    if(focusedPosition >= 0) {
                        View child = recyclerView.getLayoutManager().findViewByPosition(focusedPosition);
                        if(child != null) {
                            child.requestFocus();
                        } else {
                            // FOCUS_DOWN: the direction focus is said to arrive from.
                            recyclerView.requestFocus(View.FOCUS_DOWN);
                        }
                    } else {
                        recyclerView.requestFocus(View.FOCUS_DOWN);
                    }
                }
            }
        };
        LayoutInflater.from(context).inflate(R.layout.view_content_row2_tv, this);
        this.titleText = (TextView)this.findViewById(R.id.txtTitle);
        this.recyclerView = (TvLinearRecyclerView)this.findViewById(R.id.rowRecycler);
        // Orientation 0 is horizontal, not reversed.
        this.recyclerView.setLayoutManager(new LinearLayoutManager(context, 0, false));
        this.recyclerView.setFocusIntervalTime(100);
        this.adapter = new ProgramPagerAdapter();
        // The adapter reports clicks, item selections and load-more requests back to this row.
        this.adapter.listener = this;
        this.recyclerView.setAdapter(this.adapter);
        this.recyclerView.addItemDecoration(new SpacingDecoration(context));
        // The row itself takes focus so that its focus listener can pass focus on to an item.
        this.setFocusable(true);
        this.setOnFocusChangeListener(this.focusChangeListener);
    }

    @Override
    public final void onPositionClicked(int position) {
        this.focusedPosition = position;
        View focusedChild = this.recyclerView.getFocusedChild();
        if(focusedChild != null) {
            // Centre the focused child in the row.
            int offset = focusedChild.getLeft() - (this.recyclerView.getMeasuredWidth() / 2 - focusedChild.getMeasuredWidth() / 2);
            this.recyclerView.smoothScrollBy(offset, 0);
        }

        if(this.listener != null) {
            // Reports the row index, not the item position.
            this.listener.onPositionSelected(this.rowIndex);
        }

    }

    @Override
    public final void onItemSelected(Object item) {
        if(this.listener != null) {
            this.listener.onItemSelected((ContentItem)item);
        }

    }

    @Override
    public final void onLoadMore() {
        // Requests only when the section pages, is not on its last page and no request is running.
        if(this.content != null && this.content.hasPaging() && !this.content.isLastPage() && !this.loading) {
            this.loading = true;
            // Drops any earlier subscription before replacing it.
            RxUtils.unsubscribeQuietly(this.loadSubscription);
            // Loads the next page on a background thread.
            Observable request = ApiServices.getCanalService(this.getContext()).getContents(this.content.getNextPageUrl()).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
            this.loadSubscription = request.subscribe(new ContentLoadSubscriber(this));
        }

    }

    @Override
    public final View getViewAt(int position) {
        // Returns null for a position the layout manager has not laid out.
        return this.recyclerView.getLayoutManager().findViewByPosition(position);
    }

    @Override
    public final void onReady() {
    }

    @Override
    public final void onLoadingChanged(boolean loading) {
        // Disables the adapter while loading is in progress and enables it again when loading
        // ends.
        this.adapter.enabled = !loading;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (this.reloadOnAttach) {
            this.reloadOnAttach = false;
            onLoadMore();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A running page request is dropped; attaching again starts it anew.
        RxUtils.unsubscribeQuietly(this.loadSubscription);
        this.loadSubscription = null;
        this.reloadOnAttach = this.loading;
        // Cleared so that the onLoadMore call on reattach is not refused by the flag.
        this.loading = false;
    }

    /**
     * section must not be null, since its title is read at once. The adapter's items are replaced
     * by the section's contents, and the footer shows unless the section is on its last page.
     */
    public final void bind(ContentSection section, int rowIndex, boolean enabled) {
        this.content = section;
        this.rowIndex = rowIndex;
        if(TextUtils.isEmpty(section.title)) {
            this.titleText.setVisibility(View.GONE);
        } else {
            this.titleText.setText(section.title);
            this.titleText.setVisibility(View.VISIBLE);
        }

        this.adapter.enabled = enabled;
        ProgramPagerAdapter adapter = this.adapter;
        List items = section.contents;
        AspectRatio ratio = section.getDisplayParameters();
        adapter.footerVisible = !section.isLastPage();
        adapter.config = ratio;
        adapter.items.clear();
        adapter.items.addAll(items);
        adapter.notifyDataSetChanged();
    }

    public final void setListener(ContentListener listener) {
        this.listener = listener;
    }

    public interface ContentListener {
        void onPositionSelected(int rowIndex);

        void onItemSelected(ContentItem item);
    }
}
