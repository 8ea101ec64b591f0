/*
 * Lists categories from dataSource in a vertical TV list, remembers the last item view that took
 * focus, and reports item focus and row clicks to an optional Callback. When the root view takes
 * focus it restores that item view, or focuses selectedPosition if none has been focused since the
 * view was created.
 */
package unnamed;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvenix.android.tv.widgets.TvLinearRecyclerView;

public final class PageRowFragment extends Fragment implements CategoryAdapter.CategoryListener {
	private TvLinearRecyclerView recyclerView;
	private CategoryAdapter adapter;

	private View focusedView;
	/**
	 * These public fields must be set before onCreateView; dataSource is handed to the adapter
	 * there.
	 */
	public int selectedPosition = 0;
	public AuthInfo dataSource;
	public Callback callback;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_channel_row, container, false);
		recyclerView = (TvLinearRecyclerView) view.findViewById(R.id.categoryRecyclerView);
		// Cleared on each view creation so a view from an earlier layout is not refocused.
		focusedView = null;

		adapter = new CategoryAdapter();
		adapter.listener = this;
		adapter.prefs = dataSource;
		adapter.notifyDataSetChanged();
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		recyclerView.setAdapter(adapter);
		recyclerView.setEnableUpNavigation(true);

		view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Runs on both gaining and losing focus, since hasFocus is not checked.
				if (focusedView != null) {
					focusedView.requestFocus();
				} else {
					recyclerView.requestFocusAt(selectedPosition);
				}
			}
		});
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		return view;
	}

	@Override
	public void onFocus(View view, AppLink appLink) {
		// An item gaining focus is reported to the callback as an item click.
		focusedView = view;

		if (callback != null) {
			callback.onItemClick(appLink);
		}
	}

	@Override
	public void onRowClick() {
		if (callback != null) {
			callback.onRowClick();
		}
	}

	public interface Callback {
		void onRowClick();

		void onItemClick(AppLink appLink);
	}

}
