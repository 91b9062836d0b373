/*
 * Connects the fragment's view fields to the views in its inflated layout and later clears them.
 * The constructor looks up each id in the given root view and assigns the result to the matching
 * field. unbind sets those fields and the stored target back to null.
 */
package com.peltelix.screen.gotadi;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.peltelix.R;

public class GotadiOrderDetailFragment_ViewBinding implements Unbinder {
  private GotadiOrderDetailFragment target;

  public GotadiOrderDetailFragment_ViewBinding(GotadiOrderDetailFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the layout or the view has the wrong type; the
    // quoted text names the field in that error.
    target.mTvwTitle = Utils.findRequiredViewAsType(source, R.id.gotadi_confirm_title, "field 'mTvwTitle'", TextView.class);
    target.mTvwOrderPnrLabel = Utils.findRequiredViewAsType(source, R.id.gotadi_detail_pnr_label, "field 'mTvwOrderPnrLabel'", TextView.class);
    target.mTvwOrderPnr = Utils.findRequiredViewAsType(source, R.id.gotadi_detail_pnr, "field 'mTvwOrderPnr'", TextView.class);
    target.mViewHotel = Utils.findRequiredView(source, R.id.gotadi_confirm_hotel_view, "field 'mViewHotel'");
    target.mTvwHotelName = Utils.findRequiredViewAsType(source, R.id.gotadi_confirm_hotel_name, "field 'mTvwHotelName'", TextView.class);
    target.mTvwHotelCheckIn = Utils.findRequiredViewAsType(source, R.id.gotadi_confirm_hotel_checkin, "field 'mTvwHotelCheckIn'", TextView.class);
    target.mTvwHotelCheckOut = Utils.findRequiredViewAsType(source, R.id.gotadi_confirm_hotel_checkout, "field 'mTvwHotelCheckOut'", TextView.class);
    target.mViewDivider = Utils.findRequiredView(source, R.id.gotadi_confirm_flights_divider, "field 'mViewDivider'");
    target.mRecyclerFlights = Utils.findRequiredViewAsType(source, R.id.gotadi_confirm_flights, "field 'mRecyclerFlights'", RecyclerView.class);
    target.mTvwTotalMoney = Utils.findRequiredViewAsType(source, R.id.gotadi_confirm_total_money, "field 'mTvwTotalMoney'", TextView.class);
  }

  @Override
  public void unbind() {
    GotadiOrderDetailFragment target = this.target;
    // Because the target is cleared first, a second unbind call fails with IllegalStateException
    // instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvwTitle = null;
    target.mTvwOrderPnrLabel = null;
    target.mTvwOrderPnr = null;
    target.mViewHotel = null;
    target.mTvwHotelName = null;
    target.mTvwHotelCheckIn = null;
    target.mTvwHotelCheckOut = null;
    target.mViewDivider = null;
    target.mRecyclerFlights = null;
    target.mTvwTotalMoney = null;
  }
}
