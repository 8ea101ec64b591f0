/*
 * Displays a grid of channel chips whose column count follows the screen width, and animates a
 * chip's overlay when the adapter reports a selection change. onCreateView builds the cached view,
 * adapter and grid once. updateColumnCount runs again on resume and on configuration changes, and
 * it updates the layout manager only when the count differs.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

import com.pelvenix.android.canal.R;

public final class SuggestionsFragment extends Fragment implements ChannelAdapter.OnSelectionListener {

    private Context context;
    private boolean inDrawer;
    private View rootView;
    private Configuration configuration;
    private SpacingDecoration2 itemDecoration;
    public ChannelAdapter adapter;
    private GridLayoutManager layoutManager;
    /**
     * Starts at 100, the span used when the grid is first created. configuration is still null on
     * that first pass, so onResume usually sets the real count.
     */
    private int columnCount = 100;
    /**
     * Last span count applied; starting at 0 makes the first computed count always differ.
     */
    private int currentColumnCount = 0;

    @Override
    public final
    void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getContext();

        // Spacing between cards, created once here and added to the list in onCreateView.
        itemDecoration = new SpacingDecoration2(getResources().getDimensionPixelSize(R.dimen.padding_size_cardview));

        Bundle arguments = getArguments();
        if(arguments != null) {
            inDrawer = arguments.getBoolean("argument_in_drawer");
        }
    }

    @Nullable
    @Override
    public final
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if(rootView == null) {
            // inDrawer selects the drawer variant of the layout.
            if(!inDrawer) {
                rootView = inflater.inflate(R.layout.fragment_suggestions, container, false);
            } else {
                rootView = inflater.inflate(R.layout.fragment_suggestions_, container, false);
            }

            if(getActivity() == null || getActivity().isFinishing() || isRemoving() || isDetached()) {
                return rootView;
            }

            TextView httpErrorView = (TextView) rootView.findViewById(R.id.http_error_text_view);

            if(httpErrorView != null) {
                httpErrorView.setTypeface(SpanUtils.typefaceRegular);
                httpErrorView.setVisibility(View.GONE);
            }

            RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);

            layoutManager = new GridLayoutManager(getContext(), columnCount, LinearLayoutManager.VERTICAL, false);

            if(recyclerView != null) {
                adapter = new ChannelAdapter(context, this);
                recyclerView.getItemAnimator().setChangeDuration(0);
                recyclerView.setHasFixedSize(true);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(adapter);
                recyclerView.addItemDecoration(itemDecoration);

                // On first creation configuration is assigned only further down, so this call
                // changes nothing unless onConfigurationChanged ran earlier.
                updateColumnCount();
            }
        }

        try {
            // Refreshed on every onCreateView, including calls that return the cached view.
            configuration = getActivity().getResources().getConfiguration();
        } catch(Exception ignored) { }

        return rootView;
    }

    @Override
    public final
    void onResume() {
        super.onResume();

        updateColumnCount();
    }

    private
    void updateColumnCount() {
        try {
            if(configuration != null) {
                // Width breakpoints in dp: 0 to 432 gives 3 columns, 433 to 635 gives 4, 636 to
                // 838 gives 6, and wider gives 8. For example, 600 dp gives 4; a negative width
                // falls through to 8.
                if(configuration.screenWidthDp >= 0 && configuration.screenWidthDp <= 432) {
                    columnCount = 3;
                } else if(configuration.screenWidthDp > 432 && configuration.screenWidthDp <= 635) {
                    columnCount = 4;
                } else if(configuration.screenWidthDp > 635 && configuration.screenWidthDp <= 838) {
                    columnCount = 6;
                } else {
                    columnCount = 8;
                }

                // In the drawer, landscape always uses 3 columns whatever the width.
                if(inDrawer && ScreenUtils.isLandscape(context)) {
                    columnCount = 3;
                }

                if(columnCount != currentColumnCount && layoutManager != null) {
                    // Recorded before the lifecycle check, so an update skipped while the fragment
                    // is leaving is not retried until the count changes again.
                    currentColumnCount = columnCount;
                    if(getActivity() != null && !getActivity().isFinishing() && !isRemoving() && !isDetached()) {
                        layoutManager.setSpanCount(columnCount);
                    }
                }
            }
        } catch(Exception ignored) { }
    }

    @Override
    public final
    void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        configuration = newConfig;

        updateColumnCount();
    }

    @Override
    public final
    void onSelectionChanged(boolean isSelected, final View view) {
        final View selectionView = view.findViewById(R.id.chip_overlay);
        final View contentView = view.findViewById(R.id.chip_highlight);

        if(selectionView != null && contentView != null) {
            if(isSelected) {
                // Start values are reset before animating, so an interrupted animation restarts
                // from alpha 0 and scale 0.8. The overshoot interpolator briefly passes full size
                // within 200 ms.
                selectionView.setAlpha(0f);
                selectionView.setScaleX(0.8f);
                selectionView.setScaleY(0.8f);
                selectionView.animate().alpha(1f).scaleX(1f).scaleY(1f).setInterpolator(new OvershootInterpolator()).setDuration(200);

                contentView.animate().alpha(1f).setInterpolator(new OvershootInterpolator()).setDuration(200);
            } else {
                // Deselection reverses the animation over the same 200 ms, with no overshoot.
                selectionView.setAlpha(1f);
                selectionView.setScaleX(1f);
                selectionView.setScaleY(1f);
                selectionView.animate().alpha(0f).scaleX(0.8f).scaleY(0.8f).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(200);

                contentView.animate().alpha(0f).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(200);
            }
        }
    }
}
