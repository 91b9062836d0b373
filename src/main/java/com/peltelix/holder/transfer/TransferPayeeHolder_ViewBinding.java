/*
 * Assigns the holder's three text views and its remove button from the item layout by id, and
 * unbind nulls those fields and drops the holder.
 */
package com.peltelix.holder.transfer;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.toankh.roundview.RoundTextView;
import com.peltelix.R;

public class TransferPayeeHolder_ViewBinding implements Unbinder {
  private TransferPayeeHolder target;

  public TransferPayeeHolder_ViewBinding(TransferPayeeHolder target, View source) {
    this.target = target;

    target.mTvwUserName = Utils.findRequiredViewAsType(source, R.id.holder_transfer_user_name, "field 'mTvwUserName'", TextView.class);
    target.mTvwBankName = Utils.findRequiredViewAsType(source, R.id.holder_transfer_bank_name, "field 'mTvwBankName'", TextView.class);
    target.mTvwUserBankNumber = Utils.findRequiredViewAsType(source, R.id.holder_transfer_user_bank_number, "field 'mTvwUserBankNumber'", TextView.class);
    // The remove button must be a RoundTextView; any other view type under this id throws while
    // the binding is built.
    target.mBtnRemove = Utils.findRequiredViewAsType(source, R.id.holder_transfer_remove, "field 'mBtnRemove'", RoundTextView.class);
  }

  @Override
  public void unbind() {
    TransferPayeeHolder target = this.target;
    // Throws on a repeated unbind, since the first call nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvwUserName = null;
    target.mTvwBankName = null;
    target.mTvwUserBankNumber = null;
    target.mBtnRemove = null;
  }
}
