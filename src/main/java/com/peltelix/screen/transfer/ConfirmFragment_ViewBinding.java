/*
 * Connects ConfirmFragment's six view fields to their layout ids and clears them again later. The
 * constructor looks up each view in source and assigns it to the matching field; the typed lookups
 * also check the class and throw when a view is missing or of the wrong type. unbind sets the same
 * fields back to null and works only once.
 */
package com.peltelix.screen.transfer;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.toankh.roundview.RoundTextView;
import com.peltelix.R;

public class ConfirmFragment_ViewBinding implements Unbinder {
  private ConfirmFragment target;

  public ConfirmFragment_ViewBinding(ConfirmFragment target, View source) {
    this.target = target;

    // Every id must be present in the inflated confirm layout, because each lookup here is a
    // required one.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.transfer_confirm_recycler, "field 'mRecyclerView'", RecyclerView.class);
    target.mViewFooter = Utils.findRequiredView(source, R.id.transfer_confirm_footer, "field 'mViewFooter'");
    target.mTvwTotal = Utils.findRequiredViewAsType(source, R.id.transfer_confirm_total, "field 'mTvwTotal'", TextView.class);
    target.mTvwFee = Utils.findRequiredViewAsType(source, R.id.transfer_confirm_fee, "field 'mTvwFee'", TextView.class);
    target.mTvwTotalAndFee = Utils.findRequiredViewAsType(source, R.id.transfer_confirm_total_fee, "field 'mTvwTotalAndFee'", TextView.class);
    target.mBtnContinue = Utils.findRequiredViewAsType(source, R.id.transfer_confirm_continue, "field 'mBtnContinue'", RoundTextView.class);
  }

  @Override
  public void unbind() {
    ConfirmFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target reference is cleared before the fields, so a second unbind call fails the check
    // above.
    this.target = null;

    target.mRecyclerView = null;
    target.mViewFooter = null;
    target.mTvwTotal = null;
    target.mTvwFee = null;
    target.mTvwTotalAndFee = null;
    target.mBtnContinue = null;
  }
}
