/*
 * Shows one reminder row for a HomeRemind. inflateView looks up the icon, text, time, date and
 * cancel views by id, and bindData fills them and wires the cancel control. The icon comes from
 * the remind's background URL through Picasso, or from a bundled wallet drawable when that URL is
 * empty. The time and date lines are both derived from the same expiry value, read in seconds. A
 * tap on the cancel control hands the bound remind to the adapter's ItemCallback.
 */
package com.peltelix.holder.wallet;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.peltelix.R;
import com.peltelix.adapter.DepositListAdapter;
import com.peltelix.database.model.HomeRemind;
import com.peltelix.helper.DateFormatter;
import com.peltelix.holder.ViewHolderBase;

public class DepositRemindHolder extends ViewHolderBase {

    private ImageView iconView;

    private View cancelButton;

    private TextView descView;

    private TextView idView;

    private TextView timeView;

    private TextView dateView;

    private DepositListAdapter.ItemCallback listener;

    private Resources resources;

    /**
     * Held in a field so the cancel listener reports whichever remind was bound last, not one
     * captured at an earlier bind.
     */
    private HomeRemind remind;

    public DepositRemindHolder(Context context, DepositListAdapter.ItemCallback listener) {

        setContext(context);

        resources = context.getResources();

        this.listener = listener;
    }

    @Override
    public void inflateView(ViewGroup parent, LayoutInflater inflater) {

        View v = inflater.inflate(R.layout.holder_deposit_remind, parent, false);

        iconView = (ImageView) v.findViewById(R.id.holder_deposit_remind_icon);

        timeView = (TextView) v.findViewById(R.id.holder_deposit_remind_time);

        descView = (TextView) v.findViewById(R.id.holder_deposit_remind_desc);

        idView = (TextView) v.findViewById(R.id.holder_deposit_remind_id);

        dateView = (TextView) v.findViewById(R.id.holder_deposit_remind_date);

        cancelButton = v.findViewById(R.id.holder_deposit_remind_cancel);

        v.setTag(this);

        setItemView(v);
    }

    @Override
    public void bindData(Object data) {

        remind = (HomeRemind) data;

        if (TextUtils.isEmpty(remind.getBackground())) {

            // Cancelling any pending load stops a slower request for a previous remind on this
            // reused view from overwriting the fallback icon.
            Picasso.get().cancelRequest(iconView);

            iconView.setImageDrawable(resources.getDrawable(R.mipmap.ic_wallet_history));
        } else {

            Picasso.get().load(remind.getBackground()).into(iconView);
        }

        descView.setText(remind.getContent());

        // The remind id is inserted as text into the bill_id format resource, the same pattern the
        // transaction row uses.
        idView.setText(String.format(resources.getString(R.string.bill_id), String.valueOf(remind.getRemindId())));

        timeView.setText(DateFormatter.formatTimeFromSeconds(remind.getExpiredTime()));

        dateView.setText(DateFormatter.formatDateFromSeconds(remind.getExpiredTime()));

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With no callback supplied, the cancel tap is ignored.
                if (listener != null) {

                    listener.onItemAction(remind);
                }
            }
        });
    }
}
