// Stand-in for android-maps-utils (not served): the text view of a cluster icon.
package com.google.maps.android.ui;

import android.content.Context;
import android.widget.TextView;

public class SquareTextView extends TextView {

    public SquareTextView(Context context) {
        super(context);
    }
}
