/*
 * Renders one past transfer in a history list. bindData casts the item to TransferReceived, copies
 * its card name, card number, bank name and description as text, formats the amount and the
 * transfer id through string resources, and turns the creation time from seconds into a full
 * date-time. The status code then picks the label and its color. Resources are fetched once in the
 * constructor and reused on every bind.
 */
package com.peltelix.holder.transfer;

import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.peltelix.ApplicationController;
import com.peltelix.R;
import com.peltelix.database.model.TransferReceived;
import com.peltelix.helper.DateFormatter;
import com.peltelix.helper.NumberFormatter;
import com.peltelix.holder.ListItemHolder;

public class TransferHistoryHolder extends ListItemHolder {

    @BindView(R.id.holder_transfer_user_name) TextView mTvwUserName;
    @BindView(R.id.holder_transfer_price) TextView mTvwPrice;
    @BindView(R.id.holder_transfer_user_bank_number) TextView mTvwUserBankNumber;
    @BindView(R.id.holder_transfer_bank_name) TextView mTvwBankName;
    @BindView(R.id.holder_transfer_id) TextView mTvwTransferId;
    @BindView(R.id.holder_transfer_date) TextView mTvwDate;
    @BindView(R.id.holder_transfer_user_bank_content) TextView mTvwUserDesc;
    @BindView(R.id.holder_transfer_status) TextView mTvwStatus;
    private TransferReceived transfer;
    private ApplicationController appController;
    private Resources resources;


    public TransferHistoryHolder(View v, ApplicationController appController) {
        super(v);
        this.appController = appController;
        resources = this.appController.getResources();
        ButterKnife.bind(this, v);
    }

    @Override
    public void bindData(Object data) {
        transfer = (TransferReceived) data;
        mTvwUserName.setText(transfer.getCardName());
        // The amount is formatted as a long by NumberFormatter first, and the result is placed
        // into the format_amount pattern, so the surrounding text lives in the resource.
        mTvwPrice.setText(String.format(resources.getString(R.string.format_amount), NumberFormatter.getInstance().formatLong(transfer.getValue())));
        mTvwUserBankNumber.setText(transfer.getCardNumber());
        mTvwBankName.setText(transfer.getBankName());
        mTvwUserDesc.setText(transfer.getPriceDesc());
        // getCreateDate is treated as seconds, not milliseconds.
        mTvwDate.setText(DateFormatter.formatFullDateTimeFromSeconds(transfer.getCreateDate()));
        // bill_id is a format string that receives the transfer id.
        mTvwTransferId.setText(String.format(resources.getString(R.string.bill_id), transfer.getId()));
        // status 10: failed, 2: succeeded, anything else: still waiting
        if(transfer.getStatus() == 10) {
            // Each branch sets both text and color, so a reused row never keeps the color of an
            // earlier status.
            mTvwStatus.setText(resources.getString(R.string.transfer_status_fail));
            mTvwStatus.setTextColor(ContextCompat.getColor(appController, R.color.text_red));
        } else if(transfer.getStatus() == 2) {
            mTvwStatus.setText(resources.getString(R.string.transfer_status_success));
            mTvwStatus.setTextColor(ContextCompat.getColor(appController, R.color.material_green_700));
        } else {
            mTvwStatus.setText(resources.getString(R.string.transfer_status_wait));
            mTvwStatus.setTextColor(ContextCompat.getColor(appController, R.color.material_blue_700));
        }
    }
}
