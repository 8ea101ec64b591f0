/*
 * Runs the TV home screen: a navigation panel holding a PageRowFragment on the left and a content
 * panel whose fragment is swapped as menu entries are chosen. Focus callbacks from the
 * BrowseFrameLayout decide the drawer state: focus landing in the navigation panel opens it, focus
 * anywhere else closes it. Vertical D-pad moves may not cross between the menu and the content.
 * Menu clicks reach this fragment through browseListener, which is attached only between onResume
 * and onPause and replaces the content fragment. setDrawerOpen animates the left margins of both
 * panels, slides the search button and broadcasts the new state.
 */
package com.pelvenix.android.tv.fragments;

import android.animation.AnimatorInflater;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.util.ArrayList;

import com.pelvenix.android.canal.R;
import com.pelvenix.android.tv.activities.TvMainActivity;
import com.pelvenix.android.tv.activities.TvSearchActivity;
import com.pelvenix.android.tv.receivers.DrawerReceiver;
import com.pelvenix.android.tv.widgets.BrowseFrameLayout;

import unnamed.AuthInfo;
import unnamed.AppLink;
import unnamed.ItemClickListener;
import unnamed.Navigator;
import unnamed.PageRowFragment;
import unnamed.PlaceholderFragment;

public class TvMainFragment extends Fragment implements View.OnClickListener, ItemClickListener {
    private View contentContainer;
    private View browseContainer;
    private View searchButton;

    /**
     * Created anew in each onCreateView; its callback is set in onResume and cleared in onPause.
     */
    public PageRowFragment browseFragment;
    /**
     * The fragment last placed in the content panel by onItemClick, or null before any entry has
     * produced one; focus handling and onRowClick read it.
     */
    Fragment currentFragment;
    /**
     * Target drawer state, written only by setDrawerOpen, so it changes as soon as an animation
     * starts rather than when it ends.
     */
    private boolean drawerOpen = false;
    boolean focusSuppressed = false;
    /**
     * Bound to the thread that constructs the fragment; onDestroy removes everything still queued
     * on it.
     */
    private Handler handler = new Handler();
    /**
     * Clears focusSuppressed when run.
     */
    private Runnable resetFocusTask = new Runnable() {
        @Override
        public final void run() {
            focusSuppressed = false;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tv_main, container, false);

        // Each new view gets its own menu fragment, which replaces whatever the child manager held
        // in nav_panel.
        browseFragment = new PageRowFragment();
        getChildFragmentManager().beginTransaction().replace(R.id.nav_panel, browseFragment).commit();

        final BrowseFrameLayout content = (BrowseFrameLayout) view.findViewById(R.id.content);
        content.setOnChildFocusListener(new BrowseFrameLayout.OnChildFocusListener() {
            @Override
            public final boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
                // Offers focus to the menu first, so focus entering the layout lands in the
                // navigation panel when it can; only if that fails does the content fragment get a
                // try. Since && binds tighter than ||, each side first checks that its view
                // exists.
                return browseFragment.getView() != null && browseFragment.getView()
                        .requestFocus(direction, previouslyFocusedRect)
                        || currentFragment != null && currentFragment.getView() != null && currentFragment.getView()
                        .requestFocus(direction, previouslyFocusedRect);
            }

            @Override
            public final void onChildFocus(View child) {
                // Only the direct child that took focus matters: nav_panel opens the drawer and
                // any other child closes it; setDrawerOpen ignores calls that do not change the
                // state.
                switch (child.getId()) {
                    case R.id.nav_panel:
                        setDrawerOpen(true);
                        break;

                    default:
                        setDrawerOpen(false);
                        break;
                }
            }
        });
        content.setOnFocusSearchListener(new BrowseFrameLayout.OnFocusSearchListener() {
            @Override
            public final View onFocusSearch(View focused, View candidate, int direction) {
                // The search button is accepted as a target from any direction, so it stays
                // reachable from both panels.
                if (candidate != null && candidate.getId() == R.id.nav_search) {
                    return candidate;
                } else if (direction == View.FOCUS_DOWN || direction == View.FOCUS_UP) {
                    // An up or down move whose candidate sits on the other side of the menu
                    // boundary keeps focus where it is. For example, pressing down on the last
                    // menu entry does not jump into the content. Left and right moves return null.
                    if (containsView(browseFragment, focused) != containsView(browseFragment,
                            candidate)) {
                        return focused;
                    }
                    return candidate;
                }
                return null;
            }
        });

