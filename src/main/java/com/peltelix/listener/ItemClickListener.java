/*
 * Receives tap and long-press events with the item's position and data.
 */
package com.peltelix.listener;

import android.view.View;

public interface ItemClickListener<T> {
    void onItemClick(View view, int position, T data);
    void onItemLongClick(View view, int position, T data);
}
