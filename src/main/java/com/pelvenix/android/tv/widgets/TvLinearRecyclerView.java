/*
 * Makes dpad focus work across rows of nested lists by remembering, for each row's adapter
 * position, which inner child last had focus, and restoring that child when focus comes back to
 * the row. focusSearch picks a strategy from the layout manager. GridLayoutManager and vertical
 * LinearLayoutManager use the remembered index through findNextFocus and ChildViewProvider.
 * Horizontal lists keep only the focused child and its two neighbours focusable. positionIndexMap
 * is shared by focusSearch, findNextFocus, onViewAdded, requestFocusAt and putChildIndex. A
 * DrawerReceiver registered on attach and unregistered on detach forwards drawer open and close
 * events to ProgressListener adapters and children, and replays the last state to children added
 * later.
 */
package com.pelvenix.android.tv.widgets;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import com.pelvenix.android.tv.receivers.DrawerReceiver;

import unnamed.ProgressListener;

/**
 * Implementation of {@link RecyclerView} that is more suitable for use in Android TV.
 * <p>
 * Adds these possibilities for dpad and focus management:
 * <ul>
 * <li>Remember the focused index inside nested rows between focus moves</li>
 * <li>Add an interval time to process focus requests</li>
 * <li>Block vertical navigation inside (useful for RecyclerViews nested in RecyclerViews)</li>
 * </ul>
 * </p>
 */
public class TvLinearRecyclerView extends RecyclerView {

    /**
     * Goes false for the throttle window after an accepted focus move; set back to true by
     * focusResetTask or on detach.
     */
    private boolean focusEnabled = true;
    /**
     * Throttle window in milliseconds; 0 or a negative value turns throttling off.
     */
    private int focusIntervalTime = 0;
    /**
     * Created on the constructing thread, so focusResetTask runs on that thread's looper.
     */
    private Handler handler = new Handler();
    private Runnable focusResetTask = new Runnable() {
        @Override
        public void run() {
            focusEnabled = true;
        }
    };

    /**
     * Maps the adapter position of a row in this list to the index of the child last focused
     * inside that row; most reads default a missing key to 0, so an unseen row restores its first
     * child.
     */
    private SparseIntArray positionIndexMap = new SparseIntArray();

    /**
     * Last drawer state; only meaningful once activationSet is true.
     */
    private boolean activated = false;
    /**
     * Stays false until the first drawer event, so children added before any event get no
     * ProgressListener call.
     */
    private boolean activationSet = false;
    private boolean blockVerticalNavigation = false;
    /**
     * When true, an up move from an outer element keeps the plain super result instead of the
     * row's remembered child.
     */
    private boolean enableUpNavigation = false;
    /**
     * Built in every constructor through initReceiver, so it is non-null by the time the view is
     * attached.
     */
    private DrawerReceiver drawerReceiver;

    public TvLinearRecyclerView(Context context) {
        super(context);
        initReceiver();
    }

