/*
 * Header view subclass whose hideHeader sets the inherited headerView to GONE, so the hidden
 * header takes no layout space. The three constructors only pass their arguments through to the
 * superclass.
 */
package com.pelvenix.android.canal.views.custom;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

public class DetailPageD2gHeaderView extends DetailPageHeaderView {

    public DetailPageD2gHeaderView(@NonNull Context context) {
        super(context);
    }

    public DetailPageD2gHeaderView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DetailPageD2gHeaderView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected final void hideHeader() {
        headerView.setVisibility(GONE);
    }
}
