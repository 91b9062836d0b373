/*
 * Connects TicketChooseSeatFragment's view fields to the views in its inflated layout, and clears
 * them again later. The constructor looks up each field's view by id, checking its type where the
 * field needs one. unbind sets every field back to null and may run only once for each binding.
 */
package com.peltelix.screen.ticket;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.toankh.roundview.RoundTextView;
import com.peltelix.R;

public class TicketChooseSeatFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment whose fields are filled; unbind sets it to null, which is how a second
   * unbind is detected.
   */
  private TicketChooseSeatFragment target;

  public TicketChooseSeatFragment_ViewBinding(TicketChooseSeatFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent from the layout or its view has another
    // type, and the description string names the field in that error.
    target.mTvwSeatAvailable = Utils.findRequiredViewAsType(source, R.id.ticket_seat_available, "field 'mTvwSeatAvailable'", TextView.class);
    target.mTvwPolicyCancel = Utils.findRequiredViewAsType(source, R.id.ticket_seat_policy_cancel, "field 'mTvwPolicyCancel'", TextView.class);
    target.mTvwSeatsCode = Utils.findRequiredViewAsType(source, R.id.ticket_seat_code_value, "field 'mTvwSeatsCode'", TextView.class);
    target.mTvwTotalMoney = Utils.findRequiredViewAsType(source, R.id.ticket_seat_total_money, "field 'mTvwTotalMoney'", TextView.class);
    target.mBtnContinue = Utils.findRequiredViewAsType(source, R.id.ticket_seat_continue, "field 'mBtnContinue'", RoundTextView.class);
    target.mTvwFirstName = Utils.findRequiredViewAsType(source, R.id.ticket_seat_coach_first_name, "field 'mTvwFirstName'", TextView.class);
    target.mRecyclerFirst = Utils.findRequiredViewAsType(source, R.id.ticket_seat_coach_first, "field 'mRecyclerFirst'", RecyclerView.class);
    // The second coach block stays a plain View because only its visibility is changed.
    target.mViewCoachSecond = Utils.findRequiredView(source, R.id.ticket_seat_coach_second_parent, "field 'mViewCoachSecond'");
    target.mTvwSecondName = Utils.findRequiredViewAsType(source, R.id.ticket_seat_coach_second_name, "field 'mTvwSecondName'", TextView.class);
    target.mRecyclerSecond = Utils.findRequiredViewAsType(source, R.id.ticket_seat_coach_second, "field 'mRecyclerSecond'", RecyclerView.class);
  }


  @Override
  public void unbind() {
    TicketChooseSeatFragment target = this.target;
    // A second call throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Once the fields are nulled, any fragment code that reaches these views afterwards gets null.
    target.mTvwSeatAvailable = null;
    target.mTvwPolicyCancel = null;
    target.mTvwSeatsCode = null;
    target.mTvwTotalMoney = null;
    target.mBtnContinue = null;
    target.mTvwFirstName = null;
    target.mRecyclerFirst = null;
    target.mViewCoachSecond = null;
    target.mTvwSecondName = null;
    target.mRecyclerSecond = null;
  }
}
