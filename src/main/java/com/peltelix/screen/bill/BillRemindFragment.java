/*
 * Loads the user's bill reminders and wallet balance from the server, lets the user switch
 * individual reminders on or off, and submits the resulting list with a hashed payment code. Data
 * flows from loadRemindData into parseRemindData, which fills remindList, balance and message.
 * refreshList then shows either the empty state or the list with its footer, and updateTotals
 * keeps the footer in step with each toggle. requestPay shows the activity's request dialog and
 * turns it into an error or success state. Both outcomes schedule the shared hideRunnable on
 * handler to dismiss that dialog three seconds later.
 */
package com.peltelix.screen.bill;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.toankh.roundview.RoundTextView;
import com.toankh.ui.regular.recyclerview.DividerItemDecoration;
import com.toankh.ui.regular.recyclerview.headerfooter.HeaderFooterAdapter;
import com.peltelix.AppPreferences;
import com.peltelix.R;
import com.peltelix.adapter.BillRemindAdapter;
import com.peltelix.api.ResponseHandler;
import com.peltelix.api.PeltelixApi;
import com.peltelix.base.BaseActivity;
import com.peltelix.base.EmptyViewFragment;
import com.peltelix.card.UpdateProfileFragment;
import com.peltelix.database.model.BillRemind;
import com.peltelix.database.model.HomeRemind;
import com.peltelix.helper.ActivityLauncher;
import com.peltelix.helper.NumberFormatter;
import com.peltelix.listener.HomeListenerManager;
import com.peltelix.utils.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for editing and confirming the list of bill reminders fetched from the server.
 *
 * <p>The screen shows two distinct UI states:</p>
 * <ul>
 *   <li><b>Empty state</b> – displayed via {@link #showEmptyMessage} when the
 *   server returns no reminders; the bottom payment panel is hidden.</li>
 *   <li><b>Active state</b> – displayed when at least one reminder exists;
 *   the list and bottom panel are shown together.</li>
 * </ul>
 *
 * <p>Totals (remind sum, balance, amount need) are recalculated
 * via {@link com.peltelix.adapter.BillRemindAdapter.RemindListener} whenever a
 * row is toggled.</p>
 */
public class BillRemindFragment extends EmptyViewFragment
        implements View.OnClickListener, EmptyViewFragment.RetryListener {

    private static final String TAG = "f";

    // args
    private String title;

    // variables
    private BaseActivity activity;
    /** Posts the delayed dismissal of the request dialog. */
    private Handler handler;
    /**
     * Shared by the error and success paths; onDestroyView removes any pending post so it cannot
     * dismiss the dialog after the view is gone.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            activity.dismissRequestDialog();
        }
    };

    private View rootView;
    /** Footer view attached to the end of the list; shows the total/balance/need summary. */
    private View footerView;
    /** Bottom panel containing the password input and payment confirm button. */
    private View bottomLayout;
    private View passwordLayout;
    private EditText passwordInput;
    /** Triggers the forgot-password flow to reset the payment password. */
    private TextView resetPasswordText;
    private RecyclerView recyclerView;
    private RoundTextView payButton;
    // footer
    private TextView totalText;
    private TextView balanceText;
    private TextView needText;

    /** Raw list of reminders parsed from the server response. */
    private ArrayList<BillRemind> remindList;
    private BillRemindAdapter adapter;
    /** Wraps {@link #adapter} so the footer view can be added without touching the adapter. */
    private HeaderFooterAdapter headerFooterAdapter;
    /** Server message to display when {@link #remindList} is empty. */
    private String message;
    /** User's current wallet balance, used to compute the payment shortfall. */
    private long balance;

    public BillRemindFragment() {
    }

    @Override
    public String getPageName() {
        // Falls back to the fixed bill-remind title when neither saved state nor arguments
        // supplied one.
        return title == null ? getCachedResources().getString(R.string.title_bill_remind) : title;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a BaseActivity, because the request and progress dialogs used below
        // live there; any other host makes this cast throw.
        this.activity = (BaseActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_bill_remind, container, false);

        // Created before any request is sent, because both dialog paths post hideRunnable on it.
        handler = new Handler();

        // Runs before the views are bound, so getPageName already sees the restored title.
        restoreArguments(savedInstanceState);

        bindViews(rootView, inflater, container);
        // Passing this as the RetryListener lets the empty view's retry action re-run
        // loadRemindData through onRetry.
        attachEmptyView(inflater, recyclerView, this);
        setListeners();

        // Runs on every view creation, so returning to the screen always refetches instead of
        // reusing the previous remindList.
        loadRemindData();

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same key that restoreArguments reads first, so the title survives
        // recreation even without fragment arguments.
        outState.putString("title", title);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels a pending delayed dismissal from showErrorDialog or showSuccessDialog once the
        // view is torn down.
        if (handler != null && hideRunnable != null) {
            handler.removeCallbacks(hideRunnable);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bill_remind_pay:
                onPayClicked();
                break;
            case R.id.bill_remind_password_reset:
                // Hands rootView and this fragment to the shared forgot-password dialog so the
                // payment password can be reset from this screen.
                UpdateProfileFragment.showForgotPasswordDialog(getActivity(), rootView, this);
                break;
        }
    }

    @Override
    public void onRetry() {
        loadRemindData();
    }

    private void restoreArguments(Bundle savedInstanceState) {
        // A saved instance state takes precedence over the launch arguments; if neither exists,
        // title stays null.
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("title");
        } else if (getArguments() != null) {
            title = getArguments().getString("title");
        }
    }

    private void bindViews(View rootView, LayoutInflater inflater, ViewGroup container) {
        // Inflated against the container but not attached to it; refreshList attaches it as the
        // list footer through headerFooterAdapter.
        footerView = inflater.inflate(R.layout.footer_bill_remind, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.bill_remind_recycler);
        bottomLayout = rootView.findViewById(R.id.bill_remind_bottom);
        passwordLayout = rootView.findViewById(R.id.bill_remind_password_layout);
        passwordInput = (EditText) rootView.findViewById(R.id.bill_remind_password);
        resetPasswordText = (TextView) rootView.findViewById(R.id.bill_remind_password_reset);
        payButton = (RoundTextView) rootView.findViewById(R.id.bill_remind_pay);
        // footer
        totalText = (TextView) footerView.findViewById(R.id.footer_remind_total);
        balanceText = (TextView) footerView.findViewById(R.id.footer_remind_balance);
        needText = (TextView) footerView.findViewById(R.id.footer_remind_need);
    }

    private void setListeners() {
        payButton.setOnClickListener(this);
        resetPasswordText.setOnClickListener(this);
    }

    /**
     * Called whenever a toggle changes in {@link BillRemindAdapter}.
     * Recalculates and refreshes the footer totals.
     */
    private BillRemindAdapter.RemindListener adapterListener = new BillRemindAdapter.RemindListener() {

        @Override
        public void onToggled(boolean isEnable) {
            // The toggled state itself is not used; the totals are always rebuilt from every
            // reminder's current isEnabled flag.
            updateTotals();
        }
    };

    /** Reads the payment code from the dialog's view and submits the payment. */
    private MaterialDialog.SingleButtonCallback payCodeCallback = new MaterialDialog.SingleButtonCallback() {

        @Override
        public void onClick(MaterialDialog dialog, DialogAction which) {
            String payCode = dialog.getCustomView() != null
                    ? ((EditText) dialog.getCustomView().findViewById(R.id.confirm_payment_code)).getText().toString().trim()
                    : null;
            requestPay(payCode);
        }
    };

    private void refreshList() {
        // kiem tra empty
        if (remindList == null || remindList.isEmpty()) {
            // A failed parse sets remindList to null and a successful parse with no items leaves
            // it empty; both reach this branch and show the server message.
            showEmptyMessage(message);
            bottomLayout.setVisibility(View.INVISIBLE);
            return;
        }

        bottomLayout.setVisibility(View.VISIBLE);

        // init list
        if (adapter == null) {
            // The adapter pair is built only once per view. The layout manager, divider and footer
            // are attached at the same time so they are never added twice.
            adapter = new BillRemindAdapter(getApp(), remindList, adapterListener);
            headerFooterAdapter = new HeaderFooterAdapter(adapter);

            recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
            recyclerView.addItemDecoration(new DividerItemDecoration(activity, R.drawable.divider));
            headerFooterAdapter.addFooter(footerView);
            recyclerView.setAdapter(headerFooterAdapter);
        } else {
            // Later loads only swap the data. The wrapper is notified because it, not the inner
            // adapter, is attached to the RecyclerView and must also account for the footer.
            adapter.setReminds(remindList);
            headerFooterAdapter.notifyDataSetChanged();
        }

        // update totals
        updateTotals();

        // The password row is shown only when the app requires a payment password; otherwise
        // onPayClicked sends whatever the hidden field holds.
        passwordLayout.setVisibility(!getApp().isPasswordRequired() ? View.GONE : View.VISIBLE);
    }

    /**
     * Recalculates the totals shown in the footer summary view.
     *
     * <ul>
     *   <li><b>total</b> – sum of prices for all enabled (active) reminders.</li>
     *   <li><b>balance</b> – the user's current wallet balance from the server.</li>
     *   <li><b>need</b> – {@code total − balance}; zero when the wallet covers the full amount.</li>
     * </ul>
     */
    private void updateTotals() {
        // Example: enabled reminders priced 120000 and 30000 give total 150000. With balance
        // 100000, need is 50000; with balance 200000, need is -50000 and is clamped to 0.
        long total = 0;
        long need = 0;
        // calculate total remind amount
        if (remindList != null && !remindList.isEmpty()) {
            for (BillRemind remind : remindList) {
                if (remind.isEnabled()) {
                    total += remind.getPrice();
                }
            }
        }
        // calculate amount need to deposit
        need = total - balance;
        // Clamped so the footer never shows a negative amount to deposit when the balance already
        // covers the total.
        if (need < 0) {
            need = 0;
        }

        // update footer
        totalText.setText(String.format(getCachedResources().getString(R.string.format_amount),
                NumberFormatter.getInstance().formatLong(total)));
        balanceText.setText(String.format(getCachedResources().getString(R.string.format_amount),
                NumberFormatter.getInstance().formatLong(balance)));
        needText.setText(String.format(getCachedResources().getString(R.string.format_amount),
                NumberFormatter.getInstance().formatLong(need)));
    }

    private void loadRemindData() {
        // Every outcome is reported back through this handler. The isAdded checks drop results
        // that arrive after the fragment has left its activity.
        PeltelixApi.getDepositTopupHistory(new ResponseHandler() {
            @Override
            public void onFinish() {
                if (!isAdded()) {
                    return;
                }

                // On the handler's finish callback, the generic error view is shown and the
                // payment panel is hidden, provided the fragment is still attached.
                showUndefinedError();
                bottomLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public boolean onResult(JSONObject response) {
                // Parsing and rendering happen only while the fragment is attached and has an
                // activity, because both touch views and resources.
                if (isAdded() && activity != null) {
                    hideEmptyView();
                    parseRemindData(response);
                    refreshList();
                }
                return false;
            }
        });
    }

    private void parseRemindData(JSONObject response) {
        // A missing status field defaults to -1, so the reply is only treated as valid when status
        // is explicitly 1 and a data object is present.
        int status = response.optInt("status", -1);
        JSONObject data = response.optJSONObject("data");

        // parse
        if (status == 1 && data != null) {
            balance = data.optLong("balance", 0);
            message = data.optString("message",
                    getCachedResources().getString(R.string.msg_e_601_not_define));
            // The message read here is kept for the empty state, so a successful reply with an
            // empty list still shows the server's text.
            JSONArray remindJArr = data.optJSONArray("list");

            remindList = new ArrayList<>();
            if (remindJArr != null) {
                try {
                    // The catch sits outside the loop, so a malformed element stops parsing there;
                    // the reminders read before it are kept.
                    for (int i = 0, size = remindJArr.length(); i < size; i++) {
                        remindList.add(new BillRemind(remindJArr.getJSONObject(i)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Clearing the list and balance routes refreshList to the empty state, using the
            // top-level response message instead of the data message.
            balance = 0;
            remindList = null;
            message = response.optString("message",
                    getCachedResources().getString(R.string.msg_e_601_not_define));
        }
    }

    private void onPayClicked() {
        // Takes the code from the inline password field; surrounding whitespace is trimmed before
        // hashing.
        String payCode = passwordInput.getText().toString().trim();
        requestPay(payCode);
    }

    private void requestPay(String payCode) {
        // dialog
        activity.showRequestDialog();

        // The request dialog is already showing at this point, so every outcome below updates it
        // rather than opening a new one.
        String remind = buildRemindJson();

        Log.d(TAG, "getDataRequest: " + remind);

        // Only the MD5 hash of the entered code is sent, together with the serialized reminder
        // list.
        PeltelixApi.confirmScheduler(remind, AppUtils.md5(payCode), new ResponseHandler() {
            @Override
            public void onFinish() {
                if (isAdded()) {
                    showErrorDialog(-1, null);
                }
            }

            @Override
            public boolean onResult(JSONObject response) {
                if (isAdded() && activity != null) {
                    // The status is only read when checkLogin accepts the response against the
                    // 1003 code.
                    if (checkLogin(response, 1003)) {
                        int status = response.optInt("status", 0);
                        String message = response.optString("message",
                                getCachedResources().getString(R.string.msg_e_601_not_define));

                        if (status != 1) {
                            showErrorDialog(status, message);
                        } else {
                            // success
                            JSONObject data = response.optJSONObject("data");
                            // A missing data object or require_deposit field gives 0, which makes
                            // the success dialog skip opening the deposit screen.
                            int requireDeposit = data != null ? data.optInt("require_deposit") : 0;

                            showSuccessDialog(requireDeposit,
                                    getCachedResources().getString(R.string.title_request_success));
                        }
                    }
                }
                return false;
            }
        });
    }

    private String buildRemindJson() {
        if (remindList == null || remindList.isEmpty()) {
            // With nothing to send, an empty string is passed to the request instead of a JSON
            // array.
            return "";
        }

        JSONArray jArr = new JSONArray();
        try {
            for (BillRemind remind : remindList) {
                JSONObject jObj = new JSONObject();
                jObj.put("id", remind.getRemindId());
                // Each reminder is always included: enabled ones are sent with status 0 and
                // disabled ones with status 9.
                jObj.put("status", remind.isEnabled() ? 0 : 9);
                jArr.put(jObj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jArr.toString();
    }

    private void showErrorDialog(int status, String message) {
        String content;
        // -1 marks the network-failure path from onFinish; it replaces the title with the
        // network-error text and adds a retry hint. Any other status shows the server message as
        // the title with empty content.
        if (status == -1) {
            message = getCachedResources().getString(R.string.title_network_error);
            content = getCachedResources().getString(R.string.msg_e_01_try_again);
        } else {
            content = "";
        }
        // 1: error dialog style
        activity.updateRequestDialog(message, content, 1, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                activity.dismissRequestDialog();
            }
        });

        // The dialog closes on its own after 3 seconds through hideRunnable, unless the user
        // dismisses it first.
        handler.postDelayed(hideRunnable, 3000L);
    }

    private void showSuccessDialog(int amount, String message) {
        // 2: success dialog style
        activity.updateRequestDialog(message, "", 2, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                activity.dismissRequestDialog();
                // A positive required deposit opens the deposit card screen for that amount before
                // this activity finishes. Example: require_deposit 50000 opens it with 50000,
                // while 0 just closes.
                if (amount > 0) {
                    ActivityLauncher.openCardFragment(activity, getCachedResources().getString(R.string.title_deposit),
                            amount, true);
                }
                activity.finish();
            }
        });

        // The id of the current home reminder is stored as the last handled id before the stored
        // reminder is cleared, and home listeners are told to refresh.
        HomeRemind homeRemind = AppPreferences.getHomeRemind(activity);
        if (homeRemind != null) {
            AppPreferences.saveHomeRemindLastId(activity, homeRemind.getRemindId());
        }
        AppPreferences.saveHomeRemind(activity, "");
        HomeListenerManager.getInstance().notifyHomeShow();

        // Same three-second auto-dismiss as the error path. Dismissing triggers the listener
        // above, which finishes the activity.
        handler.postDelayed(hideRunnable, 3000L);
    }
}
