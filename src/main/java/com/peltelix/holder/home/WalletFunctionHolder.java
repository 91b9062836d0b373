/*
 * Shows one WalletFunction as a title and an icon loaded with Picasso, with the launcher icon as a
 * placeholder and every drawable tinted with colorPrimary.
 */
package com.peltelix.holder.home;

import android.graphics.PorterDuff;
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

public class WalletFunctionHolder extends ListItemHolder {

    @BindView(R.id.holder_wallet_function_icon)
    ImageView mImgIcon;

    @BindView(R.id.holder_wallet_function_title)
    TextView mTvwTitle;

    private WalletFunction walletFunction;
    private ApplicationController appController;

    public WalletFunctionHolder(View itemView, ApplicationController appController) {
        super(itemView);
        this.appController = appController;
        ButterKnife.bind(this, itemView);
    }

    @Override
    public void bindData(Object data) {
        walletFunction = (WalletFunction) data;
        mTvwTitle.setText(walletFunction.getTitle());

        // Colorize icon
        mImgIcon.setColorFilter(ContextCompat.getColor(appController, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);

        // Picasso.get() returns the shared instance; loading into the same ImageView replaces any
        // earlier request for it.
        Picasso.get().load(walletFunction.getImage())
                .placeholder(R.mipmap.ic_launcher)
                .into(mImgIcon);
    }
}
