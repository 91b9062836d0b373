/*
 * Shows transfer balance history records. Each row has the response description, the record id,
 * the creation time and a share button. bindHolder binds data only. The share button is the one
 * click this file wires, and it reports to the adapter's own listener.
 */
package com.peltelix.adapter;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.toankh.roundview.RoundTextView;
import com.peltelix.ApplicationController;
import com.peltelix.R;
import com.peltelix.database.model.TransferBalanceHistory;
import com.peltelix.helper.DateFormatter;
import com.peltelix.holder.ListItemHolder;
import com.peltelix.listener.ItemClickListener;

import java.util.ArrayList;

public class TransferHistoryAdapter2 extends RecyclerView.Adapter {
    private ArrayList<TransferBalanceHistory> histories;
    private ApplicationController controller;
    private ItemClickListener<TransferBalanceHistory> listener;

    public TransferHistoryAdapter2(ApplicationController controller,
                                   ArrayList<TransferBalanceHistory> histories,
                                   ItemClickListener<TransferBalanceHistory> listener) {
        this.controller = controller;
        this.histories = histories;
        this.listener = listener;
    }

    /**
     * Replaces the list reference only; the rows change once the adapter is notified.
     */
    public void setHistories(ArrayList<TransferBalanceHistory> histories) {
        this.histories = histories;
    }

    public ListItemHolder createHolder(ViewGroup parent, int type) {
        TransferHistoryHolder2 holder = new TransferHistoryHolder2(LayoutInflater.from(controller).
                inflate(R.layout.holder_transfer_balance_history, parent, false), controller);
        holder.setListener(listener);
        return holder;
    }

    /**
     * bindListeners is not called here, so the holder is never told its position.
     */
    public void bindHolder(ListItemHolder holder, int position) {
        holder.bindData(histories.get(position));
    }

    @Override
    public int getItemCount() {
        return histories == null ? 0 : histories.size();
    }

    private class TransferHistoryHolder2 extends ListItemHolder {
        private TextView descView, idView, timeView;
        private RoundTextView shareButton;
        private Resources resources;
        private TransferBalanceHistory history;

        private TransferHistoryHolder2(View itemView, ApplicationController controller) {
            super(itemView);
            resources = controller.getResources();
            shareButton = (RoundTextView) itemView.findViewById(R.id.transfer_history_share);
            descView = (TextView) itemView.findViewById(R.id.transfer_history_desc);
            idView = (TextView) itemView.findViewById(R.id.transfer_history_id);
            timeView = (TextView) itemView.findViewById(R.id.transfer_history_time);
        }

        @Override
        public void bindData(Object data) {
            history = (TransferBalanceHistory) data;
            descView.setText(history.getResponseDesc());
            // bill_id is used as a format string, with the record id as its argument.
            idView.setText(String.format(resources.getString(R.string.bill_id), history.getId()));
            // The create date is passed to formatFullDateTimeFromSeconds, and the result is placed
            // into the format_time string.
            timeView.setText(String.format(resources.getString(R.string.format_time),
                    DateFormatter.formatFullDateTimeFromSeconds(history.getCreateDate())));

            // Each bind sets a new click listener, which replaces the one from the previously
            // bound item.
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The adapter's listener is looked up at click time, and history is read from
                    // the holder's field. So a tap always reports the record bound most recently.
                    if (TransferHistoryAdapter2.this.listener != null) {
                        // A share tap is delivered as onItemLongClick with position -1, since this
                        // holder has no position to give.
                        TransferHistoryAdapter2.this.listener.onItemLongClick(v, -1, history);
                    }
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ListItemHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
}
