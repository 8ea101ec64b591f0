/*
 * Shows two kinds of rows in one list: answer maps, each drawn as a group of spinners built from
 * the shared WidgetConfig list, and StoreLocation entries drawn as three-text rows. addRow only
 * appends to rows, so the caller must trigger a refresh. A spinner change writes the chosen
 * component's filterAction into that row's map under the field id and passes the whole map to
 * FilterSelectionListener.onHeaders. Tapping a location row passes the StoreLocation to
 * onInfoClick.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Rows hold either StoreLocation (type 1) or a HashMap<String, String> of answers (type 0). Any row
 * that is not an StoreLocation is cast to that map when bound.
 */
public final class FormAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public List<Object> rows = new ArrayList<>();
    private List<WidgetConfig> fields;
    private FilterSelectionListener formListener;
    /**
     * Holds the map from the most recent bindFields call. Spinner callbacks write into their own row's map.
     */
    protected HashMap<String, String> answers;

    @Override
    public final int getItemCount() {
        // rows is public and may be replaced by callers. A null list counts as empty.
        return (rows == null) ? 0 : rows.size();
    }

    public FormAdapter(List<WidgetConfig> fields, FilterSelectionListener filterListener) {
        this.fields = fields;
        this.formListener = filterListener;
    }

    public final void addRow(Object row) {
        rows.add(row);
    }

    @Override
    public final int getItemViewType(int position) {
        // The view type comes only from the row's runtime class and matches cases 0 and 1 in
        // onCreateViewHolder and onBindViewHolder.
        if (rows.get(position) instanceof StoreLocation) return 1;
        return 0;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View view;

        switch (viewType) {
            case 0:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.store_filter_group, parent, false);
                holder = new FieldGroupHolder(view, formListener);
                break;

            // Any type other than 0 gets the location layout. getItemViewType only returns 0 or 1.
            default:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.store_list_item, parent, false);
                holder = new InfoHolder(view, formListener);
                break;
        }
        return holder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder h, int position) {
        switch (h.getItemViewType()) {
            case 0:
                FieldGroupHolder groupHolder = (FieldGroupHolder) h;
                // Unchecked cast: a row that is neither a StoreLocation nor a HashMap fails here
                // with ClassCastException.
                groupHolder.bindFields(fields, (HashMap<String, String>) rows.get(position));
                break;

            case 1:
                final InfoHolder infoHolder = (InfoHolder) h;
                final StoreLocation offer = (StoreLocation) rows.get(position);
                infoHolder.titleView.setText(offer.city);
                infoHolder.subtitleView.setText(offer.storeName);
                infoHolder.valueView.setText(offer.type);

                // A new listener is set on each bind and captures this row's StoreLocation, so a
                // recycled holder always reports the location it currently shows.
                infoHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (infoHolder.listener != null) {
                            infoHolder.listener.onInfoClick(offer);
                        }
                    }
                });
                break;
        }
    }

    static final class InfoHolder extends RecyclerView.ViewHolder {
        final FilterSelectionListener listener;
        final TextView titleView;
        final TextView subtitleView;
        final TextView valueView;

        InfoHolder(View row, FilterSelectionListener filterListener) {
            super(row);
            titleView = (TextView) row.findViewById(R.id.title_id);
            subtitleView = (TextView) row.findViewById(R.id.subtitle_id);
            valueView = (TextView) row.findViewById(R.id.value_id);
            this.listener = filterListener;
        }
    }

    /**
     * This is an inner class, not a static nested one, because bindFields writes the enclosing
     * adapter's answers field.
     */
    final class FieldGroupHolder extends RecyclerView.ViewHolder {
        private final View headerView;
        private final FilterSelectionListener listener;
        private final ViewGroup container;

        FieldGroupHolder(View row, final FilterSelectionListener filterListener) {
            super(row);
            headerView = row.findViewById(R.id.components_frame);
            container = (ViewGroup) row.findViewById(R.id.components_container);
            listener = filterListener;
        }

        public void bindFields(List<WidgetConfig> fields, final HashMap<String, String> currentAnswers) {
            Context context = headerView.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            // The adapter-level field is overwritten on every bind, so it points at the map of
            // whichever group row was bound last.
            answers = currentAnswers;
            // Spinner rows are rebuilt on each bind. Without this, a recycled holder would keep
            // rows from earlier binds next to the new ones.
            container.removeAllViews();

            for (final WidgetConfig field : fields) {
                // Fields with a null component list produce no spinner row.
                if (field.components != null) {
                    View row = inflater.inflate(R.layout.store_filter_field, container, false);
                    Spinner spinner = (Spinner) row.findViewById(R.id.field_component);
                    SpinnerItemAdapter spinnerAdapter = new SpinnerItemAdapter(context, field.components);
                    spinner.setAdapter(spinnerAdapter);

                    // Each spinner gets its own listener that closes over this field and this
                    // row's answer map.
                    spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        // the first callback comes from the initial selection, not from the user
                        private boolean first = true;

                        @Override
                        public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
                            if (first) {
                                first = false;
                            } else {
                                // For example, choosing position 2 stores
                                // components.get(2).filterAction under field.id, replacing any
                                // earlier answer, and then the full map is reported.
                                String value = field.components.get(pos).filterAction;
                                currentAnswers.put(field.id, value);

                                if (listener != null) {
                                    listener.onHeaders(currentAnswers);
                                }
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });

                    // Preselects the component whose filterAction equals the stored answer. A
                    // missing answer (null) matches nothing, so the spinner stays on its default
                    // item. This runs after the listener is attached.
                    for (int i = 0; i < field.components.size(); i++) {
                        String current = currentAnswers.get(field.id);
                        if (field.components.get(i).filterAction.equals(current)) {
                            spinner.setSelection(i);
                            break;
                        }
                    }
                    container.addView(row);
                }
            }
        }
    }
}
