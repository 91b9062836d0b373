/*
 * Shows the seat map for one trip and lets the user pick up to six seats across at most two
 * coaches before moving on to customer details. The trip comes from the fragment arguments or
 * saved state. loadSeats fetches the seat map through TicketRepository, and setupCoaches gives
 * each coach's seats to its own SeatAdapter laid out as a grid. Every seat tap in either coach
 * goes through toggleSeat, which keeps the shared selectedSeats list and then refreshes the
 * continue button and the summary of seat codes and total money. A 401 from either network call
 * sends the user to login with request code 1003, and a successful return reloads the seats.
 */
package com.peltelix.screen.ticket;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.toankh.roundview.RoundTextView;
import com.peltelix.R;
import com.peltelix.adapter.SeatAdapter;
import com.peltelix.base.BaseFragment;
import com.peltelix.database.model.Coach;
import com.peltelix.database.model.Seat;
import com.peltelix.database.model.TicketTrip;
import com.peltelix.database.model.TripInfo;
import com.peltelix.helper.NumberFormatter;
import com.peltelix.listener.ItemClickListener;
import com.peltelix.listener.ResponseCallback;
import com.peltelix.utils.AppUtils;

import java.util.ArrayList;

public class TicketChooseSeatFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "TicketChooseSeatFragment";

    /**
     * ButterKnife.bind fills these views in onCreateView, and they are null before that call, so
     * every method that touches them must run after it.
     */
    @BindView(R.id.ticket_seat_available) TextView mTvwSeatAvailable;
    @BindView(R.id.ticket_seat_policy_cancel) TextView mTvwPolicyCancel;
    @BindView(R.id.ticket_seat_code_value) TextView mTvwSeatsCode;
    @BindView(R.id.ticket_seat_total_money) TextView mTvwTotalMoney;
    @BindView(R.id.ticket_seat_continue) RoundTextView mBtnContinue;

    @BindView(R.id.ticket_seat_coach_first_name) TextView mTvwFirstName;
    @BindView(R.id.ticket_seat_coach_first) RecyclerView mRecyclerFirst;
    @BindView(R.id.ticket_seat_coach_second_parent) View mViewCoachSecond;
    @BindView(R.id.ticket_seat_coach_second_name) TextView mTvwSecondName;
    @BindView(R.id.ticket_seat_coach_second) RecyclerView mRecyclerSecond;

    /**
     * Set in onAttach by casting the host, so attaching to any other activity type throws
     * ClassCastException.
     */
    private TicketActivity activity;
    private LayoutInflater inflater;
    /**
     * Holds the last seat map delivered by loadSeats and stays null until the first successful
     * load; the continue button passes it on as it is.
     */
    private TripInfo seatMap;
    private TicketTrip trip;
    /**
     * Upper bound on selectedSeats, counted across both coaches together, so three seats in each
     * coach already reaches the limit.
     */
    private int maxSeats = 6;
    private SeatAdapter firstCoachAdapter, secondCoachAdapter;
    /**
     * Keeps the picked seats in tap order, which is also the order of the codes in the summary; it
     * is cleared on every successful reload so it never refers to seats from an older map.
     */
    private ArrayList<Seat> selectedSeats = new ArrayList<>();

    /**
     * Stores the trip as a Parcelable under "trip", the same key that restoreTrip and
     * onSaveInstanceState use.
     */
    public static TicketChooseSeatFragment newInstance(TicketTrip trip) {
        TicketChooseSeatFragment fragment = new TicketChooseSeatFragment();
        Bundle args = new Bundle();
        args.putParcelable("trip", trip);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getPageName() {
        return "Chọn ghế";
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (TicketActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ticket_choose_seat, container, false);
        this.inflater = inflater;
        // The trip must be restored before loadSeats reads its code and departure time.
        restoreTrip(savedInstanceState);
        // Binding has to come before loadSeats and the update calls below, because they all write
        // to the bound views.
        ButterKnife.bind(this, view);
        // The adapters are reset because this view holds new RecyclerViews; if an old adapter were
        // still set, the setup methods would take their else branch and never attach an adapter or
        // layout manager to the new lists.
        firstCoachAdapter = null;
        secondCoachAdapter = null;
        loadSeats();
        resolvePageName();
        // Draws the button and summary from the current selection right away, before the
        // asynchronous load replaces it.
        updateContinueButton();
        updateSummary();
        return view;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the trip is saved; the seat map and selection are rebuilt by loadSeats when the
        // view is created again.
        outState.putParcelable("trip", trip);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1003 matches the code both error handlers pass to navigateToLogin; any other request
        // code is ignored.
        switch (requestCode) {
            // request code passed to navigateToLogin
            case 1003:
                if (resultCode == Activity.RESULT_OK) {
                    loadSeats();
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ticket_seat_policy_cancel: {
                // The trip code selects which policy text is loaded.
                showCancelPolicy(trip.getTripCode());
            }
            break;
            case R.id.ticket_seat_continue: {
                // Passes the whole seat map rather than selectedSeats; the button is disabled
                // while nothing is selected, so this only runs with at least one seat picked.
                activity.showCustomerInfo(trip, seatMap);
            }
            break;
        }
    }

    /**
     * Saved state wins over the arguments so the trip survives recreation; if neither holds one,
     * the screen is popped with onBackPressed.
     */
    private void restoreTrip(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            trip = savedInstanceState.getParcelable("trip");
        } else if (getArguments() != null) {
            trip = getArguments().getParcelable("trip");
        }
        if (trip == null) {
            activity.onBackPressed();
        }

        Log.d(TAG, "ticketTrip: " + trip.getTripCode());
    }

    /**
     * Despite its name, it only wires the policy link and the continue button to onClick.
     */
    private void resolvePageName() {
        mTvwPolicyCancel.setOnClickListener(this);
        mBtnContinue.setOnClickListener(this);
    }

    /**
     * Shows the progress dialog, then asks for the seat map keyed by trip code and departure time
     * in minutes; for example, hour 7 and minute 30 give 7 * 60 + 30 = 450.
     */
    private void loadSeats() {
        activity.showProcessing();
        long departureTime = trip.getHour() * 60 + trip.getMinute();
        TicketRepository.getInstance(getApp()).loadSeatMap(trip.getTripCode(), departureTime, new ResponseCallback<TripInfo>() {
            @Override
            public void onSuccess(TripInfo data) {
                activity.dismissProgressDialog();
                // On success the map is stored, the old selection dropped and the button and
                // summary reset to the empty state, and only then are the seat count and coaches
                // redrawn.
                seatMap = data;
                selectedSeats.clear();
                updateContinueButton();
                updateSummary();
                showAvailableSeats();
                setupCoaches();
            }

            @Override
            public void onError(int code, String error) {
                activity.dismissProgressDialog();
                // A 401 goes to login instead of the error dialog, and onActivityResult reloads
                // when login returns RESULT_OK.
                if (code == 401) {
                    navigateToLogin(1003);
                } else {
                    // Any other failure shows the empty-seat message whatever the server error
                    // text was, and leaves the screen once the dialog is dismissed.
                    String des = getCachedResources().getString(R.string.msg_empty_trip_seat);
                    activity.showErrorDialogWithListener(getCachedResources().getString(R.string.title_notify),
                            des, new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {
                                    activity.onBackPressed();
                                }
                            });
                }
            }
        });
    }

    private void showAvailableSeats() {
        // Puts the map's total available seat count into the ticket_trip_seat_available format
        // string.
        String seatAvailable = String.format(getCachedResources().getString(R.string.ticket_trip_seat_available),
                seatMap.getTotalAvailableSeats());
        mTvwSeatAvailable.setText(seatAvailable);
    }

    /**
     * Builds or refreshes the first coach grid; hasName is false when this is the only coach,
     * which leaves its title blank.
     */
    private void setupFirstCoach(boolean hasName) {
        Coach coach1 = seatMap.getCoaches().get(0);
        ArrayList<Seat> coach1Seats = TicketRepository.getInstance(getApp()).buildSeatMap(coach1);
        // The first call creates the adapter and a vertical grid whose span count is the coach's
        // column count; later calls only swap the seat list and redraw.
        if (firstCoachAdapter == null) {
            firstCoachAdapter = new SeatAdapter(getApp(), coach1Seats, new ItemClickListener() {
                @Override
                public void onItemClick(View view, int position, Object data) {
                    onItemClick(view, position, (Seat) data);
                }

                @Override
                public void onItemLongClick(View view, int position, Object data) {
                    onItemLongClick(view, position, (Seat) data);
                }

                public void onItemClick(View view, int position, Seat data) {
                    // Taps on unavailable seats are ignored; for an available seat only the tapped
                    // cell is redrawn, since toggleSeat changes just that seat's flag.
                    if (data.isAvailable()) {
                        toggleSeat(data);
                        firstCoachAdapter.notifyItemChanged(position);
                    }
                }

                public void onItemLongClick(View view, int position, Seat data) {

                }
            });
            mRecyclerFirst.setLayoutManager(new GridLayoutManager(activity, coach1.getNumCols(),
                    GridLayoutManager.VERTICAL, false));
            mRecyclerFirst.setAdapter(firstCoachAdapter);
        } else {
            firstCoachAdapter.setSeats(coach1Seats);
            firstCoachAdapter.notifyDataSetChanged();
        }
        if (hasName) {
            mTvwFirstName.setText(coach1.getCoachName());
        } else {
            mTvwFirstName.setText("");
        }
    }

    /**
     * Works like setupFirstCoach for the coach at index 1, except that its name is always shown;
     * setupCoaches calls it only when there are at least two coaches.
     */
    private void setupSecondCoach() {
        Coach coach2 = seatMap.getCoaches().get(1);
        ArrayList<Seat> coach2Seats = TicketRepository.getInstance(getApp()).buildSeatMap(coach2);
        if (secondCoachAdapter == null) {
            secondCoachAdapter = new SeatAdapter(getApp(), coach2Seats, new ItemClickListener() {
                @Override
                public void onItemClick(View view, int position, Object data) {
                    onItemClick(view, position, (Seat) data);
                }

                @Override
                public void onItemLongClick(View view, int position, Object data) {
                    onItemLongClick(view, position, (Seat) data);
                }

                public void onItemClick(View view, int position, Seat data) {
                    if (data.isAvailable()) {
                        toggleSeat(data);
                        secondCoachAdapter.notifyItemChanged(position);
                    }
                }

                public void onItemLongClick(View view, int position, Seat data) {

                }
            });
            mRecyclerSecond.setLayoutManager(new GridLayoutManager(activity, coach2.getNumCols(),
                    GridLayoutManager.VERTICAL, false));
            mRecyclerSecond.setAdapter(secondCoachAdapter);
        } else {
            secondCoachAdapter.setSeats(coach2Seats);
            secondCoachAdapter.notifyDataSetChanged();
        }
        mTvwSecondName.setText(coach2.getCoachName());
    }

    /**
     * Flips a seat between selected and unselected; adding is refused with a toast once maxSeats
     * seats are held, so with 6 held a seventh tap leaves that seat unselected. Removal uses list
     * equality, so the seat passed must match an entry in the list.
     */
    private void toggleSeat(Seat seat) {
        if (seat.isSelected()) {
            seat.setSelected(false);
            selectedSeats.remove(seat);
        } else {
            if (selectedSeats.size() < maxSeats) {
                seat.setSelected(true);
                selectedSeats.add(seat);
            } else {
                String message = String.format(getCachedResources().getString(R.string.ticket_seat_max), maxSeats);
                activity.showToast(message);
            }
        }
        // Runs on every tap, including a refused one, so the button and summary always match
        // selectedSeats.
        updateContinueButton();
        updateSummary();
    }

    /**
     * Chooses the layout by coach count: none pops the screen with an error toast, one hides the
     * second coach block, and two or more show the coaches at index 0 and 1.
     */
    private void setupCoaches() {
        if (seatMap.getCoaches() == null || seatMap.getCoaches().isEmpty()) {
            activity.showToastById(R.string.msg_e_601_not_define);
            activity.onBackPressed();
        } else if (seatMap.getCoaches().size() == 1) {
            mViewCoachSecond.setVisibility(View.GONE);
            setupFirstCoach(false);
        } else {
            setupFirstCoach(true);
            mViewCoachSecond.setVisibility(View.VISIBLE);
            setupSecondCoach();
        }
    }

    /**
     * Continue is enabled only when at least one seat is selected, and the grey or primary color
     * resource marks the state.
     */
    private void updateContinueButton() {
        if (selectedSeats == null || selectedSeats.isEmpty()) {
            mBtnContinue.setEnabled(false);
            mBtnContinue.getDelegate().a(ContextCompat.getColor(activity, R.color.material_grey_200));
        } else {
            mBtnContinue.setEnabled(true);
            mBtnContinue.getDelegate().a(ContextCompat.getColor(activity, R.color.colorPrimary));
        }
    }

    /**
     * Rebuilds the summary from scratch by joining codes with ", " in selection order and summing
     * fares; seats A1 and A2 at 150000 each give "A1, A2" and 300000 formatted through
     * format_amount. With nothing selected the codes are empty and the total is 0.
     */
    private void updateSummary() {
        long totalMoney = 0;
        StringBuilder seatCodes = new StringBuilder();
        if (selectedSeats != null && !selectedSeats.isEmpty()) {
            for (Seat seat : selectedSeats) {
                totalMoney = totalMoney + seat.getFare();
                if (seatCodes.length() > 0) {
                    seatCodes.append(", ");
                }
                seatCodes.append(seat.getSeatCode());
            }
        }
        mTvwSeatsCode.setText(seatCodes.toString());
        mTvwTotalMoney.setText(String.format(getCachedResources().getString(R.string.format_amount),
                NumberFormatter.getInstance().formatLong(totalMoney)));
    }

    /**
     * Loads the cancellation policy for the trip and shows it, parsed as HTML, in a dialog that a
     * button or an outside tap closes. A 401 goes to login as in loadSeats, and other errors show
     * the server message as a toast.
     */
    private void showCancelPolicy(String tripCode) {
        activity.showProcessing();
        TicketRepository.getInstance(getApp()).loadCancelPolicy(tripCode, new ResponseCallback<String>() {
            @Override
            public void onSuccess(String data) {
                activity.dismissProgressDialog();
                new MaterialDialog.Builder(activity)
                        .title(R.string.ticket_policy_cancel)
                        .canceledOnTouchOutside(true)
                        .content(AppUtils.fromHtml(data))
                        .positiveText(R.string.close)
                        .build()
                        .show();
            }

            @Override
            public void onError(int code, String error) {
                activity.dismissProgressDialog();
                if (code == 401) {
                    navigateToLogin(1003);
                } else {
                    activity.showToast(error);
                }
            }
        });
    }

}
