/*
 * Shows the user's top-up orders for one tab in a list that can be swiped to refresh. loadHistory
 * asks PeltelixApi for the tab's orders, parseTransactions turns the JSON reply into TopupOrder
 * objects, and HistoryAdapter binds them to recycled rows, with a footer text shown when the list
 * is empty. The tab comes from setActiveTab or the "active" argument and defaults to 1; it sets
 * the page title and which action each row offers. On tab 1 a pending order can be cancelled and
 * is then dropped from the list; on tab 0 a cancelled or done order can be sent again through
 * SingleFragmentActivity. Tapping an order that has transaction items opens a
 * TopupTransactionDialog.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jiongbull.jlog.JLog;
import com.peltelix.R;
import com.peltelix.SingleFragmentActivity;
import com.peltelix.api.ResponseHandler;
import com.peltelix.api.PeltelixApi;
import com.peltelix.base.BaseActivity;
import com.peltelix.base.BaseFragment;
import com.peltelix.helper.DialogHelper;
import com.peltelix.helper.NumberFormatter;
import com.peltelix.listener.ResultCallback;
import com.peltelix.screen.bill.BillSubServiceFragment;
import com.peltelix.utils.AppUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each swipe reaches onRefresh, which reloads the current tab and replaces every row.
 */
public class TopupHistoryFragment2 extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, com.peltelix.RefreshListener {
    View rootView;
    private BaseActivity activity;
    private ListView listView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Shared by every row's bind on the UI thread. The server gives times in seconds, so they are
     * multiplied by 1000 before formatting, because these formatters read a number as
     * milliseconds.
     */
    SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
    /**
     * Shorter day-and-time form used only for the text in topupTimeText.
     */
    SimpleDateFormat timeDateFormat = new SimpleDateFormat("HH:mm dd/MM");
    /**
     * Defaults to 1. The adapter offers cancel only on tab 1 and resend only on tab 0, so any
     * other value gets neither action.
     */
    int activeTab = 1;
    HistoryAdapter adapter;
    View resultView = null;
    /**
     * Returned by getPageName and replaced in onCreateView when the tab is not 1.
     */
    String title = "Lịch sử giao dịch";
    /**
     * Footer row that always stays in the list; loadHistory switches it between GONE and VISIBLE
     * after each reply.
     */
    TextView emptyText = null;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a BaseActivity or this cast throws ClassCastException. The stored
        // reference is what the cancel dialog is shown on.
        this.activity = (BaseActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * Returns this so the fragment can be created and set up in one expression. Any arguments
     * bundle set earlier is replaced by a new one holding only "active".
     */
    public TopupHistoryFragment2 setActiveTab(int position) {
        activeTab = position;
        // Kept as the "active" argument too, so the page a recreated pager restores keeps its tab.
        Bundle arguments = new Bundle();
        arguments.putInt("active", position);
        setArguments(arguments);
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.topup_request_history, container, false);
        listView = (ListView) rootView.findViewById(R.id.listView);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);

        // Built in code rather than in the layout, and hidden until a load comes back empty.
        emptyText = new TextView(getActivity());
        emptyText.setText("Bạn chưa có giao dịch nào!");
        emptyText.setPadding(32, 32, 32, 32);
        emptyText.setVisibility(View.GONE);
        // Added before setAdapter, which older Android versions require for footers. The footer
        // comes after the adapter's rows and is not counted by getCount.
        listView.addFooterView(emptyText);

        adapter = new HistoryAdapter(getActivity());

        // The argument overrides the field, so a fragment that the system rebuilds keeps the tab
        // from setActiveTab. Without arguments the field keeps its value.
        if (getArguments() != null) {
            activeTab = getArguments().getInt("active", 1);
        }
        if (activeTab != 1)
            title = "Lịch nạp thẻ cũ";
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // A tap on the footer gives a position equal to the order count, so getEntry
                    // throws IndexOutOfBoundsException and the catch swallows it. With 3 orders, a
                    // tap at position 3 does nothing.
                    TopupOrder entry = adapter.getEntry(position);
                    // Only afterpay orders get items in parseTransactions, so other orders never
                    // open the dialog.
                    if (entry.getItems() != null && entry.getItems().size() > 0)
                        new TopupTransactionDialog(getActivity(), entry);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        refreshLayout.setOnRefreshListener(this);