        browseContainer = view.findViewById(R.id.nav_panel);
        contentContainer = view.findViewById(R.id.panel);
        // Anchors the content panel's pivot at its left edge and at the configured vertical
        // offset.
        contentContainer.setPivotX(0);
        contentContainer.setPivotY(getResources().getDimensionPixelSize(R.dimen.parallax_vertical_offset));

        //Search button
        searchButton = view.findViewById(R.id.nav_search);
        searchButton.setOnClickListener(this);
        // State list animators exist only from API 21.
        if (Build.VERSION.SDK_INT >= 21) {
            searchButton.setStateListAnimator(AnimatorInflater.loadStateListAnimator(getContext(),
                    R.anim.elevation));
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Menu events are forwarded only while resumed, so clicks cannot reach a paused fragment.
        browseFragment.callback = browseListener;
    }

    @Override
    public void onPause() {
        browseFragment.callback = null;
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Drops pending posts such as resetFocusTask so nothing runs after destruction.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        // A successful result for request code 1 restarts the main screen with the AuthInfo
        // returned in the result extras. The current activity is finished first, and data must be
        // non-null here.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            getActivity().finish();
            AuthInfo authInfo = data.getParcelableExtra("intent_data_authenticate");
            startActivity(TvMainActivity.createIntent(getContext(), authInfo));
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private PageRowFragment.Callback browseListener = new PageRowFragment.Callback() {
        /** The link of the focused menu entry. */
        private AppLink focusedLink;

        @Override
        public final void onItemClick(AppLink clickAction) {
            // Recorded even when no fragment is created, so onRowClick can still route a page-less
            // entry through onItemSelected.
            focusedLink = clickAction;
            Fragment fragment = Navigator.createFragment(clickAction, true);
            if (fragment != null) {
                // Empties the whole child back stack before replacing the panel, so no earlier
                // navigation remains to pop back into.
                getChildFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                getChildFragmentManager().beginTransaction().replace(R.id.panel, fragment).commit();
                currentFragment = fragment;
            }
        }

        @Override
        public final void onRowClick() {
            // Without a content fragment nothing happens, and the drawer stays open. An entry
            // without a page (login, settings, account) opens its screen instead.
            if (currentFragment instanceof PlaceholderFragment) {
                onItemSelected(focusedLink);
            } else if (currentFragment != null) {
                // Moves focus into the content before closing the drawer; if the content fragment
                // has no view yet, only the drawer closes.
                View view = currentFragment.getView();
                if (view != null) {
                    view.requestFocus();
                }
                setDrawerOpen(false);
            }
        }
    };

    @Override
    public final void onItemSelected(AppLink clickAction) {
        // Navigation is delegated to Navigator, with this fragment as the host.
        Navigator.startFragmentDestination(this, clickAction);
    }

    /**
     * Breadth-first search of the fragment's view tree; the root view itself is never compared.
     * When the last child of a group has been checked, the next queued group is dequeued and i is
     * set to -1 so the loop's increment restarts at 0. Example: root [A=[x], B] checks A (queued),
     * then B, then switches to A and finds x. An empty dequeued group also ends at -1, so it is
     * skipped at once.
     */
    static boolean containsView(Fragment fragment, View view) {
        if (fragment != null && fragment.getView() instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) fragment.getView();
            ArrayList<ViewGroup> nestedGroups = new ArrayList<>();

            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View v = viewGroup.getChildAt(i);
                if (v == view) {
                    return true;
                }
                if (v instanceof ViewGroup) {
                    nestedGroups.add((ViewGroup) v);
                }
                // After the last child, restart at the first child of the next nested group
                while (i == viewGroup.getChildCount() - 1 && !nestedGroups.isEmpty()) {
                    viewGroup = nestedGroups.remove(0);
                    i = -1;
                }
            }
        }

