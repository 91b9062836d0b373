// Stand-in for the unserved library com.toankh.roundview: a RelativeLayout whose background is drawn with
// rounded corners, a fill colour and a stroke (see RoundViewDelegate).
package com.toankh.roundview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class RoundRelativeLayout extends RelativeLayout {

    private final RoundViewDelegate delegate;

    public RoundRelativeLayout(Context context) {
        super(context);
        delegate = new RoundViewDelegate(this);
    }

    public RoundRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        delegate = new RoundViewDelegate(this);
    }

    public RoundViewDelegate getDelegate() {
        return delegate;
    }
}
