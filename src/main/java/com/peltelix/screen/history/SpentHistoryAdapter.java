/*
 * Backs a history list with a summary header row, per-day or per-contact cost rows, and a native
 * ad row placed at position 3 once there are more than two items. The owner sets the group mode,
 * SIM slot, summary and items; getCount, getItemViewType, getItem and getView then map list
 * positions onto those items, shifting by one past the ad row. The header's radio group switches
 * between day and contact grouping. It reuses a cached list for that mode when one exists and
 * otherwise asks the HistoryFilterListener to load it. The chosen mode is saved to app state and
 * preferences.
 */
package com.peltelix.screen.history;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.peltelix.ApplicationController;
import com.peltelix.AppPreferences;
import com.peltelix.OptimizeCostFragment;
import com.peltelix.R;
import com.peltelix.SingleFragmentActivity;
import com.peltelix.database.CallRecord;
import com.peltelix.database.CostSummary;
import com.peltelix.database.HistoryItem;
import com.peltelix.helper.DateFormatter;
import com.peltelix.helper.NumberFormatter;
import com.peltelix.utils.AppUtils;

import java.util.List;

public class SpentHistoryAdapter extends BaseAdapter {
    private Context context;

    /**
     * Totals drawn into the header row; must be set before the header is bound, as getView reads
     * it directly.
     */
    private HistoryItem summary = null;
    /**
     * The list currently shown, and also the list stored in dayItems or contactItems by setItems
     * or by a radio switch.
     */
    private List<HistoryItem> items = null;
    /**
     * Per-mode caches filled by setItems; a null cache makes a mode switch ask the listener to
     * load instead of swapping lists.
     */
    private List<HistoryItem> contactItems = null;
    private List<HistoryItem> dayItems = null;
    /**
     * When false, getCount reports an empty list whatever items holds.
     */
    private boolean loaded = true;
    /**
     * Only 1 and 2 add a SIM number to the header label; any other value shows the plain total
     * label.
     */
    private int simSlot;

    /**
     * Gets onFilterSelected when the chosen mode has no cached list and onFilterPreset when a
     * cached one is swapped in; it must be set before the radio group is used.
     */
    HistoryFilterListener listener;
    public static String groupByDay = "by_day";
    public static String groupByContact = "by_contact";
    /**
     * Holds groupByDay or groupByContact; must be set before setItems or the header is bound,
     * since both call equals on it.
     */
    String groupMode;

    public SpentHistoryAdapter(Context context) {
        this.context = context;
    }

    public void setListener(HistoryFilterListener listener) {
        this.listener = listener;
    }

    public void setGroupMode(String groupMode) {
        this.groupMode = groupMode;
    }

    @Override
    public int getViewTypeCount() {
        // One type per row kind listed in getItemViewType, so the list keeps separate recycle
        // pools for each layout.
        return 4;
    }

    // 0: month header, 1: native ad row, 2: day item, 3: contact item
    @Override
    public int getItemViewType(int position) {
        // Type for item rows follows the class of the item shown, so after a mode switch, old
        // day-layout views are not reused for contact rows.
        if (position == 0) return 0;
        // Position 3 exists only when getCount added the ad row, that is with more than two items.
        if (position == 3) return 1;
        if (getItem(position) instanceof CostSummary) {
            return 2;
        } else {
            return 3;
        }

    }


    @Override
    public int getCount() {
        // No rows at all, not even the header, until items is set and loaded is true.
        if (items == null || !loaded) {
            return 0;
        }

        // +1 for the header, +1 for the ad row once there are more than two items
        if(items.size()>2){
            // For example, 5 items give 7 rows: header, items 0 and 1, the ad, then items 2 to 4;
            // 2 items give 3 rows and no ad.
            return items.size() + 2;
        }else{
            return items.size() + 1;
        }

    }