        // post queues the first load to run after onCreateView has returned the view, instead of
        // loading while the view is still being built.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                loadHistory(activeTab);

            }
        });
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1003 is also the code parseTransactions passes to checkLogin. An OK result for it
        // reloads the same tab.
        if (requestCode == 1003) {
            if (resultCode == Activity.RESULT_OK) {
                loadHistory(activeTab);
            }
        }
    }

    private void loadHistory(int tab) {
        // The spinner is switched on here and switched off in either callback.
        refreshLayout.setRefreshing(true);
        PeltelixApi.getTopupRequestList(tab, new ResponseHandler() {
            @Override
            public boolean onResult(JSONObject json) {
                JLog.json(json.toString());
                refreshLayout.setRefreshing(false);
                // The reply can arrive after the fragment has left its activity; in that case the
                // list and footer are left unchanged.
                if (!TopupHistoryFragment2.this.isAdded()) return false;
                // parseTransactions never returns null, so the size check below always has a list
                // to read.
                List<TopupOrder> list = parseTransactions(json);
                // An empty result clears the rows and shows the footer text. A failed
                // login or a parse error lands here too.
                adapter.setItems(list);
                adapter.notifyDataSetChanged();
                if (list.size() > 0) {
                    if (emptyText != null)
                        emptyText.setVisibility(View.GONE);
                } else {
                    if (emptyText != null)
                        emptyText.setVisibility(View.VISIBLE);
                }
                if (resultView != null) {
                    resultView.setVisibility(View.VISIBLE);
                }
                return false;
            }

            @Override
            public void onFinish() {
                refreshLayout.setRefreshing(false);
                // The spinner is stopped even when the fragment is detached, but the snackbar
                // needs rootView and an attached fragment.
                if (!TopupHistoryFragment2.this.isAdded()) return;
                Snackbar.make(rootView, "Vui lòng kết nối Internet!", Snackbar.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public String getPageName() {
        return title;
    }

    @Override
    public void onRefresh() {
        loadHistory(activeTab);
    }

    /**
     * Holds the orders from the last load and builds each row. A position is an index into items,
     * and the item id is the position itself.
     */
    private class HistoryAdapter extends BaseAdapter {
        List<TopupOrder> items = new ArrayList<>();
        private Context context;

        @Override
        public Object getItem(int position) {
            return getEntry(position);
        }

        public HistoryAdapter(Context context) {
            this.context = context;
        }


        /**
         * Keeps the caller's list itself, so the remove in the cancel callback changes the same
         * list that parseTransactions built.
         */
        public void setItems(List<TopupOrder> _items) {
            this.items = _items;
        }

        public List<TopupOrder> getItems() {
            return items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public TopupOrder getEntry(int position) {
            return items.get(position);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled. A new view has its child views looked up once and stored in a
            // ViewHolder tag, and a reused view gets that holder back. Each branch below sets text
            // or visibility in both cases so that a reused row does not keep values from the order
            // it showed before.
            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(R.layout.topup_request_item, null);
                holder = new ViewHolder();
                holder.valueText = (TextView) convertView.findViewById(R.id.value);
                holder.numberText = (TextView) convertView.findViewById(R.id.number);
                holder.typeText = (TextView) convertView.findViewById(R.id.type);
                holder.timeText = (TextView) convertView.findViewById(R.id.time);
                holder.topupTimeText = (TextView) convertView.findViewById(R.id.topup_time);
                holder.subsTypeText = (TextView) convertView.findViewById(R.id.subs_type);
                holder.priceText = (TextView) convertView.findViewById(R.id.price);
                holder.cancelText = (TextView) convertView.findViewById(R.id.cancel);
                holder.repeatText = (TextView) convertView.findViewById(R.id.repeat);
                holder.messageText = (TextView) convertView.findViewById(R.id.message);
                holder.statusText = (TextView) convertView.findViewById(R.id.status);
                holder.postpaidProgressView = convertView.findViewById(R.id.postpaid_progress);
                holder.progressView = convertView.findViewById(R.id.progress);
                holder.actualValueText = (TextView) convertView.findViewById(R.id.actual_value);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final TopupOrder order = getEntry(position);

            holder.valueText.setText(AppUtils.formatKilo(order.getValue()));
            // The face value is shown through formatKilo. The amount is formatted as an integer
            // and placed into the format_amount string.
            holder.priceText.setText(String.format(getCachedResources().getString(R.string.format_amount), NumberFormatter.getInstance().formatInt(order.getAmount())));

            // Utility bill numbers are shown as received. Phone numbers go through
            // PhoneNumberFormatter and are labelled as prepaid or postpaid.
            if (order.getType().equals(TopupOrder.TYPE_UTILITY_BILL)) {
                holder.numberText.setText(order.getNumber());
                holder.subsTypeText.setText("Hóa đơn điện");
            } else {
                holder.numberText.setText(PhoneNumberFormatter.format(order.getNumber()));
                holder.subsTypeText.setText(order.isPrepaid() ? "Số trả trước" : "Số trả sau");
            }

            holder.typeText.setText(TopupOrder.describeType(order.getType()));

            // 0 means the reply had no create_date, and the time is then left blank. A value of 60
            // seconds becomes 60000 ms before formatting.
            if (order.getCreatedAt() != 0) {
                holder.timeText.setVisibility(View.VISIBLE);
                holder.timeText.setText(dateTimeFormat.format(order.getCreatedAt() * 1000));
            } else {
                holder.timeText.setText("");
            }

            // Afterpay orders always show this time. Late deposits show it only when their time is
            // nonzero.
            if (TopupOrder.TYPE_DEPOSIT_AFTERPAY.equals(order.getType()) || (TopupOrder.TYPE_DEPOSIT_LATE.equals(order.getType()) && order.getTimestamp() != 0)) {
                holder.topupTimeText.setVisibility(View.VISIBLE);
                holder.topupTimeText.setText(" trước " + timeDateFormat.format(order.getTimestamp() * 1000));
            } else {
                holder.topupTimeText.setText("");
            }
            if (order.isRepeat()) {
                holder.repeatText.setVisibility(View.VISIBLE);
            } else {
                holder.repeatText.setVisibility(View.GONE);
            }

            holder.messageText.setText(order.getMessage());

            // Each known status sets its own label and colour: pending uses the primary colour,
            // the two processed-or-active states use green, and the two cancel states use red.
            if (order.getStatus() == TopupOrder.STATUS_NONE) {
                holder.statusText.setText("Đang chờ xử lý");
                holder.statusText.setTextColor(getResources().getColor(R.color.colorPrimary));
            } else if (order.getStatus() == TopupOrder.STATUS_INACTIVE) {
                holder.statusText.setText("Đã xử lý");
                holder.statusText.setTextColor(getResources().getColor(R.color.material_green_700));
            } else if (order.getStatus() == TopupOrder.STATUS_ACTIVE) {
                holder.statusText.setText(getCachedResources().getString(R.string.title_processing));
                holder.statusText.setTextColor(getResources().getColor(R.color.material_green_700));
            } else if (order.getStatus() == TopupOrder.STATUS_CANCELLED) {
                holder.statusText.setText("Hệ thống hủy");
                holder.statusText.setTextColor(getResources().getColor(R.color.red));
            } else if (order.getStatus() == TopupOrder.STATUS_DONE) {
                holder.statusText.setText("Đã hủy");
                holder.statusText.setTextColor(getResources().getColor(R.color.red));
            }

            // The progress bar shows only for afterpay orders that are still active. Below full
            // value the bar gets width 0 and a weight equal to the tenths of the value reached,
            // rounded down. For example, actualValue 30000 of value 100000 gives 300000 / 100000 =
            // 3, and 95000 gives 9. At or above full value the bar fills its parent.
            if (TopupOrder.TYPE_DEPOSIT_AFTERPAY.equals(order.getType()) && order.getStatus() == TopupOrder.STATUS_ACTIVE) {
                final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.progressView.getLayoutParams();


                if (order.actualValue < order.value) {
                    int ratio = order.actualValue * 10 / order.value;
                    JLog.i("www", "" + ratio);
                    layoutParams.width = 0;
                    layoutParams.weight = ratio;
                } else {
                    layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                }

                // The params are set back on the view so that the changed width and weight are
                // applied.
                holder.progressView.setLayoutParams(layoutParams);
                holder.postpaidProgressView.setVisibility(View.VISIBLE);
                holder.actualValueText.setText(AppUtils.formatKilo(order.actualValue));
            } else {
                holder.postpaidProgressView.setVisibility(View.GONE);
            }

            // Only pending orders on tab 1 get a cancel action. The listener is set again on every
            // bind so that a reused row cancels its current order.
            if (activeTab == 1 && order.getStatus() == TopupOrder.STATUS_NONE) {
                holder.cancelText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Shows the cancel dialog on the host activity with the order's type and
                        // id. onStringResult shows the text that comes back, and onJsonResult
                        // reports success.
                        DialogHelper.showCancelRequestDialog(activity, order.getType(), order.getId(), new ResultCallback() {
                            @Override
                            public void onStringResult(String result) {
                                if (!TopupHistoryFragment2.this.isAdded()) return;
                                Snackbar.make(rootView, result, Snackbar.LENGTH_LONG).show();
                            }

                            @Override
                            public void onJsonResult(JSONObject json) {
                                if (!TopupHistoryFragment2.this.isAdded()) return;
                                Snackbar.make(rootView, "Hủy lịch thành công!", Snackbar.LENGTH_LONG).show();
                                // The order bound to this row is dropped locally without
                                // reloading.
                                adapter.getItems().remove(order);
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                });
                holder.cancelText.setVisibility(View.VISIBLE);
            } else if (activeTab == 0 && (order.getStatus() == TopupOrder.STATUS_CANCELLED || order.getStatus() == TopupOrder.STATUS_DONE)) {
                holder.cancelText.setVisibility(View.VISIBLE);
                if (order.getType().equals(TopupOrder.TYPE_UTILITY_BILL)) {
                    holder.cancelText.setText("THỬ LẠI");
                } else {
                    holder.cancelText.setText("NẠP LẠI");
                }
                holder.cancelText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The target fragment depends on the type: BillSubServiceFragment for
                        // utility bills, PostpaidTopUpFragment for afterpay, and
                        // TopupRequestFragment for all other types.
                        Intent intent = new Intent(getActivity(), SingleFragmentActivity.class);
                        if (TopupOrder.TYPE_UTILITY_BILL.equals(order.getType())) {
                            intent.putExtra("fragment", BillSubServiceFragment.class.getName());
                        } else if (TopupOrder.TYPE_DEPOSIT_AFTERPAY.equals(order.getType())) {
                            intent.putExtra("fragment", PostpaidTopUpFragment.class.getName());
                        } else {
                            intent.putExtra("fragment", TopupRequestFragment.class.getName());
                        }
                        // The extras carry the order's number, value, type, prepaid flag and
                        // provider to the opened fragment.
                        intent.putExtra("number", order.getNumber());
                        intent.putExtra("value", order.getValue());
                        intent.putExtra("type", order.getType());
                        intent.putExtra("isPrepaid", order.isPrepaid());
                        intent.putExtra("telco", order.getProvider());
                        startActivity(intent);
                    }
                });
            } else {
                holder.cancelText.setVisibility(View.GONE);
            }

            return convertView;
        }

        private class ViewHolder {
            public TextView valueText;
            public TextView numberText;
            public TextView subsTypeText;
            public TextView typeText;
            public TextView repeatText;
            public TextView timeText;
            public TextView topupTimeText;
            public TextView priceText;
            public TextView cancelText;
            public TextView messageText;
            public TextView statusText;
            public View postpaidProgressView;
            public View progressView;
            public TextView actualValueText;
        }

    }

    /**
     * Builds orders from the reply's "data" array only when checkLogin passes; otherwise it
     * returns an empty list. Missing fields come back from the opt calls as 0, an empty string or
     * false.
     */
    private List<TopupOrder> parseTransactions(JSONObject json) {
        List<TopupOrder> result = new ArrayList<>();
        // A JSONException stops the loop but keeps the orders already added. For example, if the
        // third order is afterpay and has no list_trans, only the first two orders are returned.
        try {
            if (checkLogin(json, 1003)) {
                JSONArray array = json.getJSONArray("data");
                for (int i = 0; i < array.length(); i++) {
                    TopupOrder order = new TopupOrder();
                    JSONObject item = array.getJSONObject(i);
                    order.setMessage(item.optString("message"));
                    order.setNumber(item.optString("number"));
                    // The reply's "price" is stored as amount and shown as the price, while
                    // "value" is the face value.
                    order.setAmount(item.optInt("price"));
                    order.setId(item.optInt("id"));
                    order.setCreatedAt(item.optLong("create_date"));
                    // Only 1 counts as true; 0, any other number or a missing key gives false.
                    order.setPrepaid(item.optInt("prepaid") == 1 ? true : false);
                    order.setTimestamp(item.optLong("time"));
                    order.setRepeat(item.optInt("repeat") == 1);
                    order.setStatus(item.optInt("status"));
                    order.setType(item.optString("type"));
                    order.setProvider(item.optString("telco"));
                    order.setValue(item.optInt("value"));
                    // The actual value and the per-transaction items are read only for afterpay
                    // orders, and for them list_trans is required.
                    if (TopupOrder.TYPE_DEPOSIT_AFTERPAY.equals(order.getType())) {
                        order.setActualValue(item.optInt("actual_value"));

                        JSONArray transactionArray = item.getJSONArray("list_trans");

                        ArrayList<TransactionItem> items = new ArrayList<>();
                        for (int j = 0; j < transactionArray.length(); j++) {
                            JSONObject tObject = transactionArray.getJSONObject(j);
                            TransactionItem ti = new TransactionItem();
                            ti.amount = tObject.optInt("amount");
                            // Each transaction keeps only its amount and its response_date, which
                            // becomes its time.
                            ti.time = tObject.optLong("response_date");
                            items.add(ti);
                        }
                        order.setItems(items);
                    }
                    // processed records are hidden, except postpaid ones
                    if (order.getStatus() != TopupOrder.STATUS_INACTIVE)
                        result.add(order);
                    else {
                        if (order.getStatus() == TopupOrder.STATUS_INACTIVE && TopupOrder.TYPE_DEPOSIT_AFTERPAY.equals(order.getType()))
                            result.add(order);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
