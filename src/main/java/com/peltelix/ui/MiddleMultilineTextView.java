/*
 * Shortens multi-line text by cutting characters from its middle when the layout cannot show them
 * all. After normal measuring, it counts characters within the max-line limit and replaces the
 * text with a middle-cut version. Views limited to one line are left unchanged.
 */
package com.peltelix.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MiddleMultilineTextView extends TextView {

    private String ellipsis = " ... ";
    private final int ellipsisLength = ellipsis.length();

    public MiddleMultilineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (getMaxLines() <= 1) return;

        int textLength = getText().length();
        int visibleLength = getVisibleLength();

        if (textLength > visibleLength) {
            // Subtracting the ellipsis length leaves room for the inserted ellipsis within the
            // visible character count.
            String newText = truncateMiddle(getText().toString(), visibleLength - ellipsisLength);
            setText(newText);
        }
    }

    private String truncateMiddle(String str, int maxLength) {
        if (str == null) return null;
        if (maxLength < 1) return str;
        if (str.length() <= maxLength) return str;
        if (maxLength == 1) return str.substring(0,1) + "...";

        int midpoint = (int) Math.ceil(str.length() / 2);
        int toRemove = str.length() - maxLength;
        // Integer division floors, so an odd count strips more on the right. For example, length
        // 20 and maxLength 17 give midpoint 10, lstrip 1, rstrip 2.
        int lstrip = (int) Math.ceil(toRemove / 2);
        int rstrip = toRemove - lstrip;

        return str.substring(0, midpoint - lstrip) + ellipsis + str.substring(midpoint + rstrip);
    }

    private int getVisibleLength() {
        int startOfFirstLine = getLayout().getLineStart(0);
        // The last counted line is whichever comes first: the max-line limit or the layout's final
        // line.
        int endOfLastLine = getLayout().getLineEnd(Math.min(getMaxLines(), getLayout().getLineCount()) - 1);
        return getText().toString().substring(startOfFirstLine, endOfLastLine).length();
    }
}
