package com.peltelix.simconfig;

/**
 * Receives the time picked in a settings time picker (hour of day, minute).
 */
public interface SimChangeListener {
    void onChanged(int hour, int minute);
}
