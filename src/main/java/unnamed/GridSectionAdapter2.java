/*
 * Flattens a list of ContentSection objects into one vertical list. A "contentgrid" section
 * becomes an optional title string plus one card per ContentItem. A "carrousel" section is
 * dropped, and every other section stays a single row. getItemViewType picks a view code from each
 * entry's runtime class and its ratio or type fields, and the create and bind switches must agree
 * on those codes. Three inner listeners turn the callbacks of cards, ContentRowView and
 * ContentRowView3 into GridListener calls. focusEnabled, set by the constructor and then by
 * onReady and onLoadingChanged, is passed into cards and ContentRowView3 rows when they bind.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pelvenix.android.tv.ui.TvGridTitleView;

import java.util.ArrayList;
import java.util.List;

public class GridSectionAdapter2 extends RecyclerViewAdapterBase {

    public interface GridListener {

        void onRowClicked(int position);

        void onProgramClicked(ContentItem item);

        void onRowFocused(int position);

    }

    /**
     * Mixed entries: String titles, ContentItem cards and ContentSection rows. Rebuilt from
     * sections by buildItems.
     */
    ArrayList<Object> items = new ArrayList<>();

    /**
     * After setSections, holds only sections that have contents.
     */
    ArrayList<ContentSection> sections;

    private boolean focusEnabled;

    public GridListener listener;

    /**
     * For ContentRowView3 rows, a focused position becomes onRowFocused and a selected item
     * becomes onProgramClicked.
     */
    private ContentRowView3.ContentListener itemListener = new ContentRowView3.ContentListener() {
        @Override
        public void onPositionSelected(int position) {
            if (listener != null) {
                listener.onRowFocused(position);
            }
        }

        @Override
        public void onItemSelected(ContentItem item) {
            if (listener != null) {
                listener.onProgramClicked(item);
            }
        }
    };

    /**
     * For text-list rows, the same mapping as itemListener: item clicks go to onProgramClicked and
     * focus to onRowFocused.
     */
    private ContentRowView.ContentRowListener rowListener = new ContentRowView.ContentRowListener() {
        @Override
        public void onItemClick(ContentItem item) {
            if (listener != null) {
                listener.onProgramClicked(item);
            }
        }

        @Override
        public void onFocusedPosition(int position) {
            if (listener != null) {
                listener.onRowFocused(position);
            }
        }
    };

    /**
     * For cards, a click reports onRowClicked with the card's position in this list. A selection
     * reports onProgramClicked, which needs the item to be a ContentItem. Checks are ignored.
     */
    private BaseCardView.RowListener cardListener = new BaseCardView.RowListener() {
        @Override
        public void onItemClick(View view, Object item, int position) {
            if (listener != null) {
                listener.onRowClicked(position);
            }
        }

        @Override
        public void onItemSelected(Object item, int position) {
            if (listener != null) {
                listener.onProgramClicked((ContentItem) item);
            }
        }

        @Override
        public void onItemChecked(Object item, int position, boolean isChecked) {

        }
    };

    public GridSectionAdapter2(boolean focusEnabled) {
        this.focusEnabled = focusEnabled;
        sections = new ArrayList<>();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemViewHolder((GridViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    /**
     * Codes 3 (title), 4 and 5 (cards) and 6 (text-list row) are built explicitly. Codes 0, 1 and
     * 2 from getItemViewType all fall to the default ContentRowView3.
     */
    public GridViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        GridViewHolder viewHolder;
        switch (viewType) {
            case 3:

                view = new TvGridTitleView(parent.getContext());
                break;
            case 4:

                view = new BaseCardView(parent.getContext(), "166");
                ((BaseCardView) view).setListener(cardListener);
                break;
            case 5:

                view = new BaseCardView(parent.getContext(), "169");
                ((BaseCardView) view).setListener(cardListener);
                break;
            case 6:

                view = new ContentRowView(parent.getContext());
                ((ContentRowView) view).setListener(rowListener);
                // Only full-width rows get the resource margins; titles and cards keep their
                // default layout params.
                applyHorizontalMargins(parent.getContext(), view);
                break;
            default:

                view = new ContentRowView3(parent.getContext());
                ((ContentRowView3) view).setListener(itemListener);
                applyHorizontalMargins(parent.getContext(), view);
                break;
        }
        viewHolder = new GridViewHolder(view);
        return viewHolder;
    }

    public void bindItemViewHolder(GridViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case 3:
                ((TvGridTitleView) holder.itemView).setText((String) items.get(position));
                break;
            case 4:
            case 5:
                ((BaseCardView) holder.itemView).bind(items.get(position), position, focusEnabled);
                break;
            case 6: {
                ContentRowView rowView = (ContentRowView) holder.itemView;
                ContentSection section = (ContentSection) items.get(position);
                rowView.section = section;
                // selectedPosition is set to this row's position in the outer list.
                rowView.selectedPosition = position;
                LoadMoreAdapter adapter = rowView.adapter;
                List<ContentItem> contents = section.contents;
                // The row's inner adapter has its items replaced wholesale, and is fully refreshed.
                adapter.items.clear();
                adapter.items.addAll(contents);
                adapter.notifyDataSetChanged();
                // The title is hidden when the section has none, so a recycled row never keeps the
                // previous section's title.
                if (rowView.titleView != null && rowView.section.title != null) {
                    rowView.titleView.setVisibility(View.VISIBLE);
                    rowView.titleView.setText(rowView.section.title);
                } else if (rowView.titleView != null) {
                    rowView.titleView.setVisibility(View.GONE);
                }
                break;
            }
            default:
                ((ContentRowView3) holder.itemView).bind((ContentSection) items.get(position), position, focusEnabled);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        int viewType;
        Object item = items.get(position);
        if (item instanceof String) {
            viewType = 3;
        } else if (item instanceof ContentItem) {
            ContentItem item2 = (ContentItem) item;
            // Missing extras count as "169". Example: an item whose ratio key is "166" gets type
            // 4, and every other key gets type 5.
            String displayType = item2.extras != null ? item2.extras.getRatioKey() : "169";
            switch (displayType) {
                case "166":
                    viewType = 4;
                    break;
                default:
                    viewType = 5;
                    break;
            }
        } else {
            // Anything that is neither a String nor a ContentItem must be a ContentSection. Its
            // type is compared ignoring case, and its display ratio maps "166" to 0, "carrousel"
            // to 2 and all else to 1.
            ContentSection section = (ContentSection) item;
            if ("textlist".equalsIgnoreCase(section.type)) {
                viewType = 6;
            } else {
                switch (section.getDisplayRatio()) {
                    case "166":
                        viewType = 0;
                        break;
                    case "carrousel":
                        viewType = 2;
                        break;
                    default:
                        viewType = 1;
                        break;
                }
            }
        }
        return viewType;
    }

    public void setSections(List<ContentSection> sections) {
        this.sections.clear();
        //Remove empty sections
        for (ContentSection contentSection : sections) {
            // Dropping empty sections keeps a contentgrid from adding a title with no cards, and
            // keeps other rows from appearing empty.
            if (contentSection.hasContents()) {
                this.sections.add(contentSection);
            }
        }
        buildItems();
        notifyDataSetChanged();
    }

    @Override
    public final void onReady() {
        focusEnabled = true;
    }

    @Override
    public final void onLoadingChanged(boolean isLoading) {
        focusEnabled = false;
    }

    protected void buildItems() {
        items.clear();

        for (ContentSection section : sections) {
            // section.type must be non-null here. The "contentgrid" test ignores case, but the
            // "carrousel" test does not.
            if (section.type.equalsIgnoreCase("contentgrid")) {
                if (!TextUtils.isEmpty(section.title)) {
                    items.add(section.title);
                }
                for (ContentItem data : section.contents) {
                    // Each item's extras are overwritten with its section's display parameters,
                    // which getItemViewType later reads. Example: a titled contentgrid with 3
                    // items adds 4 entries.
                    data.extras = section.getDisplayParameters();
                    items.add(data);
                }
            } else if (!"carrousel".equals(section.type)) {
                items.add(section);
            }
        }
    }

    /**
     * Gives rows full width and wrapped height, inset by the row_margin_left and row_margin_right
     * dimensions.
     */
    private static void applyHorizontalMargins(Context context, View view) {
        Resources res = context.getResources();
        int marginLeft = res.getDimensionPixelSize(R.dimen.row_margin_left);
        int marginRight = res.getDimensionPixelSize(R.dimen.row_margin_right);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(marginLeft, 0, marginRight, 0);
        view.setLayoutParams(params);
    }

    final public class GridViewHolder extends RecyclerView.ViewHolder {

        public GridViewHolder(View itemView) {
            super(itemView);
        }
    }

}
