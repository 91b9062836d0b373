/*
 * Shows each record of a JSON array as one RecyclerView row with a title built from its carrier
 * and value, its message and its formatted time. The adapter keeps the array it was given and
 * reads it on every bind and count, with no copy or cache of its own. It gives a view holder to
 * each row inflated from one shared layout.
 */
package com.peltelix.screen.exchange;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peltelix.R;
import com.peltelix.helper.DateFormatter;
import com.peltelix.helper.NumberFormatter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The rows of ExchangeHistoryFragment: one exchange of card-exchange/history a row, with its
 * carrier and value, its message (the card's code and serial once issued) and its time.
 */
public class ExchangeHistoryAdapter extends RecyclerView.Adapter<ExchangeHistoryAdapter.Holder> {
    private final JSONArray items;

    public ExchangeHistoryAdapter(JSONArray items) {
        this.items = items;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.message_history_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // The opt getters give defaults for missing keys (empty text, 0), so a record without
        // "value" shows as 0 đ instead of failing.
        JSONObject item = items.optJSONObject(position);
        holder.title.setText("Thẻ " + item.optString("telco") + " "
                + NumberFormatter.getInstance().formatInt(item.optInt("value")) + " đ");
        holder.message.setText(item.optString("message"));
        // "time" is in seconds and the formatter takes milliseconds: 1500000000 becomes
        // 1500000000000. A missing time gives 0.
        holder.time.setText(DateFormatter.getDateTimeFormat().format(item.optLong("time") * 1000));
    }

    @Override
    public int getItemCount() {
        // There are no header or footer rows, so positions map one to one onto array indexes.
        return items.length();
    }

    /**
     * The three text views are looked up once per inflated row and reused on every later bind.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView message;
        final TextView time;

        Holder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.message_title);
            message = (TextView) view.findViewById(R.id.message);
            time = (TextView) view.findViewById(R.id.time);
        }
    }
}
