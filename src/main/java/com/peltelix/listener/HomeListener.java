/*
 * Receives home show, hide and refresh events dispatched by HomeListenerManager.
 */
package com.peltelix.listener;

public interface HomeListener {
    void onHomeShow();
    void onHomeHide();
    void onHomeRefresh();
}
