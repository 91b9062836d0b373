/*
 * A FloatingActionButton subclass that adds no behaviour: its three constructors pass their
 * arguments straight to the superclass, so it acts as the stock button.
 */
package com.peltelix.ui;

import android.content.Context;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;

/**
 * Floating action button used by the intermediary screen.
 */
public class CounterFab extends FloatingActionButton {

    public CounterFab(Context context) {
        super(context);
    }

    public CounterFab(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CounterFab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
