// Stand-in for the unserved library com.echo.holographlibrary: a bar chart view that draws one
// bar per value given, scaled to the largest, with each value above its bar and each name below.
package com.echo.holographlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class BarGraph extends View {

    private final List<a_2> bars = new ArrayList<a_2>();
    private String unit = "";
    private boolean unitAfterValue = false;
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint axisPaint = new Paint();

    public BarGraph(Context context) {
        this(context, null);
    }

    public BarGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10,
                getResources().getDisplayMetrics()));
        axisPaint.setColor(Color.LTGRAY);
        axisPaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
    }

    public void setBars(ArrayList<a_2> points) {
        bars.clear();
        if (points != null) {
            bars.addAll(points);
        }
        invalidate();
    }

    public void setUnit(String unit) {
        this.unit = unit == null ? "" : unit;
        invalidate();
    }

    /** true puts the unit after each value label ("3.5M"), false before it ("M3.5"). */
    public void a(boolean append) {
        this.unitAfterValue = append;
        invalidate();
    }

    private String label(float value) {
        String number = value == Math.round(value)
                ? String.valueOf(Math.round(value)) : String.valueOf(value);
        return unitAfterValue ? number + unit : unit + number;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bars.isEmpty()) {
            return;
        }
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom();
        Paint.FontMetrics font = textPaint.getFontMetrics();
        float lineHeight = font.descent - font.ascent;
        float gap = lineHeight * 0.4f;

        // Room for a value line above the bars and a name line below them.
        float chartTop = top + lineHeight + gap;
        float baseline = bottom - lineHeight - gap;
        if (baseline <= chartTop || right <= left) {
            return;
        }

        float max = 0;
        for (a_2 bar : bars) {
            max = Math.max(max, bar.value());
        }

        int count = bars.size();
        float slot = (right - left) / count;
        float barWidth = slot * 0.6f;
        for (int i = 0; i < count; i++) {
            a_2 bar = bars.get(i);
            float centre = left + slot * i + slot / 2;
            float height = max > 0 ? (Math.max(0, bar.value()) / max) * (baseline - chartTop) : 0;
            barPaint.setColor(bar.color());
            canvas.drawRect(centre - barWidth / 2, baseline - height, centre + barWidth / 2, baseline, barPaint);
            canvas.drawText(label(bar.value()), centre, baseline - height - gap - font.descent, textPaint);
            canvas.drawText(bar.name(), centre, baseline + gap - font.ascent, textPaint);
        }
        canvas.drawLine(left, baseline, right, baseline, axisPaint);
    }
}
