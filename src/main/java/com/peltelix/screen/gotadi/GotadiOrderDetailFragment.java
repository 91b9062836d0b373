/*
 * Shows the details of one order, either a hotel stay or a list of flight itineraries, loaded from
 * the server. onCreateView binds the views, reads the order type and id, and lays out the screen
 * for that type. It then starts fetchOrderDetail, whose success callback parses the JSON and fills
 * the views. A 401 error sends the user to login, and a successful return from login repeats the
 * fetch. The type and id are saved and restored when the fragment is recreated, and pending
 * requests are cancelled when the view is destroyed.
 */
package com.peltelix.screen.gotadi;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.toankh.ui.regular.recyclerview.DividerItemDecoration;
import com.peltelix.R;
import com.peltelix.adapter.GoTadiItineraryAdapter;
import com.peltelix.base.BaseActivity;
import com.peltelix.base.BaseFragment;
import com.peltelix.database.model.GoTadiItinerary;
import com.peltelix.helper.NumberFormatter;
import com.peltelix.listener.ResponseCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GotadiOrderDetailFragment extends BaseFragment {
    private static final String TAG = GotadiOrderDetailFragment.class.getSimpleName();

    /**
     * Host activity, cast in onAttach; used for the progress dialog, action bar title, error
     * dialog and closing the screen.
     */
    private BaseActivity activity;
    /**
     * Filled by readArguments and written back in onSaveInstanceState; orderType decides the
     * layout, and orderId becomes null if no id was stored.
     */
    private String orderType = "";
    private String orderId = "";

    @BindView(R.id.gotadi_confirm_title)
    TextView mTvwTitle;
    @BindView(R.id.gotadi_detail_pnr_label)
    TextView mTvwOrderPnrLabel;
    @BindView(R.id.gotadi_detail_pnr)
    TextView mTvwOrderPnr;

    @BindView(R.id.gotadi_confirm_hotel_view)
    View mViewHotel;
    @BindView(R.id.gotadi_confirm_hotel_name)
    TextView mTvwHotelName;
    @BindView(R.id.gotadi_confirm_hotel_checkin)
    TextView mTvwHotelCheckIn;
    @BindView(R.id.gotadi_confirm_hotel_checkout)
    TextView mTvwHotelCheckOut;

    @BindView(R.id.gotadi_confirm_flights_divider)
    View mViewDivider;
    @BindView(R.id.gotadi_confirm_flights)
    RecyclerView mRecyclerFlights;

    @BindView(R.id.gotadi_confirm_total_money)
    TextView mTvwTotalMoney;

    /**
     * Stores type and id under the same keys that readArguments and onSaveInstanceState use, so a
     * fresh start and a restore read them the same way.
     */
    public static GotadiOrderDetailFragment newInstance(String type, String orderId) {
        GotadiOrderDetailFragment fragment = new GotadiOrderDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        bundle.putString("order_id", orderId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host is not a BaseActivity; the rest of the fragment
        // relies on its dialog and title methods.
        this.activity = (BaseActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_gotadi_order_detail, container, false);
        // Order matters: views must be bound before configureViews touches them, and the type must
        // be read before configureViews picks the layout. The layout must be set before the fetch,
        // because showOrderDetail fills only the sections that configureViews made visible.
        ButterKnife.bind(this, rootView);
        readArguments(savedInstanceState);
        configureViews();
        resolvePageName();
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("type", orderType);
        outState.putString("order_id", orderId);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Asks the app to cancel pending requests for the endpoint paths that fetchOrderDetail and
        // createOrder use, since the views that would show their results are going away.
        getApp().cancelPendingRequests("gotadi/order-detail");
        getApp().cancelPendingRequests("gotadi/create");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1003 is the request code passed to navigateToLogin in the 401 branch; only a successful
        // login reloads the details.
        if (requestCode == 1003 && resultCode == Activity.RESULT_OK) {
            resolvePageName();
        }
    }

    private void readArguments(Bundle savedInstanceState) {
        // Saved state wins over the arguments. The type falls back to an empty string, which
        // configureViews treats as a flight order. The id has no fallback. If neither bundle
        // exists, both fields keep their initial empty strings.
        if (savedInstanceState != null) {
            orderType = savedInstanceState.getString("type", "");
            orderId = savedInstanceState.getString("order_id");
        } else if (getArguments() != null) {
            orderType = getArguments().getString("type", "");
            orderId = getArguments().getString("order_id");
        }
    }

    private void resolvePageName() {
        // Both callbacks dismiss this dialog first; called from onCreateView and again after a
        // successful login.
        activity.showProcessing();
        GotadiService.getInstance(getApp()).fetchOrderDetail(orderType, orderId, new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                activity.dismissProgressDialog();
                // Missing fields fall back to defaults: amount to 0, currency to VND, and hotel
                // name, dates and pnrCode to empty strings.
                long amount = response.optLong("amount", 0);
                String pnrCode = response.optString("pnrCode");
                String currencyCode = response.optString("currencyCode", "VND");

                String hotelName = response.optString("hotelName", "");
                // Stays null when there is no Itineraries array; otherwise each element that fails
                // to convert is skipped, so three entries with a bad second one give a list of
                // two.
                ArrayList<GoTadiItinerary> listFlights = null;
                JSONArray flightArray = response.optJSONArray("Itineraries");
                if (flightArray != null) {
                    int length = flightArray.length();
                    listFlights = new ArrayList<GoTadiItinerary>();
                    for (int i = 0; i < length; i++) {
                        try {
                            GoTadiItinerary itinerary = new GoTadiItinerary(flightArray.getJSONObject(i));
                            listFlights.add(itinerary);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                String checkin = response.optString("checkin", "");
                String checkout = response.optString("checkout", "");

                showOrderDetail(pnrCode, amount, currencyCode, hotelName, listFlights, checkin, checkout);
            }

            @Override
            public void onError(int errorCode, String message) {
                activity.dismissProgressDialog();
                // The service reports 401 when its login check fails; the user goes to login and
                // onActivityResult retries. Any other error, including -1 for no connection, shows
                // a dialog whose dismissal closes the whole activity.
                if (errorCode == 401) {
                    navigateToLogin(1003);
                } else {
                    activity.showErrorDialogWithListener(getCachedResources().getString(R.string.title_notify),
                            message, new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    activity.finish();
                                }
                            });
                }
            }
        });
    }

    private void configureViews() {
        // Only the type hotel, ignoring case, gets the hotel layout; any other value, including
        // the empty default, is shown as a flight order.
        if ("hotel".equalsIgnoreCase(orderType)) {
            activity.setActionBarTitle(getCachedResources().getString(R.string.gotadi_detail_title_hotel));
            mTvwOrderPnrLabel.setText(getCachedResources().getString(R.string.hint_order_pnr_hotel));
            mViewHotel.setVisibility(View.VISIBLE);
            mViewDivider.setVisibility(View.VISIBLE);
            mRecyclerFlights.setVisibility(View.GONE);
        } else {
            activity.setActionBarTitle(getCachedResources().getString(R.string.gotadi_detail_title_flight));
            mTvwOrderPnrLabel.setText(getCachedResources().getString(R.string.hint_order_pnr_flight));
            mViewHotel.setVisibility(View.GONE);
            mViewDivider.setVisibility(View.VISIBLE);
            mRecyclerFlights.setVisibility(View.VISIBLE);
        }
    }

    private void showOrderDetail(String pnrCode, long amount, String currencyCode, String hotelName,
                                 ArrayList<GoTadiItinerary> flights, String checkIn, String checkOut) {
        mTvwOrderPnr.setText(pnrCode);

        // The visibility set by configureViews decides what is filled, so the hotel fields and the
        // flight list are never both filled for one order.
        if (mViewHotel.getVisibility() == View.VISIBLE) {
            mTvwHotelName.setText(hotelName);
            mTvwHotelCheckIn.setText(checkIn);
            mTvwHotelCheckOut.setText(checkOut);
        }
        if (mRecyclerFlights.getVisibility() == View.VISIBLE) {
            GoTadiItineraryAdapter adapter = new GoTadiItineraryAdapter(getApp(), flights);
            mRecyclerFlights.setAdapter(adapter);
            mRecyclerFlights.setLayoutManager(new LinearLayoutManager(getApp(), LinearLayoutManager.VERTICAL, false));
            mRecyclerFlights.addItemDecoration(new DividerItemDecoration(ContextCompat.getDrawable(activity, R.drawable.recycler_divider)));
        }

        // The format string receives two arguments: the amount formatted by NumberFormatter, then
        // the currency code.
        mTvwTotalMoney.setText(String.format(getCachedResources().getString(R.string.format_time_departure),
                NumberFormatter.getInstance().formatLong(amount), currencyCode));
    }

    @Override
    public String getPageName() {
        return "gotadi order detail";
    }
}
