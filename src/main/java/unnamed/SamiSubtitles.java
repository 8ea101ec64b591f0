/*
 * Downloads a SAMI subtitle file, turns it into a list of timed cues, and looks up the cue text
 * for a playback position. The constructor derives the subtitle URL and starts the fetch. The
 * response listener's onComplete splits the text into cues, strips markup from each one, converts
 * it to styled text and sorts the list by start time. getTextAt depends on that ordering and
 * returns null until the download has been parsed.
 */
package unnamed;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;

import java.util.ArrayList;
import java.util.Collections;

public final class SamiSubtitles {
    final ArrayList<Cue> cues;
    private HttpClient.ResponseListener fetchListener;

    public SamiSubtitles(Context context, String url, boolean allcache) {
        fetchListener = new HttpClient.ResponseListener() {
            @Override
            public void onSuccess(byte[] response) {
            }

            @Override
            public void onNetworkUnavailable() {
            }

            @Override
            public void onFailure(int errorCode, byte[] errorData) {
            }

            @Override
            public void onComplete(byte[] response) {
                // An empty or missing body leaves cues empty, so getTextAt keeps returning null.
                if (response == null || response.length <= 0) {
                    return;
                }
                try {
                    String str = new String(response, "UTF-8");
                    String prefix = "<SYNC start=";
                    // Only these four spellings of the SYNC tag are recognised; when none is
                    // present, the split uses the first spelling, yields one chunk, and adds it
                    // only if it begins with a number followed by >.
                    if (str.contains("<SYNC start=")) {
                        prefix = "<SYNC start=";
                    } else if (str.contains("<SYNC START=")) {
                        prefix = "<SYNC START=";
                    } else if (str.contains("<sync START=")) {
                        prefix = "<sync START=";
                    } else if (str.contains("<sync start=")) {
                        prefix = "<sync start=";
                    }
                    String[] splitString = str.split(prefix);
                    for (final String s : splitString) {
                        try {
                            // Each chunk starts with the start time and >, so "1500><P
                            // CLASS=SUBTTL>Hi<br>there" gives startTime 1500 and text "Hi there";
                            // the header before the first tag has no number and is skipped by the
                            // catch.
                            int startTime = Integer.valueOf(s.substring(0, s.indexOf(">")));
                            loadSave(s.replace(startTime + ">", "").replace("<P CLASS=SUBTTL>", "").
                                    replace("<P CLASS=subttl>", "").replace("<P class=SUBTTL>", "").
                                    replace("<P class=subttl>", "").replace("\n", "")
                                    .replace("\r", "").replace("</BODY></SAMI>", "").
                                    replace("<br>", " ").replaceAll("\\s+", " ").trim(), startTime);
                        } catch (final Exception ignored) {
                        }
                    }
                    // Sorting puts cues in start order, which getTextAt needs because it pairs
                    // each cue with the one after it.
                    if (cues.size() > 1) {
                        Collections.sort(cues);
                    }
                } catch (final Exception ignored) {
                }
            }

            private void loadSave(final String string, final int startTime) {
                final Cue e = new Cue();
                e.text = Html.fromHtml(string);
                e.startTime = startTime;
                cues.add(e);
            }
        };
        cues = new ArrayList<Cue>();
        String newUrl;
        try {
            // Every ".ism" in the URL becomes ".smi"; a null url makes replace throw, and the
            // catch then keeps it unchanged.
            newUrl = url.replace(".ism", ".smi");
        } catch (final Exception ex) {
            newUrl = url;
        }
        final HttpClient client = new HttpClient();
        // Without allcache the request goes through sendSync, otherwise through send; both deliver
        // to the same listener.
        if (!allcache) {
            client.sendSync(context, true, newUrl, null, null, 1, fetchListener);
        } else {
            client.send(true, newUrl, fetchListener);
        }
    }

    /**
     * Scans cues in order and returns the first whose interval contains position: from its start
     * up to the next cue's start, or a fixed window for the last cue. With cues at 1000 and 4000,
     * position 2500 gives the first, 5000 gives the last, and 500 or 6000 give null.
     */
    public final Spanned getTextAt(final int position) {
        Spanned text = null;
        final int size = this.cues.size();
        for (int i = 0; i < size; ++i) {
            if (i >= size - 1) {
                // the last cue stays visible for 1500 ms
                if (this.cues.get(i).startTime <= position && position < this.cues.get(i).startTime + 1500) {
                    return this.cues.get(i).text;
                }
                break;
            } else {
                if (this.cues.get(i).startTime <= position && position < this.cues.get(i + 1).startTime) {
                    return this.cues.get(i).text;
                }
            }
        }
        return text;
    }

    /**
     * Orders cues ascending by startTime so Collections.sort can arrange them.
     */
    public final class Cue implements Comparable {
        public int startTime;
        public Spanned text;

        @Override
        public final int compareTo(final Object o) {
            return this.compareByStart((Cue) o);
        }

        private int compareByStart(final Cue cue) {
            try {
                return Double.compare(this.startTime, cue.startTime);
            } catch (final Exception ex) {
                return 0;
            }
        }
    }
}
