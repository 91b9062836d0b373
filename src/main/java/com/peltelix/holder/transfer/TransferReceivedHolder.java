/*
 * Shows one received transfer in a list and lets the user pick it. bindData casts the item to
 * TransferReceived, fills name, card number, bank short name and description, formats the amount
 * through format_amount, and sets the button to report the item to the listener. Unlike the
 * confirm holder, this one never changes the button's visibility and shows no fee.
 */
package com.peltelix.holder.transfer;

import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.toankh.roundview.RoundTextView;
import com.peltelix.ApplicationController;
import com.peltelix.R;
import com.peltelix.adapter.TransferReceivedAdapter;
import com.peltelix.database.model.TransferReceived;
import com.peltelix.helper.NumberFormatter;
import com.peltelix.holder.ListItemHolder;

public class TransferReceivedHolder extends ListItemHolder {

    @BindView(R.id.holder_transfer_user_name) TextView mTvwUserName;
    @BindView(R.id.holder_transfer_price) TextView mTvwPrice;
    @BindView(R.id.holder_transfer_user_bank_number) TextView mTvwUserBankNumber;
    @BindView(R.id.holder_transfer_bank_name) TextView mTvwBankName;
    @BindView(R.id.holder_transfer_user_bank_content) TextView mTvwUserDesc;
    @BindView(R.id.holder_transfer_remove) RoundTextView mBtnRemove;
    private TransferReceived received;
    private ApplicationController appController;
    private TransferReceivedAdapter.TransferReceivedListener listener;

    /**
     * Fetched once from appController in the constructor and reused on every bind.
     */
    private Resources resources;

    public TransferReceivedHolder(View v, ApplicationController appController, TransferReceivedAdapter.TransferReceivedListener listener) {
        super(v);
        this.listener = listener;
        this.appController = appController;
        resources = this.appController.getResources();
        ButterKnife.bind(this, v);
    }

    @Override
    public void bindData(Object data) {
        received = (TransferReceived) data;
        mTvwUserName.setText(received.getCardName());
        // The long value goes through NumberFormatter first, then fills the placeholder of the
        // format_amount pattern.
        mTvwPrice.setText(String.format(resources.getString(R.string.format_amount), NumberFormatter.getInstance().formatLong(received.getValue())));
        mTvwUserBankNumber.setText(received.getCardNumber());
        // Uses the bank's short name, where the other transfer holders here show getBankName.
        mTvwBankName.setText(received.getBankShortName());
        mTvwUserDesc.setText(received.getPriceDesc());
        // The button selects rather than removes: it calls onReceivedSelected with the transfer
        // bound at click time, and is re-wired on every bind.
        mBtnRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onReceivedSelected(received);
            }
        });
    }
}
