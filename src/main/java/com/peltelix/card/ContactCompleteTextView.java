package com.peltelix.card;

import android.content.Context;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.util.AttributeSet;

/**
 * Phone number field that completes from the user's contacts (the adapter is set by the screen).
 */
public class ContactCompleteTextView extends AppCompatAutoCompleteTextView {

    public ContactCompleteTextView(Context context) {
        super(context);
    }

    public ContactCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContactCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
