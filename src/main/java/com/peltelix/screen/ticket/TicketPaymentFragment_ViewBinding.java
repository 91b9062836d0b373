package com.peltelix.screen.ticket;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.a.a_2;

import com.toankh.roundview.RoundTextView;
import com.peltelix.R;

/**
 * Binds the payment screen's views into fields of the fragment. Each field is assigned once, in
 * the constructor, from the given source view.
 */
public class TicketPaymentFragment_ViewBinding implements Unbinder {
	/**
	 * Kept so the binding stays tied to the fragment it filled.
	 */
	private TicketPaymentFragment target;

	public TicketPaymentFragment_ViewBinding(
			TicketPaymentFragment target, View source) {
		this.target = target;

		// The quoted label in each call names the field being assigned; keep it in step with the
		// field when renaming.
		target.mTvwCompanyName = a_2.a(source, R.id.ticket_payment_company_name,
				"field 'mTvwCompanyName'", TextView.class);
		target.mTvwFrom = a_2.a(source, R.id.ticket_payment_from,
				"field 'mTvwFrom'", TextView.class);
		target.mTvwFromTime = a_2.a(source, R.id.ticket_payment_from_time,
				"field 'mTvwFromTime'", TextView.class);
		target.mTvwFromName = a_2.a(source, R.id.ticket_payment_from_name,
				"field 'mTvwFromName'", TextView.class);
		target.mTvwFromAddress = a_2.a(source, R.id.ticket_payment_from_address,
				"field 'mTvwFromAddress'", TextView.class);
		target.mTvwTo = a_2.a(source, R.id.ticket_payment_to, "field 'mTvwTo'",
				TextView.class);
		target.mTvwToTime = a_2.a(source, R.id.ticket_payment_to_time,
				"field 'mTvwToTime'", TextView.class);
		target.mTvwToName = a_2.a(source, R.id.ticket_payment_to_name,
				"field 'mTvwToName'", TextView.class);
		target.mTvwToAddress = a_2.a(source, R.id.ticket_payment_to_address,
				"field 'mTvwToAddress'", TextView.class);
		target.mTvwDepartureTime = a_2.a(source, R.id.ticket_payment_departure_time,
				"field 'mTvwDepartureTime'", TextView.class);
		target.mTvwSeatCode = a_2.a(source, R.id.ticket_payment_seat_code,
				"field 'mTvwSeatCode'", TextView.class);
		target.mTvwSeatTotalNumber = a_2.a(source,
				R.id.ticket_payment_seat_total_number, "field 'mTvwSeatTotalNumber'",
				TextView.class);
		target.mTvwCustomerName = a_2.a(source, R.id.ticket_payment_customer_name,
				"field 'mTvwCustomerName'", TextView.class);
		target.mTvwCustomerPhone = a_2.a(source,
				R.id.ticket_payment_customer_phone, "field 'mTvwCustomerPhone'",
				TextView.class);
		target.mTvwCustomerEmail = a_2.a(source,
				R.id.ticket_payment_customer_email, "field 'mTvwCustomerEmail'",
				TextView.class);
		target.mTvwSeatsMoney = a_2.a(source, R.id.ticket_payment_seats_money,
				"field 'mTvwSeatsMoney'", TextView.class);
		// These three views are bound without a class argument, unlike the text views and pay
		// button around them.
		target.mViewCoupon = a_2.a(source, R.id.ticket_payment_coupon,
				"field 'mViewCoupon'");
		target.mTvwCouponMoney = a_2.a(source, R.id.ticket_payment_coupon_money,
				"field 'mTvwCouponMoney'", TextView.class);
		target.mTvwTotalMoney = a_2.a(source, R.id.ticket_payment_total_money,
				"field 'mTvwTotalMoney'", TextView.class);
		target.mViewPassword = a_2.a(source, R.id.ticket_payment_password,
				"field 'mViewPassword'");
		// Unlike the rest, these two ids use the wallet_ prefix; renaming those resources means
		// changing them here too.
		target.mEdtPassword = a_2.a(source, R.id.wallet_password,
				"field 'mEdtPassword'", EditText.class);
		target.mViewResetPass = a_2.a(source, R.id.wallet_reset_password,
				"field 'mViewResetPass'");
		target.mBtnPay = a_2.a(source, R.id.ticket_payment_pay, "field 'mBtnPay'",
				RoundTextView.class);
	}
}
