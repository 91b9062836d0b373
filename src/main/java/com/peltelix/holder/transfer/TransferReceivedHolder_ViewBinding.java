/*
 * Looks up the six views of a TransferReceivedHolder by id in the item layout and assigns them to
 * the holder; unbind nulls them and forgets the holder, so it can only be cleared once.
 */
package com.peltelix.holder.transfer;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.toankh.roundview.RoundTextView;
import com.peltelix.R;

public class TransferReceivedHolder_ViewBinding implements Unbinder {
  private TransferReceivedHolder target;

  public TransferReceivedHolder_ViewBinding(TransferReceivedHolder target, View source) {
    this.target = target;

    target.mTvwUserName = Utils.findRequiredViewAsType(source, R.id.holder_transfer_user_name, "field 'mTvwUserName'", TextView.class);
    target.mTvwPrice = Utils.findRequiredViewAsType(source, R.id.holder_transfer_price, "field 'mTvwPrice'", TextView.class);
    target.mTvwUserBankNumber = Utils.findRequiredViewAsType(source, R.id.holder_transfer_user_bank_number, "field 'mTvwUserBankNumber'", TextView.class);
    target.mTvwBankName = Utils.findRequiredViewAsType(source, R.id.holder_transfer_bank_name, "field 'mTvwBankName'", TextView.class);
    target.mTvwUserDesc = Utils.findRequiredViewAsType(source, R.id.holder_transfer_user_bank_content, "field 'mTvwUserDesc'", TextView.class);
    // This id must resolve to a RoundTextView, matching the holder's field type, or building the
    // binding throws.
    target.mBtnRemove = Utils.findRequiredViewAsType(source, R.id.holder_transfer_remove, "field 'mBtnRemove'", RoundTextView.class);
  }

  @Override
  public void unbind() {
    TransferReceivedHolder target = this.target;
    // Guards against a second unbind after target was cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the views be released even if the holder object stays reachable.
    target.mTvwUserName = null;
    target.mTvwPrice = null;
    target.mTvwUserBankNumber = null;
    target.mTvwBankName = null;
    target.mTvwUserDesc = null;
    target.mBtnRemove = null;
  }
}
