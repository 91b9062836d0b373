/*
 * Connects TicketCustomerInfoFragment's annotated view fields to the views with matching ids in an
 * inflated layout, and clears them again on unbind. The constructor looks up each id under source
 * and casts the view to the field's type; plain View fields are fetched without a cast.
 */
package com.peltelix.screen.ticket;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.toankh.roundview.RoundTextView;
import com.peltelix.R;

public class TicketCustomerInfoFragment_ViewBinding implements Unbinder {
  private TicketCustomerInfoFragment target;

  public TicketCustomerInfoFragment_ViewBinding(TicketCustomerInfoFragment target, View source) {
    this.target = target;

    // Each lookup is required: a missing id or a view of the wrong type raises an error that names
    // the quoted field, so layout ids must stay in step with the @BindView annotations.
    target.mEdtName = Utils.findRequiredViewAsType(source, R.id.ticket_customer_name, "field 'mEdtName'", EditText.class);
    target.mEdtNumber = Utils.findRequiredViewAsType(source, R.id.ticket_customer_number, "field 'mEdtNumber'", EditText.class);
    target.mEdtEmail = Utils.findRequiredViewAsType(source, R.id.ticket_customer_email, "field 'mEdtEmail'", EditText.class);
    target.mViewPickup = Utils.findRequiredView(source, R.id.ticket_customer_pickup, "field 'mViewPickup'");
    target.mTvwPickup = Utils.findRequiredViewAsType(source, R.id.ticket_customer_pickup_value, "field 'mTvwPickup'", TextView.class);
    target.mViewDropOff = Utils.findRequiredView(source, R.id.ticket_customer_drop_off, "field 'mViewDropOff'");
    target.mTvwDropOff = Utils.findRequiredViewAsType(source, R.id.ticket_customer_drop_off_value, "field 'mTvwDropOff'", TextView.class);
    target.mEdtVoucherCode = Utils.findRequiredViewAsType(source, R.id.ticket_customer_voucher, "field 'mEdtVoucherCode'", EditText.class);
    target.mBtnContinue = Utils.findRequiredViewAsType(source, R.id.ticket_customer_continue, "field 'mBtnContinue'", RoundTextView.class);
  }

  @Override
  public void unbind() {
    TicketCustomerInfoFragment target = this.target;
    // A second unbind throws because target was already nulled; nulling each field releases the
    // views so the fragment stops referencing a destroyed view hierarchy.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEdtName = null;
    target.mEdtNumber = null;
    target.mEdtEmail = null;
    target.mViewPickup = null;
    target.mTvwPickup = null;
    target.mViewDropOff = null;
    target.mTvwDropOff = null;
    target.mEdtVoucherCode = null;
    target.mBtnContinue = null;
  }
}
