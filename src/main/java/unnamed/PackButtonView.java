/*
 * Single-line button that shows a content item's title and fills the width of a RecyclerView row.
 * Unfocused text is cut with an ellipsis, focused text scrolls as a marquee, and a click passes
 * the bound item to a PackListener.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.pelvenix.android.tv.ui.TvButtonView;

public final class PackButtonView extends TvButtonView implements View.OnClickListener, View.OnFocusChangeListener {

    public interface PackListener {
        void onFocused(View view);

        void onItemClicked(ContentItem item);
    }

    private PackListener listener;
    private ContentItem item;
    /**
     * Number of times the marquee repeats while the button has focus.
     */
    private final int marqueeLimit = 5;

    public PackButtonView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    @Override
    public final void onClick(View v) {
        if (listener != null) {
            // item is null if setData was never called.
            listener.onItemClicked(item);
        }
    }

    @Override
    protected final void initView(Context context) {
        super.initView(context);
        int buttonPadding = getResources().getDimensionPixelSize(R.dimen.pack_button_padding);
        // Horizontal padding is half the vertical padding: a 20 px dimension gives 10 px left and
        // right and 20 px top and bottom.
        setPadding(buttonPadding / 2, buttonPadding, buttonPadding / 2, buttonPadding);
        setLines(1);
        setSingleLine(true);
        setMaxLines(1);
        setAllCaps(false);
        setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        setEllipsize(TextUtils.TruncateAt.END);
        setMarqueeRepeatLimit(marqueeLimit);
        setOnClickListener(this);
        setOnFocusChangeListener(this);
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            setEllipsize(TextUtils.TruncateAt.MARQUEE);
            // A TextView marquee scrolls only while the view is selected, so selection is toggled
            // together with the ellipsize mode.
            setSelected(true);
            if (listener != null) {
                listener.onFocused(v);
            }
        } else {
            setEllipsize(TextUtils.TruncateAt.END);
            setSelected(false);
        }
    }

    public final void setData(ContentItem item) {
        this.item = item;
        setText(this.item.title);
    }

    public final void setListener(PackListener listener) {
        this.listener = listener;
    }
}
