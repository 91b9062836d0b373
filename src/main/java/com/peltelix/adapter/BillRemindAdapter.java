/*
 * Lists BillRemind entries in a RecyclerView using the holder_bill_remind layout and the
 * RemindHolder row class. Unlike the click-list adapters beside it, this adapter passes its
 * callback into each holder's constructor rather than binding it per position. onBindViewHolder
 * only hands the reminder to the holder.
 */
package com.peltelix.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.peltelix.ApplicationController;
import com.peltelix.R;
import com.peltelix.database.model.BillRemind;
import com.peltelix.holder.ListItemHolder;
import com.peltelix.holder.bill.RemindHolder;

import java.util.ArrayList;

public class BillRemindAdapter extends RecyclerView.Adapter<ListItemHolder> {

    private ApplicationController context;
    private ArrayList<BillRemind> reminds;
    private RemindListener listener;

    public BillRemindAdapter(ApplicationController context,
                             ArrayList<BillRemind> reminds,
                             RemindListener listener) {
        this.context = context;
        this.reminds = reminds;
        this.listener = listener;
    }

    /**
     * Replaces the list reference without notifying the RecyclerView; the caller refreshes it.
     */
    public void setReminds(ArrayList<BillRemind> reminds) {
        this.reminds = reminds;
    }

    @Override
    public ListItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RemindHolder viewHolder = new RemindHolder(
                LayoutInflater.from(context).inflate(R.layout.holder_bill_remind, parent, false),
                context,
                listener
        );

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ListItemHolder holder, int position) {
        BillRemind currentRemind = reminds.get(position);
        holder.bindData(currentRemind);
    }

    @Override
    public int getItemCount() {
        // Null counts as an empty list.
        if (reminds == null) {
            return 0;
        }
        return reminds.size();
    }

    /**
     * Callback for a reminder's toggle. It carries only the new on or off state, so the reminder
     * it belongs to is not part of the call.
     */
    public interface RemindListener {
        void onToggled(boolean isOn);
    }
}
