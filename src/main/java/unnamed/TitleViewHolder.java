/*
 * Holds one title row: bind puts the text into the row's TextView, and a tap anywhere on the row
 * reports that text to the listener, if one is set.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

/**
 * Title row above a season's personalised episodes; a tap on it is reported to titleListener.
 */
public final class TitleViewHolder extends RecyclerView.ViewHolder {
    private final TextView titleView;
    /**
     * Public and set from outside at any time; the click handler reads it only when a tap happens,
     * so taps do nothing while it is null.
     */
    public TitleListener titleListener;

    public TitleViewHolder(View view) {
        super(view);
        titleView = (TextView) view.findViewById(R.id.title);
        // Set once when the holder is created, so a recycled row keeps the typeface across binds.
        titleView.setTypeface(SpanUtils.typefaceRegular);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (titleListener != null) {
                    titleListener.onTitleClick(titleView.getText().toString());
                }
            }
        });
    }

    public final void bind(String title) {
        titleView.setText(title);
    }

    public interface TitleListener {
        void onTitleClick(String title);
    }
}