    @Override
    public Object getItem(int position) {

        // Positions 1 and 2 map to items[position-1]; above 3 the ad takes a slot, so position 6
        // maps to items[4]. Position 3 itself returns items[2], though getView draws the ad there.
        if (position > 0) {
            if (position > 3) {
                return items.get(position-2);
            }
            return items.get(position-1);
        }
        // The header has no backing item, so a constant stands in for it.
        return 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Resources resources = context.getResources();
        View view;
        if (position == 0) {
            MonthHeaderHolder holder;
            // Inflates the header once and keeps its views in a holder tagged on the row; a
            // recycled header row reuses that holder.
            if (convertView == null) {
                LayoutInflater li = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = li.inflate(R.layout.spent_by_month_item, null);
                holder = new MonthHeaderHolder();
                holder.totalCost = (TextView) view.findViewById(R.id.total_cost);
                holder.callCost = (TextView) view.findViewById(R.id.call_cost);
                holder.smsCost = (TextView) view.findViewById(R.id.sms_cost);
                holder.callLabel = (TextView) view.findViewById(R.id.call_label);
                holder.smsLabel = (TextView) view.findViewById(R.id.sms_label);
                holder.optimizeButton = (Button) view.findViewById(R.id.btn_optimize);
                holder.expandIcon = (ImageView) view.findViewById(R.id.expand);
                holder.guideText = (TextView) view.findViewById(R.id.text_guide);
                holder.longCallLabel = (TextView) view.findViewById(R.id.long_call_label_1);
                holder.latestCallLabel = (TextView) view.findViewById(R.id.lastest_call);
                holder.sortGroup = (RadioGroup) view.findViewById(R.id.sort_type);
                holder.detailSms = (TextView) view.findViewById(R.id.detail_sms);
                holder.detailCall = (TextView) view.findViewById(R.id.detail_call);
                holder.sumLabel = (TextView) view.findViewById(R.id.sum_label);
                view.setTag(holder);
            } else {
                holder = (MonthHeaderHolder) convertView.getTag();
                view = convertView;
            }
            if(simSlot==1||simSlot==2){
                holder.sumLabel.setText("Tổng số(SIM " + simSlot + ")");
            }else{
                holder.sumLabel.setText("Tổng số");
            }
            // Header total is the summary's SMS cost plus call cost, formatted by the shared
            // number formatter and then the format_amount string.
            String formatMark = NumberFormatter.getInstance()
                    .formatDouble(summary.getSmsStats().getCost() + summary.getCallStats().getCost());
            holder.totalCost
                    .setText(String.format(resources.getString(R.string.format_amount), formatMark));
            holder.smsLabel.setText(summary.getSmsCount() + " tin nhắn");
            // Call duration is divided by 60 before it is shown next to the minutes label.
            holder.callLabel.setText(summary.getCallCount() + " cuộc gọi (" + summary.getCallStats().getDuration() / 60 + " phút)");
            holder.detailSms.setText("Nội/Ngoại mạng: " + summary.getInternalSmsCount() + "/" + summary.getExternalSmsCount() + " sms");
            // Internal and external counts, then internal and external minutes, are each shown as
            // a pair separated by a slash.
            holder.detailCall.setText("Nội/Ngoại mạng: " + summary.getInternalCallCount() + "/" + summary.getExternalCallCount() + " cuộc, "
                    + summary.getInternalCallStats().getDuration() / 60 + "/" + summary.getExternalCallStats().getDuration() / 60 + " phút ");
            holder.smsCost.setText(String.format(resources.getString(R.string.format_amount),
                    NumberFormatter.getInstance().formatDouble(summary.getSmsStats().getCost())));
            holder.callCost.setText(String.format(resources.getString(R.string.format_amount),
                    NumberFormatter.getInstance().formatDouble(summary.getCallStats().getCost())));

            // Opens SingleFragmentActivity with the optimize fragment's class name in the fragment
            // extra.
            holder.optimizeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent i = new Intent(context, SingleFragmentActivity.class);
                    i.putExtra("fragment", OptimizeCostFragment.class.getName());
                    context.startActivity(i);
                }
            });

            // Checks the button matching groupMode before the listener below is attached, so the
            // header reflects the mode the adapter is in.
            if (groupMode.equals(groupByDay)) {
                RadioButton button = (RadioButton) holder.sortGroup.findViewById(R.id.by_day);
                button.setChecked(true);
            } else {
                RadioButton button = (RadioButton) holder.sortGroup.findViewById(R.id.by_contact);
                button.setChecked(true);
            }
            holder.sortGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {

                    // A mode with a cached list is swapped in and redrawn at once; without one,
                    // the listener is asked to load and the current items stay shown until
                    // setItems is called.
                    if (checkedId == R.id.by_contact) {
                        groupMode = groupByContact;
                        if (contactItems == null) {
                            listener.onFilterSelected(groupMode);
                        } else {
                            items = contactItems;

                            listener.onFilterPreset(groupMode);

                            notifyDataSetChanged();
                        }

                    } else {
                        groupMode = groupByDay;
                        if (dayItems == null) {
                            listener.onFilterSelected(groupMode);
                        } else {
                            items = dayItems;
                            listener.onFilterPreset(groupMode);
                            notifyDataSetChanged();
                        }

                    }
                    // The chosen mode is written to the shared app state and then persisted,
                    // whether or not a load was requested.
                    ApplicationController.getInstance().getAppState().setHistorySortType(groupMode);
                    AppPreferences.saveHistorySortType(context, ApplicationController.getInstance().getAppState());

                }
            });

            // The longest call's duration and cost are read before its number is checked, so the
            // summary must supply a longest call.
            CallRecord longest_call = summary.getLongestCall();
            String longCall = AppUtils
                    .formatDuration(longest_call.getDuration())
                    + " - "
                    + String.format(resources.getString(R.string.format_amount),
                    NumberFormatter.getInstance().formatDouble(longest_call.getCost()));
            if (longest_call.getNumber() != null) {
                String longNumber = summary.getLongestCall().getNumber();
                // The name is appended in parentheses only when it differs from the number; when
                // they are equal the number appears once.
                if(!longNumber.equals(summary.getLongestCall().getName())){

                    longNumber += " (" + summary.getLongestCall().getName()+")";
                }
                holder.longCallLabel.setVisibility(View.VISIBLE);
                holder.longCallLabel.setText("Cuộc gọi dài nhất  tới số " + longNumber
                        + AppUtils.formatTimeOrDate(longest_call.getTime(),
                        DateFormatter.getDayMonthFormat()) + " (" + longCall + ")");
            } else {
                // Without a number the longest-call line is hidden.
                holder.longCallLabel.setVisibility(View.GONE);
            }
            CallRecord lastest_call = summary.getLatestCall();
            // The latest-call line is hidden when there is no latest call or it has no number.
            if (lastest_call != null && lastest_call.getNumber() != null) {
                String latestCall = AppUtils
                        .formatDuration(lastest_call.getDuration())
                        + " - "

                        + String.format(resources.getString(R.string.format_amount),
                        NumberFormatter.getInstance().formatDouble(lastest_call.getCost()));
                String latestPhoneNumber = lastest_call.getNumber();
                if(!latestPhoneNumber.equals(lastest_call.getName())){
                    latestPhoneNumber += " ("+lastest_call.getName()+")";
                }
                holder.latestCallLabel.setVisibility(View.VISIBLE);
                holder.latestCallLabel.setText("Cuộc gọi gần nhất  tới số " + latestPhoneNumber
                        + AppUtils.formatTimeOrDate(lastest_call.getTime(),
                        DateFormatter.getDayMonthFormat()) + " (" + latestCall + ")");
            } else {
                holder.latestCallLabel.setVisibility(View.GONE);

            }



        } else if (position == 3) {
            NativeAdHolder holder;
            if (convertView == null) {
                LayoutInflater li = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // The ad row inflates its layout once; a recycled ad row is returned as is, with
                // no rebinding.
                view = li.inflate(R.layout.fb_nativeads_layout_full_width_detail_item, null);
                holder = new NativeAdHolder();

                holder.nativeAdView = view.findViewById(R.id.native_adv);
                view.setTag(holder);
            } else {

                view = convertView;
            }
        } else {
            ItemHolder holder;
            if (convertView == null) {
                LayoutInflater li = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                // One ItemHolder type serves both layouts: day rows fill day, dayOfWeek and month,
                // contact rows fill contactName and time, and the other fields stay null. The view
                // type keeps recycled rows on the matching layout, which the instanceof branch
                // below depends on.
                holder = new ItemHolder();
                if (getItemViewType(position) == 2) {
                    view = li.inflate(R.layout.spent_by_day_item, null);
                    holder.day = (TextView) view.findViewById(R.id.day);
                    holder.dayOfWeek = (TextView) view.findViewById(R.id.day_week);
                    holder.month = (TextView) view.findViewById(R.id.month);

                } else {
                    view = li.inflate(R.layout.spent_by_contact_item, null);
                    holder.contactName = (TextView) view.findViewById(R.id.contact_name);
                    holder.time = (TextView) view.findViewById(R.id.time);
                }
                holder.callDetail = view.findViewById(R.id.call_detail);
                holder.smsDetail = view.findViewById(R.id.sms_detail);
                holder.callCost = (TextView) view.findViewById(R.id.call_cost);
                holder.smsCost = (TextView) view.findViewById(R.id.sms_cost);
                holder.totalCost = (TextView) view.findViewById(R.id.total_cost);
                holder.callLabel = (TextView) view.findViewById(R.id.call_label);
                holder.smsLabel = (TextView) view.findViewById(R.id.sms_label);

                view.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
                view = convertView;
            }
            // Rows after the ad row at position 3 are shifted by one
            HistoryItem item = null;
            // Position 2 reads items[1] and position 4 reads items[2], matching getItem.
            if (position < 3) {
                item = items.get(position - 1);
            } else {
                item = items.get(position - 2);
            }
            String formatMark = NumberFormatter.getInstance()
                    .formatDouble(item.getSmsStats().getCost() + item.getCallStats().getCost());
            holder.totalCost
                    .setText(String.format(resources.getString(R.string.format_amount), formatMark));
            holder.smsCost.setText(String.format(resources.getString(R.string.format_amount),
                    NumberFormatter.getInstance().formatDouble(item.getSmsStats().getCost())));
            holder.callCost.setText(String.format(resources.getString(R.string.format_amount),
                    NumberFormatter.getInstance().formatDouble(item.getCallStats().getCost())));
            holder.smsLabel.setText(item.getSmsCount() + " SMS");
            holder.callLabel.setText(item.getCallCount() + " Cuộc gọi");
            // Detail blocks are hidden for zero counts and shown otherwise, which also resets
            // visibility left over on a recycled row.
            if (item.getSmsCount() == 0) {
                holder.smsDetail.setVisibility(View.GONE);
            } else {
                holder.smsDetail.setVisibility(View.VISIBLE);
            }
            if (item.getCallCount() == 0) {
                holder.callDetail.setVisibility(View.GONE);
            } else {
                holder.callDetail.setVisibility(View.VISIBLE);
            }
            if (item instanceof CostSummary) {
                CostSummary costSum = (CostSummary) item;
                holder.day.setText(costSum.getDay());
                holder.dayOfWeek.setText(costSum.getWeekdayLabel());
                holder.month.setText(costSum.getMonth());
            } else {
                // Any item that is not a CostSummary is cast to ContactHistory, so contact mode
                // must supply only that type.
                ContactHistory contact = (ContactHistory) item;
                holder.contactName.setText(contact.getContactName());
                holder.time.setText(DateFormatter.formatDayMonth(contact.getDate()));
            }

        }


        return view;
    }

    /**
     * Stores the list as the shown list and as the cache for the current groupMode, so the mode
     * must be set first. The list is kept by reference, and no redraw is triggered here.
     */
    public void setItems(List<HistoryItem> items) {
        this.items = items;
        if (groupMode.equals(groupByDay)) {
            dayItems = items;
        } else {
            contactItems = items;
        }
    }

    public void setSimSlot(int simSlot) {
        this.simSlot = simSlot;
    }

    public void setSummary(HistoryItem summary) {
        this.summary = summary;
    }

    /**
     * Drops both caches so the next mode switch asks the listener to reload; the shown items are
     * left in place.
     */
    public void clearCache() {
        dayItems = null;
        contactItems = null;
    }

    /**
     * Views of the header row, looked up once when the header is inflated.
     */
    private class MonthHeaderHolder {

        public TextView sumLabel;
        public TextView callCost;
        public TextView smsCost;
        public TextView totalCost;
        public TextView guideText;
        public TextView smsLabel;
        public TextView callLabel;
        public Button optimizeButton;
        public ImageView expandIcon;
        public TextView longCallLabel;
        public TextView latestCallLabel;
        public RadioGroup sortGroup;
        public TextView detailSms;
        public TextView detailCall;

    }

    /**
     * Holds the ad container view found when the ad row is inflated.
     */
    private class NativeAdHolder {

        View nativeAdView;
    }

    /**
     * Shared holder for day and contact rows; which fields are filled depends on the layout
     * inflated in getView.
     */
    private class ItemHolder {

        public TextView day;
        public TextView month;
        public TextView dayOfWeek;
        public TextView smsCost;
        public TextView callCost;
        public TextView totalCost;
        public TextView callLabel;
        public TextView smsLabel;
        public TextView contactName;
        public TextView time;
        public View callDetail;
        public View smsDetail;

    }
}
