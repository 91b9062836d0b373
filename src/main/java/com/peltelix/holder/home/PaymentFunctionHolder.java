/*
 * Shows one WalletFunction as a title and an icon loaded with Picasso, with the launcher icon
 * shown until the image arrives. Unlike WalletFunctionHolder it applies no tint to the icon, and
 * it resets the title colour to text_gray_900 on every bind.
 */
package com.peltelix.holder.home;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.peltelix.ApplicationController;
import com.peltelix.R;
import com.peltelix.database.model.WalletFunction;
import com.peltelix.holder.ListItemHolder;

public class PaymentFunctionHolder extends ListItemHolder {

    @BindView(R.id.holder_wallet_function_icon)
    ImageView mImgIcon;

    @BindView(R.id.holder_wallet_function_title)
    TextView mTvwTitle;

    private WalletFunction walletFunction;
    private ApplicationController appController;

    public PaymentFunctionHolder(View itemView, ApplicationController appController) {
        super(itemView);
        this.appController = appController;
        ButterKnife.bind(this, itemView);
    }

    @Override
    public void bindData(Object data) {
        (mTvwTitle).setTextColor(ContextCompat.getColor(appController, R.color.text_gray_900));

        walletFunction = (WalletFunction) data;
        mTvwTitle.setText(walletFunction.getTitle());

        // Loading into mImgIcon replaces any earlier request for that view, so a recycled row does
        // not later show the previous item's image.
        Picasso.get().load(walletFunction.getImage())
                .placeholder(R.mipmap.ic_launcher)
                .into(mImgIcon);
    }
}
