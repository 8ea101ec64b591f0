/*
 * Builds its two text children in code instead of inflating a layout: the label sits on top and
 * the price below, both centred. The column is made clickable and focusable so it takes a touch or
 * D-pad press like a button.
 */
package com.pelvenix.android.canal.views.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Button of the pack options screen: a label and, under it, the monthly price of the selection.
 */
public class IabPriceButton extends LinearLayout {

    private final TextView labelView;
    private final TextView priceView;

    public IabPriceButton(Context context) {
        this(context, null);
    }

    public IabPriceButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setClickable(true);
        setFocusable(true);
        labelView = new TextView(context);
        priceView = new TextView(context);
        // The order of the addView calls puts the label above the price in the vertical column.
        addView(labelView);
        addView(priceView);
    }

    public void setText(CharSequence text) {
        labelView.setText(text);
    }

    public void setPrice(String price) {
        priceView.setText(price);
    }
}
