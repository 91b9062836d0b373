/*
 * Shows a bill reminder row. inflateView looks up a message text and a round button, and bindData
 * fills the text from a DepositRemindBill and wires the button to report that bill to the
 * adapter's ItemCallback.
 */
package com.peltelix.holder.wallet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.toankh.roundview.RoundTextView;
import com.peltelix.R;
import com.peltelix.adapter.DepositListAdapter;
import com.peltelix.database.model.DepositRemindBill;
import com.peltelix.holder.ViewHolderBase;

public class DepositRemindBillHolder extends ViewHolderBase {

    private TextView messageView;
    private RoundTextView billButton;

    private DepositListAdapter.ItemCallback listener;
    /**
     * Kept in a field because the click listener reads it at tap time, so it reports the bill from
     * the latest bindData rather than one captured earlier.
     */
    private DepositRemindBill bill;

    public DepositRemindBillHolder(Context context, DepositListAdapter.ItemCallback listener) {

        setContext(context);

        this.listener = listener;
    }

    @Override
    public void inflateView(ViewGroup parent, LayoutInflater inflater) {

        View view = inflater.inflate(R.layout.holder_deposit_remind_bill, parent, false);

        messageView = (TextView) view.findViewById(R.id.holder_deposit_remind_message);

        billButton = (RoundTextView) view.findViewById(R.id.holder_deposit_remind_bill);

        view.setTag(this);

        setItemView(view);
    }

    @Override
    public void bindData(Object data) {

        bill = (DepositRemindBill) data;

        messageView.setText(bill.getBillText());

        // Each bind sets a new listener that replaces the previous one. The null check lets the
        // holder be built without a callback, in which case taps do nothing.
        billButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (listener != null) {

                    listener.onItemAction(bill);
                }
            }
        });

    }
}
