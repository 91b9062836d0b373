/*
 * Feeds a RecyclerView with rows for a list of Bank objects, each row inflated from the
 * holder_choose_bank layout. onCreateViewHolder builds a private BankHolder and gives it the
 * shared click listener once. onBindViewHolder then looks up the bank at the row's position, has
 * the holder fill its views, and binds the holder's click handling again with that position and
 * bank. The list can be swapped through setBanks and may be null.
 */
package com.peltelix.adapter;

import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peltelix.ApplicationController;
import com.peltelix.R;
import com.peltelix.database.model.Bank;
import com.peltelix.holder.ListItemHolder;
import com.peltelix.listener.ItemClickListener;

import java.util.ArrayList;

/**
 * Adapter for list of banks
 */

public class BankAdapter extends RecyclerView.Adapter<ListItemHolder> {

    private ApplicationController context;
    /**
     * Held by reference, not copied; a null list is treated as an empty one by getItemCount.
     */
    private ArrayList<Bank> banks;
    private ItemClickListener<Bank> listener;

    public BankAdapter(ApplicationController context,
                       ArrayList<Bank> banks,
                       ItemClickListener<Bank> listener) {
        this.context = context;
        this.listener = listener;
        this.banks = banks;
    }

    /**
     * Replaces only the reference and does not tell the RecyclerView, so the caller has to notify
     * the adapter before the new rows appear.
     */
    public void setBanks(ArrayList<Bank> banks) {
        this.banks = banks;
    }

    @Override
    public ListItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        BankHolder viewHolder = new BankHolder(
                LayoutInflater.from(context).inflate(R.layout.holder_choose_bank, parent, false),
                context
        );

        viewHolder.setListener(listener);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ListItemHolder holder, int position) {

        // RecyclerView asks only for positions below getItemCount, so this lookup stays in range
        // as long as the list is not changed without notifying the adapter.
        Bank currentBank = banks.get(position);

        holder.bindData(currentBank);

        holder.bindListeners(position, currentBank);
    }

    @Override
    public int getItemCount() {
        // A null list shows as an empty RecyclerView, so onBindViewHolder is never called while it
        // is null.
        if (banks == null) {
            return 0;
        }
        return banks.size();
    }

    /**
     * Inner class holding the three views of one row; they are looked up once when the row is
     * created and reused on every later bind.
     */
    private class BankHolder extends ListItemHolder {

        private TextView nameView;
        private TextView codeView;
        private AppCompatImageView fastTransferIcon;

        private BankHolder(View itemView, ApplicationController context) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.holder_bank_name);
            codeView = (TextView) itemView.findViewById(R.id.holder_bank_code);
            fastTransferIcon = (AppCompatImageView) itemView.findViewById(R.id.holder_bank_fast_transfer);
        }

        @Override
        public void bindData(Object data) {

            Bank bank = (Bank) data;

            nameView.setText(bank.getBankName());
            codeView.setText(bank.getBankShortName());

            // Both branches set the visibility because a recycled row may still carry the state of
            // an earlier bank. INVISIBLE, unlike GONE, keeps the icon's space in the layout.
            if (bank.isRealtimeTransfer()) {
                fastTransferIcon.setVisibility(View.VISIBLE);
            } else {
                fastTransferIcon.setVisibility(View.INVISIBLE);
            }
        }
    }
}
