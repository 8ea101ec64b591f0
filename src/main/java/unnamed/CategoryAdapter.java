/*
 * Drives a list of category rows built from prefs.arborescence, each a CheckableTextItem that
 * carries its ContentItem as a view tag. When a row gains focus, the single checked mark moves to
 * it and the listener gets that row's onClick link. A click is forwarded as a bare onRowClick with
 * no item. prefs must be set before binding, since onBindViewHolder reads it directly;
 * getItemCount returns 0 while prefs is null.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

public final class CategoryAdapter extends RecyclerView.Adapter implements View.OnClickListener, View.OnFocusChangeListener {

    public interface CategoryListener {

        void onFocus(View row, AppLink appLink);

        void onRowClick();

    }

    public AuthInfo prefs;

    /**
     * The one row currently shown as checked; null until the first row gains focus.
     */
    private CheckableTextItem selectedView;

    public CategoryListener listener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CheckableTextItem row = new CheckableTextItem(parent.getContext());
        row.setOnFocusChangeListener(this);
        row.setOnClickListener(this);
        return new CategoryHolder(row);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CheckableTextItem textItem = (CheckableTextItem) ((CategoryHolder) holder).itemView;
        ContentItem categoryItem = prefs.arborescence.get(position);
        textItem.setText(categoryItem.displayName);
        textItem.setTypeface(SpanUtils.typefaceDefault);
        textItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        // The tag lets onFocusChange recover the item from the view alone, with no position
        // lookup.
        textItem.setTag(R.id.item_tag, categoryItem);
    }

    @Override
    public int getItemCount() {
        return (prefs != null) ? prefs.countArborescence() : 0;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Refocusing the row that is already selected does nothing, so the listener fires only
        // when focus lands on a different row.
        if (hasFocus && (selectedView == null || v != selectedView)) {
            if (selectedView != null) {
                selectedView.setChecked(false);
            }
            selectedView = (CheckableTextItem) v;
            selectedView.setChecked(true);
            if (listener != null) {
                // Relies on the tag set in onBindViewHolder, so only rows bound by this adapter
                // may reach here.
                ContentItem item = (ContentItem) v.getTag(R.id.item_tag);
                listener.onFocus(v, item.onClick);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onRowClick();
        }
    }

    final public class CategoryHolder extends RecyclerView.ViewHolder {
        public CategoryHolder(View itemView) {
            super(itemView);
        }
    }

}
