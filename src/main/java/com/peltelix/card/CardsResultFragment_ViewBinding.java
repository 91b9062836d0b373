/*
 * Connects CardsResultFragment's fields to its layout. The constructor looks up each required view
 * in the given root view and assigns it directly to the fragment's package-private fields; a
 * missing view or wrong type fails then, not later. unbind sets every one of those fields back to
 * null and releases the fragment. A second call throws IllegalStateException, because the target
 * was already cleared.
 */
package com.peltelix.card;

import android.support.annotation.CallSuper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.peltelix.R;

public class CardsResultFragment_ViewBinding implements Unbinder {
  private CardsResultFragment target;

  public CardsResultFragment_ViewBinding(CardsResultFragment target, View source) {
    this.target = target;

    target.mViewHeader = Utils.findRequiredView(source, R.id.card_result_header, "field 'mViewHeader'");
    target.mTvwValue1 = Utils.findRequiredViewAsType(source, R.id.card_result_header_value_1, "field 'mTvwValue1'", TextView.class);
    target.mTvwTelco1 = Utils.findRequiredViewAsType(source, R.id.card_result_header_telco_1, "field 'mTvwTelco1'", TextView.class);
    target.mTvwId = Utils.findRequiredViewAsType(source, R.id.card_result_header_id, "field 'mTvwId'", TextView.class);
    target.mTvwDate = Utils.findRequiredViewAsType(source, R.id.card_result_header_date, "field 'mTvwDate'", TextView.class);
    target.mTvwTelco = Utils.findRequiredViewAsType(source, R.id.card_result_header_telco, "field 'mTvwTelco'", TextView.class);
    target.mTvwValue = Utils.findRequiredViewAsType(source, R.id.card_result_header_value, "field 'mTvwValue'", TextView.class);
    target.mTvwQuantity = Utils.findRequiredViewAsType(source, R.id.card_result_header_quantity, "field 'mTvwQuantity'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.card_result_recycler, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CardsResultFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewHeader = null;
    target.mTvwValue1 = null;
    target.mTvwTelco1 = null;
    target.mTvwId = null;
    target.mTvwDate = null;
    target.mTvwTelco = null;
    target.mTvwValue = null;
    target.mTvwQuantity = null;
    target.mRecyclerView = null;
  }
}
