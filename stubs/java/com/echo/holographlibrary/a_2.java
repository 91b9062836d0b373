// Stand-in for the unserved library com.echo.holographlibrary: one bar of a BarGraph, with its
// colour, value and name.
package com.echo.holographlibrary;

import android.graphics.Color;

public class a_2 {

    private int color = Color.GRAY;
    private float value;
    private String name = "";

    /** Sets the bar's colour. */
    public void a(int color) {
        this.color = color;
    }

    /** Sets the bar's value, which its height is drawn from. */
    public void a(float value) {
        this.value = value;
    }

    /** Sets the name shown under the bar. */
    public void a(String name) {
        this.name = name;
    }

    int color() {
        return color;
    }

    float value() {
        return value;
    }

    String name() {
        return name;
    }
}