    public TvLinearRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initReceiver();
    }

    public TvLinearRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initReceiver();
    }

    @Override
    public View focusSearch(View focused, int direction) {
        // Returning null reports no target for up and down, so a nested list leaves vertical moves
        // to its parent.
        boolean ignoreNavigation = blockVerticalNavigation && (direction == FOCUS_DOWN || direction == FOCUS_UP);
        if (ignoreNavigation) {
            return null;
        }

        // The first move in a window goes ahead and starts the timer; moves inside the window
        // return the focused view so focus stays put. With 300 ms, presses at 0 and 100 ms give
        // one move, and one at 350 ms moves again.
        if (focusIntervalTime > 0) {
            // Process interval between consecutive focus actions
            if (!focusEnabled) {
                // Do not do anything
                return focused;
            } else {
                // Start preventing the immediate next focus and setup handler
                // to re-allow any subsequent focus.
                focusEnabled = false;
                // Each accepted move posts one reset; pending resets are dropped on detach.
                handler.postDelayed(focusResetTask, focusIntervalTime);
            }
        }

        LayoutManager layoutManager = this.getLayoutManager();
        View result = null;

        // GridLayoutManager is tested before LinearLayoutManager because it is a subclass and
        // would otherwise take the linear branch.
        if (layoutManager instanceof GridLayoutManager) {
            result = super.focusSearch(focused, direction);

            // Remember the position we just left for future search
            if ((direction == FOCUS_UP || direction == FOCUS_DOWN)) {
                // Focus is inside a nested row, so the row's adapter position (through
                // getFocusedChild) and the inner index are recorded before leaving.
                if (focused.getParent() != this) {
                    if (focused.getParent() instanceof ViewGroup) {
                        int index = findChildIndex((ViewGroup) focused.getParent(), focused);
                        int position = findChildIndex(this, this.getFocusedChild());
                        if (position >= 0 && index >= 0) {
                            positionIndexMap.put(position, index);
                        }
                    }
                }

                // Hand off to findNextFocus when super found nothing, landed on a direct child, or
                // landed in a row that is not a ChildViewProvider.
                if (result == null || result.getParent() == this
                        || !(result.getParent() instanceof ChildViewProvider)) {
                    return findNextFocus(focused, direction);
                }

                // The target row's adapter position picks the remembered index, defaulting to 0;
                // if that view is missing or not focusable, super's result is returned at the end.
                View layout = (View) result.getParent();
                int position = findChildIndex(this, layout);

                if (position >= 0) {
                    int index = positionIndexMap.get(position, 0);
                    View view = layout instanceof ChildViewProvider ? ((ChildViewProvider) layout).getViewAt(index)
                                                                    : ((ViewGroup) layout).getChildAt(index);
                    if (view != null) {
                        // A nested TvLinearRecyclerView row first makes the child and its
                        // neighbours focusable so the isFocusable check below can pass.
                        if (view.getParent() instanceof TvLinearRecyclerView) {
                            ((TvLinearRecyclerView) view.getParent()).setNeighborsFocusable(view);
                        }
                        if (view.isFocusable()) {
                            return view;
                        }
                    }
                }
            }
        } else if (layoutManager instanceof LinearLayoutManager) {
            // Vertical lists take every direction through findNextFocus; horizontal lists limit
            // candidates to the focused child's neighbours before asking super.
            int orientation = ((LinearLayoutManager) layoutManager).getOrientation();
            if (orientation == LinearLayoutManager.VERTICAL) {
                result = findNextFocus(focused, direction);
            } else {
                setNeighborsFocusable(focused);
                result = super.focusSearch(focused, direction);
                // Only rightward moves are held inside the row; left and vertical results from
                // super pass through unchanged.
                if (direction == View.FOCUS_RIGHT) {
                    // Keep the current focus when moving right would leave this row
                    if (result != null && focused.getParent() != result.getParent()) {
                        result = focused;
                    }
                }
            }
        } else {
            result = super.focusSearch(focused, direction);
        }

        return result;
    }

    @Override
    public void onViewAdded(View child) {
        // When a ChildViewProvider row is attached again, its nested list is refreshed and
        // focusability is restored around the remembered index (0 when none).
        super.onViewAdded(child);
        if (child instanceof ChildViewProvider) {
            int position = findChildIndex(this, child);
            if (position >= 0) {
                int index = positionIndexMap.get(position);
                View view = ((ChildViewProvider) child).getViewAt(index);
                if (view != null && view.getParent() instanceof TvLinearRecyclerView) {
                    TvLinearRecyclerView recyclerView = (TvLinearRecyclerView) view.getParent();
                    recyclerView.getAdapter().notifyDataSetChanged();
                    recyclerView.setNeighborsFocusable(view);
                }
            }
        }
        // Replays the last drawer state to ProgressListener children added after the event.
        if (child instanceof ProgressListener && activationSet) {
            if (activated) {
                ((ProgressListener) child).onReady();
            } else {
                ((ProgressListener) child).onLoadingChanged(true);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the unregister in onDetachedFromWindow, so broadcasts only arrive while the
        // view is in a window.
        DrawerReceiver.register(getContext(), drawerReceiver);
    }

    @Override
    public void onDetachedFromWindow() {
        // Dropping pending resets and re-enabling focus keeps a re-attached view from starting in
        // a throttled state.
        handler.removeCallbacksAndMessages(null);
        focusEnabled = true;
        DrawerReceiver.unregister(getContext(), drawerReceiver);
        super.onDetachedFromWindow();
    }

    /**
     * Set the time during which no further requests to move focus will be handled.
     * Default is 0 (no restriction).
     *
     * @param ms interval time in milliseconds
     */
    public void setFocusIntervalTime(int ms) {
        focusIntervalTime = ms;
    }

    /**
     * Only layout children at indexes position-1 through position+1 stay focusable. For position 3
     * that is 2, 3 and 4; if the child is not found, indexOfChild gives -1 and only index 0 stays
     * focusable.
     */
    private void setNeighborsFocusable(View child) {
        int position = indexOfChild(child);
        for (int i = 0; i < getChildCount(); i++) {
            boolean focusable = i >= position - 1 && i <= position + 1;
            View view = getChildAt(i);
            view.setFocusable(focusable);
            view.setFocusableInTouchMode(focusable);
        }
    }

    /**
     * Convenient to block this RV to move up and down. Useful for RecyclerViews-based Views
     * embedded in RecyclerViews.
     *
     * @param block set true to block up and down navigation.
     */
    public void setBlockVerticalNavigation(boolean block) {
        blockVerticalNavigation = block;
    }

    /**
     * Presets the remembered inner index for a row; focusSearch, findNextFocus, onViewAdded and
     * requestFocusAt all read it.
     */
    public final void putChildIndex(int position, int index) {
        positionIndexMap.put(position, index);
    }

    /**
     * Focuses the remembered inner child of a row, or a non-group row itself. When the row is not
     * laid out, or the inner view is missing or not focusable, focus falls back to this list.
     */
    public final void requestFocusAt(int position) {
        LayoutManager layoutManager = getLayoutManager();
        View child = layoutManager.findViewByPosition(position);
        if (child != null) {
            if (child instanceof ViewGroup) {
                int index = positionIndexMap.get(position, 0);
                View view = child instanceof ChildViewProvider ? ((ChildViewProvider) child).getViewAt(index)
                                                               : ((ViewGroup) child).getChildAt(index);
                if (view != null) {
                    if (view.getParent() instanceof TvLinearRecyclerView) {
                        ((TvLinearRecyclerView) view.getParent()).setNeighborsFocusable(view);
                    }
                    if (view.isFocusable()) {
                        view.requestFocus();
                        return;
                    }
                }
            } else if (child.isFocusable()) {
                child.requestFocus();
                return;
            }
        }

        this.requestFocus();
    }

    public void setEnableUpNavigation(boolean enable) {
        enableUpNavigation = enable;
    }

    private void initReceiver() {
        // Drawer opened activates children and closed deactivates them; both also set
        // activationSet.
        drawerReceiver = new DrawerReceiver() {
            @Override
            public void onDrawerOpened() {
                activateChildren();
            }

            @Override
            public void onDrawerClosed() {
                deactivateChildren();
            }
        };
    }

    /**
     * For a RecyclerView parent it scans adapter positions 0 to itemCount-1 through
     * findViewByPosition, so the result is an adapter position and the cost grows with item count.
     * Any other ViewGroup gives a plain child index, and anything else gives -1.
     */
    private static int findChildIndex(View parent, View child) {
        if (parent instanceof RecyclerView) {
            LayoutManager layoutManager = ((RecyclerView) parent).getLayoutManager();
            for (int i = 0; i < layoutManager.getItemCount(); i++) {
                View view = layoutManager.findViewByPosition(i);
                if (view != null && view == child) {
                    return i;
                }
            }
        } else if (parent instanceof ViewGroup) {
            return ((ViewGroup) parent).indexOfChild(child);
        }
        return -1;
    }

    @Nullable
    private View findNextFocus(View focused, int direction) {
        // A left move only records the current inner index and then defers to super at the end.
        if (direction == FOCUS_LEFT) {
            if (focused.getParent() != this) {
                if (focused.getParent() instanceof ViewGroup) {
                    int index = findChildIndex((ViewGroup) focused.getParent(), focused);
                    int position = findChildIndex(this, this.getFocusedChild());
                    if (position >= 0 && index >= 0) {
                        positionIndexMap.put(position, index);
                    }
                }
            }
        } else if (direction == FOCUS_UP || direction == FOCUS_DOWN) {
            // Focus is on an outer element: super picks the target, and if it lands inside a
            // nested row it is swapped for that row's remembered child, read with getChildAt.
            if (focused.getParent() == this || !(focused.getParent() instanceof ViewGroup)) {
                // get the next parent focus
                View result = super.focusSearch(focused, direction);
                if (direction == FOCUS_UP && enableUpNavigation) {
                    // Do nothing on direction UP if Up Navigation is enabled
                } else if (result == null) {
                    // Do nothing
                } else if (result.getParent() == this) {
                    // Do nothing
                } else if (result.getParent() instanceof ViewGroup) {
                    int parentIndex = findChildIndex(this, (View) result.getParent());
                    int index = positionIndexMap.get(parentIndex, 0);
                    View viewFocus = ((ViewGroup) result.getParent()).getChildAt(index);
                    if (viewFocus != null && viewFocus.isFocusable()) {
                        result = viewFocus;
                    }
                }
                return result;
            } else {
                // Focus is inside a row: record its index, then step one adapter position. Index 2
                // in row 4 pressing down stores 4 to 2, then focuses the remembered child of row 5
                // (0 if none).
                int index = findChildIndex((ViewGroup) focused.getParent(), focused);
                int position = findChildIndex(this, this.getFocusedChild());
                if (position >= 0 && index >= 0) {
                    positionIndexMap.put(position, index);

                    int nextPosition = -1;
                    // Up from position 0 leaves nextPosition at -1, so the move falls through to
                    // super.
                    if (direction == FOCUS_UP && position > 0) {
                        // If any children before, navigate up
                        nextPosition = position - 1;
                    } else if (direction == FOCUS_DOWN && position < getAdapter().getItemCount()) {
                        // If any children left, navigate down
                        nextPosition = position + 1;
                    }

                    if (nextPosition >= 0) {
                        LayoutManager layoutManager = getLayoutManager();
                        View child = layoutManager.findViewByPosition(nextPosition);

                        // A row that is not laid out gives a null child and also ends in super.
                        if (child instanceof ViewGroup) {
                            index = positionIndexMap.get(nextPosition, 0);
                            View view = child instanceof ChildViewProvider ? ((ChildViewProvider) child).getViewAt(index)
                                                                           : ((ViewGroup) child).getChildAt(index);
                            if (view != null) {
                                if (view.getParent() instanceof TvLinearRecyclerView) {
                                    ((TvLinearRecyclerView) view.getParent()).setNeighborsFocusable(view);
                                }
                                if (view.isFocusable()) {
                                    return view;
                                }
                            }
                        }

                        // A non-group row, or a group whose remembered child failed, is focused
                        // itself when focusable.
                        if (child != null && child.isFocusable()) {
                            return child;
                        }
                    }
                }
            }
        }
        return super.focusSearch(focused, direction);
    }

    /**
     * Calls onReady on a ProgressListener adapter and on every attached ProgressListener child;
     * children attached later get the call from onViewAdded.
     */
    public void activateChildren() {
        activated = true;
        activationSet = true;

        Adapter adapter = getAdapter();
        if (adapter instanceof ProgressListener) {
            ((ProgressListener) adapter).onReady();
        }

        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child instanceof ProgressListener) {
                ((ProgressListener) child).onReady();
            }
        }
    }

    /**
     * Same walk as activateChildren, but it calls onLoadingChanged(true) and records the inactive
     * state.
     */
    public void deactivateChildren() {
        activated = false;
        activationSet = true;

        Adapter adapter = getAdapter();
        if (adapter instanceof ProgressListener) {
            ((ProgressListener) adapter).onLoadingChanged(true);
        }

        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child instanceof ProgressListener) {
                ((ProgressListener) child).onLoadingChanged(true);
            }
        }
    }

    /**
     * Rows implement this when the remembered index must be resolved to a view by something other
     * than child order; a null return makes callers fall back.
     */
    public interface ChildViewProvider {

        @Nullable
        View getViewAt(int index);
    }
}
