/*
 * Feeds a RecyclerView with rows for a list of BankBranch objects, reusing the holder_choose_bank
 * row layout and showing only the branch name. Each row is created with the shared
 * ItemClickListener. On every bind the holder receives the branch at that position for display,
 * and again, together with the position, for its click handling. The list can be replaced through
 * setBranches and may be null.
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
import com.peltelix.database.model.BankBranch;
import com.peltelix.holder.ListItemHolder;
import com.peltelix.listener.ItemClickListener;

import java.util.ArrayList;

/**
 * Adapter for list of bank branches
 */

public class BankBranchAdapter extends RecyclerView.Adapter<ListItemHolder> {

    private ApplicationController context;
    private ArrayList<BankBranch> branches;
    private ItemClickListener<BankBranch> listener;

    public BankBranchAdapter(ApplicationController context,
                             ArrayList<BankBranch> branches,
                             ItemClickListener<BankBranch> listener) {
        this.context = context;
        this.listener = listener;
        this.branches = branches;
    }

    /**
     * Swaps the list reference only, so the caller must notify the adapter to get the rows
     * rebound.
     */
    public void setBranches(ArrayList<BankBranch> branches) {
        this.branches = branches;
    }

    @Override
    public ListItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        BankBranchHolder viewHolder = new BankBranchHolder(
                LayoutInflater.from(context).inflate(R.layout.holder_choose_bank, parent, false),
                context
        );

        viewHolder.setListener(listener);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ListItemHolder holder, int position) {

        // Safe as long as the list has not shrunk since RecyclerView last read getItemCount.
        BankBranch currentBranch = branches.get(position);

        holder.bindData(currentBranch);

        holder.bindListeners(position, currentBranch);
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, so the get in onBindViewHolder is never reached with it.
        if (branches == null) {
            return 0;
        }
        return branches.size();
    }

    /**
     * Looks up the same three views as the bank row, because it shares that layout, although only
     * the name is filled.
     */
    private class BankBranchHolder extends ListItemHolder {

        private TextView nameView;
        private TextView codeView;
        private AppCompatImageView fastTransferIcon;

        private BankBranchHolder(View itemView, ApplicationController context) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.holder_bank_name);
            codeView = (TextView) itemView.findViewById(R.id.holder_bank_code);
            fastTransferIcon = (AppCompatImageView) itemView.findViewById(R.id.holder_bank_fast_transfer);
        }

        @Override
        public void bindData(Object data) {

            BankBranch bank = (BankBranch) data;

            nameView.setText(bank.getBranchName());
            // The code text and fast-transfer icon of the shared layout are not used for a branch.
            // Both are set GONE on every bind, which also removes their space from the row.
            codeView.setVisibility(View.GONE);
            fastTransferIcon.setVisibility(View.GONE);
        }
    }
}
