// Stand-in for the unserved library com.toankh.roundview: the delegate that keeps the rounded
// background of a Round* view (fill colour, stroke, corner radius) and draws it as a
// GradientDrawable. Callers reach it through getDelegate().
package com.toankh.roundview;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

public class RoundViewDelegate {

    private static final float DEFAULT_CORNER_DP = 4f;
    private static final float DEFAULT_STROKE_DP = 1f;

    private final View view;
    private int backgroundColor = Color.TRANSPARENT;
    private int strokeColor = Color.TRANSPARENT;
    private final int strokeWidth;
    private final float cornerRadius;

    RoundViewDelegate(View view) {
        this.view = view;
        float density = view.getResources().getDisplayMetrics().density;
        this.cornerRadius = DEFAULT_CORNER_DP * density;
        this.strokeWidth = Math.max(1, Math.round(DEFAULT_STROKE_DP * density));
        // A plain colour from the layout's android:background becomes the rounded fill; any other
        // drawable the layout gives stays until a colour is set here.
        Drawable background = view.getBackground();
        if (background == null || background instanceof ColorDrawable) {
            if (background != null) {
                backgroundColor = ((ColorDrawable) background).getColor();
            }
            update();
        }
    }

    /** Sets the fill colour of the rounded background. */
    public void a(int color) {
        backgroundColor = color;
        update();
    }

    /** Sets the colour of the rounded border. */
    public void c(int color) {
        strokeColor = color;
        update();
    }

    private void update() {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setCornerRadius(cornerRadius);
        shape.setColor(backgroundColor);
        shape.setStroke(strokeWidth, strokeColor);
        view.setBackground(shape);
    }
}
