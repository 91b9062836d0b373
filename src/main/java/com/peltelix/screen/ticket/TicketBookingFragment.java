/*
 * Builds the booking form: departure and destination cities picked through ChooseDataActivity, a
 * travel date from a date picker, and a list of trips already bought that can be cancelled for a
 * refund. Picked cities come back through onActivityResult, keyed by request code 1 or 2. The date
 * is kept in the day, month and year fields, with month zero-based as in Calendar. The bought list
 * is fetched again on every resume and drawn by showTripsBought. Cancelling runs three steps in
 * order: fee lookup, confirm dialog, then refund request.
 */
package com.peltelix.screen.ticket;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.toankh.roundview.RoundTextView;
import com.toankh.ui.regular.recyclerview.DividerItemDecoration;
import com.peltelix.R;
import com.peltelix.adapter.TripTicketAdapter;
import com.peltelix.base.BaseFragment;
import com.peltelix.database.model.Booking;
import com.peltelix.database.model.TicketCity;
import com.peltelix.helper.ActivityLauncher;
import com.peltelix.helper.DateFormatter;
import com.peltelix.listener.ItemClickListener;
import com.peltelix.listener.ResponseCallback;
import com.peltelix.utils.AppUtils;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

public class TicketBookingFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = TicketBookingFragment.class.getSimpleName();
    @BindView(R.id.ticket_btn_find)
    RoundTextView mBtnFindTicket;
    @BindView(R.id.ticket_choose_from)
    LinearLayout mViewChooseFrom;
    @BindView(R.id.ticket_choose_from_value)
    TextView mTvwChooseFrom;
    @BindView(R.id.ticket_choose_to)
    LinearLayout mViewChooseTo;
    @BindView(R.id.ticket_choose_to_value)
    TextView mTvwChooseTo;
    @BindView(R.id.ticket_choose_date)
    View mViewChooseDate;
    @BindView(R.id.ticket_choose_date_value)
    TextView mTvwChooseDate;
    @BindView(R.id.ticket_history)
    View mViewHistory;
    @BindView(R.id.ticket_history_label)
    TextView mTvwHistoryLabel;
    @BindView(R.id.ticket_trip_bought)
    View mViewTripBought;
    @BindView(R.id.ticket_trip_bought_recycler)
    RecyclerView mRecyclerTripBought;
    /**
     * Both stay null until a city is picked, and bookTrip refuses to continue while either is
     * null.
     */
    private TicketCity fromCity;
    private TicketCity toCity;
    /**
     * Null after a failed fetch; otherwise the list last returned by loadBoughtTickets, which a
     * successful refund edits in place.
     */
    private ArrayList<Booking> tripsBought;
    /**
     * Created once per view by showTripsBought and reset in onDestroyView so the next view builds
     * its own.
     */
    private TripTicketAdapter adapter;

    /**
     * Selected date: month is zero-based as in Calendar and gets 1 added only when formatted, so 5
     * January is stored as day 5, month 0.
     */
    private int day;
    private int month;
    private int year;

    /**
     * Kept so a second tap on the date row does not open another dialog while one is showing.
     */
    private DatePickerDialog datePicker;

    /**
     * Host activity, set by a cast in onAttach, so this fragment only works inside TicketActivity.
     */
    private TicketActivity activity;

    public TicketBookingFragment() {
    }

    public static TicketBookingFragment newInstance() {
        return new TicketBookingFragment();
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        this.activity = (TicketActivity) context;
    }

    @Override
    public String getPageName() {
        return getCachedResources().getString(R.string.ticket_booking);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_ticket_booking, container, false);
        ButterKnife.bind(this, contentView);
        initViews();
        setupListeners();
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops any bought-tickets request still in flight by its tag, so its callback does not
        // draw into the destroyed view.
        getApp().cancelPendingRequests("vexere/list");
        adapter = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetched on every resume, so the list reflects changes made on later screens once the
        // user comes back.
        fetchTripsBought();
        Log.d(TAG, "onResume: ");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ticket_btn_find:
                bookTrip();
                break;

            // Request code 1 marks the departure pick and 2 the destination; onActivityResult
            // reads the city back by that code.
            case R.id.ticket_choose_from:
                openCityPicker(1);
                break;

            case R.id.ticket_choose_to:
                openCityPicker(2);
                break;

            case R.id.ticket_choose_date:
                if (datePicker == null || !datePicker.isShowing()) {
                    showDatePicker();
                }
                break;

            case R.id.ticket_history:
                activity.showHistory();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code other than 1 is taken as the destination pick; the city comes from the
        // "entry" extra set by ChooseDataActivity.finishWithCity.
        if (resultCode == Activity.RESULT_OK) {
            TicketCity city = data.getParcelableExtra("entry");
            // request code 1 picks the departure city, any other the destination
            if (requestCode == 1) {
                fromCity = city;
                mTvwChooseFrom.setVisibility(View.VISIBLE);
                mTvwChooseFrom.setText(fromCity.getName());
            } else {
                toCity = city;
                mTvwChooseTo.setVisibility(View.VISIBLE);
                mTvwChooseTo.setText(toCity.getName());
            }
        }
    }

    private void setupListeners() {
        mViewChooseFrom.setOnClickListener(this);
        mViewChooseTo.setOnClickListener(this);
        mViewChooseDate.setOnClickListener(this);
        mBtnFindTicket.setOnClickListener(this);
        mViewHistory.setOnClickListener(this);
    }

    /**
     * Starts with today's date and hides both city values and the bought-trips section until they
     * have content. The history label is underlined over its full length.
     */
    private void initViews() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        setDate(day, month, year);
        mTvwChooseTo.setVisibility(View.GONE);
        mTvwChooseFrom.setVisibility(View.GONE);
        mViewTripBought.setVisibility(View.GONE);

        SpannableString content = new SpannableString(
                getCachedResources().getString(R.string.ticket_history));
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        mTvwHistoryLabel.setText(content);
    }

    /**
     * The title shown by ChooseDataActivity is chosen from the same code, and the "city" key makes
     * that activity show ChooseCityFragment.
     */
    private void openCityPicker(int reqCode) {
        String title = getCachedResources().getString(
                reqCode == 1
                        ? R.string.ticket_city_from : R.string.ticket_city_to);
        Intent intent = new Intent(activity, ChooseDataActivity.class);
        intent.putExtra("fragment", "city");
        intent.putExtra("title", title);
        startActivityForResult(intent, reqCode);
    }

    private void showDatePicker() {
        // The dialog opens on the currently stored date, not on today.
        datePicker = new DatePickerDialog(AppUtils.wrapWithDatePickerFix(activity),
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        setDate(day, month, year);
                    }
                }, year, month, day);
        Calendar calendar = Calendar.getInstance();
        // The minimum is ten seconds before now, so no past day can be picked while today stays
        // selectable.
        datePicker.getDatePicker().setMinDate(calendar.getTimeInMillis() - 1000 * 10);
        datePicker.show();
    }

    /**
     * The date string uses the format_date_ticket resource with the month plus one, for example
     * day 5, month 0 gives the values 5, 1 and the year. That string is also what DateFormatter
     * receives for the weekday, and the label reads "weekday, date".
     */
    private void setDate(int dayOfMonth, int month, int year) {
        this.day = dayOfMonth;
        this.month = month;
        this.year = year;

        String date = String.format(getCachedResources().getString(R.string.format_date_ticket),
                this.day, this.month + 1, this.year);
        String weekday = DateFormatter.getWeekdayOfDate(date);
        mTvwChooseDate.setText(String.format("%1$s, %2$s", weekday, date));
    }

    private void fetchTripsBought() {
        TicketRepository.getInstance(getApp()).loadBoughtTickets(
                new ResponseCallback<ArrayList<Booking>>() {
                    // Both outcomes go through showTripsBought; an error clears the list so the
                    // section is hidden.
                    @Override
                    public void onSuccess(ArrayList<Booking> response) {
                        tripsBought = response;
                        showTripsBought();
                    }

                    @Override
                    public void onError(int code, String message) {
                        tripsBought = null;
                        showTripsBought();
                    }
                });
    }

    /**
     * The section is shown only for a non-empty list; null or empty hides it. The adapter is still
     * built even when the list is null.
     */
    private void showTripsBought() {
        // The adapter, layout manager and divider are created only once per view. Later calls only
        // replace the data.
        if (adapter == null) {
            adapter = new TripTicketAdapter(getApp(), activity, tripsBought,
                    new ItemClickListener<Booking>() {
                        @Override
                        public void onItemClick(View view, int position, Booking item) {
                            // Only bookings whose confirmed seat count is exactly zero can be
                            // cancelled; any other count opens the deposit card screen instead.
                            if (item.getConfirmedSeats() == 0) {
                                confirmCancelTrip(item);
                            } else {
                                ActivityLauncher.openCardFragment(activity,
                                        getCachedResources().getString(R.string.title_deposit),
                                        1, false);
                            }
                        }

                        @Override
                        public void onItemLongClick(View view, int position, Booking item) {
                            // A long press acts exactly like a tap.
                            onItemClick(view, position, item);
                        }
                    });
            mRecyclerTripBought.setLayoutManager(new LinearLayoutManager(activity,
                    LinearLayoutManager.VERTICAL, false));
            mRecyclerTripBought.addItemDecoration(new DividerItemDecoration(activity,
                    R.drawable.recycler_divider));
            mRecyclerTripBought.setAdapter(adapter);
        } else {
            adapter.setTickets(tripsBought);
            adapter.notifyDataSetChanged();
        }

        if (tripsBought != null && !tripsBought.isEmpty()) {
            mViewTripBought.setVisibility(View.VISIBLE);
        } else {
            mViewTripBought.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the refund fee for the booking code first, because the confirm dialog shows that
     * fee. A 401 leads to login with code 1003, and any other error is shown as a toast.
     */
    private void confirmCancelTrip(final Booking item) {
        activity.showProcessing();
        TicketRepository.getInstance(getApp()).loadRefundFee(item.getCode(),
                new ResponseCallback<String>() {
                    @Override
                    public void onSuccess(String response) {
                        activity.dismissProgressDialog();
                        showCancelDialog(item, response);
                    }

                    @Override
                    public void onError(int code, String message) {
                        activity.dismissProgressDialog();
                        if (code == 401) {
                            navigateToLogin(1003);
                        } else {
                            activity.showToast(message);
                        }
                    }
                });
    }

    private void showCancelDialog(final Booking item, String fee) {
        ConfirmRefundDialog dialog = new ConfirmRefundDialog(activity, item, fee,
                new ConfirmRefundDialog.RefundConfirmListener() {
                    @Override
                    public void onConfirm(Booking confirmedItem, String fee, String reason) {
                        // The captured item is refunded, not the booking passed back by the
                        // dialog; the fee and reason come from the dialog.
                        cancelTrip(item, fee, reason);
                    }
                });
        dialog.show();
    }

    private void cancelTrip(final Booking item, String fee, String reason) {
        activity.showProcessing();
        TicketRepository.getInstance(getApp())
                .refundTicket(item.getCode(), fee, reason, new ResponseCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        activity.dismissProgressDialog();
                        activity.showToastById(R.string.ticket_cancel_success);
                        // The booking is removed from the local list and the list is redrawn
                        // instead of fetched again.
                        tripsBought.remove(item);
                        showTripsBought();
                    }

                    @Override
                    public void onError(int code, String message) {
                        activity.dismissProgressDialog();
                        if (code == 401) {
                            navigateToLogin(1003);
                        } else {
                            activity.showToast(message);
                        }
                    }
                });
    }

    /**
     * Needs both cities. The date is formatted the same way as on screen, with the month plus one,
     * and is handed to TicketActivity to open the trip list.
     */
    private void bookTrip() {
        if (fromCity == null || toCity == null) {
            activity.showToastById(R.string.msg_empty_ticket_from);
        } else {
            Log.d(TAG, "handleBooking: " + day + "-" + month + "-" + year);
            String date = String.format(getCachedResources().getString(R.string.format_date_ticket),
                    day, month + 1, year);
            activity.showChooseTrip(fromCity, toCity, date);
        }
    }
}
