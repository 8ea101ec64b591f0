package unnamed;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A link inside a text: drawn in the link colour, with the background colour while pressed
 * (SpanLinkMovementMethod sets pressed), and reported to its listener when clicked.
 */
public final class ColoredClickableSpan extends ClickableSpan {
    public boolean pressed;
    private final LinkListener listener;
    private final ColorStateList linkColor;
    private final int linkBgColor;

    public ColoredClickableSpan(LinkListener listener, ColorStateList linkColor, int linkBgColor) {
        this.listener = listener;
        this.linkColor = linkColor;
        this.linkBgColor = linkBgColor;
    }

    @Override
    public void onClick(View widget) {
        if (listener != null) {
            listener.onSpanClick();
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(linkColor.getColorForState(pressed ? new int[]{android.R.attr.state_pressed} : new int[0], linkColor.getDefaultColor()));
        ds.bgColor = pressed ? linkBgColor : Color.TRANSPARENT;
        ds.setUnderlineText(false);
    }

    public interface LinkListener {
        void onSpanClick();
    }
}
