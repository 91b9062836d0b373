/*
 * Connects the eight text views of a TransferHistoryHolder to its layout: the constructor finds
 * each by id in source and stores it in the holder's field, and unbind clears those fields and
 * drops the holder reference so the binding cannot be cleared twice.
 */
package com.peltelix.holder.transfer;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.peltelix.R;

public class TransferHistoryHolder_ViewBinding implements Unbinder {
  private TransferHistoryHolder target;

  public TransferHistoryHolder_ViewBinding(TransferHistoryHolder target, View source) {
    // target is kept so unbind can reach the same holder later.
    this.target = target;

    // Each lookup throws if the id is absent or the view has a different type, so a layout missing
    // any of these ids fails when the binding is built rather than when data is bound.
    target.mTvwUserName = Utils.findRequiredViewAsType(source, R.id.holder_transfer_user_name, "field 'mTvwUserName'", TextView.class);
    target.mTvwPrice = Utils.findRequiredViewAsType(source, R.id.holder_transfer_price, "field 'mTvwPrice'", TextView.class);
    target.mTvwUserBankNumber = Utils.findRequiredViewAsType(source, R.id.holder_transfer_user_bank_number, "field 'mTvwUserBankNumber'", TextView.class);
    target.mTvwBankName = Utils.findRequiredViewAsType(source, R.id.holder_transfer_bank_name, "field 'mTvwBankName'", TextView.class);
    target.mTvwTransferId = Utils.findRequiredViewAsType(source, R.id.holder_transfer_id, "field 'mTvwTransferId'", TextView.class);
    target.mTvwUserDesc = Utils.findRequiredViewAsType(source, R.id.holder_transfer_user_bank_content, "field 'mTvwUserDesc'", TextView.class);
    target.mTvwStatus = Utils.findRequiredViewAsType(source, R.id.holder_transfer_status, "field 'mTvwStatus'", TextView.class);
    target.mTvwDate = Utils.findRequiredViewAsType(source, R.id.holder_transfer_date, "field 'mTvwDate'", TextView.class);
  }

  @Override
  public void unbind() {
    TransferHistoryHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the reference before the fields makes any later unbind call throw at the check
    // above.
    this.target = null;

    target.mTvwUserName = null;
    target.mTvwPrice = null;
    target.mTvwUserBankNumber = null;
    target.mTvwBankName = null;
    target.mTvwTransferId = null;
    target.mTvwUserDesc = null;
    target.mTvwStatus = null;
    target.mTvwDate = null;
  }
}
