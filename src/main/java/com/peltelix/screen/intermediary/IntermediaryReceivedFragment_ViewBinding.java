/*
 * Assigns IntermediaryReceivedFragment's RecyclerView field from the inflated layout by id,
 * failing when the view is missing or of another type, and clears it again on unbind.
 */
package com.peltelix.screen.intermediary;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.peltelix.R;

public class IntermediaryReceivedFragment_ViewBinding implements Unbinder {
  private IntermediaryReceivedFragment target;

  public IntermediaryReceivedFragment_ViewBinding(IntermediaryReceivedFragment target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    IntermediaryReceivedFragment target = this.target;
    // Target is nulled before the field, so any later unbind call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
  }
}
