/*
 * Shows one label per content item's season number, with selectedNumber deciding which label is
 * drawn as selected. Tapping an unselected label stores its number, redraws the whole list and
 * then notifies the ItemClickListener. items and listener are public fields set by the caller, and
 * a null items list shows no rows.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import unnamed.HorizontalRowViewHolder.ItemClickListener;

/**
 * Lists season numbers; clicking a season that is not selected selects it.
 */
final public class EpisodeNumberAdapter extends RecyclerView.Adapter {
    private Context context;
    public List<ContentItem> items;
    public ItemClickListener listener;
    public int selectedNumber;

    public EpisodeNumberAdapter(Context ctx) {
        // The application context is kept so the adapter does not hold an activity. It is used
        // only to format the season label.
        context = ctx.getApplicationContext();
    }

    @Override
    public final int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        TextView view = (TextView) inflater.inflate(R.layout.season_number_item, parent, false);

        return new TextHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        TextHolder h = (TextHolder) holder;
        final ContentItem item = items.get(position);
        String season = context.getString(R.string.label_season, item.seasonNumber);
        h.label.setText(season);
        // Selection is compared by season number, so two items with the same number both appear
        // selected.
        boolean active = item.seasonNumber == selectedNumber;
        h.label.setSelected(active);

        if (!active) {
            h.label.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    selectedNumber = item.seasonNumber;
                    // Rebinding every row clears the old selected state and removes the click
                    // handler from the newly selected label.
                    notifyDataSetChanged();
                    if (listener != null) {
                        listener.onItemClick(item);
                    }
                }
            });
        } else {
            // The selected label gets no handler, so tapping it again does nothing. The reset is
            // needed because holders are recycled and may still carry a handler from an earlier
            // bind.
            h.label.setOnClickListener(null);
        }
    }

    public static final class TextHolder extends RecyclerView.ViewHolder {
        TextView label;

        public TextHolder(TextView view) {
            super(view);
            label = view;
        }
    }
}
