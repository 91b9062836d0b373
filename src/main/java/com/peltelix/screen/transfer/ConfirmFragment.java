/*
 * Shows the transfers waiting for the user's confirmation and sends that confirmation to the
 * server. onCreateView binds the views, attaches the empty view with this fragment as retry
 * listener, and calls loadTransfers. loadTransfers requests list type 3 from PeltelixApi, fills
 * price, fee, deposit and transferList, then refreshes the amount labels and the recycler. The
 * continue button calls submitTransfer, which asks for the wallet password only when the app has
 * one, and then confirmTransfer, which sends the password's MD5 hash. On success confirmTransfer
 * flags history and payees as changed and shows a dialog that finishes the activity, first opening
 * the recharge screen when the reply holds a positive deposit. Only the page title is written to
 * the saved state.
 */
package com.peltelix.screen.transfer;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.toankh.roundview.RoundTextView;
import com.peltelix.R;
import com.peltelix.adapter.TransferReceivedConfirmAdapter;
import com.peltelix.api.ResponseHandler;
import com.peltelix.api.PeltelixApi;
import com.peltelix.base.BaseActivity;
import com.peltelix.base.EmptyViewFragment;
import com.peltelix.database.model.TransferReceived;
import com.peltelix.helper.ActivityLauncher;
import com.peltelix.helper.AppFlags;
import com.peltelix.helper.NumberFormatter;
import com.peltelix.utils.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the continue button and as the empty view's retry listener, and
 * a retry simply runs loadTransfers again.
 */
public class ConfirmFragment extends EmptyViewFragment implements View.OnClickListener, EmptyViewFragment.RetryListener {
    private static final String TAG = ConfirmFragment.class.getSimpleName();

    /**
     * Host activity, cast in onAttach and used for dialogs, progress, toasts and finish; a host
     * that is not a BaseActivity makes the cast throw ClassCastException.
     */
    private BaseActivity activity;
    private TransferReceivedConfirmAdapter adapter;
    /**
     * Stays null until the first successful load, then a new list is built on every successful
     * reply and handed by reference to the adapter.
     */
    private ArrayList<TransferReceived> transferList;
    /**
     * price, fee and deposit come from the data object of the last successful reply, and optLong
     * gives 0 for a missing key; price fills the total label, fee the fee label and deposit the
     * total-with-fee label.
     */
    private long price;
    private long fee;
    private long deposit;
    // Saved
    private String title;

    @BindView(R.id.transfer_confirm_recycler)
    RecyclerView mRecyclerView;
    @BindView(R.id.transfer_confirm_footer)
    View mViewFooter;
    @BindView(R.id.transfer_confirm_total)
    TextView mTvwTotal;
    @BindView(R.id.transfer_confirm_fee)
    TextView mTvwFee;
    @BindView(R.id.transfer_confirm_total_fee)
    TextView mTvwTotalAndFee;
    @BindView(R.id.transfer_confirm_continue)
    RoundTextView mBtnContinue;

    @Override
    public String getPageName() {
        // title is assigned only in restoreTitle, so it is non-null only when a saved state held a
        // title, and the confirm string is used otherwise.
        if (title == null) {
            return getCachedResources().getString(R.string.transfer_money_confirm);
        }

        return title;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (BaseActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A first creation passes a null bundle, which leaves title unchanged.
        restoreTitle(savedInstanceState);

        View mainView = inflater.inflate(R.layout.fragment_transfer_money_confirm, container, false);
        ButterKnife.bind(this, mainView);

        // Attaches the empty view over the recycler before loadTransfers runs, because
        // loadTransfers calls showLoading on it straight away.
        attachEmptyView(inflater, mRecyclerView, this);

        // Load proper
        loadTransfers();
        // Setup click listener
        setupListeners();

        return mainView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written even when null, in which case restoreTitle reads back null and getPageName keeps
        // using the resource string.
        outState.putString("title", title);
    }

    @Override
    public void onRetry() {
        // Retry
        loadTransfers();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.transfer_confirm_continue) {
            // Confirm to transfer
            submitTransfer();
        }
    }

