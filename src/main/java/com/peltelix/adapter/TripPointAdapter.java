/*
 * Lists the stop points of a trip as single-line rows built from the holder_choose_bank layout.
 * Each row's text comes from format_trip_point, filled with a formatted time and the point's name,
 * while the layout's code and icon views are hidden. Clicks go through the shared
 * ItemClickListener, which is set when a row is created and bound with the position and point on
 * each bind.
 */
package com.peltelix.adapter;

import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peltelix.ApplicationController;
import com.peltelix.R;
import com.peltelix.database.model.StopPoint;
import com.peltelix.helper.DateFormatter;
import com.peltelix.holder.ListItemHolder;
import com.peltelix.listener.ItemClickListener;

import java.util.ArrayList;

/**
 * Adapter for list of trip points
 */

public class TripPointAdapter extends RecyclerView.Adapter<ListItemHolder> {

    private ApplicationController context;
    private ArrayList<StopPoint> tripPoints;
    private ItemClickListener<StopPoint> listener;

    public TripPointAdapter(ApplicationController context,
                             ArrayList<StopPoint> tripPoints,
                             ItemClickListener<StopPoint> listener) {
        this.context = context;
        this.listener = listener;
        this.tripPoints = tripPoints;
    }

    /**
     * Replaces the reference without notifying; the caller refreshes the list.
     */
    public void setTripPoints(ArrayList<StopPoint> tripPoints) {
        this.tripPoints = tripPoints;
    }

    @Override
    public ListItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        TripPointHolder viewHolder = new TripPointHolder(
                LayoutInflater.from(context).inflate(R.layout.holder_choose_bank, parent, false),
                context
        );

        viewHolder.setListener(listener);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ListItemHolder holder, int position) {

        // Position is valid while the list matches the count RecyclerView last read.
        StopPoint currentPoint = tripPoints.get(position);

        holder.bindData(currentPoint);

        holder.bindListeners(position, currentPoint);
    }

    @Override
    public int getItemCount() {
        // Null is shown as an empty list.
        if (tripPoints == null) {
            return 0;
        }
        return tripPoints.size();
    }

    /**
     * As an inner class, the holder reads the adapter's context field directly in bindData, since
     * it keeps no context of its own.
     */
    private class TripPointHolder extends ListItemHolder {

        private TextView nameView;
        private TextView codeView;
        private AppCompatImageView fastTransferIcon;

        private TripPointHolder(View itemView, ApplicationController context) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.holder_bank_name);
            codeView = (TextView) itemView.findViewById(R.id.holder_bank_code);
            fastTransferIcon = (AppCompatImageView) itemView.findViewById(R.id.holder_bank_fast_transfer);
        }

        @Override
        public void bindData(Object data) {

            StopPoint point = (StopPoint) data;

            // getAbsoluteTime is narrowed to int and passed as a count of minutes, so a value of
            // 90 is formatted as a 90-minute duration.
            String time = DateFormatter.formatDurationMinutes(
                    context, (int) point.getAbsoluteTime()
            );

            // The formatted time is the first argument and the point name the second, in the order
            // format_trip_point expects.
            nameView.setText(
                    String.format(
                            context.getResources().getString(R.string.format_trip_point),
                            time, point.getName()
                    )
            );
            // The code and icon views are unused for a trip point and are removed from the row on
            // every bind.
            codeView.setVisibility(View.GONE);
            fastTransferIcon.setVisibility(View.GONE);
        }
    }
}
