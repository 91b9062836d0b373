/*
 * Feeds a ListView with one day's records from a CostSummary: position 0 is a header with the
 * summary's weekday label and formatted date, and position n shows getItems() entry n - 1.
 * setDailyHistory must be called before the list draws, since getCount falls back to the lone
 * header slot when the summary is null but getView and getItem read the summary directly. Rows
 * reuse recycled views through holders stored as view tags, and the two view types keep header and
 * row layouts apart.
 */
package com.peltelix.screen.history;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltelix.R;
import com.peltelix.database.CallRecord;
import com.peltelix.database.CostSummary;
import com.peltelix.helper.DateFormatter;
import com.peltelix.helper.NumberFormatter;

public class DailyHistoryAdapter extends BaseAdapter {

    private Context context;
    private CostSummary dailyHistory = null;

    public DailyHistoryAdapter(Context context){
        this.context = context;
    }

    @Override
    public int getCount() {
        // Without a summary the count is 1, covering only the header.
        if(dailyHistory != null) {
            return dailyHistory.getItems().size() + 1;
        } else {
           return 1;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // 0 is the day header, 1 a record row.
        if (position == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public boolean isEnabled(int position) {
        // The header can't be checked, so multi-select only reaches records.
        return position > 0;
    }

    @Override
    public Object getItem(int i) {
        if (i > 0) {
            return dailyHistory.getItems().get(i-1);
        }
        // Position 0 has no record and yields the Integer 1.
        return 1;

    }

    public void removeItem(int i) {
        if (i > 0) {
            // Removes from the list that getItems returns, offset by the header; position 0 is
            // ignored.
            dailyHistory.getItems().remove(i-1);
        }
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (i == 0) {
            HeaderHolder holder;
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.daily_history_header, null);

                holder = new HeaderHolder();
                holder.dayWeek = (TextView) view.findViewById(R.id.day_week);
                holder.date = (TextView) view.findViewById(R.id.date);

                view.setTag(holder);
            } else {
                holder = (HeaderHolder) view.getTag();
            }

            holder.dayWeek.setText(dailyHistory.getWeekdayLabel());
            holder.date.setText(DateFormatter.formatDate(dailyHistory.getDate()));
        } else {
            ItemHolder holder;
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.spent_detail_item, null);
                holder = new ItemHolder();
                holder.icon = (ImageView) view.findViewById(R.id.icon);
                holder.number = (TextView) view.findViewById(R.id.number);
                holder.time = (TextView) view.findViewById(R.id.time);
                holder.duration = (TextView) view.findViewById(R.id.duration);
                holder.cost = (TextView) view.findViewById(R.id.cost);
                holder.simNumber = (TextView) view.findViewById(R.id.sim_num);
                view.setTag(holder);
            } else {
                holder = (ItemHolder) view.getTag();
            }

            // Same offset as getItem: row i shows record i - 1.
            CallRecord historyDetail = dailyHistory.getItems().get(i - 1);
            String amount = String.format(context.getResources().getString(R.string.format_amount), NumberFormatter.getInstance().formatDouble(historyDetail.getCost()));
            holder.cost.setText(amount);
            // Slot 1 or 2 shows its number; any other value hides the label, and the VISIBLE call
            // brings it back on a recycled row that was hidden before.
            if (historyDetail.getSimSlot() == 1 || historyDetail.getSimSlot() == 2){
                holder.simNumber.setText(historyDetail.getSimSlot() + "");
                holder.simNumber.setVisibility(View.VISIBLE);
            } else {
                holder.simNumber.setVisibility(View.GONE);
            }
            holder.number.setText(historyDetail.getNumber());
            // Types 0 and 2 render as calls with a minutes and seconds duration, e.g. 125 seconds
            // gives 2 and 5 and 60 gives only minutes; other types show the SMS icon and no
            // duration.
            if (historyDetail.getType() == 0 || historyDetail.getType() == 2) {
                int min = historyDetail.getDuration() / 60;
                int seconds = historyDetail.getDuration() - (min * 60);
                if (min > 0) {
                    if (seconds == 0) {
                        holder.duration.setText(min + " phút");
                    } else {
                        holder.duration.setText(min + " phút " + seconds + " giây");
                    }
                } else {
                    holder.duration.setText(seconds + " giây");
                }
                holder.icon.setImageResource(R.mipmap.ic_call_grey);
            } else {
                holder.duration.setText("");
                holder.icon.setImageResource(R.mipmap.ic_sms_grey);
            }
            holder.time.setText(DateFormatter.formatTimeMillis(historyDetail.getTime()));
        }
        return view;
    }

    public void setDailyHistory(CostSummary dailyHistory) {
        this.dailyHistory = dailyHistory;
    }

    private class HeaderHolder {
        public TextView dayWeek;
        public TextView date;
    }

    private class ItemHolder {
        public ImageView icon;
        public TextView number;
        public TextView time;
        public TextView duration;
        public TextView cost;
        public TextView simNumber;
    }
}
