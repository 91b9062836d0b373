/*
 * Confirms and pays a booking whose JSON summary came from the web step. It reads the booking type
 * and the order JSON from arguments or saved state and takes the order id and hold flag from that
 * JSON. It then fetches the order detail and fills in the hotel name or the itinerary list
 * together with the total. The pay button sends the hashed wallet password; the result opens
 * payment detail, offers a recharge, or reports an error. A 401 at any step goes to login with
 * request code 1003, and a successful return fetches the order again.
 */
package com.peltelix.screen.gotadi;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.toankh.roundview.RoundTextView;
import com.toankh.ui.regular.recyclerview.DividerItemDecoration;
import com.peltelix.R;
import com.peltelix.adapter.GoTadiItineraryAdapter;
import com.peltelix.base.BaseFragment;
import com.peltelix.card.UpdateProfileFragment;
import com.peltelix.database.model.GoTadiItinerary;
import com.peltelix.helper.ActivityLauncher;
import com.peltelix.helper.NumberFormatter;
import com.peltelix.listener.ResponseCallback;
import com.peltelix.utils.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoTadiConfirmFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = GoTadiConfirmFragment.class.getSimpleName();

    /**
     * Set in onAttach; the cast fails with ClassCastException if the fragment is attached to any
     * other activity.
     */
    private GoTadiActivity host;

    private String bookingType = "";
    private String orderId;
    /**
     * Order id taken from the detail response, falling back to orderId; payOrder sends this one.
     */
    private String confirmedOrderId;
    /**
     * Raw JSON string, saved in onSaveInstanceState so the order survives recreation.
     */
    private String orderData;
    private boolean isAllowHold = false;

    /**
     * Set only after the user agrees to leave; it lets the next back press pass through.
     */
    private boolean exitConfirmed = false;

    public static GoTadiConfirmFragment newInstance(String type, String data) {
        GoTadiConfirmFragment fragment = new GoTadiConfirmFragment();

        Bundle args = new Bundle();
        args.putString("type", type);
        args.putString("data", data);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        host = (GoTadiActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gotadi_confirm, container, false);
        ButterKnife.bind(this, view);

        // Order matters: orderId must be parsed before createOrder uses it, and updateViewsForType
        // must set visibilities before showConfirmation reads them in the response callback.
        loadArguments(savedInstanceState);
        updatePasswordVisibility();
        updateViewsForType();
        bindListeners();
        createOrder();

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("type", bookingType);
        outState.putString("data", orderData);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops pending order requests under these tags once the view is gone.
        getApp().cancelPendingRequests("gotadi/order-detail");
        getApp().cancelPendingRequests("gotadi/create");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wallet_reset_password: {
                UpdateProfileFragment.showForgotPasswordDialog(getActivity(), v, this);
                break;
            }
            case R.id.gotadi_confirm_pay: {
                payOrder();
                break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1003 is the request code that the 401 branches pass to navigateToLogin; only a
        // successful return retries, and the retry fetches the order detail again.
        if (requestCode == 1003) {
            if (resultCode == Activity.RESULT_OK) {
                createOrder();
            }
        }
    }

    /**
     * Returns true when the activity may handle back normally; otherwise it shows a dialog and
     * returns false. When the user accepts, exitConfirmed is set and host.onBackPressed runs
     * again, and this time it returns true at once.
     */
    public boolean handleBackPressed() {
        if (exitConfirmed) {
            return true;
        }

        new MaterialDialog.Builder(host)
                .title(R.string.title_notify)
                .content(R.string.msg_confirm_exit_gotadi_payment)
                .negativeText(R.string.no_)
                .positiveText(R.string.yes)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        exitConfirmed = true;
                        host.onBackPressed();
                    }
                })
                .build()
                .show();

        return false;
    }

    /**
     * Saved state takes precedence over arguments, because onSaveInstanceState writes the same two
     * keys.
     */
    private void loadArguments(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            bookingType = savedInstanceState.getString("type", "");
            orderData = savedInstanceState.getString("data");
        } else if (getArguments() != null) {
            bookingType = getArguments().getString("type", "");
            orderData = getArguments().getString("data");
        }

        // A missing or malformed JSON string throws, and the exception is caught here, leaving
        // orderId null and isAllowHold false.
        try {
            JSONObject data = new JSONObject(orderData);
            orderId = data.optString("OrderId");
            isAllowHold = data.optBoolean("IsAllowHold", false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d(TAG, "getData " + orderData + " orderId: " + orderId + " isAllowHold: " + isAllowHold);
    }

    private void bindListeners() {
        mTvwWalletResetPassword.setOnClickListener(this);
        mBtnPay.setOnClickListener(this);
    }

    private void createOrder() {
        host.showProcessing();

        GotadiService.getInstance(getApp()).fetchOrderDetail(bookingType, orderId, new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                host.dismissProgressDialog();

                // Example: a response without "orderId" but with "amount": 1500000 keeps the
                // parsed orderId and shows 1500000, formatted, with "VND" unless "currencyCode" is
                // present.
                confirmedOrderId = data.optString("orderId", orderId);
                long totalMoney = data.optLong("amount", 0);
                String pnrCode = data.optString("pnrCode");
                String currency = data.optString("currencyCode", "VND");
                String hotelName = data.optString("hotelName", "");
                ArrayList<GoTadiItinerary> flights = null;

                // If there is no "Itineraries" array, flights stays null; entries that fail to
                // parse are skipped, so the list can be shorter than the array.
                JSONArray itineraries = data.optJSONArray("Itineraries");
                if (itineraries != null) {
                    flights = new ArrayList<>();
                    for (int i = 0, size = itineraries.length(); i < size; i++) {
                        try {
                            flights.add(new GoTadiItinerary(itineraries.getJSONObject(i)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                showConfirmation(pnrCode, totalMoney, currency, hotelName, flights);
            }

            @Override
            public void onError(int code, String message) {
                host.dismissProgressDialog();

                // 401 means the session needs a login; any other error shows the message and
                // closes the whole activity when the dialog is dismissed.
                if (code == 401) {
                    navigateToLogin(1003);
                } else {
                    host.showErrorDialogWithListener(getCachedResources().getString(R.string.title_notify), message, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            host.finish();
                        }
                    });
                }
            }
        });
    }

    private void updatePasswordVisibility() {
        // The password row is shown only when the app requires a password; payOrder checks the
        // same flag.
        mViewPassword.setVisibility(getApp().isPasswordRequired() ? View.VISIBLE : View.GONE);
    }

    private void updateViewsForType() {
        // Any type other than "hotel", ignoring case, including an empty one, takes the flight
        // layout.
        if ("hotel".equalsIgnoreCase(bookingType)) {
            host.setActionBarTitle(getCachedResources().getString(R.string.gotadi_confirm_title_hotel));

            mViewHotel.setVisibility(View.VISIBLE);
            mViewDivider.setVisibility(View.VISIBLE);
            mRecyclerFlights.setVisibility(View.GONE);
        } else {
            host.setActionBarTitle(getCachedResources().getString(R.string.gotadi_confirm_title_flight));

            mViewHotel.setVisibility(View.GONE);
            mViewDivider.setVisibility(View.VISIBLE);
            mRecyclerFlights.setVisibility(View.VISIBLE);
        }
    }

    private void showConfirmation(String pnrCode, long totalMoney, String currency, String hotelName, ArrayList<GoTadiItinerary> itineraries) {
        mTvwOrderId.setText(orderId);

        // Uses the visibility set by updateViewsForType to decide which part to fill, so that
        // method must run first.
        if (mViewHotel.getVisibility() == View.VISIBLE) {
            mTvwHotelName.setText(hotelName);
        }

        if (mRecyclerFlights.getVisibility() == View.VISIBLE) {
            GoTadiItineraryAdapter adapter = new GoTadiItineraryAdapter(getApp(), itineraries);
            mRecyclerFlights.setAdapter(adapter);
            // The layout manager and divider are added only once, so a repeated fetch after login
            // does not stack extra dividers.
            if (mRecyclerFlights.getLayoutManager() == null) {
                mRecyclerFlights.setLayoutManager(new LinearLayoutManager(getApp(), LinearLayoutManager.VERTICAL, false));
                mRecyclerFlights.addItemDecoration(new DividerItemDecoration(ContextCompat.getDrawable(host, R.drawable.recycler_divider)));
            }
        }

        mTvwTotalMoney.setText(String.format(getCachedResources().getString(R.string.format_time_departure), NumberFormatter.getInstance().formatLong(totalMoney), currency));
    }

    private void payOrder() {
        // Trimmed before the emptiness check, so a password of only spaces counts as empty.
        String password = mEdtWalletPassword.getText().toString().trim();

        if (getApp().isPasswordRequired() && TextUtils.isEmpty(password)) {
            mEdtWalletPassword.setError(getCachedResources().getString(R.string.input_empty));
            mEdtWalletPassword.requestFocus();
        } else {
            host.showProcessing();

            // The password is sent MD5-hashed; when no password is required, the hash of whatever
            // was entered, possibly empty, is still sent.
            GotadiService.getInstance(getApp()).createOrder(bookingType, confirmedOrderId, isAllowHold, AppUtils.md5(password), new ResponseCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject data) {
                    host.dismissProgressDialog();

                    String msg = data.optString("message");
                    final int deposit = data.optInt("deposit");

                    // A positive deposit means money is still owed: the dialog opens the card
                    // screen with that amount and then finishes. Zero or a missing value goes
                    // straight to payment detail.
                    if (deposit > 0) {
                        String buttonText = deposit > 0 ? getCachedResources().getString(R.string.wallet_recharge) : getCachedResources().getString(R.string.close);

                        new MaterialDialog.Builder(host)
                                .title(R.string.ticket_reserve_success)
                                .content(msg)
                                .positiveText(buttonText)
                                .canceledOnTouchOutside(false)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                        if (deposit > 0) {
                                            ActivityLauncher.openCardFragment(host, getCachedResources().getString(R.string.title_deposit), deposit, false);
                                        }
                                        host.finish();
                                    }
                                })
                                .build()
                                .show();
                    } else {
                        host.navigateToPaymentDetail(bookingType, confirmedOrderId);
                    }
                }

                @Override
                public void onError(int code, final String message) {
                    host.dismissProgressDialog();

                    // Error code 2 offers a recharge; either button finishes the activity, and the
                    // recharge opens the card screen with amount 0. Any other non-401 error only
                    // shows a toast and keeps the screen open.
                    if (code == 401) {
                        navigateToLogin(1003);
                    } else if (code == 2) {
                        new MaterialDialog.Builder(host)
                                .title(R.string.ticket_reserve_fail)
                                .content(message)
                                .positiveText(R.string.wallet_recharge)
                                .negativeText(R.string.close)
                                .canceledOnTouchOutside(false)
                                .onNegative(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                        host.finish();
                                    }
                                })
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                        ActivityLauncher.openCardFragment(host, getCachedResources().getString(R.string.title_deposit), 0, false);
                                        host.finish();
                                    }
                                })
                                .build()
                                .show();
                    } else {
                        host.showToast(message);
                    }
                }
            });
        }
    }

    @Override
    public String getPageName() {
        return "gotadi confirm";
    }

    /**
     * The fields below are filled by GoTadiConfirmFragment_ViewBinding during ButterKnife.bind in
     * onCreateView.
     */
    @BindView(R.id.gotadi_confirm_title)
    TextView mTvwTitle;

    @BindView(R.id.gotadi_confirm_order_id_label)
    TextView mTvwOrderIdLabel;

    @BindView(R.id.gotadi_confirm_order_id)
    TextView mTvwOrderId;

    @BindView(R.id.gotadi_confirm_hotel_view)
    View mViewHotel;

    @BindView(R.id.gotadi_confirm_hotel_name)
    TextView mTvwHotelName;

    @BindView(R.id.gotadi_confirm_flights_divider)
    View mViewDivider;

    @BindView(R.id.gotadi_confirm_flights)
    RecyclerView mRecyclerFlights;

    @BindView(R.id.gotadi_confirm_total_money)
    TextView mTvwTotalMoney;

    @BindView(R.id.gotadi_confirm_password)
    View mViewPassword;

    @BindView(R.id.wallet_password)
    EditText mEdtWalletPassword;

    @BindView(R.id.wallet_reset_password)
    TextView mTvwWalletResetPassword;

    @BindView(R.id.gotadi_confirm_pay)
    RoundTextView mBtnPay;

}
