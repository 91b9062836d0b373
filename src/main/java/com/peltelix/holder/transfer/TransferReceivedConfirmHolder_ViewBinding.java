/*
 * Binds the seven views of a TransferReceivedConfirmHolder by id from the item layout, and unbind
 * releases them. The constructor needs every id to resolve, so the layout used with this holder
 * must contain all of them, including holder_transfer_fee, which TransferReceivedHolder's binding
 * does not look up.
 */
package com.peltelix.holder.transfer;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.toankh.roundview.RoundTextView;
import com.peltelix.R;

public class TransferReceivedConfirmHolder_ViewBinding implements Unbinder {
  private TransferReceivedConfirmHolder target;

  public TransferReceivedConfirmHolder_ViewBinding(TransferReceivedConfirmHolder target,
      View source) {
    // The holder is saved so unbind can null the same fields later.
    this.target = target;

    // Each lookup throws if the id is missing or the view is of another type; the quoted field
    // name appears in that error.
    target.mTvwUserName = Utils.findRequiredViewAsType(source, R.id.holder_transfer_user_name, "field 'mTvwUserName'", TextView.class);
    target.mTvwPrice = Utils.findRequiredViewAsType(source, R.id.holder_transfer_price, "field 'mTvwPrice'", TextView.class);
    target.mTvwUserBankNumber = Utils.findRequiredViewAsType(source, R.id.holder_transfer_user_bank_number, "field 'mTvwUserBankNumber'", TextView.class);
    target.mTvwBankName = Utils.findRequiredViewAsType(source, R.id.holder_transfer_bank_name, "field 'mTvwBankName'", TextView.class);
    target.mTvwUserDesc = Utils.findRequiredViewAsType(source, R.id.holder_transfer_user_bank_content, "field 'mTvwUserDesc'", TextView.class);
    target.mBtnRemove = Utils.findRequiredViewAsType(source, R.id.holder_transfer_remove, "field 'mBtnRemove'", RoundTextView.class);
    target.mTvwFee = Utils.findRequiredViewAsType(source, R.id.holder_transfer_fee, "field 'mTvwFee'", TextView.class);
  }

  @Override
  public void unbind() {
    TransferReceivedConfirmHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first means a second unbind hits the check above and throws instead of
    // clearing the fields again.
    this.target = null;

    target.mTvwUserName = null;
    target.mTvwPrice = null;
    target.mTvwUserBankNumber = null;
    target.mTvwBankName = null;
    target.mTvwUserDesc = null;
    target.mBtnRemove = null;
    target.mTvwFee = null;
  }
}
