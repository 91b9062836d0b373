/*
 * Serializable holder pairing a count, fixed by the constructor, with a checked flag that only
 * setChecked changes after construction.
 */
package com.peltelix.screen.lixi;

import java.io.Serializable;

public class LixiCounter implements Serializable {
    private int count;
    private boolean checked;

    public LixiCounter(int count) {
        this.count = count;
        // Every new counter starts unchecked.
        this.checked = false;
    }

    public int getCount() {
        return this.count;
    }

    public boolean getChecked() {
        return this.checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
