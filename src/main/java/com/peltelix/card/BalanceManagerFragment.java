/*
 * Shows the wallet screen: a header with the user's name and avatar, the balances, pending
 * reminders and a date-grouped, paged transaction history fetched through PeltelixApi.getBalance.
 * loadHistory sends the request with the lastId cursor and filterType. Its onResult clears the
 * lists when lastId is 0, appends the parsed transactions and reminders, and calls refreshList,
 * which rebuilds the flat items list the adapter shows. Scrolling to the bottom moves lastId to
 * the last transaction's id for the next page, while pull-to-refresh and the three filter buttons
 * reset the cursor through onRefresh. onRefresh and the scroll listener both skip their load while
 * the shared loading flag is set, and endReached stops paging once a page comes back empty.
 */
package com.peltelix.card;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.FacebookSdk;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.jiongbull.jlog.JLog;
import com.squareup.picasso.Picasso;
import com.peltelix.R;
import com.peltelix.SingleFragmentActivity;
import com.peltelix.adapter.DepositListAdapter;
import com.peltelix.api.ResponseHandler;
import com.peltelix.api.PeltelixApi;
import com.peltelix.base.BaseActivity;
import com.peltelix.base.BaseFragment;
import com.peltelix.database.model.HomeRemind;
import com.peltelix.database.model.DepositRemindBill;
import com.peltelix.helper.ActivityLauncher;
import com.peltelix.helper.DateFormatter;
import com.peltelix.helper.DialogHelper;
import com.peltelix.helper.KeyboardUtils;
import com.peltelix.helper.NumberFormatter;
import com.peltelix.helper.printer.BluetoothPrinterManager;
import com.peltelix.listener.ResultCallback;
import com.peltelix.utils.AppUtils;

