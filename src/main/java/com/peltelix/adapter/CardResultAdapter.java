/*
 * Lists purchased cards, each row built from holder_card_result and showing the card code, the
 * serial and three text actions. The adapter passes its CardResultListener to every holder at
 * creation. On bind, the holder stores the card and registers itself as click handler for the
 * share, recharge and more views. A click is routed by view id to the matching listener method
 * with the card last bound to that row, so after recycling the callback reports the card now on
 * screen.
 */
package com.peltelix.adapter;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peltelix.ApplicationController;
import com.peltelix.R;
import com.peltelix.card.CardInfo2;
import com.peltelix.holder.ListItemHolder;

import java.util.ArrayList;

/**
 * Adapter for list of buy cards results
 */

public class CardResultAdapter extends RecyclerView.Adapter<ListItemHolder> {

    private ApplicationController context;
    private ArrayList<CardInfo2> cards;
    private CardResultListener listener;

    public CardResultAdapter(ApplicationController context,
                             ArrayList<CardInfo2> cards,
                             CardResultListener listener) {
        this.context = context;
        this.cards = cards;
        this.listener = listener;
    }

    /**
     * Swaps the reference without notifying; the caller refreshes the list.
     */
    public void setCards(ArrayList<CardInfo2> cards) {
        this.cards = cards;
    }

    @Override
    public ListItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        CardResultHolder holder = new CardResultHolder(
                LayoutInflater.from(context).inflate(R.layout.holder_card_result, parent, false),
                context,
                listener
        );

        return holder;
    }

    @Override
    public void onBindViewHolder(ListItemHolder holder, int position) {

        // Only the data is bound here; click routing needs no position because the holder keeps
        // the card itself.
        CardInfo2 currentCard = cards.get(position);
        holder.bindData(currentCard);
    }

    @Override
    public int getItemCount() {
        // Null is treated as no cards.
        if (cards == null) {
            return 0;
        }
        return cards.size();
    }

    /**
     * Acts as its own click handler for the three action views, so one onClick covers them all by
     * switching on the view id.
     */
    private class CardResultHolder extends ListItemHolder implements View.OnClickListener {

        /**
         * The card shown in this row, refreshed on each bind and read when an action is clicked.
         */
        private CardInfo2 card;

        private ApplicationController context;
        private Resources resources;

        private TextView codeView;
        private TextView serialView;
        private TextView shareView;
        private TextView rechargeView;
        private TextView moreView;

        private CardResultListener listener;

        private CardResultHolder(View itemView, ApplicationController context, CardResultListener listener) {
            super(itemView);

            this.context = context;
            this.resources = context.getResources();
            this.listener = listener;

            codeView = (TextView) itemView.findViewById(R.id.holder_card_code);
            serialView = (TextView) itemView.findViewById(R.id.holder_card_serial);

            shareView = (TextView) itemView.findViewById(R.id.holder_card_action_share);
            rechargeView = (TextView) itemView.findViewById(R.id.holder_card_action_recharge);
            moreView = (TextView) itemView.findViewById(R.id.holder_card_action_more);
        }

        @Override
        public void bindData(Object data) {
            card = (CardInfo2) data;

            codeView.setText(card.getCardCode());
            serialView.setText(card.getCardSerial());

            // Registering on every bind can be repeated, since each setOnClickListener replaces
            // the earlier one with this same holder.
            shareView.setOnClickListener(this);
            rechargeView.setOnClickListener(this);
            moreView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Ids other than the three action views fall through the switch and do nothing.
            switch (v.getId()) {

                case R.id.holder_card_action_share:
                    listener.onShare(card);
                    break;

                case R.id.holder_card_action_recharge:
                    listener.onRecharge(card);
                    break;

                case R.id.holder_card_action_more:
                    // Only onMore also receives the clicked view, matching its extra view
                    // parameter.
                    listener.onMore(card, v);
                    break;
            }
        }
    }

    /**
     * Actions a card row can request; each method receives the card of the row that was clicked.
     */
    public interface CardResultListener {

        void onShare(CardInfo2 card);

        void onRecharge(CardInfo2 card);

        void onMore(CardInfo2 card, View anchoView);
    }
}
