/*
 * Base RecyclerView holder that keeps an ItemClickListener and forwards clicks and long clicks on
 * the whole row to it. It passes along the position and item given to bindListeners, and
 * subclasses fill the row in bindData.
 */
package com.peltelix.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.peltelix.listener.ItemClickListener;

public abstract class ListItemHolder extends RecyclerView.ViewHolder {

    private View itemView;
    private ItemClickListener listener;

    public ListItemHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public ItemClickListener getListener() {
        return this.listener;
    }

    public View getItemView() {
        return itemView;
    }

    /**
     * The listener is read when the event fires, so setListener may come before or after this
     * call; position and item are captured now, so this must run again on each rebind to stay
     * current.
     */
    public void bindListeners(int position, final Object item) {
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onItemClick(v, position, item);
            }
        });

        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null)
                    listener.onItemLongClick(v, position, item);
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
    }

    public abstract void bindData(Object data);
}
