/*
 * Feeds a list of IntermediaryItem rows into IntermediaryHolder, which receives the click listener
 * when it is created. The adapter only inflates the row layout, hands each item to bindData and
 * reports the count; drawing and click handling sit in the holder.
 */
package com.peltelix.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.peltelix.ApplicationController;
import com.peltelix.R;
import com.peltelix.database.model.IntermediaryItem;
import com.peltelix.holder.ListItemHolder;
import com.peltelix.holder.intermediary.IntermediaryHolder;
import com.peltelix.listener.ItemClickListener;

import java.util.ArrayList;

public class IntermediaryAdapter extends
        RecyclerView.Adapter<ListItemHolder> {
    private ArrayList<IntermediaryItem> items;
    private ApplicationController controller;
    private ItemClickListener<IntermediaryItem> listener;


    public IntermediaryAdapter(ApplicationController context,
                               ArrayList<IntermediaryItem> items,
                               ItemClickListener<IntermediaryItem> clickListener) {
        this.controller = context;
        this.items = items;
        this.listener = clickListener;
    }

    /**
     * Swaps the reference only; the caller must notify the adapter.
     */
    public void setItems(ArrayList<IntermediaryItem> items) {
        this.items = items;
    }

    public ListItemHolder createHolder(ViewGroup parent, int viewType) {
        return new IntermediaryHolder(LayoutInflater.from(controller)
                .inflate(R.layout.holder_intermedia,
                        parent, false), controller, listener);
    }

    public void bindHolder(ListItemHolder holder, int position) {
        holder.bindData(items.get(position));
    }

    @Override
    public ListItemHolder onCreateViewHolder(ViewGroup parent,
                                             int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ListItemHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows.
        if (items == null) {
            return 0;
        }
        return items.size();
    }
}
