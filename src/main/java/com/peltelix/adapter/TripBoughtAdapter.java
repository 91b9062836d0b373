/*
 * Shows booked tickets with fare, route, pickup time, ticket code, a status label, an optional
 * pickup point and a share button. Each holder receives the application, the hosting activity and
 * the listener when it is created. bindData fills the views and makes the holder itself the share
 * button's click handler. That handler passes the bound booking and the activity to
 * TicketRepository for sharing.
 */
package com.peltelix.adapter;

import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peltelix.ApplicationController;
import com.peltelix.R;
import com.peltelix.base.BaseActivity;
import com.peltelix.database.model.Booking;
import com.peltelix.helper.DateFormatter;
import com.peltelix.helper.NumberFormatter;
import com.peltelix.holder.ListItemHolder;
import com.peltelix.listener.ItemClickListener;
import com.peltelix.screen.ticket.TicketRepository;
import com.peltelix.utils.AppUtils;

import java.util.ArrayList;

public class TripBoughtAdapter extends RecyclerView.Adapter {
    private ArrayList<Booking> trips;
    private ApplicationController controller;
    private BaseActivity activity;
    private ItemClickListener<Booking> listener;

    public TripBoughtAdapter(ApplicationController application, BaseActivity activity,
                             ArrayList<Booking> trips, ItemClickListener<Booking> listener) {
        controller = application;
        this.activity = activity;
        this.listener = listener;
        this.trips = trips;
    }

    public void setTrips(ArrayList<Booking> trips) {
        this.trips = trips;
    }

    /**
     * The listener reaches the holder through its constructor, not through setListener.
     */
    public ListItemHolder createHolder(ViewGroup parent, int type) {
        TripBoughtHolder holder = new TripBoughtHolder(LayoutInflater.from(controller).
                inflate(R.layout.holder_trip_bought, parent, false), controller, activity, listener);
        return holder;
    }

    /**
     * Only data is bound here; no position reaches the holder.
     */
    public void bindHolder(ListItemHolder holder, int position) {
        holder.bindData(trips.get(position));
    }

    @Override
    public int getItemCount() {
        return trips == null ? 0 : trips.size();
    }

    private class TripBoughtHolder extends ListItemHolder implements View.OnClickListener {
        private TextView timeView, fareView, fromView, toView, nameView, cancelView, pickupView, shareView;
        private ApplicationController controller;
        private BaseActivity activity;
        private ItemClickListener<Booking> listener;
        private Resources resources;
        private Booking ticket;

        private TripBoughtHolder(View itemView, ApplicationController application,
                                 BaseActivity activity, ItemClickListener<Booking> listener) {
            super(itemView);
            controller = application;
            this.activity = activity;
            resources = controller.getResources();
            this.listener = listener;
            timeView = (TextView) itemView.findViewById(R.id.holder_ticket_trip_time);
            fareView = (TextView) itemView.findViewById(R.id.holder_ticket_trip_fare);
            fromView = (TextView) itemView.findViewById(R.id.holder_ticket_trip_from);
            toView = (TextView) itemView.findViewById(R.id.holder_ticket_trip_to);
            nameView = (TextView) itemView.findViewById(R.id.holder_ticket_trip_name);
            pickupView = (TextView) itemView.findViewById(R.id.holder_ticket_pickup);
            cancelView = (TextView) itemView.findViewById(R.id.holder_ticket_trip_cancel);
            shareView = (TextView) itemView.findViewById(R.id.holder_ticket_trip_share);
        }

        @Override
        public void bindData(Object data) {
            // The booking is kept in a field because onClick reads it later. Each bind replaces
            // it, so a recycled row shares the booking it currently shows.
            ticket = (Booking) data;
            bindTicket();
            // The holder is itself the click handler, so one listener object serves every bind of
            // this row.
            shareView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The id check limits sharing to taps on the share view.
            if (v.getId() == R.id.holder_ticket_trip_share) {
                TicketRepository.getInstance(controller).shareTicket(activity, ticket);
            }
        }

        private void bindTicket() {
            Resources resources = controller.getResources();
            // The price is formatted by NumberFormatter.formatLong and inserted into
            // format_amount.
            fareView.setText(String.format(resources.getString(R.string.format_amount),
                    NumberFormatter.getInstance().formatLong(ticket.getPrice())));
            fromView.setText(ticket.getFromName());
            toView.setText(ticket.getToName());

            // The pickup date is passed to formatFullDateTimeFromSeconds to get the time text.
            timeView.setText(DateFormatter.formatFullDateTimeFromSeconds(ticket.getPickupDate()));
            // ticket_code is formatted with the booking code, and the result goes through
            // AppUtils.fromHtml before it is displayed.
            nameView.setText(AppUtils.fromHtml(String.format(resources.getString(R.string.ticket_code),
                    ticket.getCode())));
            // Status is compared as a string. "10" or "9" shows transfer_status_fail in text_red,
            // and "2" shows transfer_status_success in green. Anything else, including null, shows
            // transfer_status_wait in blue. Every branch sets both text and color, so a reused row
            // never keeps the previous booking's color.
            if ("10".equals(ticket.getStatus()) || "9".equals(ticket.getStatus())) {
                cancelView.setText(resources.getString(R.string.transfer_status_fail));
                cancelView.setTextColor(ContextCompat.getColor(controller, R.color.text_red));
            } else if ("2".equals(ticket.getStatus())) {
                cancelView.setText(resources.getString(R.string.transfer_status_success));
                cancelView.setTextColor(ContextCompat.getColor(controller, R.color.material_green_700));
            } else {
                cancelView.setText(resources.getString(R.string.transfer_status_wait));
                cancelView.setTextColor(ContextCompat.getColor(controller, R.color.material_blue_700));
            }

            // The pickup point's absolute time is cast to int and formatted with
            // formatDurationMinutes. It is then joined with the point name through
            // format_trip_point, behind a fixed prefix.
            if (ticket.getPickupPoint() != null) {
                String point = DateFormatter.formatDurationMinutes(controller,
                        (int) ticket.getPickupPoint().getAbsoluteTime());
                point = "Đón " + String.format(resources.getString(R.string.format_trip_point),
                        point, ticket.getPickupPoint().getName());
                pickupView.setText(point);
            } else {
                // Clearing the text matters because rows are reused; otherwise a booking with no
                // pickup point would show the previous booking's point.
                pickupView.setText("");
            }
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
