/*
 * A TextView that shows either a clock time in the French H'h'mm pattern or a signed duration,
 * using a regular typeface outside the layout editor.
 */
package com.pelvenix.android.tv.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Locale;

import unnamed.SpanUtils;

public class TvTimeView extends TextView {
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("H'h'mm", Locale.FRANCE);

    public TvTimeView(Context context) {
        super(context);

        if (!this.isInEditMode()) {
            this.setTypeface(SpanUtils.typefaceRegular);
        }
    }

    public TvTimeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        if (!this.isInEditMode()) {
            this.setTypeface(SpanUtils.typefaceRegular);
        }
    }

    public TvTimeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!this.isInEditMode()) {
            this.setTypeface(SpanUtils.typefaceRegular);
        }
    }

    /**
     * Zero or a negative value clears the text. Otherwise, 9:05 in the default time zone is shown
     * as 9h05.
     */
    public void setTimestamp(long timestampMillis) {
        if (timestampMillis > 0L) {
            this.setText(timeFormat.format(timestampMillis));
        } else {
            this.setText("");
        }
    }

    /**
     * Shows hours, minutes and seconds and drops leftover milliseconds. 3725000 gives 1:02:05,
     * while 125000 gives 0:02:05, whose leading 0: is stripped to 02:05. A negative value is
     * formatted by its magnitude and prefixed, so -5000 shows as - 00:05.
     */
    @SuppressLint("SetTextI18n")
    public void setDurationMs(int elapsedTimeMs) {
        boolean negative = elapsedTimeMs < 0;
        elapsedTimeMs = Math.abs(elapsedTimeMs);

        String text = String.format(
                Locale.FRANCE,
                "%d:%02d:%02d",
                elapsedTimeMs / 3_600_000,
                (elapsedTimeMs % 3_600_000) / 60_000,
                (elapsedTimeMs % 60_000) / 1_000
        );

        if (text.startsWith("0:")) {
            text = text.replaceFirst("0:", "");
        }

        this.setText((negative ? "- " : "") + text);
    }
}
