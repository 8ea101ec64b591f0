/*
 * Base holder for rows with a title; SwitchSettingHolder overrides setTitle and binds more after
 * calling this one.
 */
package unnamed;

import android.support.v4.R;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

public class TitleHolder extends RecyclerView.ViewHolder {
	private final TextView titleView;

	public TitleHolder(View view) {
		super(view);
		this.titleView = (TextView) view.findViewById(R.id.title);

		if (this.titleView != null)
			this.titleView.setTypeface(SpanUtils.typefaceRegular);
	}

	public void setTitle(String s) {
		this.titleView.setText(s);
	}
}