import de.halfbit.pinnedsection.PinnedSectionListView;
import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BalanceManagerFragment extends BaseFragment
        implements SwipeRefreshLayout.OnRefreshListener {

    private final static String LOG_TAG = BalanceManagerFragment.class.getSimpleName();
    /**
     * Formats transaction times in the detail dialogs as day/month hour:minute.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM HH:mm");
    /**
     * The host activity, cast in onAttach and passed to dialogs, the topup handler and the
     * activity launcher.
     */
    private BaseActivity activity;

    /**
     * Added as a footer, so it always stays below the last transaction row.
     */
    private View guideView;

    private CircleImageView avatarImage;
    private TextView nameText;
    private ImageView settingButton;
    private TextView balanceText;
    private TextView balanceSecondText;
    private View balanceSecondParent;

    private SwipeRefreshLayout refreshLayout;

    private View headerView = null;
    private PinnedSectionListView listView;
    private DepositListAdapter adapter;

    /**
     * Paging cursor: 0 asks for the first page, otherwise it is the id of the last transaction
     * already shown; onResult treats 0 as a fresh load and clears the old data.
     */
    private int lastId = 0;
    /**
     * Starts true so onRefresh and the scroll listener do nothing until the first load started
     * from onCreateView has answered; loadHistory sets it and its callbacks clear it.
     */
    private boolean loading = true;
    /**
     * Set when a page returns no transactions; it blocks further paging until onRefresh clears it.
     */
    private boolean endReached = false;
    /**
     * Set when the user starts a touch scroll and cleared when the bottom is reached, so a page
     * load needs a user gesture and is not fired by data changes alone.
     */
    private boolean scrolling = false;

    /**
     * Balances from the last parsed page; the second one is shown only when it is positive.
     */
    private int balanceFirst = 0;
    private int balanceSecond = 0;
    /**
     * Sent with every getBalance request: empty for all transactions, "in" or "out" as set by the
     * filter buttons.
     */
    private String filterType = "";

    /**
     * These four are read from the fragment arguments, with false or null when absent.
     */
    private boolean nextStep = false;
    private boolean fromDeposit = false;
    private boolean resetPass = false;
    private String fragmentName = null;
    /**
     * Maps a transaction type or reminder type to an icon string; parseTransactions sets it and
     * parseReminders reads it for the same response.
     */
    private JSONObject icons;

    private List<TransactionItem> transactions = new ArrayList<>();
    /**
     * Flat list handed to the adapter: heading strings, reminders, an optional DepositRemindBill
     * and date-grouped transactions, rebuilt from scratch by refreshList.
     */
    private ArrayList<Object> items = new ArrayList<>();
    private ArrayList<HomeRemind> reminders = new ArrayList<>();

    /**
     * Reminder message from the last response that had reminder items; it is kept when a later
     * response has none.
     */
    private String message;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity is not a BaseActivity.
        this.activity = (BaseActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called for this fragment.
        setHasOptionsMenu(true);
    }

    private View rootView;
    /**
     * Kept while a card topup dialog is open so permission and activity results can be forwarded
     * to it; its dismiss callback sets it back to null.
     */
    private TopupHandler topupHandler;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_balance_manager_2, container, false);
        if (getArguments() != null) {
            nextStep = getArguments().getBoolean("next_step", false);
            fromDeposit = getArguments().getBoolean("from_deposit", false);
            resetPass = getArguments().getBoolean("reset_pass", false);
            if (getArguments().containsKey("fragment"))
                fragmentName = getArguments().getString("fragment");
        }
        listView = (PinnedSectionListView) rootView.findViewById(R.id.listView);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        adapter = new DepositListAdapter(getActivity());

        // Inflated without a parent and added as a non-selectable header, so clicks on it are
        // ignored and list positions count it.
        headerView = inflater.inflate(R.layout.balance_manage_header_v2, null, false);
        nameText = (TextView) headerView.findViewById(R.id.txt_name);
        settingButton = (ImageView) headerView.findViewById(R.id.img_setting);
        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SingleFragmentActivity.class);
                intent.putExtra("fragment", com.peltelix.screen.login.ProfileFragment.class.getName());
                startActivity(intent);
            }
        });

        avatarImage = (CircleImageView) headerView.findViewById(R.id.img_avatar);

        listView.addHeaderView(headerView, null, false);

        guideView = inflater.inflate(R.layout.wallet_guide, null, false);
        listView.addFooterView(guideView, null, false);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Positions include the header and footer, and the adapter also holds heading
                // strings and reminders, so only TransactionItem rows react to a click.
                if (!(listView.getItemAtPosition(position) instanceof TransactionItem))
                    return;
                TransactionItem trans = (TransactionItem) listView.getItemAtPosition(position);
                if ("TOPUP_CARD".equals(trans.transType)) {
                    // The handler is stored so onRequestPermissionsResult and onActivityResult can
                    // reach its card action dialog.
                    topupHandler = new TopupHandler(BalanceManagerFragment.this, activity, rootView, 1, trans.telco, trans.quantity, trans.amount, trans.id, new TopupHandler.DismissCallback() {
                        @Override
                        public void onDismissed() {
                            topupHandler = null;
                        }
                    });
                } else if ("TOPUP".equals(trans.transType)) {
                    // TOPUP rows get a read-only dialog showing number, value, price and time.
                    MaterialDialog materialDialog = new MaterialDialog.Builder(getActivity())
                            .title("Giao dịch nạp thẻ")
                            .positiveText(R.string.close)
                            .customView(R.layout.topup_trans_item, false)
                            .build();
                    View view1 = materialDialog.getCustomView();
                    TextView number = (TextView) view1.findViewById(R.id.number);
                    TextView value = (TextView) view1.findViewById(R.id.value);
                    TextView price = (TextView) view1.findViewById(R.id.price);
                    TextView time = (TextView) view1.findViewById(R.id.time);

                    number.setText(trans.number);
                    value.setText(AppUtils.formatKilo(trans.amount));
                    price.setText(NumberFormatter.getInstance().formatInt(trans.price));
                    // time is in seconds, hence the 1000L factor (long, so large
                    // timestamps do not overflow int).
                    time.setText(dateFormat.format(new Date(1000L * trans.time)));
                    materialDialog.show();
                } else if ("PAYBILL".equals(trans.transType)) {
                    // Only bill payments with a negative price get a detail dialog.
                    if (trans.price < 0) {
                        MaterialDialog materialDialog = new MaterialDialog.Builder(getActivity())
                                .title("Thanh toán hóa đơn")
                                .positiveText(R.string.close)
                                .customView(R.layout.topup_trans_item, false)
                                .build();
                        View view1 = materialDialog.getCustomView();
                        TextView number = (TextView) view1.findViewById(R.id.number);
                        TextView value = (TextView) view1.findViewById(R.id.value);
                        TextView price = (TextView) view1.findViewById(R.id.price);
                        TextView time = (TextView) view1.findViewById(R.id.time);
                        TextView subsType = (TextView) view1.findViewById(R.id.subs_type);
                        TextView txt_1 = (TextView) view1.findViewById(R.id.txt_1);
                        // The shared layout is relabeled for bills; the value text gets a specific
                        // label only when topupType is TTDIEN.
                        subsType.setText("Mã hóa đơn");
                        txt_1.setText("Loại hóa đơn");
                        value.setText("Hóa đơn");
                        number.setText(trans.number);
                        // topupType comes from optString with a "" default, so it is never null
                        // here.
                        if (trans.topupType.equals("TTDIEN"))
                            value.setText("Hóa đơn điện");
                        price.setText(NumberFormatter.getInstance().formatInt(trans.price));
                        time.setText(dateFormat.format(new Date(1000L * trans.time)));
                        materialDialog.show();
                    }
                }
            }
        });

        balanceText = (TextView) rootView.findViewById(R.id.current_balance);
        balanceSecondText = (TextView) rootView.findViewById(R.id.current_balance_2);
        balanceSecondParent = rootView.findViewById(R.id.current_balance_2_parent);

        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    scrolling = true;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: with 20 rows in total and 8 visible starting at position 12, 12 + 8 ==
                // 20 means the last row is on screen, and clearing scrolling makes this fire once
                // per gesture.
                if (scrolling && (visibleItemCount + firstVisibleItem == totalItemCount)) {
                    scrolling = false;
                    if (transactions.size() > 0 && !endReached && !loading) {
                        // Because onResult only clears data when lastId is 0, setting the cursor
                        // to a real id makes the new page append to the list.
                        lastId = transactions.get(transactions.size() - 1).id;
                        loadHistory(false);
                    }
                }
                // Hides the floating menu while the first visible row moves down the list and
                // shows it again when it moves back up; lastScrollY holds the previous first
                // visible position.
                if (firstVisibleItem > lastScrollY) {
                    fabMenu.hideMenuButton(true);
                } else if (firstVisibleItem < lastScrollY) {
                    fabMenu.showMenuButton(true);
                }
                lastScrollY = firstVisibleItem;
            }
        });

        refreshLayout.setOnRefreshListener(this);
        // A DepositRemindBill row opens the deposit card screen; any other item is cast to
        // HomeRemind and offered for cancellation.
        adapter.setCallback(new DepositListAdapter.ItemCallback() {
            @Override
            public void onItemAction(Object item) {
                if (item instanceof DepositRemindBill) {
                    ActivityLauncher.openCardFragment(
                            activity,
                            getCachedResources().getString(R.string.title_deposit),
                            -1,
                            false
                    );
                } else {
                    final HomeRemind reminder = (HomeRemind) item;
                    // The remind id is parsed as an int, so a non-numeric id throws
                    // NumberFormatException here.
                    DialogHelper.showCancelRequestDialog(activity, reminder.getType(), Integer.parseInt(reminder.getRemindId()), new ResultCallback() {

                        @Override
                        public void onJsonResult(JSONObject response) {
                            // The result can arrive after the fragment is detached, so the UI is
                            // touched only while it is added.
                            if (isAdded()) {
                                Snackbar.make(rootView, "Hủy lịch thành công!", Snackbar.LENGTH_LONG).show();
                                try {
                                    // The reminder is removed locally and the list rebuilt,
                                    // without a new request.
                                    reminders.remove(reminder);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                refreshList();
                            }
                        }

                        @Override
                        public void onStringResult(String message) {
                            if (isAdded()) {
                                Snackbar.make(rootView, message, Snackbar.LENGTH_LONG).show();
                            }
                        }
                    });
                }
            }
        });

        // Posted to the refresh layout's queue, so the first load starts only after onCreateView
        // has returned.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                loadHistory(false);
            }
        });

        DialogHelper.showSetPasswordDialog(
                getApp(),
                activity,
                getCachedResources().getString(R.string.set_password)
        );

        fabMenu = (FloatingActionMenu) rootView.findViewById(R.id.material_design_android_floating_action_menu);
        allButton = (FloatingActionButton) rootView.findViewById(R.id.material_design_floating_action_menu_item1);
        inButton = (FloatingActionButton) rootView.findViewById(R.id.material_design_floating_action_menu_item2);
        outButton = (FloatingActionButton) rootView.findViewById(R.id.material_design_floating_action_menu_item3);

        // The menu stays hidden until the first page arrives; onResult shows it when lastId is 0.
        fabMenu.hideMenuButton(false);
        // Each filter button sets filterType and restarts from the first page; if a load is still
        // running, onRefresh returns early and the new filter is only used by the next request.
        allButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fabMenu.close(true);
                filterType = "";
                onRefresh();
            }
        });

        inButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fabMenu.close(true);
                filterType = "in";
                onRefresh();
            }
        });

        outButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fabMenu.close(true);
                filterType = "out";
                onRefresh();
            }
        });

        updateHeader();

        return rootView;
    }

    private int lastScrollY;

    private FloatingActionMenu fabMenu;
    private FloatingActionButton allButton, inButton, outButton;

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the name and avatar each time the screen is shown again, for example after
        // returning from the profile screen the settings icon opens.
        updateHeader();
    }

    /**
     * Uses the Facebook Graph picture endpoint when the user has a non-empty Facebook id,
     * otherwise the default drawable, then sets the account name and rebinds keyboard hiding on
     * the root view.
     */
    private void updateHeader() {
        FacebookSdk.sdkInitialize(getActivity());
        if (getApp().getCurrentUser().getFacebookId() != null && getApp().getCurrentUser().getFacebookId().length() > 0) {
            String imageUrl = "https://graph.facebook.com/" + getApp()
                    .getCurrentUser().getFacebookId()
                    + "/picture?width=200&height=200";
            Picasso.get().load(imageUrl).placeholder(getCachedResources().getDrawable(R.drawable.img_user_defaul)).noFade().into(avatarImage);
        } else {
            avatarImage.setImageDrawable(getCachedResources().getDrawable(R.drawable.img_user_defaul));
        }
        nameText.setText(getApp().getCurrentUser().getAccountName());

        KeyboardUtils.bindHideKeyboardOnTouch(getActivity(), rootView);
    }

    /**
     * reset is passed through to getBalance, and every call in this class passes false. The
     * spinner and loading flag are set before the request, so overlapping refreshes and page loads
     * are skipped.
     */
    private void loadHistory(final boolean reset) {
        refreshLayout.setRefreshing(true);
        loading = true;
        PeltelixApi.getBalance(lastId, filterType, reset, new ResponseHandler() {
            // This callback logs a network error and clears loading; when the fragment is still
            // added, it also stops the spinner and shows a connection toast.
            @Override
            public void onFinish() {
                JLog.json("getBalance onNetworkError");
                loading = false;
                if (!isAdded()) return;
                refreshLayout.setRefreshing(false);
                Toast.makeText(getActivity(), "Vui lòng kết nối Internet!",
                        Toast.LENGTH_LONG).show();
            }

            @Override
            public boolean onResult(JSONObject response) {
                // A response to a first-page request replaces the old data instead of being
                // appended, and reveals the filter menu.
                if (lastId == 0) {
                    fabMenu.showMenuButton(true);
                    if (!transactions.isEmpty() || !reminders.isEmpty()) {
                        transactions.clear();
                        reminders.clear();
                    }
                }
                // loading is cleared even when the fragment is detached, so a later onRefresh is
                // not blocked.
                loading = false;
                JLog.json("getBalance", response.toString());
                refreshLayout.setRefreshing(false);
                if (isAdded() && getActivity() != null) {
                    // parseTransactions must run first because it stores icons, which
                    // parseReminders needs for reminder backgrounds.
                    transactions.addAll(parseTransactions(response));
                    reminders.addAll(parseReminders(response));
                    refreshList();
                    if (headerView != null)
                        headerView.setVisibility(View.VISIBLE);
                }
                return false;
            }
        });
    }

    @Override
    public String getPageName() {
        return getCachedResources().getString(R.string.title_transfer_history);
    }

    @Override
    public void onRefresh() {
        // Ignored while a request is in flight, so a pull or a filter tap during loading starts no
        // second request.
        if (loading)
            return;
        // Resets paging to a first-page request, so onResult rebuilds the lists.
        lastScrollY = 0;
        endReached = false;
        lastId = 0;
        transactions.clear();
        reminders.clear();
        items.clear();
        loadHistory(false);
    }

    /**
     * Example: two reminders, a message and three transactions on two dates give title, reminder,
     * reminder, DepositRemindBill, date A, t1, t2, date B, t3. The message item is only added when
     * there are reminders.
     */
    private void refreshList() {
        items.clear();
        if (reminders.size() > 0) {
            items.add(getCachedResources().getString(R.string.title_bill_wait));
            items.addAll(reminders);
            if (!TextUtils.isEmpty(message))
                items.add(new DepositRemindBill(message));
        }
        if (transactions.size() > 0)
            items.addAll(resolvePageName());
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    private List<TransactionItem> parseTransactions(JSONObject response) {
        List<TransactionItem> lst = new ArrayList<>();
        if (!isAdded() || getActivity() == null) return lst;
        try {
            // checkLogin is given 1003, the same request code onActivityResult answers with
            // onRefresh on RESULT_OK; the data is read only when it returns true.
            if (checkLogin(response, 1003)) {
                JSONObject jsonData = response.getJSONObject("data");
                // Balance views are updated as a side effect of parsing every page, later pages
                // included.
                balanceFirst = jsonData.optInt("balance_first", 0);
                balanceSecond = jsonData.optInt("balance_second", 0);
                // updating the current balance
                int balance = jsonData.optInt("balance", -1);
                // With the -1 default, a missing balance leaves the stored wallet balance
                // unchanged, while 0 is still applied.
                if (balance >= 0)
                    getApp().getCurrentUser().setWalletBalance(balance);

                // getJSONObject throws when icons is missing, and the catch below then returns an
                // empty list even though the balance fields above are already set.
                icons = jsonData.getJSONObject("icons");

                balanceText.setText(String.format(
                        getCachedResources().getString(R.string.format_amount_full),
                        NumberFormatter.getInstance().formatInt(balanceFirst)));
                if (balanceSecond > 0) {
                    balanceSecondParent.setVisibility(View.VISIBLE);
                    balanceSecondText.setText(String.format(
                            getCachedResources().getString(R.string.format_amount_full),
                            NumberFormatter.getInstance().formatInt(balanceSecond)));
                } else
                    balanceSecondParent.setVisibility(View.GONE);

                JSONArray jsonHistories = jsonData.getJSONArray("transactions");
                int historyCount = jsonHistories.length();
                // An empty page marks the end of the history for the current cursor and filter.
                if (historyCount == 0)
                    endReached = true;
                for (int i = 0; i < historyCount; i++) {
                    TransactionItem item = new TransactionItem();
                    JSONObject jsonTrans = jsonHistories.getJSONObject(i);

                    item.transType = jsonTrans.optString("trans_type", "");
                    item.balance = jsonTrans.optInt("balance", 0);
                    // The scroll listener uses the id as the paging cursor.
                    item.id = jsonTrans.optInt("id", 0);
                    item.displayId = jsonTrans.optInt("display_id", 0);
                    item.price = jsonTrans.optInt("price", 0);
                    item.displayType = jsonTrans.optString("display_type", "");
                    item.message = jsonTrans.optString("message", "");
                    item.number = jsonTrans.optString("number", "");
                    item.telco = jsonTrans.optString("telco", "");
                    item.transactionFee = jsonTrans.optInt("transaction_fee", 0);
                    item.quantity = jsonTrans.optInt("quantity", 0);
                    item.topupType = jsonTrans.optString("topup_type", "");

                    // Rows carry either value or amount, and value wins when both are present:
                    // {"value": 50, "amount": 20} gives amount 50.
                    if (jsonTrans.has("value"))
                        item.amount = jsonTrans.optInt("value", 0);
                    else
                        item.amount = jsonTrans.optInt("amount", 0);
                    // In the same way, time is preferred over topup_time; both are in seconds.
                    if (jsonTrans.has("time"))
                        item.time = jsonTrans.optLong("time", 0);
                    else
                        item.time = jsonTrans.optLong("topup_time", 0);

                    // A type missing from icons gives an empty icon string from optString.
                    if (icons != null)
                        item.setIconUrl(icons.optString(item.getTransType()));
                    lst.add(item);
                }
            }
        } catch (Exception e) {
            // On any parse failure, the items read before it are still returned.
            e.printStackTrace();
        }
        return lst;
    }

    /**
     * Reads data.schedulers.item into HomeRemind objects, and any missing level yields an empty
     * list. The local list shadows the reminders field, which onResult appends this result to.
     */
    private ArrayList<HomeRemind> parseReminders(JSONObject response) {
        ArrayList<HomeRemind> reminders = new ArrayList<>();
        if (!isAdded() || getActivity() == null) return reminders;
        try {
            JSONObject jsonData = response.optJSONObject("data");
            if (jsonData != null) {
                JSONObject remindObject = jsonData.optJSONObject("schedulers");
                if (remindObject != null) {
                    JSONArray remindItems = remindObject.optJSONArray("item");
                    if (remindItems != null && remindItems.length() > 0) {
                        HomeRemind remind;
                        int remindCount = remindItems.length();
                        for (int i = 0; i < remindCount; i++) {
                            remind = new HomeRemind(remindItems.getJSONObject(i));
                            if (icons != null)
                                remind.setBackground(icons.optString(remind.getType()));
                            reminders.add(remind);
                        }
                        // optString gives an empty string when message is absent, and refreshList
                        // treats that as no message.
                        message = remindObject.optString("message");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reminders;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_wallet_about, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.about:
                // The about dialog only shows help text; its list callback does nothing.
                new MaterialDialog.Builder(getActivity())
                        .title("Ví của bạn")
                        .content(R.string.wallet_help)
                        .positiveText(R.string.close)
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {

                            }
                        })
                        .show();
                break;
            case R.id.chat:
                AppUtils.openChat(getActivity());
                break;
        }
        // Both handled items still fall through to the superclass result.
        return super.onOptionsItemSelected(item);
    }

    // Inserts a date header before each run of transactions with the same date
    public ArrayList<Object> resolvePageName() {
        // Example: times on days A, A, B give [A, t1, t2, B, t3]. Any change of date starts a new
        // run, so transactions that are not in date order can repeat a date heading.
        ArrayList<Object> lst = new ArrayList<>();
        String currentMonth = "";
        for (TransactionItem item : transactions) {
            if (currentMonth.equalsIgnoreCase("")
                    || !currentMonth.equalsIgnoreCase(DateFormatter.formatDateFromSeconds(item.getTime()))) {
                currentMonth = DateFormatter.formatDateFromSeconds(item.getTime());
                lst.add(currentMonth);
            }
            lst.add(item);
        }
        return lst;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results go to the open topup handler's card action dialog, if there is one.
        if (topupHandler != null
                && topupHandler.getCardActionDialog() != null)
            topupHandler.getCardActionDialog().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(LOG_TAG, "onActivityResult " + requestCode);
        // 1001 with RESULT_OK starts the Bluetooth printer connection check, and 1003 with
        // RESULT_OK reloads from the first page.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            BluetoothPrinterManager.getInstance(getApp()).checkAndConnect(activity, this);
        } else if (requestCode == 1003 && resultCode == Activity.RESULT_OK) {
            onRefresh();
        }
        // Every result is also passed to an open topup dialog, whatever its request code.
        if (topupHandler != null
                && topupHandler.getCardActionDialog() != null)
            topupHandler.getCardActionDialog().onActivityResult(requestCode, resultCode, data);
    }
}
