/*
 * Shows the booking history as a vertical list, newest first, inside an empty-state container that
 * offers a retry. onCreateView binds the RecyclerView, attaches the empty view with this fragment
 * as the retry listener, resets the adapter and starts loadHistory; onRetry repeats the load. A
 * successful response is sorted, stored in historyList and passed to refreshList, which creates
 * the adapter on first use and otherwise swaps its data.
 */
package com.peltelix.screen.ticket;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.toankh.ui.regular.recyclerview.DividerItemDecoration;
import com.peltelix.R;
import com.peltelix.adapter.TripBoughtAdapter;
import com.peltelix.base.EmptyViewFragment;
import com.peltelix.database.model.Booking;
import com.peltelix.helper.ComparatorFactory;
import com.peltelix.listener.ItemClickListener;
import com.peltelix.listener.ResponseCallback;

import java.util.ArrayList;
import java.util.Collections;

public class TicketHistoryFragment extends EmptyViewFragment implements EmptyViewFragment.RetryListener {

    private static final String TAG = "TicketHistoryFragment";

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    private TicketActivity activity;
    private ArrayList<Booking> historyList;
    private TripBoughtAdapter adapter;

    public static TicketHistoryFragment newInstance() {
        TicketHistoryFragment fragment = new TicketHistoryFragment();
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (TicketActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recycler, container, false);
        ButterKnife.bind(this, view);
        attachEmptyView(inflater, mRecyclerView, this);
        // Clearing the adapter makes refreshList build a new adapter and set up the freshly
        // inflated RecyclerView, instead of updating an adapter attached to an earlier view.
        adapter = null;
        loadHistory();
        return view;
    }

    @Override
    public void onRetry() {
        loadHistory();
    }

    /**
     * Tải lịch sử đặt vé
     */
    private void loadHistory() {
        showLoading();
        TicketRepository.getInstance(getApp()).loadTicketHistory(new ResponseCallback<ArrayList<Booking>>() {
            @Override
            public void onSuccess(ArrayList<Booking> bookings) {
                // The bookings are sorted in place with the reverse timestamp comparator before
                // being stored, so the adapter always receives the list already ordered.
                Collections.sort(bookings, ComparatorFactory.reverseTimestampComparator());

                historyList = bookings;
                refreshList();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // Errors only show the message through the empty-view container, where onRetry can
                // start the load again.
                showErrorMessage(errorMessage);
            }
        });
    }

    /**
     * Làm tươi danh sách
     */
    private void refreshList() {
        if (adapter == null) {
            // Item clicks and long clicks are deliberately no-ops here.
            adapter = new TripBoughtAdapter(getApp(), activity, historyList, new ItemClickListener<Booking>() {
                @Override
                public void onItemClick(View view, int position, Booking item) {

                }

                @Override
                public void onItemLongClick(View view, int position, Booking item) {

                }
            });
            // Layout manager, divider and adapter are installed only on the first call; later
            // calls go through setTrips and notifyDataSetChanged, so the divider decoration is not
            // added twice.
            mRecyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
            mRecyclerView.addItemDecoration(new DividerItemDecoration(activity, R.drawable.recycler_divider));
            mRecyclerView.setAdapter(adapter);
        } else {
            adapter.setTrips(historyList);
            adapter.notifyDataSetChanged();
        }
        // A null or empty list shows the empty state, and the adapter is still set up before this
        // check.
        if (historyList == null || historyList.isEmpty()) {
            showEmptyState();
        } else {
            hideEmptyView();
        }
    }

    @Override
    public String getPageName() {
        return "Lịch sử đặt xe";
    }
}
