/*
 * Shows one saved payee and forwards user actions to a listener. bindData casts the item to
 * TransferPayee, fills name, bank and card number, and attaches a remove handler to the button and
 * a select handler to the whole row. Both handlers call the listener passed to the constructor.
 */
package com.peltelix.holder.transfer;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.toankh.roundview.RoundTextView;
import com.peltelix.ApplicationController;
import com.peltelix.R;
import com.peltelix.adapter.TransferPayeeAdapter;
import com.peltelix.database.model.TransferPayee;
import com.peltelix.holder.ListItemHolder;

public class TransferPayeeHolder extends ListItemHolder {

    @BindView(R.id.holder_transfer_user_name) TextView mTvwUserName;
    @BindView(R.id.holder_transfer_bank_name) TextView mTvwBankName;
    @BindView(R.id.holder_transfer_user_bank_number) TextView mTvwUserBankNumber;
    @BindView(R.id.holder_transfer_remove) RoundTextView mBtnRemove;

    private ApplicationController appController;
    private TransferPayeeAdapter.TransferPayeeListener listener;
    /**
     * Holds the last bound payee; the click handlers read this field when clicked, so they report
     * whichever payee is bound at that moment.
     */
    private TransferPayee payee;

    public TransferPayeeHolder(View v, ApplicationController appController, TransferPayeeAdapter.TransferPayeeListener listener) {
        super(v);
        this.listener = listener;
        this.appController = appController;
        ButterKnife.bind(this, v);
    }

    @Override
    public void bindData(Object data) {
        payee = (TransferPayee) data;
        mTvwUserName.setText(payee.getCardName());
        mTvwBankName.setText(payee.getBankName());
        mTvwUserBankNumber.setText(payee.getCardNumber());
        // Handlers are replaced on every bind, so a recycled row never reports the payee it showed
        // before.
        mBtnRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPayeeDeleted(payee);
            }
        });
        getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPayeeSelected(payee);
            }
        });
    }
}
