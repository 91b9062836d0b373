/*
 * Connects TicketChooseTripFragment's view fields to the views in its inflated layout, and clears
 * them again later. The constructor looks up each view by id, checking its type where the field
 * needs one. unbind sets every field back to null and may run only once for each binding.
 */
package com.peltelix.screen.ticket;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.toankh.roundview.RoundTextView;
import com.peltelix.R;

public class TicketChooseTripFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment whose fields are filled; unbind sets it to null, which lets a repeated
   * unbind be detected.
   */
  private TicketChooseTripFragment target;

  public TicketChooseTripFragment_ViewBinding(TicketChooseTripFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing from the layout or the view has a
    // different type, and the quoted field name goes into that error.
    target.mTvwDate = Utils.findRequiredViewAsType(source, R.id.ticket_choose_trip_date, "field 'mTvwDate'", TextView.class);
    target.mTvwFrom = Utils.findRequiredViewAsType(source, R.id.ticket_choose_trip_from, "field 'mTvwFrom'", TextView.class);
    target.mTvwTo = Utils.findRequiredViewAsType(source, R.id.ticket_choose_trip_to, "field 'mTvwTo'", TextView.class);
    // The sort headers are plain Views because they only receive clicks.
    target.mViewSortDeparture = Utils.findRequiredView(source, R.id.ticket_choose_trip_sort_departure, "field 'mViewSortDeparture'");
    target.mImgSortDepartureState = Utils.findRequiredViewAsType(source, R.id.ticket_choose_trip_sort_departure_state, "field 'mImgSortDepartureState'", ImageView.class);
    target.mViewSortPrice = Utils.findRequiredView(source, R.id.ticket_choose_trip_sort_price, "field 'mViewSortPrice'");
    target.mImgSortPriceState = Utils.findRequiredViewAsType(source, R.id.ticket_choose_trip_sort_price_state, "field 'mImgSortPriceState'", ImageView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.ticket_choose_trip_recycler, "field 'mRecyclerView'", RecyclerView.class);
    target.mBtnChoose = Utils.findRequiredViewAsType(source, R.id.ticket_choose_trip_btn, "field 'mBtnChoose'", RoundTextView.class);
  }


  @Override
  public void unbind() {
    TicketChooseTripFragment target = this.target;
    // A repeated unbind throws rather than passing unnoticed.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the fragment's view fields are null, so fragment code that reaches them after
    // unbinding fails.
    target.mTvwDate = null;
    target.mTvwFrom = null;
    target.mTvwTo = null;
    target.mViewSortDeparture = null;
    target.mImgSortDepartureState = null;
    target.mViewSortPrice = null;
    target.mImgSortPriceState = null;
    target.mRecyclerView = null;
    target.mBtnChoose = null;
  }
}
