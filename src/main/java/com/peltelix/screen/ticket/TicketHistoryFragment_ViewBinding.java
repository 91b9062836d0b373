/*
 * Finds the RecyclerView with id recycler_view in the inflated view and stores it in
 * TicketHistoryFragment, then clears that field on unbind. A second unbind throws
 * IllegalStateException.
 */
package com.peltelix.screen.ticket;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.peltelix.R;

public class TicketHistoryFragment_ViewBinding implements Unbinder {
  private TicketHistoryFragment target;

  public TicketHistoryFragment_ViewBinding(TicketHistoryFragment target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    TicketHistoryFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
  }
}
