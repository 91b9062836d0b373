/*
 * Callbacks for asking the card list to reload or redraw.
 */
package com.peltelix.card;

public interface RequestActionListener {
    void onReload();

    void onDataChanged();
}
