/*
 * Shows telecom providers as selectable logo tiles built from the buy_card_provider_item layout.
 * On bind, the holder writes the provider's name into a placeholder text, starts an asynchronous
 * Picasso load of the provider's image URL into the logo view, and sets a blue or grey rounded
 * background from the provider's selected flag. The placeholder is hidden once the image has
 * loaded and shown again if loading fails, so the name stands in for a missing logo.
 */
package com.peltelix.adapter;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.peltelix.ApplicationController;
import com.peltelix.R;
import com.peltelix.database.model.CardTelco;
import com.peltelix.holder.ListItemHolder;
import com.peltelix.listener.ItemClickListener;

import java.util.ArrayList;

/**
 * Adapter for list of telco centers as image(logo)
 */

public class CardTelcoAdapter extends RecyclerView.Adapter<ListItemHolder> {

    private ApplicationController context;
    private ArrayList<CardTelco> telcos;
    private ItemClickListener<CardTelco> listener;

    public CardTelcoAdapter(ApplicationController context,
                            ArrayList<CardTelco> telcos,
                            ItemClickListener<CardTelco> listener) {
        this.context = context;
        this.telcos = telcos;
        this.listener = listener;
    }

    /**
     * Replaces only the reference; the caller must notify the adapter afterwards.
     */
    public void setTelcos(ArrayList<CardTelco> telcos) {
        this.telcos = telcos;
    }

    @Override
    public ListItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        CardTelcoHolder viewHolder = new CardTelcoHolder(
                LayoutInflater.from(context).inflate(R.layout.buy_card_provider_item, parent, false),
                context
        );
        viewHolder.setListener(listener);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ListItemHolder holder, int position) {

        // Valid while the list still matches the count RecyclerView last read.
        CardTelco currentTelco = telcos.get(position);

        holder.bindListeners(position, currentTelco);
        holder.bindData(currentTelco);
    }

    @Override
    public int getItemCount() {
        // Null yields an empty grid.
        if (telcos == null) {
            return 0;
        }
        return telcos.size();
    }

    /**
     * Keeps the context's Resources and the last bound provider; the three views are looked up
     * once per created tile.
     */
    private class CardTelcoHolder extends ListItemHolder {

        private ApplicationController context;
        private CardTelco telco;

        private ImageView carrierImage;
        private TextView placeholderText;
        private LinearLayout rootLayout;

        private Resources resources;

        private CardTelcoHolder(View itemView, ApplicationController context) {
            super(itemView);
            this.context = context;
            this.resources = this.context.getResources();
            carrierImage = (ImageView) itemView.findViewById(R.id.img_carrier);
            rootLayout = (LinearLayout) itemView.findViewById(R.id.ll_root);
            placeholderText = (TextView) itemView.findViewById(R.id.txt_place_holder);
        }

        @Override
        public void bindData(Object data) {
            telco = (CardTelco) data;

            // The name is set before the load starts, so it is ready to show if the request fails.
            placeholderText.setText(telco.getName());
            // The result arrives later through the callback, which only toggles the placeholder's
            // visibility and leaves the image and background alone.
            Picasso.get().load(telco.getImageUrl()).into(carrierImage, new Callback() {
                @Override
                public void onSuccess() {
                    // INVISIBLE keeps the text's space in the layout while the logo covers the
                    // tile.
                    placeholderText.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onError(Exception e) {
                    placeholderText.setVisibility(View.VISIBLE);
                }
            });

            // Both backgrounds are set because a recycled tile may still show the previous
            // provider's selection.
            if (telco.isSelected()) {
                rootLayout.setBackground(resources.getDrawable(R.drawable.regtange_solid_white_blue_5dp_corner));
            } else {
                rootLayout.setBackground(resources.getDrawable(R.drawable.regtange_solid_white_grey_5dp_corner));
            }
        }
    }
}
