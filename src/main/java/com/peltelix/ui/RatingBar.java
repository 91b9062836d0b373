/*
 * An AppCompatRatingBar subclass with no behaviour of its own. Its three constructors match the
 * standard view constructors, so layouts can inflate it with or without a default style attribute.
 */
package com.peltelix.ui;

import android.content.Context;
import android.support.v7.widget.AppCompatRatingBar;
import android.util.AttributeSet;

/**
 * Star rating shown on a ticket trip.
 */
public class RatingBar extends AppCompatRatingBar {

    public RatingBar(Context context) {
        super(context);
    }

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
