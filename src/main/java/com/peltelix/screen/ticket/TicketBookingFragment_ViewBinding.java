/*
 * Connects TicketBookingFragment's eleven ButterKnife fields to the buttons, rows, labels and
 * recycler in the booking layout, and clears them again on unbind. The binding holds the fragment
 * only between construction and unbind.
 */
package com.peltelix.screen.ticket;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.toankh.roundview.RoundTextView;
import com.peltelix.R;

public class TicketBookingFragment_ViewBinding implements Unbinder {
    private TicketBookingFragment target;

    /**
     * Each lookup finds the view by id inside the inflated layout and throws if the id is missing.
     * The quoted field name is used in that error message.
     */
    public TicketBookingFragment_ViewBinding(TicketBookingFragment target, View source) {
        this.target = target;

        // Typed lookups also check the class, so an id whose view has a different type fails here
        // and not later in the fragment.
        target.mBtnFindTicket = Utils.findRequiredViewAsType(source,
                R.id.ticket_btn_find, "field 'mBtnFindTicket'",
                RoundTextView.class);
        target.mViewChooseFrom = Utils.findRequiredViewAsType(source,
                R.id.ticket_choose_from, "field 'mViewChooseFrom'",
                LinearLayout.class);
        target.mTvwChooseFrom = Utils.findRequiredViewAsType(source,
                R.id.ticket_choose_from_value, "field 'mTvwChooseFrom'",
                TextView.class);
        target.mViewChooseTo = Utils.findRequiredViewAsType(source,
                R.id.ticket_choose_to, "field 'mViewChooseTo'",
                LinearLayout.class);
        target.mTvwChooseTo = Utils.findRequiredViewAsType(source,
                R.id.ticket_choose_to_value, "field 'mTvwChooseTo'",
                TextView.class);
        // Fields declared as plain View use the untyped lookup, so any view type under this id is
        // accepted.
        target.mViewChooseDate = Utils.findRequiredView(source,
                R.id.ticket_choose_date, "field 'mViewChooseDate'");
        target.mTvwChooseDate = Utils.findRequiredViewAsType(source,
                R.id.ticket_choose_date_value, "field 'mTvwChooseDate'",
                TextView.class);
        target.mViewHistory = Utils.findRequiredView(source,
                R.id.ticket_history, "field 'mViewHistory'");
        target.mTvwHistoryLabel = Utils.findRequiredViewAsType(source,
                R.id.ticket_history_label, "field 'mTvwHistoryLabel'",
                TextView.class);
        // The whole bought-trips section, which showTripsBought shows or hides based on whether
        // the list has entries.
        target.mViewTripBought = Utils.findRequiredView(source,
                R.id.ticket_trip_bought, "field 'mViewTripBought'");
        target.mRecyclerTripBought = Utils.findRequiredViewAsType(source,
                R.id.ticket_trip_bought_recycler, "field 'mRecyclerTripBought'",
                RecyclerView.class);
    }

    /**
     * Works only once: the target reference is cleared first and a second call throws
     * IllegalStateException. All eleven view fields are set to null so the fragment stops holding
     * the destroyed views.
     */
    public void unbind() {
        TicketBookingFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mBtnFindTicket = null;
        target.mViewChooseFrom = null;
        target.mTvwChooseFrom = null;
        target.mViewChooseTo = null;
        target.mTvwChooseTo = null;
        target.mViewChooseDate = null;
        target.mTvwChooseDate = null;
        target.mViewHistory = null;
        target.mTvwHistoryLabel = null;
        target.mViewTripBought = null;
        target.mRecyclerTripBought = null;
    }
}
