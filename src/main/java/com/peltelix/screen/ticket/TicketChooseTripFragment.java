/*
 * Lists the trips between two cities on one date, lets the user sort them and pick one, and hands
 * the picked trip to the host activity's seat step. The cities and date come from the arguments or
 * saved state. loadTrips fetches the list through TicketRepository and sorts it by departure, and
 * TripAdapter shows it. The adapter, the sort methods and the selection lookup all share the trips
 * list. Selection lives in each trip's selected flag, so sorting keeps the chosen trip. A 401
 * leads to login with request code 1003, and a successful return fetches the list again.
 */
package com.peltelix.screen.ticket;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.toankh.roundview.RoundTextView;
import com.peltelix.R;
import com.peltelix.adapter.TripAdapter;
import com.peltelix.base.BaseFragment;
import com.peltelix.database.model.TicketCity;
import com.peltelix.database.model.TicketTrip;
import com.peltelix.helper.ComparatorFactory;
import com.peltelix.helper.DateFormatter;
import com.peltelix.listener.ItemClickListener;
import com.peltelix.listener.ResponseCallback;

import java.util.ArrayList;
import java.util.Collections;

public class TicketChooseTripFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "TicketChooseTripFragment";

    @BindView(R.id.ticket_choose_trip_date) TextView mTvwDate;
    @BindView(R.id.ticket_choose_trip_from) TextView mTvwFrom;
    @BindView(R.id.ticket_choose_trip_to) TextView mTvwTo;
    @BindView(R.id.ticket_choose_trip_sort_departure) View mViewSortDeparture;
    @BindView(R.id.ticket_choose_trip_sort_departure_state) ImageView mImgSortDepartureState;
    @BindView(R.id.ticket_choose_trip_sort_price) View mViewSortPrice;
    @BindView(R.id.ticket_choose_trip_sort_price_state) ImageView mImgSortPriceState;
    @BindView(R.id.ticket_choose_trip_recycler) RecyclerView mRecyclerView;
    @BindView(R.id.ticket_choose_trip_btn) RoundTextView mBtnChoose;

    /**
     * Set in onAttach by casting the host, so any other host activity type throws
     * ClassCastException.
     */
    private TicketActivity activity;
    private TripAdapter tripAdapter;
    private TicketCity cityFrom;
    private TicketCity cityTo;
    private String date;
    /**
     * The adapter gets this same list on first setup, so sorting it in place and calling
     * notifyDataSetChanged reorders the screen; it stays null until the first successful load.
     */
    private ArrayList<TicketTrip> trips;
    /**
     * At most one of isDepartureSort and isPriceSort is true. Each direction flag is kept while
     * the other key is active, so going back to a key resumes its last direction.
     */
    private boolean
            isDepartureSort = false, isDepartureDescending = false,
            isPriceSort = false, isPriceDescending = false;

    /**
     * The keys "from", "to" and "date" are the ones restoreArguments and onSaveInstanceState read
     * and write.
     */
    public static TicketChooseTripFragment newInstance(TicketCity cityFrom, TicketCity cityTo, String date) {
        TicketChooseTripFragment fragment = new TicketChooseTripFragment();
        Bundle args = new Bundle();
        args.putParcelable("from", cityFrom);
        args.putParcelable("to", cityTo);
        args.putString("date", date);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getPageName() {
        return "Chọn chuyến";
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (TicketActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ticket_choose_trip, container, false);
        // The arguments must be restored before anything reads the cities or date, and binding
        // must come before the views are touched.
        restoreArguments(savedInstanceState);
        ButterKnife.bind(this, view);
        resolvePageName();
        // No sort flag is set yet, so both sort icons start hidden until the load succeeds.
        updateSortIcons();
        loadTrips();
        bindListeners();
        // Choose stays disabled until a row is tapped.
        updateChooseButton(false);
        return view;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the search inputs are saved; on recreation loadTrips fetches the list again and
        // rebuilds the sort and selection.
        outState.putParcelable("from", cityFrom);
        outState.putParcelable("to", cityTo);
        outState.putString("date", date);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1003 matches the code both error handlers pass to navigateToLogin.
        switch (requestCode) {
            // request code passed to navigateToLogin
            case 1003:
                if (resultCode == Activity.RESULT_OK) {
                    loadTrips();
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ticket_choose_trip_sort_departure: {
                sortByDeparture();
            }
            break;
            case R.id.ticket_choose_trip_sort_price: {
                sortByPrice();
            }
            break;
            case R.id.ticket_choose_trip_btn: {
                chooseSelectedTrip();
            }
            break;
        }
    }

    /**
     * Saved state takes precedence over the arguments, and a missing city on either side pops the
     * screen; the date is not checked here.
     */
    private void restoreArguments(Bundle bundle) {
        if (bundle != null) {
            cityFrom = bundle.getParcelable("from");
            cityTo = bundle.getParcelable("to");
            date = bundle.getString("date");
        } else if (getArguments() != null) {
            cityFrom = getArguments().getParcelable("from");
            cityTo = getArguments().getParcelable("to");
            date = getArguments().getString("date");
        }
        if (cityFrom == null || cityTo == null) {
            activity.onBackPressed();
        }
    }

    /**
     * Despite its name, this fills the header: the date shown as "weekday, date" using
     * DateFormatter, plus the two city names.
     */
    private void resolvePageName() {
        String dayOfWeek = DateFormatter.getWeekdayOfDate(date);
        mTvwDate.setText(String.format("%1$s, %2$s", dayOfWeek, date));
        mTvwFrom.setText(cityFrom.getName());
        mTvwTo.setText(cityTo.getName());
    }

    private void bindListeners() {
        mViewSortDeparture.setOnClickListener(this);
        mViewSortPrice.setOnClickListener(this);
        mBtnChoose.setOnClickListener(this);
    }

    private void loadTrips() {
        Log.d(TAG, "loadData: " + date);
        // The date is reformatted through DateFormatter before the search, and each callback
        // dismisses the progress dialog first.
        String formatDate = DateFormatter.formatDashDate(DateFormatter.parseDate(date).getTime());
        activity.showProcessing();
        TicketRepository.getInstance(getApp()).searchTrips(cityFrom, cityTo, formatDate, new ResponseCallback<ArrayList<TicketTrip>>() {
            @Override
            public void onSuccess(ArrayList<TicketTrip> data) {
                activity.dismissProgressDialog();
                trips = data;
                // An empty result shows the empty-trip dialog and leaves the screen when the
                // dialog is dismissed.
                if (trips.isEmpty()) {
                    String des = getCachedResources().getString(R.string.msg_empty_trip);
                    activity.showErrorDialogWithListener(getCachedResources().getString(R.string.title_notify),
                            des, new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {
                                    activity.onBackPressed();
                                }
                            });
                } else {
                    // A fresh list is shown sorted by departure ascending. isPriceDescending keeps
                    // its old value, so a later price tap uses its previous direction.
                    isDepartureSort = true;
                    isDepartureDescending = false;
                    isPriceSort = false;
                    Collections.sort(trips, ComparatorFactory.tripNumberComparator());
                    updateSortIcons();
                    setupTripAdapter(trips);
                }
            }

            @Override
            public void onError(int code, String error) {
                activity.dismissProgressDialog();
                // A 401 goes to login; other errors show the same empty-trip dialog as an empty
                // list.
                if (code == 401) {
                    navigateToLogin(1003);
                } else {
                    String des = getCachedResources().getString(R.string.msg_empty_trip);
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

    /**
     * The first call creates the adapter with a vertical list; later loads just hand over the new
     * list and redraw.
     */
    private void setupTripAdapter(ArrayList<TicketTrip> trips) {
        if (tripAdapter == null) {
            tripAdapter = new TripAdapter(getApp(), trips, new ItemClickListener() {
                @Override
                public void onItemClick(View view, int position, Object data) {
                    onItemClick(view, position, (TicketTrip) data);
                }

                @Override
                public void onItemLongClick(View view, int position, Object data) {
                    onItemLongClick(view, position, (TicketTrip) data);
                }

                public void onItemClick(View view, int position, TicketTrip data) {
                    // Keeps a single selection: tapping an unselected row clears every flag and
                    // marks the tapped one, while tapping the row already selected changes
                    // nothing, so a selection can be moved but not removed. A full redraw is
                    // needed because the previously selected row changes as well.
                    if (TicketChooseTripFragment.this.trips != null) {
                        if (!data.isSelected()) {
                            // Bỏ chọn item đang chọn trước đó
                            for (TicketTrip trip : TicketChooseTripFragment.this.trips) {
                                trip.setSelected(false);
                            }
                            // Cập nhật trạng thái chọn cho hàng vừa click
                            data.setSelected(true);
                            tripAdapter.notifyDataSetChanged();
                            updateChooseButton(true);
                        }
                    }
                }

                public void onItemLongClick(View view, int position, TicketTrip data) {

                }

            });
            mRecyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
            mRecyclerView.setAdapter(tripAdapter);
        } else {
            tripAdapter.setTrips(trips);
            tripAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The first tap makes departure the active key with its remembered direction, and further taps
     * flip the direction. The list is always re-sorted ascending with tripNumberComparator and
     * then reversed for descending, so trips ordered 1, 2, 3 become 3, 2, 1.
     */
    private void sortByDeparture() {
        if (isDepartureSort) {
            isDepartureDescending = !isDepartureDescending;
        } else {
            isDepartureSort = true;
            isPriceSort = false;
        }
        updateSortIcons();
        // Before the first load there is nothing to sort, so only the icon changes.
        if (trips != null && tripAdapter != null) {
            Collections.sort(trips, ComparatorFactory.tripNumberComparator());
            if (isDepartureDescending) {
                Collections.reverse(trips);
            }
            tripAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Toggles the price key the same way sortByDeparture toggles departure, but sorts with
     * ComparatorFactory.tripTimeComparator before the optional reverse.
     */
    private void sortByPrice() {
        if (isPriceSort) {
            isPriceDescending = !isPriceDescending;
        } else {
            isPriceSort = true;
            isDepartureSort = false;
        }
        updateSortIcons();
        if (trips != null) {
            Collections.sort(trips, ComparatorFactory.tripTimeComparator());
            if (isPriceDescending) {
                Collections.reverse(trips);
            }
            tripAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The icon shows only on the active key, with ic_ticket_sort for descending and
     * ic_ticket_sort_reverse for ascending. With no active key both icons are hidden, which is the
     * state before the first load.
     */
    private void updateSortIcons() {
        if (isDepartureSort) {
            mImgSortDepartureState.setVisibility(View.VISIBLE);
            mImgSortPriceState.setVisibility(View.INVISIBLE);
            mImgSortDepartureState.setImageResource(isDepartureDescending ? R.drawable.ic_ticket_sort : R.drawable.ic_ticket_sort_reverse);
        } else if (isPriceSort) {
            mImgSortDepartureState.setVisibility(View.INVISIBLE);
            mImgSortPriceState.setVisibility(View.VISIBLE);
            mImgSortPriceState.setImageResource(isPriceDescending ? R.drawable.ic_ticket_sort : R.drawable.ic_ticket_sort_reverse);
        } else {
            mImgSortDepartureState.setVisibility(View.INVISIBLE);
            mImgSortPriceState.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A missing or empty list shows an undefined-error toast and no selected row shows a
     * no-selection toast; otherwise the selected trip goes to activity.showChooseSeat.
     */
    private void chooseSelectedTrip() {
        if (trips == null || trips.isEmpty()) {
            activity.showToastById(R.string.msg_e_601_not_define);
        } else {
            TicketTrip trip = getSelectedTrip();
            if (trip == null) {
                activity.showToastById(R.string.msg_no_selected_trip);
            } else {
                activity.showChooseSeat(trip);
            }
        }
    }

    /**
     * Returns the first trip whose flag is set, or null if none is; the click handler keeps at
     * most one flag set.
     */
    private TicketTrip getSelectedTrip() {
        TicketTrip trip = null;
        for (TicketTrip tmp : trips) {
            if (tmp.isSelected()) {
                trip = tmp;
                break;
            }
        }
        return trip;
    }

    /**
     * Sets the enabled state and picks the primary or grey color resource to match it.
     */
    private void updateChooseButton(boolean hasSelected) {
        if (hasSelected) {
            mBtnChoose.setEnabled(true);
            mBtnChoose.getDelegate().a(ContextCompat.getColor(activity, R.color.colorPrimary));
        } else {
            mBtnChoose.setEnabled(false);
            mBtnChoose.getDelegate().a(ContextCompat.getColor(activity, R.color.material_grey_200));
        }
    }

}
