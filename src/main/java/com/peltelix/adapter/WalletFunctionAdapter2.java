/*
 * Feeds a RecyclerView with WalletFunction entries, using the holder_wallet_function layout and
 * the shared WalletFunctionHolder row class. Each holder receives the ItemClickListener once at
 * creation. On every bind it is given the function at that position to display, and then the
 * position and function for its click handling. The list can be replaced through setFunctions and
 * may be null.
 */
package com.peltelix.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.peltelix.ApplicationController;
import com.peltelix.R;
import com.peltelix.database.model.WalletFunction;
import com.peltelix.holder.ListItemHolder;
import com.peltelix.holder.home.WalletFunctionHolder;
import com.peltelix.listener.ItemClickListener;

import java.util.ArrayList;

/**
 * Adapter for list of wallet functions
 */

public class WalletFunctionAdapter2 extends RecyclerView.Adapter<ListItemHolder> {

    private ApplicationController context;
    private ArrayList<WalletFunction> functions;
    private ItemClickListener<WalletFunction> listener;

    public WalletFunctionAdapter2(ApplicationController context,
                                  ArrayList<WalletFunction> functions,
                                  ItemClickListener<WalletFunction> listener) {

        this.context = context;
        this.listener = listener;
        this.functions = functions;
    }

    /**
     * Changes only the reference; the caller must notify the adapter before the new functions
     * appear.
     */
    public void setFunctions(ArrayList<WalletFunction> functions) {
        this.functions = functions;
    }

    @Override
    public ListItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        WalletFunctionHolder viewHolder = new WalletFunctionHolder(
                LayoutInflater.from(context).inflate(R.layout.holder_wallet_function, parent, false),
                context
        );

        viewHolder.setListener(listener);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ListItemHolder holder, int position) {

        // Valid while the list has not changed since RecyclerView last read getItemCount.
        WalletFunction currentFunction = functions.get(position);

        holder.bindData(currentFunction);

        holder.bindListeners(position, currentFunction);
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, so onBindViewHolder never runs against it.
        if (functions == null) {
            return 0;
        }
        return functions.size();
    }

}
