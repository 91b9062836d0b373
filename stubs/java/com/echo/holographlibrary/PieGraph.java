// Stand-in for the unserved library com.echo.holographlibrary: the pie chart view. The app only
// places it in a layout and hides it; it is given no slices, so it draws nothing of its own.
package com.echo.holographlibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class PieGraph extends View {

    public PieGraph(Context context) {
        super(context);
    }

    public PieGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
