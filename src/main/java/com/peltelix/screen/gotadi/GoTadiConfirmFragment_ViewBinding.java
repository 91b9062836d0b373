/*
 * Connects GoTadiConfirmFragment's view fields to its inflated layout. The constructor looks up
 * each view by id in the given root view and assigns it to the matching field; ButterKnife's
 * required lookup throws if an id is missing or has the wrong type. unbind clears every field and
 * the target reference, so it may run only once per binding.
 */
package com.peltelix.screen.gotadi;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.toankh.roundview.RoundTextView;
import com.peltelix.R;

public class GoTadiConfirmFragment_ViewBinding implements Unbinder {
    private GoTadiConfirmFragment target;

    /**
     * Runs when ButterKnife.bind is called in onCreateView, so every field is set before the other
     * setup steps there use it.
     */
    public GoTadiConfirmFragment_ViewBinding(GoTadiConfirmFragment target, View source) {
        this.target = target;

        target.mTvwTitle = Utils.findRequiredViewAsType(source, R.id.gotadi_confirm_title, "field 'mTvwTitle'", TextView.class);
        target.mTvwOrderIdLabel = Utils.findRequiredViewAsType(source, R.id.gotadi_confirm_order_id_label, "field 'mTvwOrderIdLabel'", TextView.class);
        target.mTvwOrderId = Utils.findRequiredViewAsType(source, R.id.gotadi_confirm_order_id, "field 'mTvwOrderId'", TextView.class);
        // These three are fetched as plain View because the fragment only toggles their
        // visibility.
        target.mViewHotel = Utils.findRequiredView(source, R.id.gotadi_confirm_hotel_view, "field 'mViewHotel'");
        target.mTvwHotelName = Utils.findRequiredViewAsType(source, R.id.gotadi_confirm_hotel_name, "field 'mTvwHotelName'", TextView.class);
        target.mViewDivider = Utils.findRequiredView(source, R.id.gotadi_confirm_flights_divider, "field 'mViewDivider'");
        target.mRecyclerFlights = Utils.findRequiredViewAsType(source, R.id.gotadi_confirm_flights, "field 'mRecyclerFlights'", RecyclerView.class);
        target.mTvwTotalMoney = Utils.findRequiredViewAsType(source, R.id.gotadi_confirm_total_money, "field 'mTvwTotalMoney'", TextView.class);
        target.mViewPassword = Utils.findRequiredView(source, R.id.gotadi_confirm_password, "field 'mViewPassword'");
        target.mEdtWalletPassword = Utils.findRequiredViewAsType(source, R.id.wallet_password, "field 'mEdtWalletPassword'", EditText.class);
        target.mTvwWalletResetPassword = Utils.findRequiredViewAsType(source, R.id.wallet_reset_password, "field 'mTvwWalletResetPassword'", TextView.class);
        target.mBtnPay = Utils.findRequiredViewAsType(source, R.id.gotadi_confirm_pay, "field 'mBtnPay'", RoundTextView.class);
    }

    @Override
    public void unbind() {
        GoTadiConfirmFragment target = this.target;
        // A second unbind finds target already null and throws instead of clearing the fields
        // again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTvwTitle = null;
        target.mTvwOrderIdLabel = null;
        target.mTvwOrderId = null;
        target.mViewHotel = null;
        target.mTvwHotelName = null;
        target.mViewDivider = null;
        target.mRecyclerFlights = null;
        target.mTvwTotalMoney = null;
        target.mViewPassword = null;
        target.mEdtWalletPassword = null;
        target.mTvwWalletResetPassword = null;
        target.mBtnPay = null;
    }
}
