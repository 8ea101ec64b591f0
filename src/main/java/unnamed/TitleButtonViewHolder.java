/*
 * Binds a content item to an optional title and an optional action button found in the item
 * layout. The constructor styles both views with the regular typeface and limits the title to two
 * lines. bind shows the button only when the item has a display name. A null item clears the title
 * and hides the button.
 */
package unnamed;

import android.support.v4.R;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public final class TitleButtonViewHolder extends RecyclerView.ViewHolder {
    private final TextView titleView;
    public final Button actionButton;

    public TitleButtonViewHolder(View itemView) {
        super(itemView);
        titleView = (TextView) itemView.findViewById(R.id.title);
        if (titleView != null) {
            titleView.setTypeface(SpanUtils.typefaceRegular);
            titleView.setMaxLines(2);
        }
        actionButton = (Button) itemView.findViewById(fr.evrenex.cansso.sdkandroid.R.id.button);
        if (actionButton != null) {
            actionButton.setTypeface(SpanUtils.typefaceRegular);
        }
    }

    public final void bind(ContentItem item) {
        if (item != null) {
            if (titleView != null) {
                titleView.setText(item.title);
            }
            // Without a button there is nothing left to set once the title is written.
            if (actionButton == null) {
                return;
            } else if (!TextUtils.isEmpty(item.displayName)) {
                actionButton.setText(item.displayName);
                actionButton.setVisibility(View.VISIBLE);
            } else {
                actionButton.setVisibility(View.GONE);
            }
        } else {
            if (titleView != null) {
                titleView.setText("");
            }
            if (actionButton != null) {
                actionButton.setVisibility(View.GONE);
            }
        }
    }
}
