/*
 * Turns markdown into a small HTML string line by line in toHtml, then lets Html.fromHtml build
 * the styled text and LinkMovementMethod make its links tappable. Each line is HTML-escaped before
 * inline adds its own tags, so raw tags in the markdown show up as text.
 */
package com.pelvenix.android.canal.views.custom;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text view showing a markdown text: "#" titles, "-" or "*" list items, blank-line paragraphs,
 * **bold**, *italic* or _italic_ and [links](url).
 */
public class MarkdownView extends TextView {

    public MarkdownView(Context context) {
        super(context);
    }

    public MarkdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarkdownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMarkDownText(String markdown) {
        setText(TextUtils.isEmpty(markdown) ? "" : Html.fromHtml(toHtml(markdown)));
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    static String toHtml(String markdown) {
        StringBuilder html = new StringBuilder();
        // True while a <p> is open. A blank line or a heading closes it, and the end of the text
        // closes any one still open.
        boolean paragraph = false;
        for (String line : markdown.replace("\r", "").split("\n")) {
            String text = line.trim();
            if (text.isEmpty()) {
                if (paragraph) {
                    html.append("</p>");
                    paragraph = false;
                }
                continue;
            }
            // Puts a space after a leading run of '#', so '##Title' becomes '## Title', then
            // escapes the line before inline markup is applied.
            text = inline(TextUtils.htmlEncode(text.replaceFirst("^(#+)\\s*", "$1 ")));
            if (text.startsWith("#")) {
                // The level is the number of '#' before the first space, capped at 6. '### A'
                // gives h3, and '####### A' gives h6 with '# A' left as its text.
                int level = Math.min(6, text.indexOf(' '));
                if (paragraph) {
                    html.append("</p>");
                    paragraph = false;
                }
                html.append("<h").append(level).append('>').append(text.substring(level).trim()).append("</h").append(level).append('>');
            } else {
                if (!paragraph) {
                    html.append("<p>");
                    paragraph = true;
                } else {
                    // Consecutive non-blank lines stay in one paragraph, joined by line breaks.
                    html.append("<br>");
                }
                html.append(text.matches("^[-*] .*") ? "&#8226; " + text.substring(2) : text);
            }
        }
        if (paragraph) {
            html.append("</p>");
        }
        return html.toString();
    }

    private static String inline(String text) {
        return text.replaceAll("\\[([^\\]]+)\\]\\(([^)\\s]+)\\)", "<a href=\"$2\">$1</a>")
                .replaceAll("\\*\\*(.+?)\\*\\*", "<b>$1</b>")
                .replaceAll("(?<![*\\w])[*_](?![* ])(.+?)(?<! )[*_](?![*\\w])", "<i>$1</i>");
    }
}
