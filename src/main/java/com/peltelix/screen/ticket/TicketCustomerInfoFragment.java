/*
 * Collects the traveller's name, phone and email, optional pickup and drop-off stops, and a
 * voucher code for a chosen trip, then hands a BookingRequest to the host TicketActivity's payment
 * step. The trip and its detail come from fragment arguments or saved state and are read in
 * onCreateView before the views are filled. populateViews prefills the contact fields from the
 * current user and defaults each stop to the first listed point. The continue button validates the
 * fields in order: a blank voucher goes straight to submitBooking, while a non-blank one is first
 * checked through TicketRepository, with the selected seats serialized as JSON.
 */
package com.peltelix.screen.ticket;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.toankh.roundview.RoundTextView;
import com.peltelix.R;
import com.peltelix.base.BaseFragment;
import com.peltelix.database.model.BookingRequest;
import com.peltelix.database.model.Coach;
import com.peltelix.database.model.Coupon;
import com.peltelix.database.model.Seat;
import com.peltelix.database.model.StopPoint;
import com.peltelix.database.model.TicketTrip;
import com.peltelix.database.model.TripInfo;
import com.peltelix.User;
import com.peltelix.helper.DateFormatter;
import com.peltelix.listener.ItemClickListener;
import com.peltelix.listener.ResponseCallback;

import java.util.ArrayList;

import org.json.JSONArray;

public class TicketCustomerInfoFragment extends BaseFragment implements View.OnClickListener {

    @BindView(R.id.ticket_customer_name)
    EditText mEdtName;

    @BindView(R.id.ticket_customer_number)
    EditText mEdtNumber;

    @BindView(R.id.ticket_customer_email)
    EditText mEdtEmail;

    @BindView(R.id.ticket_customer_pickup)
    View mViewPickup;

    @BindView(R.id.ticket_customer_pickup_value)
    TextView mTvwPickup;

    @BindView(R.id.ticket_customer_drop_off)
    View mViewDropOff;

    @BindView(R.id.ticket_customer_drop_off_value)
    TextView mTvwDropOff;

    @BindView(R.id.ticket_customer_voucher)
    EditText mEdtVoucherCode;

    @BindView(R.id.ticket_customer_continue)
    RoundTextView mBtnContinue;

    private TicketActivity ticketActivity;
    private TicketTrip trip;
    private TripInfo tripDetail;
    /**
     * Current stop choices, changed only by populateViews and the picker dialog; they stay null
     * when the trip lists no points of that kind, and submitBooking passes them on as they are.
     */
    private StopPoint pickupPoint;
    private StopPoint dropOffPoint;

