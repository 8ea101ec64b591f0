/*
 * Checkable tab showing a season label for one ContentItem, styled and sized in code for a
 * RecyclerView. Clicks report the view and its item to one TabItemListener, and focus gains report
 * the view. A checked tab stops taking clicks.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatCheckedTextView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class TabItemView extends AppCompatCheckedTextView implements View.OnClickListener, View.OnFocusChangeListener {

    private ContentItem data;

    private TabItemListener listener;

    public interface TabItemListener {

        void onItemClick(TabItemView view, ContentItem item);

        void onItemFocus(View view);
    }

    public TabItemView(Context context) {
        super(context);

        setFocusable(true);
        setAllCaps(true);

        final Resources resources = getResources();

        setBackgroundResource(R.drawable.bg_tab_item);

        setTextColor(0xFFFFFFFF);

        setTextSize(14.0f);

        final int padLR = resources.getDimensionPixelSize(R.dimen.tab_item_padding_h);
        // Vertical padding is a fraction of the horizontal value: 30 px gives 10 px at the top and
        // 15 px at the bottom.
        setPadding(padLR, padLR / 3, padLR, padLR / 2);

        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.WRAP_CONTENT,
                RecyclerView.LayoutParams.WRAP_CONTENT);
        setLayoutParams(lp);

        setOnClickListener(this);
        setOnFocusChangeListener(this);
    }

    public final void setData(@NonNull ContentItem item) {
        data = item;
        final Resources resources = getResources();
        // The season number is formatted into the label_season string resource.
        final String title = resources.getString(R.string.label_season, item.seasonNumber);
        setText(title);
    }

    @Override
    public final void onClick(View v) {
        if (null != listener) {
            listener.onItemClick(this, data);
        }
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus && null != listener) {
            listener.onItemFocus(v);
        }
    }

    @Override
    public final void setChecked(boolean checked) {
        super.setChecked(checked);
        // The checked tab is made unclickable, so pressing the current tab again sends no
        // onItemClick.
        setClickable(!checked);
    }

    public final void setListener(TabItemListener listener) {
        this.listener = listener;
    }
}
