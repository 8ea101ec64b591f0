package unnamed;

import android.support.design.widget.TabLayout;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment showing two tabs of rubrics
 */
public final class TabsFragment extends BaseTabsFragment {
    @Override
    protected final void configureTabMode() {
        super.configureTabMode();

        // Screen size class 1 gets fixed tabs so the two tabs share the width; other classes keep
        // the mode the base class set.
        if (ScreenUtils.screenSizeClass == 1) {
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
        }
    }

    /**
     * Setup the tabs with the list of rubrics
     */
    @Override
    protected final void setupTabs() {
        // Setup the tabs pager adapter
        adapter = new TabPagerAdapter(getContext(), getChildFragmentManager(), tabType, this);

        // Create the programs rubrics
        final List<Rubrique> rubrics = new ArrayList<>();

        // Each rubric is added to the list and as a tab in the same order, so tab i and adapter
        // item i are the same rubric.
        Rubrique rubric = new Rubrique();
        rubric.displayName = getString(R.string.tab_my_programs);
        rubrics.add(rubric);
        tabLayout.addTab(tabLayout.newTab().setText(rubric.displayName));

        rubric = new Rubrique();
        rubric.displayName = getString(R.string.tab_my_canal);
        rubrics.add(rubric);
        tabLayout.addTab(tabLayout.newTab().setText(rubric.displayName));

        // Insert the rubrics in the tab adapter
        adapter.items.clear();
        // The adapter list is cleared before refilling, so it holds exactly these two rubrics.
        adapter.items.addAll(rubrics);
        adapter.notifyDataSetChanged();

        // Setup the view pager with the tab adapter
        viewPager.setAdapter(adapter);

        // Hide the placeholder view
        if (placeholderView != null)
            placeholderView.setVisibility(View.GONE);
    }
}
