/*
 * Binds the views of the ticket payment layout to fields of a TicketPaymentFragment, and later
 * clears them, in the form ButterKnife's Unbinder expects. The constructor looks up each view by
 * id under the given root and assigns it directly to the matching fragment field, failing at bind
 * time if a required view is missing or of the wrong type. unbind can run once: it drops the
 * fragment reference and nulls the same fields so the fragment stops holding the views.
 */
package com.peltelix.screen.ticket;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.toankh.roundview.RoundTextView;
import com.peltelix.R;

public class TicketPaymentFragment_ViewBinding implements Unbinder {
	/**
	 * Held only until unbind; null afterwards marks the binding as cleared.
	 */
	private TicketPaymentFragment target;

	public TicketPaymentFragment_ViewBinding(
			TicketPaymentFragment target, View source) {
		// Fields are assigned directly, so each must be accessible from this package and of the
		// type given in its lookup.
		this.target = target;

		// The quoted text only names the field in the error thrown when the view is missing or has
		// the wrong type.
		target.mTvwCompanyName = Utils.findRequiredViewAsType(source, R.id.ticket_payment_company_name,
				"field 'mTvwCompanyName'", TextView.class);
		target.mTvwFrom = Utils.findRequiredViewAsType(source, R.id.ticket_payment_from,
				"field 'mTvwFrom'", TextView.class);
		target.mTvwFromTime = Utils.findRequiredViewAsType(source, R.id.ticket_payment_from_time,
				"field 'mTvwFromTime'", TextView.class);
		target.mTvwFromName = Utils.findRequiredViewAsType(source, R.id.ticket_payment_from_name,
				"field 'mTvwFromName'", TextView.class);
		target.mTvwFromAddress = Utils.findRequiredViewAsType(source, R.id.ticket_payment_from_address,
				"field 'mTvwFromAddress'", TextView.class);
		target.mTvwTo = Utils.findRequiredViewAsType(source, R.id.ticket_payment_to, "field 'mTvwTo'",
				TextView.class);
		target.mTvwToTime = Utils.findRequiredViewAsType(source, R.id.ticket_payment_to_time,
				"field 'mTvwToTime'", TextView.class);
		target.mTvwToName = Utils.findRequiredViewAsType(source, R.id.ticket_payment_to_name,
				"field 'mTvwToName'", TextView.class);
		target.mTvwToAddress = Utils.findRequiredViewAsType(source, R.id.ticket_payment_to_address,
				"field 'mTvwToAddress'", TextView.class);
		target.mTvwDepartureTime = Utils.findRequiredViewAsType(source, R.id.ticket_payment_departure_time,
				"field 'mTvwDepartureTime'", TextView.class);
		target.mTvwSeatCode = Utils.findRequiredViewAsType(source, R.id.ticket_payment_seat_code,
				"field 'mTvwSeatCode'", TextView.class);
		target.mTvwSeatTotalNumber = Utils.findRequiredViewAsType(source,
				R.id.ticket_payment_seat_total_number, "field 'mTvwSeatTotalNumber'",
				TextView.class);
		target.mTvwCustomerName = Utils.findRequiredViewAsType(source, R.id.ticket_payment_customer_name,
				"field 'mTvwCustomerName'", TextView.class);
		target.mTvwCustomerPhone = Utils.findRequiredViewAsType(source,
				R.id.ticket_payment_customer_phone, "field 'mTvwCustomerPhone'",
				TextView.class);
		target.mTvwCustomerEmail = Utils.findRequiredViewAsType(source,
				R.id.ticket_payment_customer_email, "field 'mTvwCustomerEmail'",
				TextView.class);
		target.mTvwSeatsMoney = Utils.findRequiredViewAsType(source, R.id.ticket_payment_seats_money,
				"field 'mTvwSeatsMoney'", TextView.class);
		// Coupon, password and reset views are bound as plain View, so the fragment can use only
		// View methods on them without a cast.
		target.mViewCoupon = Utils.findRequiredView(source, R.id.ticket_payment_coupon,
				"field 'mViewCoupon'");
		target.mTvwCouponMoney = Utils.findRequiredViewAsType(source, R.id.ticket_payment_coupon_money,
				"field 'mTvwCouponMoney'", TextView.class);
		target.mTvwTotalMoney = Utils.findRequiredViewAsType(source, R.id.ticket_payment_total_money,
				"field 'mTvwTotalMoney'", TextView.class);
		target.mViewPassword = Utils.findRequiredView(source, R.id.ticket_payment_password,
				"field 'mViewPassword'");
		// These two ids lack the ticket_payment_ prefix; renaming them in the layout must be
		// mirrored here.
		target.mEdtPassword = Utils.findRequiredViewAsType(source, R.id.wallet_password,
				"field 'mEdtPassword'", EditText.class);
		target.mViewResetPass = Utils.findRequiredView(source, R.id.wallet_reset_password,
				"field 'mViewResetPass'");
		// Cast to RoundTextView, so the layout's pay view must be that type or a subclass.
		target.mBtnPay = Utils.findRequiredViewAsType(source, R.id.ticket_payment_pay, "field 'mBtnPay'",
				RoundTextView.class);
	}

	@Override
	public void unbind() {
		TicketPaymentFragment target = this.target;
		// A second unbind throws rather than silently doing nothing.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		// Cleared first so any later call is caught by the check above.
		this.target = null;

		// Every field bound in the constructor is nulled here; a field added to one list must be
		// added to the other.
		target.mTvwCompanyName = null;
		target.mTvwFrom = null;
		target.mTvwFromTime = null;
		target.mTvwFromName = null;
		target.mTvwFromAddress = null;
		target.mTvwTo = null;
		target.mTvwToTime = null;
		target.mTvwToName = null;
		target.mTvwToAddress = null;
		target.mTvwDepartureTime = null;
		target.mTvwSeatCode = null;
		target.mTvwSeatTotalNumber = null;
		target.mTvwCustomerName = null;
		target.mTvwCustomerPhone = null;
		target.mTvwCustomerEmail = null;
		target.mTvwSeatsMoney = null;
		target.mViewCoupon = null;
		target.mTvwCouponMoney = null;
		target.mTvwTotalMoney = null;
		target.mViewPassword = null;
		target.mEdtPassword = null;
		target.mViewResetPass = null;
		target.mBtnPay = null;
	}
}
