/*
 * One-method callback that reports an integer position.
 */
package com.peltelix.listener;

public interface PositionCallback {
    void onPosition(int position);
}
