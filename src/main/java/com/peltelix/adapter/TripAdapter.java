/*
 * Shows TicketTrip offers in a RecyclerView, one row per trip, with company, route, vehicle type,
 * minimum fare, a time range and a rating. The color passed to the row layout's delegate follows
 * the trip's selected flag, so rebinding a trip after its selection changes restyles the row. The
 * time text is worked out on the first bind and stored in the trip's note, and later binds show
 * that stored text.
 */
package com.peltelix.adapter;

import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.toankh.roundview.RoundLinearLayout;
import com.peltelix.ApplicationController;
import com.peltelix.R;
import com.peltelix.database.model.TicketTrip;
import com.peltelix.helper.DateFormatter;
import com.peltelix.helper.NumberFormatter;
import com.peltelix.holder.ListItemHolder;
import com.peltelix.listener.ItemClickListener;
import com.peltelix.ui.RatingBar;

import java.util.ArrayList;

public class TripAdapter extends RecyclerView.Adapter {
    private ArrayList<TicketTrip> trips;
    private ApplicationController controller;
    private ItemClickListener<TicketTrip> listener;

    public TripAdapter(ApplicationController controller, ArrayList<TicketTrip> list,
                       ItemClickListener<TicketTrip> listener) {
        this.controller = controller;
        this.listener = listener;
        this.trips = list;
    }

    public void setTrips(ArrayList<TicketTrip> trips) {
        this.trips = trips;
    }

    /**
     * Every trip uses one row layout, and the listener is attached once per holder.
     */
    public ListItemHolder createHolder(ViewGroup parent, int type) {
        TripHolder holder = new TripHolder(LayoutInflater.from(controller).
                inflate(R.layout.holder_ticket_trip, parent, false), controller);
        holder.setListener(listener);
        return holder;
    }

    public void bindHolder(ListItemHolder holder, int position) {
        TicketTrip data = trips.get(position);
        holder.bindData(data);
        // Listeners receive the position and trip of this bind, so a reused holder reports the
        // trip it now shows.
        holder.bindListeners(position, data);
    }

    @Override
    public int getItemCount() {
        return trips == null ? 0 : trips.size();
    }

    private class TripHolder extends ListItemHolder {
        private RoundLinearLayout parentLayout;
        private TextView timeView, fareView, nameView, fromView, toView,
                seatTotalView, seatAvailableView;
        private RatingBar ratingBar;
        private ApplicationController controller;
        private TicketTrip trip;

        private TripHolder(View itemView, ApplicationController application) {
            super(itemView);
            this.controller = application;
            parentLayout = (RoundLinearLayout) itemView.findViewById(R.id.holder_ticket_trip_parent);
            timeView = (TextView) itemView.findViewById(R.id.holder_ticket_trip_time);
            fareView = (TextView) itemView.findViewById(R.id.holder_ticket_trip_fare);
            nameView = (TextView) itemView.findViewById(R.id.holder_ticket_trip_name);
            fromView = (TextView) itemView.findViewById(R.id.holder_ticket_trip_from);
            toView = (TextView) itemView.findViewById(R.id.holder_ticket_trip_to);
            seatTotalView = (TextView) itemView.findViewById(R.id.holder_ticket_trip_seat_total);
            seatAvailableView = (TextView) itemView.findViewById(R.id.holder_ticket_trip_seat_available);
            ratingBar = (RatingBar) itemView.findViewById(R.id.holder_ticket_trip_star);
        }

        @Override
        public void bindData(Object data) {
            trip = (TicketTrip) data;
            bindTrip();
        }

        private void bindTrip() {
            Resources resources = controller.getResources();

            // Both branches pass a color, so a recycled row never keeps the previous trip's color.
            if (trip.isSelected()) {
                parentLayout.getDelegate().c(ContextCompat.getColor(controller, R.color.red));
            } else {
                parentLayout.getDelegate().c(ContextCompat.getColor(controller, R.color.material_grey_400));
            }

            nameView.setText(trip.getCompanyName());
            fromView.setText(trip.getFromName());
            toView.setText(trip.getToName());
            // The vehicle type text goes into the seat-total view. The available-seats view is
            // hidden on every bind.
            seatTotalView.setText(trip.getVehicleType());
            seatAvailableView.setVisibility(View.GONE);
            // The minimum fare is formatted by NumberFormatter.formatLong and inserted into
            // ticket_trip_min_fare.
            fareView.setText(String.format(resources.getString(R.string.ticket_trip_min_fare),
                    NumberFormatter.getInstance().formatLong(trip.getMinFare())));

            // The time text is built once from start time and duration, then cached on the trip
            if (TextUtils.isEmpty(trip.getNote())) {
                String start = String.format(resources.getString(R.string.format_hour_ticket),
                        trip.getHour(), trip.getMinute());
                // endHour is the end as minutes counted from the start day's midnight, not a count
                // of hours. A 22:30 start with a 150-minute duration gives 22*60 + 30 + 150 =
                // 1500, and formatDurationMinutes turns that into the end text.
                int endHour = trip.getHour() * 60 + trip.getMinute() + trip.getDuration();
                // The duration is split into whole hours and leftover minutes for the text: 150
                // becomes 2 hours and 30 minutes.
                int hour = trip.getDuration() / 60;
                int minute = trip.getDuration() - hour * 60;
                String end = DateFormatter.formatDurationMinutes(controller, endHour);
                String string = String.format(resources.getString(R.string.ticket_trip_time), start, end,
                        hour, minute);
                // Storing the text in the note changes the trip object itself. A trip whose note
                // already holds text keeps showing that text, even if its hour, minute or duration
                // change afterwards.
                trip.setNote(string);
            }
            timeView.setText(trip.getNote());
            // The rating goes straight from the trip to the RatingBar, and it is logged under the
            // tag "Rating" on every bind.
            ratingBar.setRating(trip.getRating());
            Log.d("Rating", "RatingDisplay: " + trip.getRating());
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
