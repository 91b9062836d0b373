/*
 * Loads a page of card top-up orders from PeltelixApi, turns the JSON into TopupOrder objects with
 * their CardInfo2 cards, and shows them in a swipe-to-refresh list. loadHistory drives the first
 * load, posted once the view exists, and every later refresh. parseRequests builds the orders and
 * CardRequestAdapter renders them with one of two row layouts. For STATUS_INACTIVE orders, a row
 * tap opens a CardListDialog or a CardPopupMenu, and the print button sends the order to
 * BluetoothPrinterManager after markAsPrinted reports unread cards to the server. printFlow and
 * splitDialog are kept so that permission and activity results reaching the fragment can be
 * forwarded to them.
 */
package com.peltelix.card;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.toankh.roundview.RoundTextView;
import com.peltelix.R;
import com.peltelix.api.ResponseHandler;
import com.peltelix.api.PeltelixApi;
import com.peltelix.base.BaseActivity;
import com.peltelix.base.BaseFragment;
import com.peltelix.helper.NumberFormatter;
import com.peltelix.helper.printer.BluetoothPrinterManager;
import com.peltelix.utils.AppUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CardRequestHistoryFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Log tag for the debug lines in printRequest and onActivityResult.
     */
    private static final String TAG = "d";
    private SwipeRefreshLayout refreshLayout;
    private CardRequestAdapter adapter;
    /**
     * Page passed to loadHistory on first load, on swipe refresh, after a CardListDialog closes
     * and on result 1003; nothing here changes it, so those calls always ask for page 1.
     */
    private int currentPage = 1;
    private BaseActivity activity;
    private View rootView;
    private ListView listView;
    /**
     * Last CardPopupMenu opened from a single-card row, replaced on each tap and kept so
     * permission and activity results can be forwarded to it.
     */
    private CardPopupMenu printFlow;
    /**
     * Last CardListDialog opened from a multi-card row; results are forwarded to its inner card
     * action dialog when that exists.
     */
    private CardListDialog splitDialog;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host to be a BaseActivity; the adapter, dialogs and progress calls
        // all use this reference.
        this.activity = (BaseActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.topup_request_history, container, false);
        listView = (ListView) rootView.findViewById(R.id.listView);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        adapter = new CardRequestAdapter(activity);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            }
        });
        refreshLayout.setOnRefreshListener(this);
        // Posting runs the first load on the UI thread after the view is attached, so
        // setRefreshing(true) in loadHistory takes effect.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                loadHistory(currentPage);
            }
        });
        return rootView;
    }

    /**
     * Requests one page of orders and replaces the adapter's contents with the parsed result; an
     * empty result keeps the old rows and shows a snackbar instead. Both callbacks stop the
     * spinner before checking isAdded, so rootView and adapter are not touched once the fragment
     * is detached.
     */
    private void loadHistory(int page) {
        refreshLayout.setRefreshing(true);
        PeltelixApi.getCardTopupRequestList(page, new ResponseHandler() {
            @Override
            public void onFinish() {
                refreshLayout.setRefreshing(false);
                if (!isAdded()) return;

                Snackbar.make(rootView, "Vui lòng kết nối Internet!", Snackbar.LENGTH_LONG).show();
            }

            @Override
            public boolean onResult(JSONObject object) {
                refreshLayout.setRefreshing(false);
                if (!isAdded()) return false;

                List<TopupOrder> items = parseRequests(object);
                if (items.size() > 0) {
                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                } else {
                    Snackbar.make(rootView, "Bạn không có thẻ cào nào đã mua", Snackbar.LENGTH_LONG).show();
                }
                return false;
            }
        });
    }

    @Override
    public void onRefresh() {
        loadHistory(currentPage);
    }

    /**
     * Builds one TopupOrder per element of the data array, and only when checkLogin accepts the
     * response with code 1003. Any JSON exception stops parsing and returns the orders read so
     * far, so a bad element drops itself and every later one. Missing scalar fields fall back to
     * the opt defaults, 0 or an empty string.
     */
    private List<TopupOrder> parseRequests(JSONObject object) {
        List<TopupOrder> orders = new ArrayList<>();
        try {
            if (checkLogin(object, 1003)) {
                JSONArray array = object.getJSONArray("data");
                for (int i = 0; i < array.length(); i++) {
                    TopupOrder order = new TopupOrder();
                    JSONObject item = array.getJSONObject(i);
                    order.setMessage(item.optString("message"));
                    order.setAmount(item.optInt("price"));
                    order.setId(item.optInt("id"));

                    // create_date is in seconds; getView multiplies it by 1000 before formatting.
                    order.setCreatedAt(item.optLong("create_date"));
                    order.setTimestamp(item.optLong("time"));
                    order.setStatus(item.optInt("status"));
                    order.setProvider(item.optString("telco"));
                    order.setValue(item.optInt("value"));
                    order.setQuantity(item.optInt("quantity"));
                    // Starts as read and is cleared below if any card is unread, so an order with
                    // no list_card, or an empty one, counts as read.
                    order.setRead(true);

                    List<CardInfo2> cards = new ArrayList<>();
                    if (item.has("list_card")) {
                        JSONArray array2 = item.getJSONArray("list_card");

                        for (int i2 = 0; i2 < array2.length(); i2++) {
                            JSONObject item2 = array2.getJSONObject(i2);
                            CardInfo2 card2 = new CardInfo2(item2);

                            // an order counts as read only when every card in it has been read
                            if (card2.isRead == 0) {
                                order.setRead(false);
                            }
                            cards.add(card2);
                        }
                    }

                    order.setCards(cards);
                    orders.add(order);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return orders;
    }


    /**
     * Reports an unread card to the server with updateCard and, only when the reply has status 1,
     * marks the card and its order as read locally and redraws the list. A card already read sends
     * no request, and a failed reply leaves local state unchanged.
     */
    private void markAsPrinted(final CardInfo2 cardInfo, final TopupOrder order) {
        if (cardInfo.getIsRead() == 0) {
            PeltelixApi.updateCard(cardInfo.getId(), 1, 0, new ResponseHandler() {
                @Override
                public void onFinish() {
                }

                @Override
                public boolean onResult(JSONObject object) {
                    if (object.optInt("status") != 1) return false;
                    cardInfo.setIsRead(1);
                    order.setRead(true);
                    adapter.notifyDataSetChanged();
                    return false;
                }
            });
        }
    }

    /**
     * Hands the order to the shared BluetoothPrinterManager, with position -1 from every caller
     * here, and maps its callbacks to the activity's progress dialog. Each callback posts its UI
     * work through runOnUiThread, so it works even when the manager calls back from another
     * thread. On failure the progress is dismissed and the printer device list is opened so
     * another printer can be chosen.
     */
    private void printRequest(TopupOrder order, int position) {
        Log.d(TAG, "handlePrint: " + order.getDescription() + " -- " + position);

        BluetoothPrinterManager.getInstance(getApp()).requestPrint(activity, this, order, position, new BluetoothPrinterManager.ConnectionCallback() {
            @Override
            public void onWaitingForConnection() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.showProcessing();
                    }
                });
            }

            @Override
            public void onRequestCleared() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.dismissProgressDialog();
                    }
                });
            }

            @Override
            public void onPrintFailed() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.dismissProgressDialog();
                        BluetoothPrinterManager.getInstance(getApp()).openDeviceList(activity, CardRequestHistoryFragment.this);
                    }
                });
            }
        });
    }


    /**
     * Holds the current orders and builds a row for each; setItems replaces the list by reference,
     * so callers must call notifyDataSetChanged afterwards, as loadHistory does.
     */
    private class CardRequestAdapter extends BaseAdapter {
        List<TopupOrder> items = new ArrayList<>();
        private Context context;

        public CardRequestAdapter(Context context) {
            this.context = context;
        }

        public void setItems(List<TopupOrder> items) {
            this.items = items;
        }

        /**
         * Single-card orders (quantity 1) use a layout with serial and code views. Keep this
         * rule the same as in getView and getViewTypeCount, or a recycled row may lack those
         * views.
         */
        @Override
        public int getItemViewType(int position) {
            TopupOrder item = items.get(position);
            if (item.getQuantity() == 1) return 0;
            return 1;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return getItemAt(i);
        }

        /**
         * Typed form of getItem, used by getView.
         */
        public TopupOrder getItemAt(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as the id, so ids change whenever the list is reloaded.
            return i;
        }

        /**
         * Reuses convertView when given; getItemViewType ensures it was inflated with the layout
         * for this order's quantity. Text, colours and click listeners are rewritten on every call
         * because a recycled row may still carry those of another order.
         */
        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            View v = convertView;
            final TopupOrder order = getItemAt(i);
            ViewHolder holder;
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                holder = new ViewHolder();

                // Same quantity rule as getItemViewType: only one-card rows have serial and code
                // views.
                if (order.getQuantity() == 1) {
                    v = vi.inflate(R.layout.card_request_one_item, null);
                    holder.serial = (TextView) v.findViewById(R.id.serial);
                    holder.code = (TextView) v.findViewById(R.id.code);
                } else {
                    v = vi.inflate(R.layout.card_request_multi_item, null);
                }
                holder.root = (LinearLayout) v.findViewById(R.id.root);
                holder.value = (TextView) v.findViewById(R.id.value);
                holder.valueLabel = (TextView) v.findViewById(R.id.valuelabel);
                holder.price = (TextView) v.findViewById(R.id.price);
                holder.message = (TextView) v.findViewById(R.id.message);
                holder.status = (TextView) v.findViewById(R.id.status);
                holder.quantity = (TextView) v.findViewById(R.id.quantity);
                holder.time = (TextView) v.findViewById(R.id.time);
                holder.holderPrint = (RoundTextView) v.findViewById(R.id.holder_print);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }

            // Converts the seconds from create_date to milliseconds, so 1500000000 becomes a Date
            // of 1500000000000 ms, shown as day/month/year with 24-hour time.
            SimpleDateFormat sf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            Date resultDate = new Date(order.getCreatedAt() * 1000L);
            holder.time.setText(sf.format(resultDate));

            holder.value.setText("Mệnh giá: " + AppUtils.formatKilo(order.getValue()));

            holder.price.setText(String.format(getCachedResources().getString(R.string.format_amount),
                    NumberFormatter.getInstance().formatInt(order.getAmount())));
            holder.message.setText(order.getMessage());

            // Serial and code are shown only when a quantity-1 order carries exactly one card;
            // unread orders get accent text on a white background, read ones grey text on a grey
            // background.
            if (order.quantity == 1 && order.getCards().size() == 1) {
                CardInfo2 card = order.getCards().get(0);
                holder.serial.setText("Serial: " + card.getCardSerial());
                holder.code.setText("Mã thẻ: " + card.getCardCode());

                if (!order.isRead()) {
                    holder.code.setTextColor(getCachedResources().getColor(R.color.colorAccent));
                    holder.serial.setTextColor(getCachedResources().getColor(R.color.colorAccent));
                    holder.root.setBackgroundDrawable(getCachedResources().getDrawable(R.drawable.regtange_solid_white));

                } else {
                    holder.code.setTextColor(getCachedResources().getColor(R.color.material_grey_600));
                    holder.serial.setTextColor(getCachedResources().getColor(R.color.material_grey_600));
                    holder.root.setBackgroundDrawable(getCachedResources().getDrawable(R.drawable.regtange_solid_grey_1));
                }
            } else {
                // A quantity-1 order without exactly one card clears serial and code so a recycled
                // row does not show another order's card.
                if (order.quantity == 1) {
                    holder.serial.setText("");
                    holder.code.setText("");
                } else {
                    // Multi-card rows show read state only through their background, since their
                    // holder has no serial or code views.
                    if (!order.isRead()) {
                        holder.root.setBackgroundDrawable(getCachedResources().getDrawable(R.drawable.regtange_solid_white));
                    } else {
                        holder.root.setBackgroundDrawable(getCachedResources().getDrawable(R.drawable.regtange_solid_grey_1));
                    }
                }
            }

            // Each TopupOrder status constant maps to its own label and colour.
            if (order.getStatus() == TopupOrder.STATUS_NONE) {
                holder.status.setText("Đang chờ xử lý");
                holder.status.setTextColor(getCachedResources().getColor(R.color.colorPrimary));
            } else if (order.getStatus() == TopupOrder.STATUS_INACTIVE) {
                holder.status.setText(getCachedResources().getString(R.string.view_card));
                holder.status.setTextColor(getCachedResources().getColor(R.color.material_green_700));
            } else if (order.getStatus() == TopupOrder.STATUS_ACTIVE) {
                holder.status.setText(getCachedResources().getString(R.string.title_processing));
                holder.status.setTextColor(getCachedResources().getColor(R.color.material_green_700));
            } else if (order.getStatus() == TopupOrder.STATUS_CANCELLED) {
                holder.status.setText("Hệ thống hủy");
                holder.status.setTextColor(getCachedResources().getColor(R.color.red));
            } else if (order.getStatus() == TopupOrder.STATUS_DONE) {
                holder.status.setText("Đã hủy");
                holder.status.setTextColor(getCachedResources().getColor(R.color.red));
            }
            holder.quantity.setText("Số lượng: " + order.getQuantity());
            holder.valueLabel.setText("Thẻ: " + TopupOrder.describeTelco(order.getProvider()));

            // The print button shows whenever printing is enabled in the app, whatever the status;
            // only STATUS_INACTIVE rows get a click listener for it below.
            if (getApp().isPrinterEnabled()) {
                holder.holderPrint.setVisibility(View.VISIBLE);
            } else {
                holder.holderPrint.setVisibility(View.GONE);
            }

            // Only STATUS_INACTIVE orders respond to taps; other statuses have their listeners
            // removed so a recycled row cannot act on a previous order.
            if (order.getStatus() == TopupOrder.STATUS_INACTIVE) {
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Orders of more than one card open a CardListDialog built from the
                        // order's provider, quantity, value and id, and reload the list when it
                        // closes; an order with exactly one card opens the popup menu. Any other
                        // order does nothing.
                        if (order.getQuantity() > 1) {
                            splitDialog = new CardListDialog(CardRequestHistoryFragment.this, activity, rootView, 2,
                                    order.getProvider(), order.getQuantity(), order.getValue(), order.getId(), new CardListDialog.DismissCallback() {
                                @Override
                                public void onDismissed() {
                                    loadHistory(currentPage);
                                }
                            });
                        } else if (order.getCards().size() == 1) {
                            final CardInfo2 card = order.getCards().get(0);
                            // Captured before markAsPrinted, which may set the card to read once
                            // the server replies, so the popup sees the state from before this
                            // tap.
                            boolean isPrinted = card.getIsRead() == 1;
                            markAsPrinted(card, order);
                            printFlow = new CardPopupMenu(CardRequestHistoryFragment.this, activity, v, card, order, isPrinted, new RequestActionListener() {
                                @Override
                                public void onReload() {
                                    // Reloads page 1 directly rather than currentPage; both are 1
                                    // here.
                                    loadHistory(1);
                                }

                                @Override
                                public void onDataChanged() {
                                    CardRequestAdapter.this.notifyDataSetChanged();
                                }
                            });
                            printFlow.show();
                        }
                    }
                });

                // Read orders need confirmation before printing again; unread orders are marked
                // read at once, locally and per card on the server, then printed.
                holder.holderPrint.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // already read orders ask for confirmation before printing again
                        if (order.isRead()) {
                            new MaterialDialog.Builder(activity)
                                    .title(R.string.title_notify)
                                    .content(R.string.msg_confirm_print_read)
                                    .negativeText(R.string.cancel).positiveText(R.string.ok)
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(MaterialDialog dialog, DialogAction which) {
                                            printRequest(order, -1);
                                        }
                                    }).build().show();
                        } else {
                            // Set before the server calls so the row turns grey on the next redraw
                            // without waiting for a reply; markAsPrinted sets it again on success.
                            order.setRead(true);
                            if (order.getCards() != null) {
                                for (CardInfo2 card : order.getCards()) {
                                    markAsPrinted(card, order);
                                }
                            }
                            printRequest(order, -1);
                        }
                    }
                });
            } else {
                v.setOnClickListener(null);
                holder.holderPrint.setOnClickListener(null);
            }
            return v;
        }

        /**
         * Caches a row's child views; serial and code stay null for multi-card rows.
         */
        private class ViewHolder {
            LinearLayout root;
            TextView time;
            TextView value;
            TextView price;
            TextView status;
            TextView message;
            TextView quantity;
            TextView serial;
            TextView code;
            TextView valueLabel;
            RoundTextView holderPrint;
        }
    }

    /**
     * Forwards permission results to the last popup and the last dialog's action dialog; both may
     * receive the same result, since neither reference is cleared here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (printFlow != null) printFlow.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (splitDialog != null && splitDialog.getCardActionDialog() != null) splitDialog.getCardActionDialog().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Request code 1001 with RESULT_OK makes the printer manager check and connect again, and 1003
     * with RESULT_OK reloads the list. Every result is then forwarded to the last popup and dialog
     * before the superclass sees it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult " + requestCode);
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            BluetoothPrinterManager.getInstance(getApp()).checkAndConnect(activity, this);
        } else if (requestCode == 1003) {
            if (resultCode == Activity.RESULT_OK) {
                loadHistory(currentPage);
            }
        }

        if (printFlow != null) printFlow.onActivityResult(requestCode, resultCode, data);
        if (splitDialog != null && splitDialog.getCardActionDialog() != null) splitDialog.getCardActionDialog().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public String getPageName() {
        return "Thẻ cào của bạn";
    }
}
