/*
 * Hosts the ticket booking flow in one fragment container. It starts with TicketBookingFragment
 * and adds trip, seat, customer-info, payment and history screens on top. Each show method adds
 * its fragment under the class's simple name and sets the matching action-bar title. After a back
 * press, and after recreation, the title is worked out again from the name of the top back-stack
 * entry; when the stack is empty, the booking title is used.
 */
package com.peltelix.screen.ticket;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;

import com.peltelix.R;
import com.peltelix.base.BaseActivity;
import com.peltelix.database.model.BookingRequest;
import com.peltelix.database.model.TicketCity;
import com.peltelix.database.model.TicketTrip;
import com.peltelix.database.model.TripInfo;
import com.peltelix.helper.KeyboardUtils;

public class TicketActivity extends BaseActivity {
    private static final String TAG = TicketActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_detail);
        setupToolbar((Toolbar) findViewById(R.id.toolbar));
        String fragmentTag = null;
        // Only a fresh start adds the booking fragment; after recreation the fragment manager
        // restores the screens, and the title comes from the top back-stack entry.
        if (savedInstanceState == null) {
            replaceFragment(TicketBookingFragment.newInstance(), R.id.fragment_container, null);
        } else {
            int fragmentCount = getSupportFragmentManager().getBackStackEntryCount();
            fragmentTag = fragmentCount > 0 ?
                    getSupportFragmentManager().getBackStackEntryAt(fragmentCount - 1).getName() : null;
        }
        setTitleForFragment(fragmentTag);
    }

    @Override
    public void onBackPressed() {
        // super runs first so the count below already excludes the popped screen. Popping the last
        // added screen leaves a count of zero, which gives a null tag and the booking title.
        super.onBackPressed();
        int fragmentCount = getSupportFragmentManager().getBackStackEntryCount();
        String fragmentTag = fragmentCount > 0 ?
                getSupportFragmentManager().getBackStackEntryAt(fragmentCount - 1).getName() : null;
        setTitleForFragment(fragmentTag);
    }

    /**
     * The simple class name passed as the tag must match the names that setTitleForFragment
     * compares, or the title falls back to the booking title.
     */
    public void showChooseTrip(TicketCity fromCity, TicketCity toCity, String date) {
        addFragment(TicketChooseTripFragment.newInstance(fromCity, toCity, date),
                R.id.fragment_container, TicketChooseTripFragment.class.getSimpleName());
        setTitleForFragment(TicketChooseTripFragment.class.getSimpleName());
    }

    public void showChooseSeat(TicketTrip item) {
        addFragment(TicketChooseSeatFragment.newInstance(item),
                R.id.fragment_container,
                TicketChooseSeatFragment.class.getSimpleName());
        setTitleForFragment(TicketChooseSeatFragment.class.getSimpleName());
    }

    public void showCustomerInfo(TicketTrip ticketTrip, TripInfo refreshSeats) {
        addFragment(TicketCustomerInfoFragment.newInstance(ticketTrip, refreshSeats),
                R.id.fragment_container,
                TicketCustomerInfoFragment.class.getSimpleName());
        setTitleForFragment(TicketCustomerInfoFragment.class.getSimpleName());
    }

    public void showPayment(BookingRequest bookingRequest) {
        addFragment(TicketPaymentFragment.newInstance(bookingRequest),
                R.id.fragment_container,
                TicketPaymentFragment.class.getSimpleName());
        setTitleForFragment(TicketPaymentFragment.class.getSimpleName());
    }

    public void showHistory() {
        addFragment(TicketHistoryFragment.newInstance(),
                R.id.fragment_container,
                TicketHistoryFragment.class.getSimpleName());
        setTitleForFragment(TicketHistoryFragment.class.getSimpleName());
    }

    /**
     * Also hides the soft keyboard, since every screen change passes through here. A null tag or
     * any unrecognised name selects the booking title.
     */
    private void setTitleForFragment(String fragmentTag) {
        KeyboardUtils.hideKeyboard(this);
        Log.d(TAG, "setTitle - fragmentTag: " + fragmentTag);
        if (TicketChooseTripFragment.class.getSimpleName().equals(fragmentTag)) {
            setActionBarTitle(getCachedResources().getString(R.string.ticket_choose_ticket));
        } else if (TicketChooseSeatFragment.class.getSimpleName().equals(fragmentTag)) {
            setActionBarTitle(getCachedResources().getString(R.string.ticket_choose_seat));
        } else if (TicketCustomerInfoFragment.class.getSimpleName().equals(fragmentTag)) {
            setActionBarTitle(getCachedResources().getString(R.string.ticket_customer_info));
        } else if (TicketPaymentFragment.class.getSimpleName().equals(fragmentTag)) {
            setActionBarTitle(getCachedResources().getString(R.string.ticket_pay_info));
        } else if (TicketHistoryFragment.class.getSimpleName().equals(fragmentTag)) {
            setActionBarTitle(getCachedResources().getString(R.string.ticket_history));
        } else {
            setActionBarTitle(getCachedResources().getString(R.string.ticket_booking));
        }
    }
}
