// Stand-in for ExoPlayer 1.x's Util (exoplayer r1, not served).
package com.google.android.exoplayer.util;

import java.util.Locale;

public final class Util {

    private Util() {}

    public static String toLowerInvariant(String text) {
        return text == null ? null : text.toLowerCase(Locale.US);
    }
}
