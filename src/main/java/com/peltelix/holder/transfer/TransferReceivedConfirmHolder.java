/*
 * Shows one received transfer awaiting confirmation. The constructor caches resources, keeps the
 * listener and removable flag, and flattens the card when not removable. bindData casts the item
 * to TransferReceived, fills the text fields, shows either the fee or a free label, and shows a
 * confirm button wired to the listener only when a listener exists.
 */
package com.peltelix.holder.transfer;

import android.content.res.Resources;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.toankh.roundview.RoundTextView;
import com.peltelix.ApplicationController;
import com.peltelix.R;
import com.peltelix.adapter.TransferReceivedConfirmAdapter;
import com.peltelix.database.model.TransferReceived;
import com.peltelix.helper.NumberFormatter;
import com.peltelix.holder.ListItemHolder;

public class TransferReceivedConfirmHolder extends ListItemHolder {

    @BindView(R.id.holder_transfer_user_name) TextView mTvwUserName;
    @BindView(R.id.holder_transfer_price) TextView mTvwPrice;
    @BindView(R.id.holder_transfer_user_bank_number) TextView mTvwUserBankNumber;
    @BindView(R.id.holder_transfer_bank_name) TextView mTvwBankName;
    @BindView(R.id.holder_transfer_user_bank_content) TextView mTvwUserDesc;
    @BindView(R.id.holder_transfer_remove) RoundTextView mBtnRemove;
    @BindView(R.id.holder_transfer_fee) TextView mTvwFee;
    private TransferReceived received;
    private ApplicationController appController;
    private TransferReceivedConfirmAdapter.TransferReceivedConfirmListener listener;
    private CardView cardView;
    private boolean removable;

    private Resources resources;

    public TransferReceivedConfirmHolder(View v, ApplicationController appController, TransferReceivedConfirmAdapter.TransferReceivedConfirmListener listener, boolean removable) {
        super(v);
        this.appController = appController;
        resources = appController.getResources();
        this.listener = listener;
        // The item's root view must be a CardView, or this cast throws ClassCastException.
        cardView = (CardView) v;
        this.removable = removable;
        ButterKnife.bind(this, v);
        // Card styling depends on removable, while the button's visibility in bindData depends
        // only on whether a listener was given.
        if(!removable) {
            cardView.setRadius(0f);
            cardView.setCardElevation(0f);
        }
    }

    @Override
    public void bindData(Object data) {
        received = (TransferReceived) data;
        mTvwUserName.setText(received.getCardName());
        mTvwPrice.setText(String.format(resources.getString(R.string.format_amount), NumberFormatter.getInstance().formatLong(received.getValue())));
        mTvwUserBankNumber.setText(received.getCardNumber());
        mTvwBankName.setText(received.getBankName());
        mTvwUserDesc.setText(received.getPriceDesc());
        // A fee of zero or below shows the free label: fee 0 gives fee_free, while a positive fee
        // is formatted by NumberFormatter and placed into format_amount.
        if(received.getFee() <= 0) {
            mTvwFee.setText(resources.getString(R.string.fee_free));
        } else {
            mTvwFee.setText(String.format(resources.getString(R.string.format_amount), NumberFormatter.getInstance().formatLong(received.getFee()))); }

        // Visibility is set in both branches so a recycled row does not keep the button state from
        // an earlier bind.
        if(listener == null) {
            mBtnRemove.setVisibility(View.GONE);
        } else {
            mBtnRemove.setVisibility(View.VISIBLE);
            mBtnRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the received field at click time, so the item currently bound is the
                    // one reported.
                    listener.onReceivedConfirmed(received);
                }
            });
        }
    }
}
