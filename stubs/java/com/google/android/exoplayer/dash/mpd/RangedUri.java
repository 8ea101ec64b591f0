// Stand-in for ExoPlayer's RangedUri (exoplayer r1 dash, not served): a URI relative to a representation's base URL.
package com.google.android.exoplayer.dash.mpd;

import android.net.Uri;

public final class RangedUri {

    private final String referenceUri;

    public RangedUri(String referenceUri) {
        this.referenceUri = referenceUri;
    }

    public Uri resolveUri(String baseUri) {
        if (referenceUri == null || referenceUri.isEmpty()) {
            return Uri.parse(baseUri);
        }
        return Uri.parse(java.net.URI.create(baseUri).resolve(referenceUri).toString());
    }
}
