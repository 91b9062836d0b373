package com.peltelix.ui;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * Search field: a text field whose changes the screens listen to for filtering.
 */
public class CusSearchView extends AppCompatEditText {

    public CusSearchView(Context context) {
        super(context);
    }

    public CusSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CusSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
