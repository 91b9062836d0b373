/*
 * Shows a list of TicketCity names in a RecyclerView, with one inflated row per city. RecyclerView
 * calls onCreateViewHolder and onBindViewHolder, which pass straight to createHolder and
 * bindHolder. Each holder receives the click listener once, when it is created, and receives its
 * position and city on every bind. The adapter keeps the caller's list itself rather than a copy,
 * so setCities only changes which list is read.
 */
package com.peltelix.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peltelix.ApplicationController;
import com.peltelix.R;
import com.peltelix.database.model.TicketCity;
import com.peltelix.holder.ListItemHolder;
import com.peltelix.listener.ItemClickListener;

import java.util.ArrayList;

public class CityAdapter extends RecyclerView.Adapter {
    private ArrayList<TicketCity> cities;
    private ApplicationController controller;
    private ItemClickListener<TicketCity> listener;

    public CityAdapter(ApplicationController application, ArrayList<TicketCity> users,
                       ItemClickListener<TicketCity> listener) {
        controller = application;
        this.listener = listener;
        cities = users;
    }

    /**
     * Replaces the list reference only; RecyclerView shows the new list after the adapter is
     * notified of the change.
     */
    public void setCities(ArrayList<TicketCity> cities) {
        this.cities = cities;
    }

    /**
     * Every view type uses the same row layout. Inflating with attachToRoot false leaves it to
     * RecyclerView to add the row.
     */
    public ListItemHolder createHolder(ViewGroup parent, int type) {
        CityHolder holder = new CityHolder(LayoutInflater.from(controller).
                inflate(R.layout.holder_choose_city, parent, false), controller);
        holder.setListener(listener);
        return holder;
    }

    public void bindHolder(ListItemHolder holder, int position) {
        TicketCity data = cities.get(position);
        holder.bindData(data);
        // Listeners are bound after the data, using the position of this bind, so a reused holder
        // reports the city it now shows.
        holder.bindListeners(position, data);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be built before any cities exist.
        return cities == null ? 0 : cities.size();
    }

    private class CityHolder extends ListItemHolder {
        private TextView cityNameView;

        private CityHolder(View itemView, ApplicationController application) {
            super(itemView);
            cityNameView = (TextView) itemView.findViewById(R.id.holder_city_name);
        }

        @Override
        public void bindData(Object data) {
            // The cast holds because bindHolder only passes items read from the cities list.
            TicketCity city = (TicketCity) data;
            cityNameView.setText(city.getName());
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ListItemHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
}
