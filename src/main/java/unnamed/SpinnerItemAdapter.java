/*
 * Renders FilterLabels in a Spinner. The closed spinner shows each entry's closedName on a single
 * line, and the open drop-down list shows its openedName using a separate row layout.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public final class SpinnerItemAdapter extends ArrayAdapter<FilterLabels> {

    SpinnerItemAdapter(Context context, List<FilterLabels> components) {
        super(context, android.R.id.text1, components);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused when given. Otherwise the platform one-line list layout is
        // inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_1, null);
        }
        TextView text = (TextView) convertView.findViewById(android.R.id.text1);
        text.setSingleLine(true);

        FilterLabels component = getItem(position);
        text.setText(component.closedName);
        return convertView;
    }

    @Override
    public final View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // This layout must contain a TextView with id android.R.id.text1, which is looked up
            // below.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.store_filter_option, null);
        }
        TextView text = (TextView) convertView.findViewById(android.R.id.text1);

        FilterLabels component = getItem(position);
        text.setText(component.openedName);
        return convertView;
    }
}