    /**
     * The trip goes in as a Parcelable and the detail as a Serializable, under the same keys that
     * onSaveInstanceState writes, so restoreArguments reads both sources the same way.
     */
    public static TicketCustomerInfoFragment newInstance(TicketTrip trip, TripInfo tripDetail) {
        TicketCustomerInfoFragment framgent = new TicketCustomerInfoFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("trip", trip);
        arguments.putSerializable("trip_detail", tripDetail);
        framgent.setArguments(arguments);
        return framgent;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a TicketActivity; the cast throws ClassCastException for any other
        // activity, and every later callback relies on this reference.
        ticketActivity = (TicketActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ticket_customer_info, container, false);
        // Runs before populateViews because populateViews reads tripDetail; views are bound before
        // populateViews and setListeners touch the annotated fields.
        restoreArguments(savedInstanceState);
        ButterKnife.bind(this, view);
        populateViews();
        setListeners();
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("trip", trip);
        outState.putSerializable("trip_detail", tripDetail);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ticket_customer_continue:
                validateAndContinue();
                break;
            case R.id.ticket_customer_pickup:
                showPointPicker(true);
                break;
            case R.id.ticket_customer_drop_off:
                showPointPicker(false);
                break;
        }
    }

    /**
     * Khởi tạo tham số từ savedInstanceState hoặc từ parameter khi khới tạo view
     * @param savedInstanceState
     */
    private void restoreArguments(Bundle savedInstanceState) {
        // Saved state takes precedence over the creation arguments; since onSaveInstanceState
        // writes the current trip and tripDetail, a recreated fragment keeps the same trip.
        if (savedInstanceState != null) {
            trip = savedInstanceState.getParcelable("trip");
            tripDetail = (TripInfo) savedInstanceState.getSerializable("trip_detail");
        } else if (getArguments() != null) {
            trip = getArguments().getParcelable("trip");
            tripDetail = (TripInfo) getArguments().getSerializable("trip_detail");
        }
        // If either value is missing from whichever source was used, the host activity is
        // finished.
        if (trip == null || tripDetail == null) {
            ticketActivity.finish();
        }
    }

    /**
     * Thiết lập sự kiện click
     */
    private void setListeners() {
        mBtnContinue.setOnClickListener(this);
        mViewPickup.setOnClickListener(this);
        mViewDropOff.setOnClickListener(this);
    }

    /**
     * Chuẩn bị view
     */
    private void populateViews() {
        User user = getApp().getCurrentUser();
        // Without a current user the screen backs out through the activity instead of prefilling
        // the contact fields.
        if (user == null) {
            ticketActivity.onBackPressed();
        } else {
            mEdtName.setText(user.getAccountName());
            mEdtNumber.setText(user.getPhone());
            mEdtEmail.setText(user.getEmail());
        }

        // A missing or empty boarding list disables the pickup row and leaves pickupPoint unset;
        // otherwise the first boarding point becomes the default until the user picks another.
        if (tripDetail.getBoardingPoints() == null || tripDetail.getBoardingPoints().isEmpty()) {
            mViewPickup.setEnabled(false);
        } else {
            mViewPickup.setEnabled(true);
            pickupPoint = tripDetail.getBoardingPoints().get(0);
        }

        // Same rule for drop-off: no alighting points disables the row, otherwise the first
        // alighting point is the default.
        if (tripDetail.getAlightingPoints() == null || tripDetail.getAlightingPoints().isEmpty()) {
            mViewDropOff.setEnabled(false);
        } else {
            mViewDropOff.setEnabled(true);
            dropOffPoint = tripDetail.getAlightingPoints().get(0);
        }
        updatePickupText();
        updateDropOffText();
    }

    /**
     * Hiển thị điểm đến đi
     */
    private void updatePickupText() {
        if (pickupPoint != null) {
            // The stop's absolute time is cast to int and formatted as a duration in minutes, then
            // joined with the stop name through format_trip_point; a null point clears the label.
            String time = DateFormatter.formatDurationMinutes(getApp(), (int) pickupPoint.getAbsoluteTime());
            String label = String.format(getCachedResources().getString(R.string.format_trip_point),
                    time, pickupPoint.getName());
            mTvwPickup.setText(label);
        } else {
            mTvwPickup.setText("");
        }
    }

    /**
     * Hiển thị điểm đến về
     */
    private void updateDropOffText() {
        if (dropOffPoint != null) {
            // Mirrors updatePickupText for the drop-off label, using the same format string.
            String time = DateFormatter.formatDurationMinutes(getApp(), (int) dropOffPoint.getAbsoluteTime());
            String label = String.format(getCachedResources().getString(R.string.format_trip_point),
                    time, dropOffPoint.getName());
            mTvwDropOff.setText(label);
        } else {
            mTvwDropOff.setText("");
        }
    }

    /**
     * Hiển thị dialog chọn điểm trung chuyển
     * @param isPickup true: chọn đón khách, false: chọn trả khách
     */
    private void showPointPicker(final boolean isPickup) {
        // Chooses the boarding or alighting list from isPickup; the dialog callback writes the
        // tapped item back into pickupPoint or dropOffPoint and refreshes only that label, and
        // long clicks do nothing.
        ArrayList<StopPoint> points = isPickup ? tripDetail.getBoardingPoints() : tripDetail.getAlightingPoints();

        TicketListDialog dialog = new TicketListDialog(ticketActivity, points, new ItemClickListener<StopPoint>() {
            @Override
            public void onItemClick(View view, int position, StopPoint item) {
                if (isPickup) {
                    pickupPoint = item;
                    updatePickupText();
                } else {
                    dropOffPoint = item;
                    updateDropOffText();
                }
            }

            @Override
            public void onItemLongClick(View view, int position, StopPoint item) {

            }
        });
        dialog.show();
    }

    /**
     * Kiểm tra dữ liệu và tiếp tục
     */
    private void validateAndContinue() {
        final String name = mEdtName.getText().toString().trim();
        final String number = mEdtNumber.getText().toString().trim();
        final String email = mEdtEmail.getText().toString().trim();
        final String couponCode = mEdtVoucherCode.getText().toString().trim();

        // Fields are checked in the order name, phone, email, and only the first empty one gets
        // the error and focus; for example, with both name and email blank, only the name is
        // flagged.
        String error = getCachedResources().getString(R.string.input_empty);
        if (TextUtils.isEmpty(name)) {
            mEdtName.setError(error);
            mEdtName.requestFocus();
        } else if (TextUtils.isEmpty(number)) {
            mEdtNumber.setError(error);
            mEdtNumber.requestFocus();
        } else if (TextUtils.isEmpty(email)) {
            mEdtEmail.setError(error);
            mEdtEmail.requestFocus();
        } else if (TextUtils.isEmpty(couponCode)) {
            // A blank voucher skips the server check entirely and books with a null coupon.
            submitBooking(name, number, email, null);
        } else {
            // The progress dialog opens before the coupon request, and both callbacks dismiss it
            // before doing anything else.
            ticketActivity.showProcessing();
            String tripCode = trip != null ? trip.getTripCode() : "";
            // The coupon is checked against the trip code and the JSON list of currently selected
            // seats.
            TicketRepository.getInstance(getApp()).checkCoupon(tripCode, couponCode, getSeatIdsJson(), new ResponseCallback<Coupon>() {
                @Override
                public void onSuccess(Coupon coupon) {
                    ticketActivity.dismissProgressDialog();
                    // A successful response that yields no coupon counts as invalid and stops
                    // here, leaving the entered data on screen so the user can edit the code.
                    if (coupon == null) {
                        ticketActivity.showToastById(R.string.ticket_coupon_invalid);
                    } else {
                        submitBooking(name, number, email, coupon);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    ticketActivity.dismissProgressDialog();
                    // An error code of 401 routes to navigateToLogin; any other error shows the
                    // server message as a toast.
                    if (errorCode == 401) {
                        navigateToLogin(1003);
                    } else {
                        ticketActivity.showToast(errorMessage);
                    }
                }
            });
        }
    }

    /**
     * Tạo thông tin đặt vé và hiển thị màn thanh toans
     * @param name
     * @param number
     * @param email
     * @param coupon
     */
    private void submitBooking(String name, String number, String email, Coupon coupon) {
        // Guards the BookingRequest construction below, which dereferences trip directly.
        if (trip == null || tripDetail == null) {
            ticketActivity.showToastById(R.string.msg_e_601_not_define);
            return;
        }
        BookingRequest payment = new BookingRequest(trip.getTripCode(),
                trip.getFromName(), trip.getToName(), trip.getVehicleType(),
                trip.getCompanyName(), trip.getDepartureDate(),
                trip.getHour(), trip.getMinute());
        payment.setRouteName(trip.getRouteName());
        // Seats are recomputed from tripDetail at this moment rather than taken from any stored
        // list.
        payment.setSelectedSeats(getSelectedSeats());
        payment.setPickupPoint(pickupPoint);
        payment.setDropOffPoint(dropOffPoint);
        payment.setCustomerName(name);
        payment.setCustomerPhone(number);
        payment.setCustomerEmail(email);
        // The coupon may be null, which the payment screen treats as no discount.
        payment.setDiscount(coupon);
        // chuyển màn hình thanh toán
        ticketActivity.showPayment(payment);
    }

    /**
     * Trả về danh sách ghế được chọn
     * @return
     */
    private ArrayList<Seat> getSelectedSeats() {
        // Walks every coach's seats in order and keeps those that are both available and selected,
        // so a seat still marked selected but no longer available is dropped; the result is an
        // empty list when nothing qualifies.
        ArrayList<Seat> seats = new ArrayList<>();
        for (Coach coach : tripDetail.getCoaches()) {
            for (Seat seat : coach.getSeats()) {
                if (seat.isAvailable() && seat.isSelected()) {
                    seats.add(seat);
                }
            }
        }
        return seats;
    }

    /**
     * Trả về danh sách ghế ở dạng string json khi gọi API
     * @return
     */
    private String getSeatIdsJson() {
        // Builds a JSON array from each seat's toJson, or returns null when no seat is selected,
        // so checkCoupon receives null rather than an empty array.
        ArrayList<Seat> selectedSeats = getSelectedSeats();
        if (selectedSeats != null && !selectedSeats.isEmpty()) {
            JSONArray json = new JSONArray();
            for (Seat s : selectedSeats) {
                json.put(s.toJson());
            }
            return json.toString();
        }
        return null;
    }


    @Override
    public String getPageName() {
        return "TicketCustomerInfoFragment";
    }

}
