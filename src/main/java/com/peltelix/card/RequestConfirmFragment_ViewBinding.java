/*
 * Binds a RequestConfirmFragment's view fields to views found by resource id inside a source view,
 * and clears those fields again on unbind. The constructor resolves every field at once, and the
 * fragment's fields can be used only after it has run. unbind then nulls each field and drops its
 * stored fragment, so a second unbind call throws.
 */
package com.peltelix.card;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.toankh.roundview.RoundTextView;
import com.peltelix.R;

public class RequestConfirmFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment whose fields are bound; unbind sets it to null, and that is how a repeated
   * call is detected.
   */
  private RequestConfirmFragment target;

  /**
   * Each lookup throws if the id is missing from source or the view has the wrong class, and the
   * quoted field name goes into that error message.
   */
  public RequestConfirmFragment_ViewBinding(RequestConfirmFragment target, View source) {
    this.target = target;

    target.txtPhoneName = Utils.findRequiredViewAsType(source, R.id.txt_phonenumber_name, "field 'txtPhoneName'", TextView.class);
    target.txtPhoneNumber = Utils.findRequiredViewAsType(source, R.id.txt_phone_number, "field 'txtPhoneNumber'", TextView.class);
    target.txtCarrier = Utils.findRequiredViewAsType(source, R.id.txt_carrier, "field 'txtCarrier'", TextView.class);
    target.txtName = Utils.findRequiredViewAsType(source, R.id.txt_name, "field 'txtName'", TextView.class);
    target.txtQuantity = Utils.findRequiredViewAsType(source, R.id.txt_quatity, "field 'txtQuantity'", TextView.class);
    // The price field is bound to the view with id txt_total, so the field name and the id differ.
    target.txtPrice = Utils.findRequiredViewAsType(source, R.id.txt_total, "field 'txtPrice'", TextView.class);
    target.txtPaidType = Utils.findRequiredViewAsType(source, R.id.txt_paid_type, "field 'txtPaidType'", TextView.class);
    target.txtRequestType = Utils.findRequiredViewAsType(source, R.id.txt_request_type, "field 'txtRequestType'", TextView.class);
    target.rvPay = Utils.findRequiredViewAsType(source, R.id.pay_confirm_payment, "field 'rvPay'", RoundTextView.class);
    target.emailV = Utils.findRequiredViewAsType(source, R.id.email, "field 'emailV'", EditText.class);
    target.password = Utils.findRequiredViewAsType(source, R.id.password, "field 'password'", EditText.class);
    // These two lookups return a plain View without a type check, unlike the typed lookups around
    // them.
    target.resetPass = Utils.findRequiredView(source, R.id.reset_password, "field 'resetPass'");
    target.mViewAutoPrint = Utils.findRequiredView(source, R.id.ll_auto_print, "field 'mViewAutoPrint'");
    target.mCbxAutoPrint = Utils.findRequiredViewAsType(source, R.id.ll_auto_print_checkbox, "field 'mCbxAutoPrint'", ImageView.class);
  }

  @Override
  public void unbind() {
    // Copying the fragment into a local and clearing the field first means any later call finds
    // null and throws.
    RequestConfirmFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtPhoneName = null;
    target.txtPhoneNumber = null;
    target.txtCarrier = null;
    target.txtName = null;
    target.txtQuantity = null;
    target.txtPrice = null;
    target.txtPaidType = null;
    target.txtRequestType = null;
    target.rvPay = null;
    target.emailV = null;
    target.password = null;
    target.resetPass = null;
    target.mViewAutoPrint = null;
    target.mCbxAutoPrint = null;
  }
}
