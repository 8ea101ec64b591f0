/*
 * Holds a button and a label found in a list row and gives each the regular typeface when the
 * layout provides it; a missing view leaves its field null.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public final class ButtonViewHolder extends RecyclerView.ViewHolder {
    public final Button actionButton;
    public final TextView label;

    public ButtonViewHolder(View view) {
        super(view);
        actionButton = (Button)view.findViewById(R.id.loader_button);
        if(actionButton != null) {
            actionButton.setTypeface(SpanUtils.typefaceRegular);
        }

        label = (TextView)view.findViewById(R.id.loader_label);
        if(label != null) {
            label.setTypeface(SpanUtils.typefaceRegular);
        }

    }

}
