/*
 * Shows seats in a RecyclerView and lets each seat's status choose its cell. Status 0 gets an icon
 * cell that reflects the seat type and availability. Any other status gets a blank View. Only icon
 * cells receive the click listener, but every cell goes through the same bind path with its
 * position.
 */
package com.peltelix.adapter;

import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.peltelix.ApplicationController;
import com.peltelix.R;
import com.peltelix.database.model.Seat;
import com.peltelix.holder.ListItemHolder;
import com.peltelix.listener.ItemClickListener;

import java.util.ArrayList;

public class SeatAdapter extends RecyclerView.Adapter {
    private ArrayList<Seat> seats;
    private ApplicationController controller;
    private ItemClickListener<Seat> listener;

    public SeatAdapter(ApplicationController application, ArrayList<Seat> users,
                       ItemClickListener<Seat> listener) {
        controller = application;
        this.listener = listener;
        seats = users;
    }

    public void setSeats(ArrayList<Seat> seats) {
        this.seats = seats;
    }

    /**
     * type is the seat status from getItemViewType, so every nonzero status produces a blank cell.
     */
    public ListItemHolder createHolder(ViewGroup parent, int type) {
        ListItemHolder holder;
        if (type == 0) {
            holder = new SeatHolder(LayoutInflater.from(controller).
                    inflate(R.layout.holder_ticket_seat, parent, false), controller);
            holder.setListener(listener);
        } else {
            // The blank cell is a bare View with no layout and no listener, so it only fills a
            // slot.
            holder = new EmptySeatHolder(new View(controller));
        }
        return holder;
    }

    public void bindHolder(ListItemHolder holder, int position) {
        Seat data = seats.get(position);
        holder.bindData(data);
        // This also runs for blank cells, and EmptySeatHolder's bindData leaves them unchanged.
        holder.bindListeners(position, data);
    }

    @Override
    public int getItemCount() {
        return seats == null ? 0 : seats.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Using status as the view type keeps blank cells and icon cells in separate recycling
        // pools, so an icon holder is never rebound to a blank slot.
        return seats.get(position).getStatus();
    }

    private class SeatHolder extends ListItemHolder {
        private ImageView iconView;
        private ApplicationController controller;
        private Seat seat;

        private SeatHolder(View itemView, ApplicationController application) {
            super(itemView);
            controller = application;
            iconView = (ImageView) itemView.findViewById(R.id.holder_ticket_seat_icon);
        }

        @Override
        public void bindData(Object data) {
            // The seat is stored in a field for bindSeat to read, and each bind overwrites it with
            // the current seat.
            seat = (Seat) data;
            bindSeat();
        }

        private void bindSeat() {
            // Seat types 3 and 2 have their own icons. Every other type, including 0, uses the
            // default seat icon.
            if (seat.getSeatType() == 3) {
                iconView.setImageResource(R.drawable.ic_seat_lying);
            } else if (seat.getSeatType() == 2) {
                iconView.setImageResource(R.drawable.ic_seat_bed);
            } else {
                iconView.setImageResource(R.drawable.ic_seat);
            }
            // SRC_IN tints the whole icon in one color. An unavailable seat gets seat_unavailable
            // even if it is marked selected. An available seat gets seat_selecting when selected
            // and seat_available when not.
            if (seat.isAvailable()) {
                if (seat.isSelected()) {
                    iconView.setColorFilter(ContextCompat.getColor(controller, R.color.seat_selecting),
                            PorterDuff.Mode.SRC_IN);
                } else {
                    iconView.setColorFilter(ContextCompat.getColor(controller, R.color.seat_available),
                            PorterDuff.Mode.SRC_IN);
                }
            } else {
                iconView.setColorFilter(ContextCompat.getColor(controller, R.color.seat_unavailable),
                        PorterDuff.Mode.SRC_IN);
            }
        }
    }

    private class EmptySeatHolder extends ListItemHolder {

        private EmptySeatHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindData(Object data) {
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
