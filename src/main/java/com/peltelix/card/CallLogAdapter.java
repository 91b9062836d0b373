/*
 * Builds a list of recent calls with at most one row per phone number, each row showing name,
 * number, day-month date and time and reacting to taps. The constructor reads and reduces the
 * records once, so the list stays fixed for the adapter's life. onCreateViewHolder inflates the
 * row layout, onBindViewHolder fills it, and a tap is passed to the OnCallLogClickListener given
 * through setListener.
 */
package com.peltelix.card;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peltelix.R;
import com.peltelix.database.CallRecord;
import com.peltelix.helper.ComparatorFactory;
import com.peltelix.helper.DateFormatter;
import com.peltelix.utils.CallLogHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

class CallLogAdapter extends RecyclerView.Adapter<CallLogAdapter.CallLogViewHolder> {
    Context context;
    OnCallLogClickListener listener;
    List<CallRecord> callLogs = new ArrayList<>();

    public CallLogAdapter(Context context) {
        this.context = context;
        // The raw records come from CallLogHelper with 20 as the limit argument; the steps below
        // replace this list with the reduced one.
        callLogs = CallLogHelper.getRecentCallLogs(context, 20);

        // Keep one entry per phone number
        HashMap<String, CallRecord> callLogMap = new HashMap<>();
        for (int i = 0; i < callLogs.size(); i++) {
            CallRecord log = callLogs.get(i);
            // The first record met for a number is kept and later ones are skipped; for the
            // numbers A, B, A the map ends with two entries, the first A and B.
            if (callLogMap.get(log.getNumber()) == null)
                callLogMap.put(log.getNumber(), log);
        }
        // HashMap iteration order is unspecified, so the sort with the reverse comparator is what
        // gives the rows a defined order.
        callLogs = new ArrayList<>(callLogMap.values());
        Collections.sort(callLogs, ComparatorFactory.reverseSortableComparator());
    }

    public void setListener(OnCallLogClickListener listener) {
        this.listener = listener;
    }

    @Override
    public CallLogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_call_log, parent, false);
        return new CallLogViewHolder(v, this);
    }

    @Override
    public void onBindViewHolder(CallLogViewHolder holder, int position) {
        final CallRecord callLog = callLogs.get(position);
        holder.title.setText(callLog.getName());
        holder.phoneNumber.setText(callLog.getNumber());
        holder.date.setText(DateFormatter.formatDayMonthMillis(callLog.getTime()));
        holder.hour.setText(DateFormatter.formatTimeMillis(callLog.getTime()));
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // listener is read when the row is tapped, not when it is bound, so setListener
                // may come after the adapter is shown but must come before any tap.
                listener.onCallLogClick(callLog);
            }
        });
    }

    @Override
    public int getItemCount() {
        return callLogs.size();
    }

    public interface OnCallLogClickListener {
        void onCallLogClick(CallRecord callLog);
    }

    public static class CallLogViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView phoneNumber;
        TextView date;
        TextView hour;
        View rootView;

        CallLogAdapter adapter;

        public CallLogViewHolder(View itemView, CallLogAdapter adapter) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.md_title);
            phoneNumber = (TextView) itemView.findViewById(R.id.txt_phone_number);
            hour = (TextView) itemView.findViewById(R.id.txt_hour);
            date = (TextView) itemView.findViewById(R.id.txt_date);
            rootView = itemView.findViewById(R.id.rootview);
            this.adapter = adapter;
        }
    }
}
