// Stand-in for the unserved library com.ns.developer.tagview: a view that shows tags as rounded
// chips flowing in rows; a tap on a chip's text reports a selection, a tap on its cross removes the
// tag and reports the deletion.
package com.ns.developer.tagview.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows tags as rounded chips that flow left to right and wrap into rows. a(tag) only adds to the
 * tag list, and no chip appears until b() rebuilds one child per tag; a() clears both the list and
 * the chips. Tapping a chip's text looks up the tag's current index and passes it to the select
 * listener. Tapping the cross removes the tag, redraws every chip with b(), then tells the delete
 * listener the index the tag had. onMeasure and onLayout use the same wrapping rule, so rows are
 * placed as they were measured: a chip starts a new row when it, plus the 6 dp spacing, would pass
 * the inner width, unless it would be first in its row.
 */
public class TagCloudLinkView extends ViewGroup {

    /** Told when a tag is removed with its cross; position is where it stood. */
    public interface a_2 {
        void a(com.ns.developer.tagview.a.a_2 tag, int position);
    }

    /** Told when a tag's text is tapped. */
    public interface b_2 {
        void a(com.ns.developer.tagview.a.a_2 tag, int position);
    }

    private static final int CHIP_COLOR = Color.parseColor("#E0E0E0");
    private static final int TEXT_COLOR = Color.parseColor("#212121");
    private static final int CROSS_COLOR = Color.parseColor("#757575");

    private final List<com.ns.developer.tagview.a.a_2> tags = new ArrayList<com.ns.developer.tagview.a.a_2>();
    private b_2 selectListener;
    private a_2 deleteListener;
    private final int spacing;

    public TagCloudLinkView(Context context) {
        this(context, null);
    }

    public TagCloudLinkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = dp(6);
    }

    public void setOnTagSelectListener(b_2 listener) {
        this.selectListener = listener;
    }

    public void setOnTagDeleteListener(a_2 listener) {
        this.deleteListener = listener;
    }

    /** Adds a tag; it shows once b() draws the tags. */
    public void a(com.ns.developer.tagview.a.a_2 tag) {
        tags.add(tag);
    }

    /** Removes every tag and its chip. */
    public void a() {
        tags.clear();
        removeAllViews();
    }

    /** Draws one chip per tag, in the order the tags were added. */
    public void b() {
        removeAllViews();
        for (com.ns.developer.tagview.a.a_2 tag : tags) {
            addView(makeChip(tag));
        }
    }

    private View makeChip(final com.ns.developer.tagview.a.a_2 tag) {
        Context context = getContext();
        LinearLayout chip = new LinearLayout(context);
        chip.setOrientation(LinearLayout.HORIZONTAL);
        chip.setGravity(Gravity.CENTER_VERTICAL);
        chip.setPadding(dp(10), dp(4), dp(6), dp(4));
        GradientDrawable background = new GradientDrawable();
        background.setColor(CHIP_COLOR);
        background.setCornerRadius(dp(14));
        chip.setBackground(background);

        TextView text = new TextView(context);
        text.setText(tag.b());
        text.setTextColor(TEXT_COLOR);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        text.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = tags.indexOf(tag);
                if (position >= 0 && selectListener != null) {
                    selectListener.a(tag, position);
                }
            }
        });
        chip.addView(text);

        TextView cross = new TextView(context);
        cross.setText("\u00D7");
        cross.setTextColor(CROSS_COLOR);
        cross.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        cross.setPadding(dp(8), 0, dp(4), 0);
        cross.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = tags.indexOf(tag);
                if (position < 0) {
                    return;
                }
                tags.remove(position);
                b();
                if (deleteListener != null) {
                    deleteListener.a(tag, position);
                }
            }
        });
        chip.addView(cross);
        return chip;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec);
        int inner = maxWidth == Integer.MAX_VALUE
                ? Integer.MAX_VALUE : Math.max(0, maxWidth - getPaddingLeft() - getPaddingRight());
        int childWidthSpec = inner == Integer.MAX_VALUE
                ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                : MeasureSpec.makeMeasureSpec(inner, MeasureSpec.AT_MOST);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

        int rowWidth = 0;
        int rowHeight = 0;
        int widest = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            child.measure(childWidthSpec, childHeightSpec);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (rowWidth > 0 && rowWidth + spacing + w > inner) {
                height += rowHeight + spacing;
                widest = Math.max(widest, rowWidth);
                rowWidth = 0;
                rowHeight = 0;
            }
            rowWidth += (rowWidth > 0 ? spacing : 0) + w;
            rowHeight = Math.max(rowHeight, h);
        }
        height += rowHeight;
        widest = Math.max(widest, rowWidth);

        int wantedWidth = widest + getPaddingLeft() + getPaddingRight();
        int wantedHeight = height + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(wantedWidth, widthMeasureSpec),
                resolveSize(wantedHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int inner = (r - l) - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (x > 0 && x + spacing + w > inner) {
                y += rowHeight + spacing;
                x = 0;
                rowHeight = 0;
            }
            if (x > 0) {
                x += spacing;
            }
            int left = getPaddingLeft() + x;
            child.layout(left, y, left + w, y + h);
            x += w;
            rowHeight = Math.max(rowHeight, h);
        }
    }

    private int dp(float value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
