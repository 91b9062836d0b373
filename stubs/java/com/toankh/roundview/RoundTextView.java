// Stand-in for the unserved library com.toankh.roundview: a text view whose background is drawn with
// rounded corners, a fill colour and a stroke (see RoundViewDelegate).
package com.toankh.roundview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class RoundTextView extends TextView {

    private final RoundViewDelegate delegate;

    public RoundTextView(Context context) {
        super(context);
        delegate = new RoundViewDelegate(this);
    }

    public RoundTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        delegate = new RoundViewDelegate(this);
    }

    public RoundViewDelegate getDelegate() {
        return delegate;
    }
}
