/*
 * Binds the history fragment's RecyclerView by id and clears it on unbind; a second unbind throws
 * IllegalStateException because target is nulled first.
 */
package com.peltelix.screen.exchange;

import android.support.annotation.CallSuper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.peltelix.R;

public class ExchangeHistoryFragment_ViewBinding implements Unbinder {
  private ExchangeHistoryFragment target;

  public ExchangeHistoryFragment_ViewBinding(ExchangeHistoryFragment target, View source) {
    this.target = target;

    // Throws if the layout has no recycler_view of type RecyclerView.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ExchangeHistoryFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
  }
}
