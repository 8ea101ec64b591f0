package unnamed;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

/** Utilities for Html transformations */
public final class HtmlUtils
{
    /** Returns a Spannable based on a HTML string */
    public static Spanned fromHtml(String html)
    {
        // Legacy mode on N and later matches the one-argument form, which is deprecated from N.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(html,
            Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(html);
    }
}