        return false;
    }

    @Override
    public void onClick(View view) {
        // Only the search button is handled; it starts vocal search.
        switch (view.getId()) {
            case R.id.nav_search:
                startActivity(TvSearchActivity.createVocalSearchIntent(getContext(), false));
                break;
        }
    }

    /**
     * Synchronized together with isDrawerOpen, so the state check and its update run under one
     * lock.
     */
    public final synchronized void setDrawerOpen(boolean open) {
        // Chacking if animation is about to start
        boolean startAnimation = open != isDrawerOpen();

        // A call that repeats the current state does nothing: no animation and no broadcast.
        if (startAnimation) {
            try{
                //Creation of animation
                final View browse = browseContainer;
                final View content = contentContainer;
                // distance of translation
                final float maxTranslation = browse.getWidth() * 0.9f;
                float currentTranslation = 0;
                // current position of shift
                final int shift = ((ViewGroup.MarginLayoutParams) browse.getLayoutParams()).leftMargin;
                final int pivot = ((ViewGroup.MarginLayoutParams) content.getLayoutParams()).leftMargin;

                // Open targets are a menu margin of 0 and a content margin of maxTranslation;
                // closed targets are -maxTranslation and 0. Closing from margins 0 and 360 gives
                // distances of -360 for both.
                final int shiftingDistance = (open ? (int) currentTranslation : (int) -maxTranslation) - shift;
                final int pivotDistance = (open ? (int) maxTranslation : (int) currentTranslation) - pivot;

                // Sets both margins linearly in interpolatedTime. Closing with the numbers above,
                // time 0.5 gives a menu margin of -180 and a content margin of 180.
                Animation animation = new Animation() {
                    @Override
                    protected final void applyTransformation(float interpolatedTime, Transformation t) {
                        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)
                                browse.getLayoutParams();
                        lp.leftMargin = (int) (shift + shiftingDistance * interpolatedTime);
                        browse.setLayoutParams(lp);

                        lp = (ViewGroup.MarginLayoutParams) content.getLayoutParams();
                        lp.leftMargin = (int) (pivot + pivotDistance * interpolatedTime);
                        content.setLayoutParams(lp);
                    }
                };

                //Update state
                drawerOpen = open;

                animation.setDuration(250);
                // Runs the animation on the panels' common parent; its transformation callback
                // then rewrites the margins of both panels.
                View spaceSearch = ((View) contentContainer.getParent());

                spaceSearch.startAnimation(animation);
                if (open) {
                    // Opening brings the button back to 0 over 250 ms after a 50 ms delay. Closing
                    // slides it left by its right coordinate, taking it fully off the left edge in
                    // 200 ms.
                    searchButton.animate().translationX(0).setDuration(250).setStartDelay(50);
                } else {
                    searchButton.animate().translationX(-searchButton.getRight()).setDuration(200);
                }
                // The button can take focus only while the drawer is open.
                searchButton.setFocusable(open);

                //Send broadcast
                if (open) {
                    // Other components learn of the drawer state through DrawerReceiver broadcasts
                    // sent with the host activity.
                    DrawerReceiver.sendDrawerOpened(getActivity());
                } else {
                    DrawerReceiver.sendDrawerClosed(getActivity());
                }
            } catch (Exception e) {}
        }
    }

    /**
     * Reports the target state set by the last setDrawerOpen, even while the animation is still
     * running.
     */
    public final synchronized boolean isDrawerOpen() {
        return drawerOpen;
    }
}
