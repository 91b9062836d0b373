/*
 * Callback contract with one method, onRefresh, taking no arguments and returning nothing.
 */
package com.peltelix;

public interface RefreshListener {
    void onRefresh();
}
