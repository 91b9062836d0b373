/*
 * Shows one bank as a selectable card in a list. bindData casts the item to BankAccount, tints the
 * card green when it is selected and white otherwise, then loads the bank's logo into the image
 * view. The view fields are filled by ButterKnife in the constructor, so bindData relies on
 * construction having completed first.
 */
package com.peltelix.holder.transfer;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.peltelix.ApplicationController;
import com.peltelix.R;
import com.peltelix.card.BankAccount;
import com.peltelix.holder.ListItemHolder;

public class ChooseBankHolder extends ListItemHolder {

    @BindView(R.id.logo) ImageView mImgLogo;
    @BindView(R.id.card_view) CardView mCardView;
    /**
     * Used only as the Context for resolving color resources in bindData.
     */
    private ApplicationController appController;
    private BankAccount bankCard;

    public ChooseBankHolder(View v, ApplicationController appController) {
        super(v);
        this.appController = appController;
        ButterKnife.bind(this, v);
    }

    @Override
    public void bindData(Object data) {
        bankCard = (BankAccount) data;
        // Both branches set a color, so a recycled card that was green for a selected bank is
        // reset to white for an unselected one.
        if(bankCard.isSelected()) {
            mCardView.setCardBackgroundColor(ContextCompat.getColor(appController, R.color.material_green_500));
        } else {
            mCardView.setCardBackgroundColor(ContextCompat.getColor(appController, R.color.white));
        }
        // The progress drawable shows in the image view until Picasso finishes loading the logo.
        Picasso.get().load(bankCard.getLogo()).placeholder(R.drawable.progress_animation).into(mImgLogo);
    }
}
