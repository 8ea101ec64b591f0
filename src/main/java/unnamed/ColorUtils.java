/*
 * Replaces a color's alpha byte: withAlpha(0xFF112233, 0x80) keeps the low 24 bits and returns
 * 0x80112233.
 */
package unnamed;

import android.support.annotation.CheckResult;
import android.support.annotation.ColorInt;
import android.support.annotation.IntRange;

public final class ColorUtils {

    @CheckResult
    @ColorInt
    public static int withAlpha(@ColorInt int color, @IntRange(from = 0, to = 255) int alphaByte) {
        return (alphaByte << 24) | (0x00ffffff & color);
    }

}