    @Override
    public void onDestroyView() {
        // Runs before super.onDestroyView, so requests filed under this tag are cancelled while
        // the bound views still exist.
        getApp().cancelPendingRequests("transfer_get_transfers3");
        super.onDestroyView();
    }

    private void restoreTitle(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("title");
        }
    }

    /**
     * Init listeners
     */
    private void setupListeners() {
        mBtnContinue.setOnClickListener(this);
    }

    /**
     * Load transfers waiting for confirmation
     */
    private void loadTransfers() {
        showLoading();
        // The totals footer stays hidden while loading and is shown again only by
        // updateTransferList when the list has rows.
        mViewFooter.setVisibility(View.GONE);
        PeltelixApi.getBankTransfers(3, new ResponseHandler() {
            @Override
            public void onFinish() {
                showErrorMessage(getCachedResources().getString(R.string.msg_e_601_not_define));
            }

            @Override
            public boolean onResult(JSONObject json) {
                Log.d(TAG, "requestGetTransfers: " + json.toString());
                // When checkLogin returns false, this handler changes no fields and no views.
                if (checkLogin(json)) {
                    String msg;
                    int status;
                    JSONArray listRequest;
                    JSONObject data;

                    // A missing status reads as -1, so success needs an explicit status of 1
                    // together with a data object; a missing message falls back to the generic
                    // error string.
                    status = json.optInt("status", -1);
                    data = json.optJSONObject("data");
                    msg = json.optString("message", getCachedResources().getString(R.string.msg_e_601_not_define));

                    if (status == 1 && data != null) {
                        price = data.optLong("price");
                        fee = data.optLong("fee");
                        deposit = data.optLong("deposit");
                        listRequest = data.optJSONArray("list_request");
                        // Generate transfer list
                        transferList = new ArrayList<>();
                        // A missing list_request leaves the list empty, and updateTransferList
                        // turns that into the empty state.
                        if (listRequest != null) {
                            int size = listRequest.length();
                            for (int i = 0; i < size; i++) {
                                try {
                                    transferList.add(new TransferReceived(listRequest.getJSONObject(i)));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        // Update price
                        updateAmounts();
                        // Update adapter
                        updateTransferList();
                    } else {
                        // Show empty
                        showErrorMessage(msg);
                    }
                }
                // Return
                return false;
            }
        });
    }

    /**
     * Update transfer list
     */
    private void updateTransferList() {
        // A null or empty list hides the footer as well, so totals never appear without rows.
        if (transferList == null || transferList.isEmpty()) {
            // Show empty view
            mViewFooter.setVisibility(View.GONE);
            showEmptyState();
            return;
        }
        // Update page name
        hideEmptyView();
        // View footer
        mViewFooter.setVisibility(View.VISIBLE);
        // Create adapter on first load
        if (adapter == null) {
            // The adapter is created only on the first non-empty load, together with the vertical
            // layout manager.
            adapter = new TransferReceivedConfirmAdapter(getApp(), transferList, null);
            // Set layout manager and adapter
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getApp(), LinearLayoutManager.VERTICAL, false));
            mRecyclerView.setAdapter(adapter);
        } else {
            // Later loads pass the new list to the existing adapter and redraw every row with
            // notifyDataSetChanged.
            adapter.setReceivedList(transferList);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Update price of sum and fee
     */
    private void updateAmounts() {
        // Set price
        mTvwTotal.setText(String.format(
                getCachedResources().getString(R.string.format_amount),
                NumberFormatter.getInstance().formatLong(price)));
        // Sum
        mTvwTotalAndFee.setText(String.format(
                getCachedResources().getString(R.string.format_amount),
                NumberFormatter.getInstance().formatLong(deposit)));
        // Set fee
        if (fee <= 0) {
            // Any fee of 0 or less shows the free-fee text, so for example a fee of -5 also reads
            // as free.
            mTvwFee.setText(getCachedResources().getString(R.string.fee_free));
        } else {
            mTvwFee.setText(String.format(
                    getCachedResources().getString(R.string.format_amount),
                    NumberFormatter.getInstance().formatLong(fee)));
        }
    }

    /**
     * Submit transfer
     */
    private void submitTransfer() {
        // Without a stored password an empty string goes straight to confirmTransfer, and no
        // dialog is shown.
        if (!getApp().hasPassword()) {
            confirmTransfer("");
        } else {
            // The dialog passes false as its allow-empty flag, so an empty entry cannot be
            // submitted, and the entered text is trimmed before it is hashed.
            new MaterialDialog.Builder(activity)
                    .title(R.string.input_password)
                    .inputType(128)
                    .input(getCachedResources().getString(R.string.hint_wallet_password), null, false, new MaterialDialog.InputCallback() {
                        @Override
                        public void onInput(MaterialDialog dialog, CharSequence input) {
                            confirmTransfer(input.toString().trim());
                        }
                    })
                    .build()
                    .show();
        }
    }

    /**
     * Confirm to transfer
     */
    private void confirmTransfer(String password) {
        // The plain password is never sent; only its MD5 value is passed to the API, and the same
        // happens with the empty string when no password is set.
        String hashPass = AppUtils.md5(password);
        // Show processing
        activity.showProcessing();
        PeltelixApi.confirmTransfer(hashPass, new ResponseHandler() {
            @Override
            public void onFinish() {
                // Dismiss
                activity.dismissProgressDialog();
                // On failure the progress dialog is dismissed first, then the no-internet toast is
                // shown; the same string is the fallback message in onResult.
                activity.showToastById(R.string.msg_e_02_no_internet);
            }

            @Override
            public boolean onResult(JSONObject json) {
                Log.d(TAG, "requestConfirmTransfer: " + json.toString());
                // Dismiss
                activity.dismissProgressDialog();
                if (checkLogin(json)) {
                    String msg;
                    int status;
                    JSONObject data;

                    status = json.optInt("status", -1);
                    msg = json.optString("message", getCachedResources().getString(R.string.msg_e_02_no_internet));
                    data = json.optJSONObject("data");

                    // Anything other than status 1 with a data object only shows the server
                    // message as a toast and keeps the screen open.
                    if (status == 1 && data != null) {
                        // Wallet not Enough
                        final int depositAmount = data.optInt("deposit", 0);
                        // Mark data as changed
                        AppFlags.getInstance().setHistoryChanged(true);
                        // Both flags are set as soon as success is known, before the dialog
                        // appears and whatever the user does next.
                        AppFlags.getInstance().setPayeesChanged(true);
                        // Dialog
                        String negativeName = depositAmount > 0 ?
                                getCachedResources().getString(R.string.wallet_recharge)
                                : getCachedResources().getString(R.string.close);
                        // Show dialog
                        new MaterialDialog.Builder(activity)
                                .title(R.string.transfer_confirm_ok)
                                .content(msg)
                                .positiveText(negativeName)
                                .canceledOnTouchOutside(false)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    // The deposit decides the action: a deposit of 50000 opens the
                                    // card screen for that amount and then finishes the activity,
                                    // while a deposit of 0 or a missing one only finishes it.
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                        // Deposit > 0 means not enough money, so redirect to Recharge screen
                                        if (depositAmount > 0) {
                                            ActivityLauncher.openCardFragment(
                                                    activity,
                                                    getCachedResources().getString(R.string.title_deposit),
                                                    depositAmount,
                                                    false
                                            );
                                        }
                                        // Dismiss
                                        activity.finish();
                                    }
                                })
                                .build()
                                .show();
                    } else {
                        // Show msg
                        activity.showToast(msg);
                    }
                }
                // Return
                return false;
            }
        });
    }
}
