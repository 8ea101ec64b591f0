package unnamed;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;

import com.pelvenix.android.canal.fragments.templates.DetailPageFragment;

/**
 * Fragment navigation methods that prevent exceptions from being thrown and properly animate fragment transitions
 */
public final class FragmentNavigator {
    /**
     * Counter used to build unique back stack names
     */
    private static int stackIndex = 0;
    /**
     * True while the whole back stack is being popped
     */
    public static boolean popping;
    /**
     * Created on the thread that first loads this class, which must have a Looper. All delayed
     * commits run on that thread.
     */
    private static final Handler handler = new Handler();

    /**
     * Animate the weights of the detail and header views and then add or replace the new fragment
     * in the detail container after 200 ms, if it is not added yet.
     * @param activity Activity which instance stores the references to the fragments
     * @param newFragment The new fragment to swap in the container
     * @param xmlDetailFragment View of the detail container
     * @param xmlHeaderFragment View of the header container
     * @param addToBackStack If the fragment that is added should add to the back stack
     * @param animationCallback Get callbacks when the animation starts and ends
     */
    public static void swapFragmentAnimated(final FragmentActivity activity, final Fragment newFragment, final View xmlDetailFragment, final View xmlHeaderFragment, final boolean addToBackStack, final TransitionCallback animationCallback) {
        // Any failure, such as layout params that are not LinearLayout params, is swallowed, and
        // then neither animation nor commit happens.
        try {
            LinearLayout.LayoutParams fragmentParams = (LinearLayout.LayoutParams) xmlDetailFragment.getLayoutParams();
            LinearLayout.LayoutParams headerParams   = (LinearLayout.LayoutParams) xmlHeaderFragment.getLayoutParams();

            // prepare parameters for new animation
            float detailFragmentWeight = fragmentParams.weight;
            float detailFragmentNewWeight = computeLeftWeight(activity);
            float headerFragmentWeight = headerParams.weight;

            ScrollHelper.WeightAnimationCallback callback = new ScrollHelper.WeightAnimationCallback() {
                @Override
                public final void onAnimationEnd() {
                    if (animationCallback != null) animationCallback.onAnimationState(false);
                }

                @Override
                public void onAnimationStart() {
                    if (animationCallback != null) animationCallback.onAnimationState(true);
                }
            };

            // The two target weights always sum to 100: detail takes the computed weight and
            // header takes the rest. For example, landscape size class 2 gives 60 and 40. The same
            // callback is passed to both animations.
            ScrollHelper.animateWeight(xmlDetailFragment, detailFragmentWeight, detailFragmentNewWeight, false, callback);
            ScrollHelper.animateWeight(xmlHeaderFragment, headerFragmentWeight, 100f - detailFragmentNewWeight, false, callback);

            // Only add the fragment if it is not added yet
            if (!newFragment.isAdded()) {
                // removeCallbacksAndMessages(null) drops every runnable pending on the shared
                // handler, so only the latest swap's delayed commit remains. The isAdded check
                // above is made when posting, not when the runnable runs 200 ms later.
                handler.removeCallbacks(null);
                handler.removeCallbacksAndMessages(null);

                // Commit the transaction after a short delay
                handler.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        // By the time this runs the activity may have saved its state. commit()
                        // then throws IllegalStateException, and each branch retries with
                        // commitAllowingStateLoss, whose transaction can be lost if the activity
                        // is recreated.
                        if (activity.isDestroyed()) return;
                        final FragmentManager fragmentManager = activity.getSupportFragmentManager();

                        if (addToBackStack) {
                            // Every DetailPageFragment uses the same tag and back stack name, and
                            // stackIndex is not advanced for it. Other fragments get a unique
                            // "stack" + index name.
                            if (newFragment instanceof DetailPageFragment) {
                                try {
                                    fragmentManager
                                            .beginTransaction()
                                            .add(xmlDetailFragment.getId(), newFragment, "stackDetailFragment")
                                            .addToBackStack("stackDetailFragment")
                                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                                            .commit();
                                } catch (Exception e) {
                                    fragmentManager
                                            .beginTransaction()
                                            .add(xmlDetailFragment.getId(), newFragment, "stackDetailFragment")
                                            .addToBackStack("stackDetailFragment")
                                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                                            .commitAllowingStateLoss();
                                }
                            } else {
                                try {
                                    fragmentManager
                                            .beginTransaction()
                                            .add(xmlDetailFragment.getId(), newFragment, "stack" + stackIndex)
                                            .addToBackStack("stack" + stackIndex)
                                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                                            .commit();
                                } catch (Exception e) {
                                    fragmentManager
                                            .beginTransaction()
                                            .add(xmlDetailFragment.getId(), newFragment, "stack" + stackIndex)
                                            .addToBackStack("stack" + stackIndex)
                                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                                            .commitAllowingStateLoss();
                                }

                                // Advanced after the commit attempt, so the next fragment gets a
                                // new tag. The back stack name equals the tag, which
                                // getTopFragment depends on.
                                stackIndex++;
                            }
                        } else {
                            // No back stack entry is added, so whatever the detail container held
                            // is dropped and cannot be popped back.
                            try {
                                fragmentManager
                                        .beginTransaction()
                                        .replace(xmlDetailFragment.getId(), newFragment)
                                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                                        .commit();
                            } catch (Exception e) {
                                fragmentManager
                                        .beginTransaction()
                                        .replace(xmlDetailFragment.getId(), newFragment)
                                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                                        .commitAllowingStateLoss();
                            }
                        }
                    }
                }, 200);
            }
        } catch (Exception e) {
            // Ignored
        }
    }

    /**
     * A blocking method to remove the current active fragment from the stack back to the previous fragment
     * @param activity Activity which instance stores the reference to the fragment manager
     */
    public static void popBackStack(FragmentActivity activity) {
        try {
            // Pops synchronously. A pop during another transaction or after state is saved throws,
            // and the exception is swallowed.
            activity.getSupportFragmentManager().popBackStackImmediate();
        } catch (Exception e) {
            // Ignored
        }
    }

    /**
     * Get a reference to the current top fragment
     * @param activity Activity which instance stores the reference to a fragment manager
     * @return Current top fragment, otherwise null if no fragment is found
     */
    @Nullable
    public static Fragment getTopFragment(FragmentActivity activity) {
        try {
            final FragmentManager fragmentManager = activity.getSupportFragmentManager();
            final int backStackEntriesCount = fragmentManager.getBackStackEntryCount();

            // Works only when the top entry's name equals its fragment's tag, as the tagged add
            // methods here arrange. On an empty stack the index is -1, the lookup throws, and null
            // is returned.
            final String topFragmentTag = fragmentManager.getBackStackEntryAt(backStackEntriesCount - 1).getName();

            return fragmentManager.findFragmentByTag(topFragmentTag);
        } catch (Exception e) {
            // Ignored
        }

        return null;
    }

    /**
     * Get the number of fragments contained in the fragment stack
     * @param activity Activity which instance stores the reference to a fragment manager
     * @return The current number of fragments contained in the stack
     */
    public static int getBackStackCount(FragmentActivity activity) {
        try {
            return activity.getSupportFragmentManager().getBackStackEntryCount();
        } catch (Exception e) {
            // Ignored
        }

        // Also 0 when the activity is null or its manager cannot be read.
        return 0;
    }

    /**
     * Compute target left weight for the detail view. Depending on the device and orientation, this
     * value can be different.
     * @param context Context where the device screen dimensions are read
     * @return Weight used to scale the detail fragment for large screen animations
     */
    public final static float computeLeftWeight(final Context context) {
        float weightLeft;

        // Returns a weight on the 0..100 scale the header shares. An unlisted size class gives 0.
        if (ScreenUtils.isLandscape(context)) {
            switch (ScreenUtils.screenSizeClass) {
                case 1:
                    weightLeft = 50f;
                    break;
                case 2:
                    weightLeft = 60f;
                    break;
                case 3:
                    if (ScreenUtils.isNearSquare(context)) weightLeft = 60f; else weightLeft = 68f;
                    break;
                default:
                    weightLeft = 0f;
            }
        } else {
            // Example: 360 by 640 dp gives 360 * 9 / 16 = 202.5, then 202.5 * 100 / 640 ≈ 31.6.
            final float smallestWidth = ScreenUtils.getSmallestWidthDp(context);
            final float largestWidth = ScreenUtils.getLargestWidthDp(context);

            // Always transition to 9/16 of the total screen width
            weightLeft = (smallestWidth * 9f / 16f) * 100f / largestWidth;
        }

        return weightLeft;
    }

    /**
     * Animate the weights of the detail and header views and remove the detail fragment
     * @param activity The responsible fragment activity
     * @param detailFragment The fragment to be removed
     * @param xmlDetailFragment View of the detail container
     * @param xmlHeaderFragment View of the header container
     * @param animationCallback Get callbacks when the animation starts and ends
     */
    public static void removeAnimated(final FragmentActivity activity, final Fragment detailFragment, final View xmlDetailFragment, final View xmlHeaderFragment, final TransitionCallback animationCallback) {
        try {
            LinearLayout.LayoutParams fragmentParams = (LinearLayout.LayoutParams) xmlDetailFragment.getLayoutParams();
            LinearLayout.LayoutParams headerParams   = (LinearLayout.LayoutParams) xmlHeaderFragment.getLayoutParams();

            float fragmentWeight = fragmentParams.weight;
            float headerWeight = headerParams.weight;

            ScrollHelper.WeightAnimationCallback callback = new ScrollHelper.WeightAnimationCallback() {
                @Override
                public final void onAnimationEnd() {
                    if (animationCallback != null) animationCallback.onAnimationState(false);
                }

                @Override
                public void onAnimationStart() {
                    if (animationCallback != null) animationCallback.onAnimationState(true);
                }
            };

            // Expand the detail view and collapse the header view
            ScrollHelper.animateWeight(xmlDetailFragment, fragmentWeight, 100f, true, callback);
            // The weights animate even when the fragment is not added; only the removal is
            // skipped.
            ScrollHelper.animateWeight(xmlHeaderFragment, headerWeight, 0f, false, callback);

            // Don't remove if not contained
            if (!detailFragment.isAdded()) {
                // Returning here leaves any pending delayed commit on the handler in place.
                return;
            }

            // Clears pending delayed commits, so a swap posted earlier does not add a fragment
            // after this removal.
            handler.removeCallbacks(null);
            handler.removeCallbacksAndMessages(null);

            final FragmentManager manager = activity.getSupportFragmentManager();

            try {
                manager.beginTransaction().remove(detailFragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
            } catch (Exception e) {
                try {
                    manager.beginTransaction().remove(detailFragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commitAllowingStateLoss();
                } catch (Exception ec) {
                    // Ignored
                }
            }
        } catch (Exception e) {
            // Ignored
        }
    }

    /**
     * Show an already added fragment
     * @param fragment The fragment to be shown
     */
    public static void showFragment(Fragment fragment) {
        try {
            // Only a hidden fragment is shown. A fragment without an activity throws on
            // getActivity() use, and the outer catch absorbs it.
            if (!fragment.isHidden()) {
                return;
            }

            FragmentManager fm = fragment.getActivity().getSupportFragmentManager();

            try {
                fm.beginTransaction().setTransition(FragmentTransaction.TRANSIT_NONE).show(fragment).commit();
            } catch (Exception e) {
                try {
                    fm.beginTransaction().setTransition(FragmentTransaction.TRANSIT_NONE).show(fragment).commitAllowingStateLoss();
                } catch (Exception ec) {
                    // Ignored
                }
            }
        } catch (Exception e) {
            // Ignored
        }
    }

    /**
     * Hide an added fragment in the transaction manager
     * @param fragment The fragment to be hidden
     */
    public static void hideFragment(Fragment fragment) {
        try {
            // isVisible() is also false when the fragment is not added or has no attached, visible
            // view, so those cases are skipped too.
            if (!fragment.isVisible()) {
                return;
            }

            FragmentManager fm = fragment.getActivity().getSupportFragmentManager();

            try {
                fm.beginTransaction().setTransition(FragmentTransaction.TRANSIT_NONE).hide(fragment).commit();
            } catch (Exception e) {
                try {
                    fm.beginTransaction().setTransition(FragmentTransaction.TRANSIT_NONE).hide(fragment).commitAllowingStateLoss();
                } catch (Exception ec) {
                    // Ignored
                }
            }
        } catch (Exception e) {
            // Ignored
        }
    }

    /**
     * Add a new fragment in the set layout with the help of the fragment manager
     * @param activity Activity instance which contains the fragment manager
     * @param newFragment The reference to the new resource
     */
    public static void addFragment(FragmentActivity activity, Fragment newFragment) {
        try {
            // isDestroyed() requires API 17.
            if (activity == null || activity.isDestroyed()) return;
            FragmentManager fm = activity.getSupportFragmentManager();

            try {
                // The fragment's tag equals this entry's name, so getTopFragment can find it.
                // stackIndex advances only when a commit call returns.
                fm.beginTransaction()
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .add(R.id.root_view_layout, newFragment, "stack" + stackIndex)
                        .addToBackStack("stack" + stackIndex)
                        .commit();

                stackIndex++;
            } catch (Exception e) {
                try {
                    fm.beginTransaction()
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                            .add(R.id.root_view_layout, newFragment, "stack" + stackIndex)
                            .addToBackStack("stack" + stackIndex)
                            .commitAllowingStateLoss();

                    stackIndex++;
                } catch (Exception exc) {
                    // Ignored
                }
            }
        } catch (Exception e) {
            // Ignored
        }
    }

    /**
     * Replace the fragment contained in the layout by the fragment provided as parameter.
     * @param activity Activity instance which contains the fragment manager
     * @param newFragment The instance of the fragment to be replaced inside the layout
     */
    public static void replaceFragment(FragmentActivity activity, Fragment newFragment) {
        try {
            // Ensure that the activity is still active
            if (activity == null || activity.isDestroyed()) {
                return;
            }

            if (newFragment == null) {
                return;
            }

            FragmentManager fm = activity.getSupportFragmentManager();

            try {
                // replace() leaves the back stack untouched, so this change cannot be popped back.
                fm.beginTransaction()
                        .setTransition(FragmentTransaction.TRANSIT_NONE)
                        .replace(R.id.detail_default_fragment, newFragment)
                        .commit();
            } catch (Exception e) {
                try {
                    fm.beginTransaction()
                            .setTransition(FragmentTransaction.TRANSIT_NONE)
                            .replace(R.id.detail_default_fragment, newFragment)
                            .commitAllowingStateLoss();
                } catch (Exception exc) {
                    // Ignored
                }
            }
        } catch (Exception e) {
            // Ignored
        }
    }

    /**
     * Replace the fragment contained in the given layout by the fragment provided as parameter.
     * @param activity Activity instance which contains the fragment manager
     * @param newFragment Instance of the fragment to be replaced inside the layout
     * @param layoutId Residing resource id of the holding layout
     */
    public static void replaceFragmentInContainer(FragmentActivity activity, Fragment newFragment, int layoutId) {
        try {
            // Ensure that the activity is still active
            if (activity == null || activity.isDestroyed()) {
                return;
            }

            if (newFragment == null) {
                return;
            }

            FragmentManager fm = activity.getSupportFragmentManager();

            try {
                fm.beginTransaction()
                        .setTransition(FragmentTransaction.TRANSIT_NONE)
                        .replace(layoutId, newFragment)
                        .commit();
            } catch (Exception e) {
                try {
                    fm.beginTransaction()
                            .setTransition(FragmentTransaction.TRANSIT_NONE)
                            .replace(layoutId, newFragment)
                            .commitAllowingStateLoss();
                } catch (Exception exc) {
                    // Ignored
                }
            }
        } catch (Exception e) {
            // Ignored
        }
    }

    /**
     * Remove a fragment from the fragment stack
     * @param activity Activity instance which contains the fragment manager
     * @param fragment Instance of the fragment to be removed from the layout
     */
    public static void removeFragment(FragmentActivity activity, Fragment fragment) {
        try {
            // Ensure that the activity is still active
            if (activity == null || activity.isDestroyed()) {
                return;
            }

            if (fragment == null) {
                return;
            }

            FragmentManager fm = activity.getSupportFragmentManager();

            try {
                fm.beginTransaction()
                        .setTransition(FragmentTransaction.TRANSIT_NONE)
                        .remove(fragment)
                        .commit();
            } catch (Exception e) {
                try {
                    fm.beginTransaction()
                            .setTransition(FragmentTransaction.TRANSIT_NONE)
                            .remove(fragment)
                            .commitAllowingStateLoss();
                } catch (Exception exc) {
                    // Ignored
                }
            }
        } catch (Exception e) {
            // Ignored
        }
    }

    /**
     * Find the fragment currently visible on top of the fragment stack
     * @param activity Activity instance which contains the fragment manager
     * @return Instance of the fragment currently on top of the fragment stack
     */
    @Nullable
    public static Fragment findTopFragment(FragmentActivity activity) {
        try {
            final FragmentManager fragmentManager = activity.getSupportFragmentManager();
            final int backStackEntryCount = fragmentManager.getBackStackEntryCount();

            // Same lookup and failure cases as getTopFragment.
            final String topFragmentTag = fragmentManager.getBackStackEntryAt(backStackEntryCount - 1).getName();

            return fragmentManager.findFragmentByTag(topFragmentTag);
        } catch (Exception e) {
            // Ignored
        }

        return null;
    }

    /**
     * Add a fragment animated to the fragment stack
     * @param activity Activity instance which contains the fragment manager
     * @param newFragment Instance of the fragment to be added to the stack and shown
     */
    public static void addFragmentAnimated(FragmentActivity activity, Fragment newFragment) {
        try {
            FragmentManager fm = activity.getSupportFragmentManager();

            try {
                // setCustomAnimations takes enter, exit, popEnter and popExit, so the push and the
                // pop both use slide-up enter and fade-out.
                fm.beginTransaction()
                        .setCustomAnimations(R.anim.slide_up_enter, R.anim.fade_out, R.anim.slide_up_enter, R.anim.fade_out)
                        .add(R.id.detail_default_fragment, newFragment, "stack" + stackIndex)
                        .addToBackStack("stack" + stackIndex)
                        .commit();

                stackIndex++;
            } catch (Exception e) {
                try {
                    fm.beginTransaction()
                            .setCustomAnimations(R.anim.slide_up_enter, R.anim.fade_out, R.anim.slide_up_enter, R.anim.fade_out)
                            .add(R.id.detail_default_fragment, newFragment, "stack" + stackIndex)
                            .addToBackStack("stack" + stackIndex)
                            .commitAllowingStateLoss();

                    stackIndex++;
                } catch (Exception e1) {
                    // Ignored
                }
            }
        } catch (Exception e) {
            // Ignored
        }
    }

    /**
     * Remove all fragments until the stack is empty
     * @param activity Activity instance which contains the fragment manager
     */
    public static void popAllBackStack(FragmentActivity activity) {
        try {
            // popping is true for the whole loop. The count is read once, and one immediate pop is
            // made per entry.
            popping = true;

            FragmentManager fragmentManager = activity.getSupportFragmentManager();

            // Just pop all the items one by one
            int entryCount = fragmentManager.getBackStackEntryCount();
            for (int i = 0; i < entryCount; i++) {
                fragmentManager.popBackStackImmediate();
            }

            popping = false;
        } catch (Exception e) {
            // Ignored
            popping = false;
        }
    }

    /**
     * Callbacks about animation states between transitions between fragments
     */
    public interface TransitionCallback {
        /**
         * @param animationRunning The animation state
         */
        void onAnimationState(boolean animationRunning);
    }
}
