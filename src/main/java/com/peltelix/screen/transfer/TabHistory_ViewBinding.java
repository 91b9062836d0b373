/*
 * Binds the history tab's single recycler view: the constructor looks it up by id and assigns it,
 * and unbind clears the field and the stored target, throwing if called twice.
 */
package com.peltelix.screen.transfer;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.peltelix.R;

public class TabHistory_ViewBinding implements Unbinder {
  private TabHistory target;

  public TabHistory_ViewBinding(TabHistory target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    TabHistory target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
  }
}
