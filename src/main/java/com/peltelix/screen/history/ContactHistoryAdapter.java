/*
 * Feeds a ListView with a contact's records: position 0 is a header showing the contact's name,
 * and every later position maps to items at index position - 1, which mixes CallRecord rows with
 * day-header strings. setContactHistory copies the records in and inserts those headers, and must
 * run before the list draws because the header reads contactHistory. The three view types let
 * getView reuse recycled rows, since a recycled view comes from a position of the same type and
 * its tag holds the matching holder.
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
import com.peltelix.helper.DateFormatter;
import com.peltelix.helper.NumberFormatter;

import java.util.ArrayList;
import java.util.List;

public class ContactHistoryAdapter extends BaseAdapter {

    private Context context;

    private ContactHistory contactHistory = null;
    /**
     * Mixed list: String entries are day headers and CallRecord entries are rows; the contact
     * header sits outside it.
     */
    private List<Object> items = new ArrayList<>();

    public ContactHistoryAdapter(Context context){
        this.context = context;
    }

    @Override
    public int getCount() {
        // One extra slot for the contact header at position 0.
        return items.size() + 1;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // 0 is the contact header, 1 a day-header string, 2 a call or SMS row; getView builds a
        // matching layout for each.
        if (position == 0) {
            return 0;
        } else if (items.get(position - 1) instanceof String) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public boolean isEnabled(int position) {
        // Only record rows can be tapped or checked, so headers never enter the activity's
        // multi-select.
        return getItemViewType(position) == 2;
    }

    @Override
    public Object getItem(int i) {
        if (i > 0) {
            return items.get(i-1);
        }
        // Position 0 has no list entry and returns the Integer 1, which callers looking for a
        // CallRecord skip.
        return 1;
    }

    public void removeItem(int i) {
        // Same offset as getItem; position 0 is ignored and neighbouring day-header strings are
        // left in place.
        if (i > 0) {
            items.remove(i-1);
        }
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (i == 0) {
            ContactHeaderHolder holder;
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.contact_history_header, null);

                holder = new ContactHeaderHolder();
                holder.contact = (TextView) view.findViewById(R.id.contact);

                view.setTag(holder);
            } else {
                holder = (ContactHeaderHolder) view.getTag();
            }

            holder.contact.setText(contactHistory.getContactName());
        } else {
            Object obj = items.get(i - 1);
            if (obj instanceof CallRecord) {
                ContactItemHolder holder;
                if (view == null) {
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    view = inflater.inflate(R.layout.spent_detail_item, null);
                    holder = new ContactItemHolder();
                    holder.icon = (ImageView) view.findViewById(R.id.icon);
                    holder.number = (TextView) view.findViewById(R.id.number);
                    holder.time = (TextView) view.findViewById(R.id.time);
                    holder.duration = (TextView) view.findViewById(R.id.duration);
                    holder.cost = (TextView) view.findViewById(R.id.cost);
                    holder.simNumber = (TextView) view.findViewById(R.id.sim_num);

                    view.setTag(holder);
                } else {
                    holder = (ContactItemHolder) view.getTag();
                }

                CallRecord historyDetail = (CallRecord) obj;
                String amount = String.format(context.getResources().getString(R.string.format_amount), NumberFormatter.getInstance().formatDouble(historyDetail.getCost()));
                holder.cost.setText(amount);
                // Only slots 1 and 2 get a label; the else clears text left behind by a recycled
                // row.
                if (historyDetail.getSimSlot() == 1) {
                    holder.simNumber.setText("1");
                } else if (historyDetail.getSimSlot() == 2) {
                    holder.simNumber.setText("2");
                } else {
                    holder.simNumber.setText("");
                }
                holder.number.setText(historyDetail.getNumber());
                // Types 0 and 2 are shown as calls with a duration; any other type gets the SMS
                // icon and a blank duration.
                if (historyDetail.getType() == 0 || historyDetail.getType() == 2) {
                    // Splits seconds into minutes and remainder: 125 gives 2 and 5, 120 gives only
                    // minutes, 45 gives only seconds.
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
            } else {
                DateHolder holder;
                if (view == null) {
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    view = inflater.inflate(R.layout.contact_history_date_item, null);

                    holder = new DateHolder();
                    holder.time = (TextView) view.findViewById(R.id.time);

                    view.setTag(holder);
                } else {
                    holder = (DateHolder) view.getTag();
                }

                // Day header: the string inserted by setContactHistory.
                if (obj != null) {
                    holder.time.setText(obj.toString());
                }
            }
        }
        return view;
    }

    public void setContactHistory(ContactHistory contactHistory) {
        this.contactHistory = contactHistory;
        items.addAll(contactHistory.getItems());

        // insert a date header before each new day
        String lastdate = "";
        for (int i = 0; i < items.size(); i++) {
            CallRecord call = (CallRecord) items.get(i);
            String date = call.getDateKey();
            if (!date.equals(lastdate)) {
                items.add(i, DateFormatter.formatDayMonthMillis(call.getTime()));
                lastdate = date;
                // Steps past the record the insert just shifted right, so every entry cast above
                // is a CallRecord. With keys d1, d1, d2: i=0 inserts and moves on to 2 (the second
                // d1), i=3 finds d2 and inserts, giving [H1, A, B, H2, C].
                i++;
            }
        }
    }

    private class ContactHeaderHolder {
        public TextView contact;
    }

    private class ContactItemHolder {
        public ImageView icon;
        public TextView number;
        public TextView time;
        public TextView duration;
        public TextView cost;
        public TextView simNumber;
    }

    private class DateHolder {
        public TextView time;
    }
}
