/*
 * Shows the user's transaction history as a pull-to-refresh list. loadHistory turns the spinner on
 * and requests page 1 from PeltelixApi; its handler passes the JSON to parseHistory, swaps the
 * rows into HistoryListAdapter and shows a footer message when the result is empty. It runs on
 * first layout, on each swipe, and when request 1003 returns RESULT_OK. Each row is drawn by
 * getView. Tapping a row's topup view opens SingleFragmentActivity with a screen chosen by the
 * row's type, passing the row's number, value, type and telco as extras.
 */
package com.peltelix.card;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jiongbull.jlog.JLog;
import com.peltelix.R;
import com.peltelix.SingleFragmentActivity;
import com.peltelix.api.ResponseHandler;
import com.peltelix.api.PeltelixApi;
import com.peltelix.base.BaseFragment;
import com.peltelix.helper.NumberFormatter;
import com.peltelix.screen.bill.BillSubServiceFragment;
import com.peltelix.utils.AppUtils;
import com.peltelix.utils.CarrierResolver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopupHistoryFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    private ListView listView;
    private HistoryListAdapter adapter;
    /**
     * Formats epoch milliseconds as day/month/year hour:minute in the device's default time zone;
     * getView multiplies the stored seconds by 1000 before formatting.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
    /**
     * Starts at 1 and nothing here changes it, so every load asks for the first page.
     */
    private int page = 1;
    private TextView emptyView = null;
    private SwipeRefreshLayout swipeLayout;
    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.topup_history, container, false);
        listView = (ListView) rootView.findViewById(R.id.listView);
        swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        //handle empty view
        emptyView = new TextView(getActivity());
        emptyView.setText("Bạn chưa có giao dịch nào!");
        emptyView.setPadding(32, 32, 32, 32);
        emptyView.setVisibility(View.GONE);
        // The footer is added before setAdapter, which older ListView versions require. It is
        // always part of the list; only its visibility changes.
        listView.addFooterView(emptyView);
        adapter = new HistoryListAdapter(getActivity());
        listView.setAdapter(adapter);
        swipeLayout.setOnRefreshListener(this);
        // Posted so the first load, and its setRefreshing(true), happens once the layout is
        // attached, when the spinner can show.
        swipeLayout.post(new Runnable() {
            @Override
            public void run() {
                loadHistory(page);

            }
        });
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This is the same request code that parseHistory passes to checkLogin, so a successful
        // return for it reloads the list.
        if (requestCode == 1003) {
            if (resultCode == Activity.RESULT_OK) {
                loadHistory(page);
            }
        }
    }

    private void loadHistory(int page) {
        swipeLayout.setRefreshing(true);
        PeltelixApi.getTransactionHistory(page, new ResponseHandler() {
            @Override
            public boolean onResult(JSONObject result) {
                JLog.json(result.toString());
                // The reply can arrive after the fragment was removed, so this returns before any
                // view is touched and a detached list is never updated.
                if (!TopupHistoryFragment.this.isAdded() || TopupHistoryFragment.this.getActivity() == null) {
                    return false;
                }
                List<TopupHistoryItem> topupHistory = parseHistory(result);
                // An empty reply clears the rows and reveals the footer message.
                adapter.setItems(topupHistory);
                adapter.notifyDataSetChanged();
                if (topupHistory.size() > 0) {
                    if (emptyView != null) {
                        emptyView.setVisibility(View.GONE);
                    }
                } else {
                    if (emptyView != null) {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
                swipeLayout.setRefreshing(false);
                return false;
            }

            @Override
            public void onFinish() {
                // Whenever onFinish runs while the fragment is added, it shows the connection
                // Snackbar anchored to rootView and stops the spinner.
                if (!TopupHistoryFragment.this.isAdded()) {
                    return;
                }
                Snackbar.make(rootView, "Vui lòng kết nối Internet! (Vuốt xuống để tải lại)", Snackbar.LENGTH_LONG).show();
                swipeLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onRefresh() {
        loadHistory(page);
    }

    /**
     * Builds one TopupHistoryItem per element of the "data" array. Absent fields get optString's
     * empty string or 0 from optInt and optLong. When checkLogin returns false, the list stays
     * empty. Any exception is printed, and whatever was parsed up to that point is returned: if
     * the third element is not an object, the first two items come back.
     */
    private List<TopupHistoryItem> parseHistory(JSONObject jsonData) {
        List<TopupHistoryItem> results = new ArrayList<>();
        try {
            if (checkLogin(jsonData, 1003) == false) {
                //do nothing
            } else {
                JSONArray itemsArray = jsonData.getJSONArray("data");
                for (int i = 0; i < itemsArray.length(); i++) {
                    TopupHistoryItem item = new TopupHistoryItem();
                    JSONObject itemObject = itemsArray.getJSONObject(i);
                    item.setMessage(itemObject.optString("message"));
                    item.setNumber(itemObject.optString("number"));
                    item.setPrice(itemObject.optInt("price"));
                    item.setTopupTime(itemObject.optLong("topup_time"));
                    item.setStatus(itemObject.optInt("status"));
                    item.setValue(itemObject.optInt("value"));
                    item.setType(itemObject.optString("type"));
                    item.setTelco(itemObject.optString("telco"));
                    results.add(item);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return results;
    }

    @Override
    public String getPageName() {
        return "Lịch sử nạp thẻ";
    }

    private class HistoryListAdapter extends BaseAdapter {

        /**
         * Replaced wholesale by setItems rather than copied. The footer view is not counted in
         * getCount, because ListView wraps this adapter to add it.
         */
        List<TopupHistoryItem> items = new ArrayList<>();

        private Context context;

        public HistoryListAdapter(Context context) {
            this.context = context;
        }

        public void setItems(List<TopupHistoryItem> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        @Override
        public long getItemId(int position) {
            // Position doubles as the id, so an id only identifies a row until setItems replaces
            // the list.
            return position;
        }

        public TopupHistoryItem getItemAt(int position) {
            return items.get(position);
        }

        /**
         * Caches the row's child views in the row's tag, so recycled rows skip findViewById.
         */
        private class ViewHolder {
            public TextView valueView;
            public TextView numberView;
            public TextView timeView;
            public TextView priceView;
            public TextView messageView;
            public TextView typeView;
            public TextView subsTypeView;
            public View topupView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view;
            // A null convertView means there is no row to reuse, so one is inflated and its holder
            // stored as the tag. Otherwise the holder comes back from the recycled row's tag.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.topup_history_item, null);
                holder = new ViewHolder();
                holder.valueView = (TextView) view.findViewById(R.id.value);
                holder.numberView = (TextView) view.findViewById(R.id.number);
                holder.timeView = (TextView) view.findViewById(R.id.time);
                holder.priceView = (TextView) view.findViewById(R.id.price);
                holder.messageView = (TextView) view.findViewById(R.id.message);
                holder.typeView = (TextView) view.findViewById(R.id.type);
                holder.subsTypeView = (TextView) view.findViewById(R.id.subs_type);
                holder.topupView = view.findViewById(R.id.topup);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                view = convertView;
            }

            final TopupHistoryItem item = getItemAt(position);

            holder.valueView.setText(AppUtils.formatKilo(item.getValue()));
            // parseHistory fills type with optString, so it is never null here. Utility bills show
            // the raw number and a fixed label. Card-code orders show the carrier name resolved
            // from telco. Every other type shows the formatted phone number, and all non-bill
            // types take their label from describeType.
            if (item.getType().equals(TopupHistoryItem.TYPE_UTILITY_BILL)) {
                holder.numberView.setText(item.getNumber());
                holder.typeView.setText("Thanh toán hóa đơn");
            } else {
                if (item.getType().equals(TopupOrder.TYPE_CARD_TOPUP)) {
                    holder.numberView.setText("Mã thẻ " + CarrierResolver.operatorNameFromCode(item.telco));
                } else {
                    holder.numberView.setText(PhoneNumberFormatter.format(item.getNumber()));
                }
                holder.typeView.setText(TopupOrder.describeType(item.getType()));
            }
            holder.priceView.setText(String.format(getCachedResources().getString(R.string.format_amount), NumberFormatter.getInstance().formatInt(item.getPrice())));
            // topupTime is in seconds and the formatter wants milliseconds: 90 becomes 90000.
            holder.timeView.setText(dateFormat.format(item.getTopupTime() * 1000));
            holder.messageView.setText(item.getMessage());
            holder.topupView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent topupIntent = new Intent(getActivity(), SingleFragmentActivity.class);

                    // TopupHistoryItem.TYPE_UTILITY_BILL and TopupOrder.TYPE_UTILITY_BILL hold the
                    // same string, so the bill rows labelled above open BillSubServiceFragment.
                    // The afterpay deposit opens PostpaidTopUpFragment, and every other type opens
                    // TopupRequestFragment.
                    if (TopupOrder.TYPE_UTILITY_BILL.equals(item.getType())) {
                        topupIntent.putExtra("fragment", BillSubServiceFragment.class.getName());
                    } else if (TopupOrder.TYPE_DEPOSIT_AFTERPAY.equals(item.getType())) {
                        topupIntent.putExtra("fragment", PostpaidTopUpFragment.class.getName());
                    } else {
                        topupIntent.putExtra("fragment", TopupRequestFragment.class.getName());
                    }
                    // Every target screen receives the same four extras, taken from this row.
                    topupIntent.putExtra("number", item.getNumber());
                    topupIntent.putExtra("value", item.getValue());
                    topupIntent.putExtra("type", item.getType());
                    topupIntent.putExtra("telco", item.getTelco());
                    startActivity(topupIntent);
                }
            });
            return view;
        }
    }

}
