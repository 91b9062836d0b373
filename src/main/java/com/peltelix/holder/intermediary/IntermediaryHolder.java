/*
 * Shows one IntermediaryItem with the partner name and id, amount, bill id, title, description,
 * creation date and a status label. The label's text and colour come from a decision on status,
 * index and refId. Only the unconfirmed case gives the label a click handler, and that handler
 * reports to the ItemClickListener passed to the constructor rather than to the base class
 * listener.
 */
package com.peltelix.holder.intermediary;

import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.peltelix.ApplicationController;
import com.peltelix.R;
import com.peltelix.database.model.IntermediaryItem;
import com.peltelix.helper.DateFormatter;
import com.peltelix.helper.NumberFormatter;
import com.peltelix.holder.ListItemHolder;
import com.peltelix.listener.ItemClickListener;

public class IntermediaryHolder extends ListItemHolder {

    @BindView(R.id.holder_intermediary_friend_name)
    TextView mTvwFriendName;

    @BindView(R.id.holder_intermediary_amount)
    TextView mTvwAmount;

    @BindView(R.id.holder_intermediary_friend_id)
    TextView mTvwFriendId;

    @BindView(R.id.holder_intermediary_id)
    TextView mTvwTransferId;

    @BindView(R.id.holder_intermediary_title)
    TextView mTvwTitle;

    @BindView(R.id.holder_intermediary_desc)
    TextView mTvwDesc;

    @BindView(R.id.holder_intermediary_status)
    TextView mTvwStatus;

    @BindView(R.id.holder_intermediary_date)
    TextView mTvwDate;

    private ApplicationController appController;
    private Resources resources;
    private IntermediaryItem item;
    /**
     * Separate from the listener kept by ListItemHolder; only the status label uses it.
     */
    private ItemClickListener<IntermediaryItem> clickListener;

    public IntermediaryHolder(View itemView, ApplicationController appController, ItemClickListener<IntermediaryItem> listener) {
        super(itemView);
        this.appController = appController;
        // Resources are looked up once here and reused by every bind.
        this.resources = this.appController.getResources();
        this.clickListener = listener;
        ButterKnife.bind(this, itemView);
    }

    @Override
    public void bindData(Object data) {
        this.item = (IntermediaryItem) data;

        mTvwFriendName.setText(item.getUsername());
        mTvwFriendId.setText(String.format(resources.getString(R.string.wallet_id), item.getPartnerRid()));
        mTvwAmount.setText(String.format(resources.getString(R.string.format_amount), NumberFormatter.getInstance().formatDouble(item.getAmount())));
        mTvwTransferId.setText(String.format(resources.getString(R.string.bill_id), item.getId()));

        mTvwTitle.setText(item.getTitle());
        mTvwDesc.setText(item.getDescription());

        mTvwDate.setText(DateFormatter.formatFullDateTimeFromSeconds(item.getCreateDate()));

        // The holder is reused across items, so any confirm handler from an earlier bind is
        // removed before the branches below decide whether to add one.
        mTvwStatus.setOnClickListener(null);
        // Status 0 is shown as failed, whatever index holds.
        if (item.getStatus() == 0) {
            mTvwStatus.setText(resources.getString(R.string.intermediary_status_fail));
            mTvwStatus.setTextColor(ContextCompat.getColor(appController, R.color.text_red));
        } else {
            // With index 0: status 1 with refId 0 shows confirm, status 1 with any other refId
            // shows success, and any other nonzero status shows failed.
            if (item.getIndex() == 0) {
                if (item.getStatus() == 1) {
                    if (item.getRefId() == 0) {
                        mTvwStatus.setText(resources.getString(R.string.intermediary_status_confirm));
                        mTvwStatus.setTextColor(ContextCompat.getColor(appController, R.color.material_blue_700));
                        mTvwStatus.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (clickListener != null) {
                                    // Reports the confirm tap through onItemLongClick, with
                                    // position -1 and the bound item.
                                    clickListener.onItemLongClick(v, -1, item);
                                }
                            }
                        });
                    } else {
                        mTvwStatus.setText(resources.getString(R.string.intermediary_status_success));
                        mTvwStatus.setTextColor(ContextCompat.getColor(appController, R.color.material_green_700));
                    }
                } else {
                    mTvwStatus.setText(resources.getString(R.string.intermediary_status_fail));
                    mTvwStatus.setTextColor(ContextCompat.getColor(appController, R.color.text_red));
                }
            } else {
                // With a nonzero index, status 2 shows wait and every other nonzero status, such
                // as 1 or 3, shows success; for example, index 3 with status 2 gives the wait text
                // in material_blue_700.
                if (item.getStatus() == 2) {
                    mTvwStatus.setText(resources.getString(R.string.intermediary_status_wait));
                    mTvwStatus.setTextColor(ContextCompat.getColor(appController, R.color.material_blue_700));
                } else {
                    mTvwStatus.setText(resources.getString(R.string.intermediary_status_success));
                    mTvwStatus.setTextColor(ContextCompat.getColor(appController, R.color.material_green_700));
                }
            }
        }
    }
}
