/*
 * Shows a read-only summary of a BookingRequest (trip, stops, customer, seats and price) and
 * submits the reservation. The request comes from the fragment arguments or saved state and is
 * read before the views are filled. bindSeats must run before bindPrices, because it sets
 * seatsTotal, from which the discount is subtracted. On pay, the request is turned into a string
 * map, with the hashed wallet password added when the app requires one, and sent through
 * TicketRepository.reserveTicket. The success dialog then opens either a deposit screen or the
 * ticket screen and finishes the activity.
 */
package com.peltelix.screen.ticket;

import android.app.Activity;
import android.os.Bundle;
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
import com.peltelix.R;
import com.peltelix.base.BaseFragment;
import com.peltelix.card.UpdateProfileFragment;
import com.peltelix.database.model.BookingRequest;
import com.peltelix.database.model.Seat;
import com.peltelix.database.model.StopPoint;
import com.peltelix.database.model.TicketCity;
import com.peltelix.helper.ActivityLauncher;
import com.peltelix.helper.DateFormatter;
import com.peltelix.helper.NumberFormatter;
import com.peltelix.listener.ResponseCallback;
import com.peltelix.utils.AppUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class TicketPaymentFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "TicketPaymentFragment";

    @BindView(R.id.ticket_payment_company_name)
    TextView mTvwCompanyName;

    @BindView(R.id.ticket_payment_from)
    TextView mTvwFrom;

    @BindView(R.id.ticket_payment_from_time)
    TextView mTvwFromTime;

    @BindView(R.id.ticket_payment_from_name)
    TextView mTvwFromName;

    @BindView(R.id.ticket_payment_from_address)
    TextView mTvwFromAddress;

    @BindView(R.id.ticket_payment_to)
    TextView mTvwTo;

    @BindView(R.id.ticket_payment_to_time)
    TextView mTvwToTime;

    @BindView(R.id.ticket_payment_to_name)
    TextView mTvwToName;

    @BindView(R.id.ticket_payment_to_address)
    TextView mTvwToAddress;

    @BindView(R.id.ticket_payment_customer_name)
    TextView mTvwCustomerName;

    @BindView(R.id.ticket_payment_customer_phone)
    TextView mTvwCustomerPhone;

    @BindView(R.id.ticket_payment_customer_email)
    TextView mTvwCustomerEmail;

    @BindView(R.id.ticket_payment_departure_time)
    TextView mTvwDepartureTime;

    @BindView(R.id.ticket_payment_seat_code)
    TextView mTvwSeatCode;

    @BindView(R.id.ticket_payment_seat_total_number)
    TextView mTvwSeatTotalNumber;

    @BindView(R.id.ticket_payment_seats_money)
    TextView mTvwSeatsMoney;

    @BindView(R.id.ticket_payment_coupon)
    View mViewCoupon;

    @BindView(R.id.ticket_payment_coupon_money)
    TextView mTvwCouponMoney;

    @BindView(R.id.ticket_payment_total_money)
    TextView mTvwTotalMoney;

    @BindView(R.id.ticket_payment_password)
    View mViewPassword;

    @BindView(R.id.wallet_password)
    EditText mEdtPassword;

    @BindView(R.id.wallet_reset_password)
    View mViewResetPass;

    @BindView(R.id.ticket_payment_pay)
    RoundTextView mBtnPay;

    private TicketActivity activity;
    /**
     * Sum of the selected seats' fares, recomputed by each bindSeats call.
     */
    private long seatsTotal;
    /**
     * seatsTotal minus any coupon discount; used only for display, never sent in the reservation
     * params.
     */
    private long payableAmount;
    private BookingRequest payment;

    /**
     * The request is stored under the same key that onSaveInstanceState writes, so
     * restoreArguments reads both sources alike.
     */
    public static TicketPaymentFragment newInstance(BookingRequest payment) {
        TicketPaymentFragment fragment = new TicketPaymentFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("trip_payment", payment);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (TicketActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ticket_payment, container, false);
        // Must run before populateViews, which reads payment for every label.
        restoreArguments(savedInstanceState);
        ButterKnife.bind(this, view);
        populateViews();
        setListeners();
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("trip_payment", payment);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ticket_payment_pay:
                submitPayment();
                break;
            case R.id.wallet_reset_password:
                // The reset-password link opens the shared forgot-password dialog from
                // UpdateProfileFragment.
                UpdateProfileFragment.showForgotPasswordDialog(getActivity(), view, this);
                break;
        }
    }

    /**
     * Khởi tạo tham số từ savedInstanceState hoặc từ parameter khi khới tạo view
     * @param savedInstanceState
     */
    private void restoreArguments(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            payment = (BookingRequest) savedInstanceState.getSerializable("trip_payment");
        } else if (getArguments() != null) {
            payment = (BookingRequest) getArguments().getSerializable("trip_payment");
        }
        // With no request in either source, the host activity is finished.
        if (payment == null) {
            activity.finish();
        }
    }

    /**
     * Thiết lập sự kiện click
     */
    private void setListeners() {
        mBtnPay.setOnClickListener(this);
        mViewResetPass.setOnClickListener(this);
    }

    /**
     * Chuẩn bị view
     */
    private void populateViews() {
        bindTripInfo();
        bindSeats();
        bindPrices();
        updatePasswordVisibility();
    }

    /**
     * Hiển thịt thông tin chuyến đi
     */
    private void bindTripInfo() {
        // Hour and minute go through format_hour_ticket, and each '-' in the departure date is
        // replaced with '/' before both are combined into the departure label.
        String time = String.format(getCachedResources().getString(R.string.format_hour_ticket),
                payment.getHour(),payment.getMinute());
        String dateTrip = payment.getDepartureDate().replace("-", "/");
        // thời gian
        mTvwDepartureTime.setText(String.format(getCachedResources().getString(R.string.format_time_departure),
                time, dateTrip));

        // nhà xe
        mTvwCompanyName.setText(String.format(getCachedResources().getString(R.string.format_company_vehicle),
                payment.getCompanyName(), payment.getVehicleType()));

        // điểm đi và điểm đến
        try {
            // The route name is split on '-': the first part becomes the origin label and the
            // second the destination. For example, "A - B" gives "A" and "B", a route with no dash
            // leaves the destination blank, and any further parts are ignored. An exception here
            // is printed and leaves the labels as they were.
            String[] ft = payment.getRouteName().split("-");
            mTvwFrom.setText(ft.length > 0 ? ft[0].trim() : "");
            mTvwTo.setText(ft.length > 1 ? ft[1].trim() : "");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // điểm trung chuyển lúc đi
        StopPoint pickup = payment.getPickupPoint();
        // Without a pickup stop, the trip's origin name is shown instead, with blank time and
        // address; the drop-off block below follows the same rule with the destination name.
        if (pickup != null) {
            mTvwFromTime.setText(DateFormatter.formatDurationMinutes(activity, (int) pickup.getAbsoluteTime()));
            mTvwFromName.setText(pickup.getName());
            mTvwFromAddress.setText(pickup.getAddress());
        } else {
            mTvwFromTime.setText("");
            mTvwFromName.setText(payment.getFromName());
            mTvwFromAddress.setText("");
        }

        // điểm trung chuyển về
        StopPoint dropOff = payment.getDropOffPoint();
        if (dropOff != null) {
            mTvwToTime.setText(DateFormatter.formatDurationMinutes(activity, (int) dropOff.getAbsoluteTime()));
            mTvwToName.setText(dropOff.getName());
            mTvwToAddress.setText(dropOff.getAddress());
        } else {
            mTvwToTime.setText("");
            mTvwToName.setText(payment.getToName());
            mTvwToAddress.setText("");
        }

        // thông tin người đặt vé
        mTvwCustomerName.setText(payment.getCustomerName());
        mTvwCustomerPhone.setText(payment.getCustomerPhone());
        mTvwCustomerEmail.setText(payment.getCustomerEmail());
    }

    /**
     * Hiển thị thông tin ghế
     */
    private void bindSeats() {
        // Sums each seat's fare into seatsTotal and joins seat codes with ", ". For example, seats
        // A1 at 100000 and A2 at 120000 give "A1, A2", a count of 2 and a total of 220000. With no
        // seats, the codes are empty and both the count and the total are 0.
        StringBuilder selectedSeatSb = new StringBuilder();
        int count = 0;
        seatsTotal = 0;
        if (payment.getSelectedSeats() != null && !payment.getSelectedSeats().isEmpty()) {
            count = payment.getSelectedSeats().size();
            for (Seat seat : payment.getSelectedSeats()) {
                // tính tổng tiền ghế
                seatsTotal += seat.getFare();
                if (selectedSeatSb.length() > 0) {
                    selectedSeatSb.append(", ");
                }
                selectedSeatSb.append(seat.getSeatCode());
            }
        } else {
            seatsTotal = 0;
        }
        // cập nhật số ghế
        mTvwSeatCode.setText(selectedSeatSb.toString());
        mTvwSeatTotalNumber.setText(String.valueOf(count));

        mTvwSeatsMoney.setText(String.format(
                getCachedResources().getString(R.string.format_amount),
                NumberFormatter.getInstance().formatLong(seatsTotal)));
    }

    /**
     * Tính toán và hiển thị giá tiền
     */
    private void bindPrices() {
        // A missing coupon counts as zero discount. For example, a seatsTotal of 220000 with a
        // 20000 discount shows a payable amount of 200000. Any discount of zero or less hides the
        // coupon row.
        long discount;
        if (payment.getDiscount() == null) {
            discount = 0;
            payableAmount = seatsTotal;
        } else {
            discount = payment.getDiscount().getDiscount();
            payableAmount = seatsTotal - discount;
        }
        if (discount <= 0) {
            mViewCoupon.setVisibility(View.GONE);
        } else {
            mViewCoupon.setVisibility(View.VISIBLE);
            mTvwCouponMoney.setText(String.format(
                    getCachedResources().getString(R.string.format_amount),
                    NumberFormatter.getInstance().formatLong(discount)));
        }
        mTvwTotalMoney.setText(String.format(
                getCachedResources().getString(R.string.format_amount),
                NumberFormatter.getInstance().formatLong(payableAmount)));
    }

    /**
     * Cập nhật hiển thị mật khẩu
     */
    private void updatePasswordVisibility() {
        // The password row is visible only when the app requires a password; submitPayment checks
        // the same flag again when the user pays.
        mViewPassword.setVisibility(getApp().isPasswordRequired() ? View.VISIBLE : View.GONE);
    }

    /**
     * Gọi thanh toán vé
     */
    private void submitPayment() {
        boolean requirePassword = getApp().isPasswordRequired();
        final String password = mEdtPassword.getText().toString().trim();
        // When a password is required and the trimmed input is empty, the field is flagged and
        // nothing is sent.
        if (requirePassword && TextUtils.isEmpty(password)) {
            mEdtPassword.setError(getCachedResources().getString(R.string.input_empty));
            mEdtPassword.requestFocus();
        } else {
            activity.showProcessing();
            HashMap<String, String> params = new HashMap<>();
            try {
                params.put("trip_code", payment.getTripCode());

                // danh sách ghế
                if (payment.getSelectedSeats() != null) {
                    StringBuilder sb = new StringBuilder();
                    for (Seat seat : payment.getSelectedSeats()) {
                        if (sb.length() > 0) {
                            sb.append(",");
                        }
                        sb.append(seat.getSeatKey());
                    }
                    if (sb.length() > 0) {
                        params.put("seats", sb.toString());
                    }
                }

                // thông tin khách hàng
                params.put("customer_name", payment.getCustomerName());
                params.put("customer_phone", payment.getCustomerPhone());
                params.put("customer_email", payment.getCustomerEmail());

                // toạ độ lên xe
                JSONObject pickIn = payment.getPickupPointJson();
                if (pickIn != null) {
                    params.put("pickup", pickIn.toString());
                }

                // toạ độ xuống xe
                JSONObject dropDown = payment.getDropOffPointJson();
                if (dropDown != null) {
                    params.put("arrive_drop_off", dropDown.toString());
                }

                // mã giảm giá
                if (payment.getDiscount() != null) {
                    params.put("coupon", payment.getDiscount().getCode());
                }
                // The origin and destination cities come from the repository's current state and
                // are each sent as JSON when present; the variable from is reused to hold the
                // destination.
                TicketCity from = TicketRepository.getInstance(getApp()).getFrom();
                if (from != null) {
                    JSONObject obj = from.toJson();
                    if (obj != null) {
                        params.put("from", obj.toString());
                    }
                }
                from = TicketRepository.getInstance(getApp()).getTo();
                if (from != null) {
                    JSONObject obj = from.toJson();
                    if (obj != null) {
                        params.put("to", obj.toString());
                    }
                }
                // mật khẩu
                if (requirePassword) {
                    // Only the MD5 of the trimmed password is sent, and only when a password is
                    // required.
                    params.put("password", AppUtils.md5(password));
                }
            } catch (Exception ex) {
                // Any exception while building the params is printed, and the request still goes
                // out with the keys added so far.
                ex.printStackTrace();
            }
            // only the keys are logged so the password hash never reaches the log
            Log.d(TAG, "params: " + params.keySet());
            TicketRepository.getInstance(getApp()).reserveTicket(params, new ResponseCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject result) {
                    activity.dismissProgressDialog();
                    String msg = result.optString("message");
                    result.optString("code");
                    result.optString("booking_code");
                    // A positive deposit turns the dialog button into a recharge action that opens
                    // the card screen with that amount; otherwise the button closes the dialog and
                    // opens the ticket screen. Either way the activity then finishes, and tapping
                    // outside does not dismiss the dialog.
                    final int deposit = result.optInt("deposit");
                    String buttonText = deposit > 0 ?
                            getCachedResources().getString(R.string.wallet_recharge) :
                            getCachedResources().getString(R.string.close);
                    new MaterialDialog.Builder(activity).title(R.string.ticket_reserve_success).content(msg)
                            .positiveText(buttonText)
                            .canceledOnTouchOutside(false)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                                    if (deposit > 0) {
                                        ActivityLauncher.openCardFragment(activity,
                                                getCachedResources().getString(R.string.title_deposit), deposit, false);
                                    } else {
                                        ActivityLauncher.openTicket(activity);
                                    }
                                    activity.finish();
                                }
                            })
                            .build().show();
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    activity.dismissProgressDialog();
                    // An error code of 401 routes to navigateToLogin; any other error shows the
                    // server message as a toast.
                    if (errorCode == 401) {
                        navigateToLogin(1003);
                    } else {
                        activity.showToast(errorMessage);
                    }
                }
            });
        }
    }

    @Override
    public String getPageName() {
        return TAG;
    }
}
