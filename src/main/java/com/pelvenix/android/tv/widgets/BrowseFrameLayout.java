/*
 * Each override first offers the Android focus hook to an optional listener and falls back to
 * FrameLayout's own behavior when no listener is set or the listener declines. The two listener
 * fields are set independently and may be null. A set child-focus listener drives both focus entry
 * and child tracking, while the focus-search listener only changes where a search leads.
 */
package com.pelvenix.android.tv.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * FrameLayout that hands focus decisions to its listeners: focus entering the layout, the child
 * that takes focus, and the next view of a focus search (given the candidate the layout found).
 */
public class BrowseFrameLayout extends FrameLayout {

    /**
     * Returning true from onRequestFocusInDescendants claims the request, so the default
     * descendant search is skipped.
     */
    public interface OnChildFocusListener {
        boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect);

        void onChildFocus(View child);
    }

    /**
     * The candidate is the result of the default search and may be null when that search found
     * nothing.
     */
    public interface OnFocusSearchListener {
        View onFocusSearch(View focused, View candidate, int direction);
    }

    private OnChildFocusListener onChildFocusListener;
    private OnFocusSearchListener onFocusSearchListener;

    public BrowseFrameLayout(Context context) {
        super(context);
    }

    public BrowseFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrowseFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnChildFocusListener(OnChildFocusListener listener) {
        onChildFocusListener = listener;
    }

    public void setOnFocusSearchListener(OnFocusSearchListener listener) {
        onFocusSearchListener = listener;
    }

    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        // Example: a listener that returns false for direction FOCUS_DOWN still lets super pick a
        // descendant.
        if (onChildFocusListener != null
                && onChildFocusListener.onRequestFocusInDescendants(direction, previouslyFocusedRect)) {
            return true;
        }
        return super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        if (onChildFocusListener != null) {
            // The listener receives the direct child that contains the new focus, not necessarily
            // the focused view, and it runs before super passes the request up the hierarchy.
            onChildFocusListener.onChildFocus(child);
        }
        super.requestChildFocus(child, focused);
    }

    @Override
    public View focusSearch(View focused, int direction) {
        // The default search always runs first, even when the listener will replace its answer, so
        // the listener can decide by comparing against it.
        View candidate = super.focusSearch(focused, direction);
        if (onFocusSearchListener != null) {
            // A null answer keeps the candidate found by the default search.
            View view = onFocusSearchListener.onFocusSearch(focused, candidate, direction);
            if (view != null) {
                return view;
            }
        }
        return candidate;
    }
}
