/*
 * Checks that TvMainFragment.containsView finds views anywhere in a fragment's view tree,
 * including those nested in a later group or placed after a nested group, and rejects a view never
 * added. A TreeFragment is given a hand-built tree, committed to a real activity, and then
 * queried.
 */
package com.pelvenix.android.tv.fragments;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The home's focus rule tells the menu panel's views from the others by searching the panel
 * fragment's view tree: views after a nested group, or in a later nested group, belong to it too.
 */
@RunWith(RobolectricTestRunner.class)
public class TvMainFragmentTest {

    /**
     * Fragment whose view is whatever tree the test assigns to its tree field before adding it;
     * onCreateView returns that tree, so the root built below becomes the fragment's view.
     */
    public static class TreeFragment extends Fragment {
        View tree;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return tree;
        }
    }

    @Test
    public void viewsAfterTheFirstNestedGroupBelongToTheFragment() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        FrameLayout header = new FrameLayout(activity);
        header.addView(new View(activity));
        LinearLayout list = new LinearLayout(activity);
        View row = new View(activity);
        list.addView(row);
        View footer = new View(activity);
        root.addView(header);
        root.addView(list);
        root.addView(footer);
        TreeFragment fragment = new TreeFragment();
        fragment.tree = root;
        // commitNow runs the transaction at once, so onCreateView has returned root before the
        // assertions run.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        // row sits inside list, the second nested group, and footer comes after both groups; a new
        // view never added to the tree must not match.
        assertTrue(TvMainFragment.containsView(fragment, row));
        assertTrue(TvMainFragment.containsView(fragment, footer));
        assertFalse(TvMainFragment.containsView(fragment, new View(activity)));
    }
}
