/*
 * Lists the user's bank accounts with the bank_grid_item layout through the shared
 * ChooseBankHolder row class. That holder gets the ItemClickListener at creation, and the account
 * and position on each bind. Selection is a flag on each BankAccount, which deselectAll clears in
 * bulk. getCards exposes the same list the adapter draws from.
 */
package com.peltelix.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.peltelix.ApplicationController;
import com.peltelix.R;
import com.peltelix.card.BankAccount;
import com.peltelix.holder.ListItemHolder;
import com.peltelix.holder.transfer.ChooseBankHolder;
import com.peltelix.listener.ItemClickListener;

import java.util.ArrayList;

/**
 * Adapter for list of bank accounts
 */

public class ChooseBankAdapter extends RecyclerView.Adapter<ListItemHolder> {

    private ApplicationController context;
    private ArrayList<BankAccount> cards;
    private ItemClickListener<BankAccount> listener;

    public ChooseBankAdapter(ApplicationController context,
                             ArrayList<BankAccount> cards,
                             ItemClickListener<BankAccount> listener) {
        this.context = context;
        this.cards = cards;
        this.listener = listener;
    }

    /**
     * Swaps the reference only; the caller must notify the adapter.
     */
    public void setCards(ArrayList<BankAccount> cards) {
        this.cards = cards;
    }

    /**
     * Returns the adapter's own list, not a copy, so changes made through it alter what the rows
     * show once the adapter is notified.
     */
    public ArrayList<BankAccount> getCards() {
        return cards;
    }

    /**
     * Clears the flag on every account in place, and does nothing when the list is null. The rows
     * keep their old look until the adapter is told to rebind.
     */
    public void deselectAll() {
        if (cards == null) {
            return;
        }
        for (BankAccount currentCard : cards) {
            currentCard.setSelected(false);
        }
    }

    @Override
    public ListItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        ChooseBankHolder viewHolder = new ChooseBankHolder(
                LayoutInflater.from(context).inflate(R.layout.bank_grid_item, parent, false),
                context
        );

        viewHolder.setListener(listener);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ListItemHolder holder, int position) {
        BankAccount currentCard = cards.get(position);

        holder.bindData(currentCard);
        holder.bindListeners(position, currentCard);
    }

    @Override
    public int getItemCount() {
        // Null is treated as no accounts.
        if (cards == null) {
            return 0;
        }
        return cards.size();
    }
}
