/*
 * Shows card denominations as selectable text tiles built from the buy_card_price_item layout.
 * Each tile is created once with the shared ItemClickListener. On bind, the holder first gets the
 * position and denomination for click handling, then draws the amount and picks a blue-bordered or
 * grey background from the item's selected flag. Selection lives in the CardDenomination objects
 * themselves, so highlighting a different tile means changing those flags and rebinding.
 */
package com.peltelix.adapter;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltelix.ApplicationController;
import com.peltelix.R;
import com.peltelix.database.model.CardDenomination;
import com.peltelix.helper.NumberFormatter;
import com.peltelix.holder.ListItemHolder;
import com.peltelix.listener.ItemClickListener;

import java.util.ArrayList;

/**
 * Adapter for list of card denominations as simple text items
 */

public class CardDenominationAdapter extends RecyclerView.Adapter<ListItemHolder> {

    private ApplicationController context;
    private ArrayList<CardDenomination> denominations;
    private ItemClickListener<CardDenomination> listener;

    public CardDenominationAdapter(ApplicationController context,
                                   ArrayList<CardDenomination> denominations,
                                   ItemClickListener<CardDenomination> listener) {
        this.context = context;
        this.denominations = denominations;
        this.listener = listener;
    }

    /**
     * Only swaps the reference; a notify call from the caller is needed to redraw.
     */
    public void setDenominations(ArrayList<CardDenomination> denominations) {
        this.denominations = denominations;
    }

    @Override
    public ListItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CardDenominationHolder viewHolder = new CardDenominationHolder(
                LayoutInflater.from(context).inflate(R.layout.buy_card_price_item, parent, false),
                context
        );
        viewHolder.setListener(listener);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ListItemHolder holder, int position) {
        // Position comes from RecyclerView and stays valid while the list matches the last
        // reported count.
        CardDenomination currentDenomination = denominations.get(position);

        holder.bindListeners(position, currentDenomination);

        holder.bindData(currentDenomination);
    }

    @Override
    public int getItemCount() {
        // Null means no tiles.
        if (denominations == null) {
            return 0;
        }
        return denominations.size();
    }

    /**
     * Caches the context's Resources at creation and keeps the last bound denomination in a field.
     */
    private class CardDenominationHolder extends ListItemHolder {

        private ApplicationController context;
        private CardDenomination denomination;

        private TextView nameView;
        private TextView priceView;
        private RelativeLayout rootLayout;

        private Resources resources;

        private CardDenominationHolder(View itemView, ApplicationController context) {
            super(itemView);
            this.context = context;
            this.resources = this.context.getResources();
            this.nameView = (TextView) itemView.findViewById(R.id.txt_name);
            priceView = (TextView) itemView.findViewById(R.id.txt_price);
            rootLayout = (RelativeLayout) itemView.findViewById(R.id.ll_root);
        }

        @Override
        public void bindData(Object data) {
            denomination = (CardDenomination) data;

            // The layout's price line is not used, so it is hidden and the name view alone carries
            // the amount.
            priceView.setVisibility(View.GONE);
            // The stored value is divided by 1000 before NumberFormatter formats it into the
            // format_denomination string, so a value of 50000 is shown as 50 in that format.
            nameView.setText(
                    String.format(resources.getString(R.string.format_denomination),
                    NumberFormatter.getInstance().formatLong(denomination.getValue() / 1000))
            );

            // Both backgrounds are set explicitly because a recycled tile may still show the
            // previous item's selection.
            if (denomination.isSelected()) {
                rootLayout.setBackground(resources.getDrawable(R.drawable.regtange_solid_blue_boder));
            } else {
                rootLayout.setBackground(resources.getDrawable(R.drawable.regtange_solid_white_grey_5dp_corner));
            }
        }
    }
}
