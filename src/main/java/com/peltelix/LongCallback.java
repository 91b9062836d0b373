/*
 * Single-method callback interface for handing one long value to a listener.
 */
package com.peltelix;

public interface LongCallback {
    void onValue(long value);
}
