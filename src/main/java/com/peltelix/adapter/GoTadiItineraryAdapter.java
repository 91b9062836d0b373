/*
 * Lists flight legs, one row per GoTadiItinerary, showing the flight label, the departure and
 * arrival places and both times. The holder takes resources from the application controller to
 * build the flight label and formats each time with DateFormatter. There is no setter, so the list
 * given to the constructor is the only one the adapter reads; updates must change that list and
 * notify the adapter.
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
import com.peltelix.database.model.GoTadiItinerary;
import com.peltelix.helper.DateFormatter;
import com.peltelix.holder.ListItemHolder;

import java.util.ArrayList;

public class GoTadiItineraryAdapter extends
        RecyclerView.Adapter<ListItemHolder> {
    private ArrayList<GoTadiItinerary> itineraries;
    private ApplicationController controller;

    public GoTadiItineraryAdapter(ApplicationController context,
                                  ArrayList<GoTadiItinerary> itineraries) {
        this.controller = context;
        this.itineraries = itineraries;
    }

    /**
     * All rows share one layout and one holder type, so viewType is ignored.
     */
    public ListItemHolder createHolder(ViewGroup parent, int viewType) {
        return new GoTadiItineraryHolder(LayoutInflater.from(controller)
                .inflate(R.layout.holder_gotadi_itinerary,
                        parent, false), controller);
    }

    public void bindHolder(ListItemHolder holder, int position) {
        holder.bindData(itineraries.get(position));
    }

    @Override
    public ListItemHolder onCreateViewHolder(ViewGroup parent,
                                             int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ListItemHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows.
        if (itineraries == null) {
            return 0;
        }
        return itineraries.size();
    }

    private class GoTadiItineraryHolder extends ListItemHolder {
        private ApplicationController controller;

        private TextView flightText;

        private TextView fromText;
        private TextView toText;

        private TextView fromTimeText;
        private TextView toTimeText;

        private GoTadiItinerary itinerary;

        private GoTadiItineraryHolder(View v,
                                      ApplicationController context) {
            super(v);
            controller = context;
            flightText = v.findViewById(R.id.holder_gotadi_itinerary_flight);
            fromText = v.findViewById(R.id.holder_gotadi_from);
            toText = v.findViewById(R.id.holder_gotadi_to);
            fromTimeText = v.findViewById(R.id.holder_gotadi_from_time);
            toTimeText = v.findViewById(R.id.holder_gotadi_to_time);

        }

        @Override
        public void bindData(Object data) {
            itinerary = (GoTadiItinerary) data;
            bindDetails();
        }

        private void bindDetails() {
            Resources resources = controller.getResources();
            // The format_flight string receives two arguments in order, airline then flight
            // number, so its two placeholders must take them in that order.
            flightText.setText(String.format(resources.getString(R.string.format_flight),
                    itinerary.getAirline(),
                    itinerary.getFlightNumber()));
            fromText.setText(itinerary.getDeparture());
            toText.setText(itinerary.getArrival());
            // Both times go through formatDateMillis, so departure and arrival times must be in
            // the unit that formatter expects.
            fromTimeText.setText(DateFormatter.formatDateMillis(itinerary.getDepartureTime()));
            toTimeText.setText(DateFormatter.formatDateMillis(itinerary.getArrivalTime()));

        }
    }
}
