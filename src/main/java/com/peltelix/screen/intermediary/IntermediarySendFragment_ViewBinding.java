/*
 * Connects the eight annotated view fields of IntermediarySendFragment to views in its inflated
 * layout, in the ButterKnife binding pattern. The constructor looks up each view by id and assigns
 * it to the fragment, so every field is set before onCreateView goes on to use them. unbind later
 * sets the same fields back to null and allows only one call.
 */
package com.peltelix.screen.intermediary;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.toankh.roundview.RoundTextView;
import com.peltelix.R;

public class IntermediarySendFragment_ViewBinding implements Unbinder {
  private IntermediarySendFragment target;

  public IntermediarySendFragment_ViewBinding(IntermediarySendFragment target, View source) {
    this.target = target;

    // Each lookup is required: Utils throws when the id is not in the layout or the view is not of
    // the requested type, and names the field in the message.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.intermediary_main_recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mViewWebLayout = Utils.findRequiredView(source, R.id.intermediary_main_webview, "field 'mViewWebLayout'");
    target.mPrgWebLoading = Utils.findRequiredViewAsType(source, R.id.web_view_loading, "field 'mPrgWebLoading'", ProgressBar.class);
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'mWebView'", WebView.class);
    target.mViewEmpty = Utils.findRequiredView(source, R.id.intermediary_main_empty_layout, "field 'mViewEmpty'");
    target.mProgressLoading = Utils.findRequiredViewAsType(source, R.id.empty_progress, "field 'mProgressLoading'", ProgressBar.class);
    target.mTvwEmpty = Utils.findRequiredViewAsType(source, R.id.empty_text, "field 'mTvwEmpty'", TextView.class);
    target.mBtnRetry = Utils.findRequiredViewAsType(source, R.id.empty_retry_button, "field 'mBtnRetry'", RoundTextView.class);
  }

  @Override
  public void unbind() {
    IntermediarySendFragment target = this.target;
    // Target is cleared before the fields, so a second unbind throws instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field drops the fragment's references to the views of the destroyed layout.
    target.mRecyclerView = null;
    target.mViewWebLayout = null;
    target.mPrgWebLoading = null;
    target.mWebView = null;
    target.mViewEmpty = null;
    target.mProgressLoading = null;
    target.mTvwEmpty = null;
    target.mBtnRetry = null;
  }
}
