/*
 * Connects TabCreated's annotated view fields to the views of an inflated layout. The constructor
 * looks up each view by id in the source view and assigns it to the target fragment. unbind later
 * clears the stored target and nulls every one of those fields, so a single binding can be
 * released once.
 */
package com.peltelix.screen.transfer;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.toankh.roundview.RoundTextView;
import com.peltelix.R;

public class TabCreated_ViewBinding implements Unbinder {
  private TabCreated target;

  /**
   * Views are found under the given source view. A lookup fails with an exception naming the
   * quoted field when a required id is missing or the view has the wrong type.
   */
  public TabCreated_ViewBinding(TabCreated target, View source) {
    this.target = target;

    // The three container views are looked up as plain View. Every other field is checked against
    // its declared widget type.
    target.mViewEmpty = Utils.findRequiredView(source, R.id.transfer_main_empty_layout, "field 'mViewEmpty'");
    target.mProgressLoading = Utils.findRequiredViewAsType(source, R.id.empty_progress, "field 'mProgressLoading'", ProgressBar.class);
    target.mTvwEmpty = Utils.findRequiredViewAsType(source, R.id.empty_text, "field 'mTvwEmpty'", TextView.class);
    target.mBtnRetry = Utils.findRequiredViewAsType(source, R.id.empty_retry_button, "field 'mBtnRetry'", RoundTextView.class);
    target.mTvwPendingLabel = Utils.findRequiredViewAsType(source, R.id.transfer_main_pending_label, "field 'mTvwPendingLabel'", TextView.class);
    target.mViewPending = Utils.findRequiredView(source, R.id.transfer_main_pending_parent, "field 'mViewPending'");
    target.mRecyclerPending = Utils.findRequiredViewAsType(source, R.id.transfer_main_pending_recycler, "field 'mRecyclerPending'", RecyclerView.class);
    target.mBtnPendingTransfer = Utils.findRequiredViewAsType(source, R.id.transfer_main_pending_button_trans, "field 'mBtnPendingTransfer'", RoundTextView.class);
    target.mBtnPendingAdd = Utils.findRequiredViewAsType(source, R.id.transfer_main_pending_button_add, "field 'mBtnPendingAdd'", RoundTextView.class);
    target.mViewWebView = Utils.findRequiredView(source, R.id.transfer_main_webview, "field 'mViewWebView'");
    target.mProgressWebView = Utils.findRequiredViewAsType(source, R.id.web_view_loading, "field 'mProgressWebView'", ProgressBar.class);
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'mWebView'", WebView.class);
    target.mBtnBottomAdd = Utils.findRequiredViewAsType(source, R.id.transfer_main_bottom_button_add, "field 'mBtnBottomAdd'", RoundTextView.class);
    target.mViewPayee = Utils.findRequiredView(source, R.id.transfer_main_payee_parent, "field 'mViewPayee'");
    target.mRecyclerPayee = Utils.findRequiredViewAsType(source, R.id.transfer_main_payee_recycler, "field 'mRecyclerPayee'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    TabCreated target = this.target;
    // A second call throws, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the fragment's view fields are null, so fragment code that touches them
    // afterwards would throw.
    target.mViewEmpty = null;
    target.mProgressLoading = null;
    target.mTvwEmpty = null;
    target.mBtnRetry = null;
    target.mTvwPendingLabel = null;
    target.mViewPending = null;
    target.mRecyclerPending = null;
    target.mBtnPendingTransfer = null;
    target.mBtnPendingAdd = null;
    target.mViewWebView = null;
    target.mProgressWebView = null;
    target.mWebView = null;
    target.mBtnBottomAdd = null;
    target.mViewPayee = null;
    target.mRecyclerPayee = null;
  }
}
