package unnamed;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Accepts custom links inside text and handle when they are clicked
 */
public final class SpanLinkMovementMethod extends LinkMovementMethod {
    /**
     * A singleton instance
     */
    private static SpanLinkMovementMethod instance;
    /**
     * The reference to the custom span that responds to the touch start event
     */
    private ColoredClickableSpan pressedSpan;

    /**
     * Get create a single instance
     * @return The single instance of this movement method
     */
    public static MovementMethod getInstance() {
        // Not synchronized. One instance, and with it one pressedSpan, is shared by every TextView
        // using this method.
        if (instance == null) {
            instance = new SpanLinkMovementMethod();
        }

        return instance;
    }

    @Override
    public final boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        // false lets the event go to other handlers. true is kept only while a link is pressed or
        // when a press ends on one.
        boolean result = true;

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Set the tapped item as the pressed item if the user just started touching the screen
            pressedSpan = findLinkSpan(widget, buffer, event);

            if (pressedSpan != null) {
                pressedSpan.pressed = true;
                // Have some visual feedback
                Selection.setSelection(buffer, buffer.getSpanStart(pressedSpan), buffer.getSpanEnd(pressedSpan));
            } else {
                result = false;
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Remove the pressed item if the user moved the finger to another span
            ColoredClickableSpan span = findLinkSpan(widget, buffer, event);

            // Moving within the same span keeps the press. Leaving it cancels the press for good,
            // so lifting the finger later does not click.
            if (pressedSpan != null && span != pressedSpan) {
                pressedSpan.pressed = false;
                pressedSpan = null;
                // Remove visual feedback
                Selection.removeSelection(buffer);
            }

            result = false;
        } else {
            // Every other action, including ACTION_CANCEL, ends the press. LinkMovementMethod
            // handles the event, and any click, only while a press is still held.
            if (pressedSpan != null) {
                pressedSpan.pressed = false;
                super.onTouchEvent(widget, buffer, event);
            } else {
                result = false;
            }

            pressedSpan = null;
            Selection.removeSelection(buffer);
        }

        return result;
    }

    /**
     * Find the link span from the touch event
     * @param widget The text view that visualizes the span text
     * @param buffer The text that contains the span
     * @param event The touch event
     * @return The found span, or null when no link span present
     */
    private static ColoredClickableSpan findLinkSpan(TextView widget, Spannable buffer, MotionEvent event) {
        // Converts view coordinates to layout coordinates by removing padding and adding scroll.
        // Example: x 50 with 16 px left padding and no scroll gives 34.
        int x = (int) event.getX();
        int y = (int) event.getY();

        x -= widget.getTotalPaddingLeft();
        y -= widget.getTotalPaddingTop();

        x += widget.getScrollX();
        y += widget.getScrollY();

        // Calculate which character the touch hit
        Layout layout = widget.getLayout();
        int line = layout.getLineForVertical(y);
        // The offset snaps to the nearest character, so a touch past a line's end maps to that
        // line's edge and may still hit a span touching it.
        int character = layout.getOffsetForHorizontal(line, x);

        // Determine if the hit character is in a span
        ColoredClickableSpan[] spans = buffer.getSpans(character, character, ColoredClickableSpan.class);

        // With overlapping spans, only the first one returned is used.
        return spans.length > 0 ? spans[0] : null;
    }
}
