/*
 * Fills one wallet transaction row from a TransactionItem. inflateView inflates the row layout and
 * has ButterKnife assign the six annotated view fields. bindData then copies the item into them,
 * so it must run after inflateView. The amount is coloured by its sign, the icon is loaded with
 * Picasso or replaced by a bundled drawable, and the ID, balance and time pass through string
 * resources and the shared formatters.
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

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.peltelix.ApplicationController;
import com.peltelix.R;
import com.peltelix.card.TransactionItem;
import com.peltelix.helper.DateFormatter;
import com.peltelix.helper.NumberFormatter;
import com.peltelix.holder.ViewHolderBase;

public class DepositItemHolder extends ViewHolderBase {

    @BindView(R.id.img_icon)
    ImageView mImgIcon;

    @BindView(R.id.amount)
    TextView amount;

    @BindView(R.id.time)
    TextView time;

    @BindView(R.id.txt_id)
    TextView transID;

    @BindView(R.id.txt_msg)
    TextView msg;

    @BindView(R.id.txt_balance)
    TextView balance;

    private ApplicationController app;

    private Resources resources;

    public DepositItemHolder(Context context) {

        setContext(context);

        app = (ApplicationController) context.getApplicationContext();

        resources = app.getResources();
    }

    @Override
    public void inflateView(ViewGroup parent, LayoutInflater inflater) {

        View v = inflater.inflate(R.layout.deposit_transaction_item_2, parent, false);

        ButterKnife.bind(this, v);

        // Storing the holder on the row view lets code that holds only the view fetch this holder
        // back and rebind it.
        v.setTag(this);

        setItemView(v);
    }

    @Override
    public void bindData(Object data) {

        TransactionItem item = (TransactionItem) data;

        // Only a strictly positive price gets the plus sign and green colour, while zero and
        // negative values take the red branch. For example, 50000 shows as "+" plus the formatted
        // 50000 in green, but 0 shows in red with no sign.
        if (item.getPrice() > 0) {

            amount.setText("+" + NumberFormatter.getInstance().formatLong(item.getPrice()));

            amount.setTextColor(resources.getColor(R.color.material_green_700));
        } else {

            amount.setTextColor(resources.getColor(R.color.red));

            amount.setText(NumberFormatter.getInstance().formatLong(item.getPrice()));
        }

        if (TextUtils.isEmpty(item.getIconUrl())) {

            // Cancelling first stops a still-running Picasso load for an earlier item on this
            // reused view from replacing the default icon afterwards.
            Picasso.get().cancelRequest(mImgIcon);
            mImgIcon.setImageDrawable(resources.getDrawable(R.mipmap.ic_wallet_history));
        } else {

            Picasso.get().load(item.getIconUrl()).into(mImgIcon);
        }

        msg.setText(item.getDisplayType());

        transID.setText(String.format(resources.getString(R.string.bill_id), String.valueOf(item.getDisplayId())));

        // The balance line is a fixed text prefix followed by the format_amount resource filled
        // with the formatted balance.
        balance.setText("Số dư: " + String.format(resources.getString(R.string.format_amount), NumberFormatter.getInstance().formatLong(item.getBalance())));

        time.setText(DateFormatter.formatTimeFromSeconds(item.getTime()));
    }
}
