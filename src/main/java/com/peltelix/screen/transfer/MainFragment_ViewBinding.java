/*
 * Binds MainFragment's tab strip and pager to view_tab and view_pager and checks each against its
 * expected class. unbind sets both back to null; a second call throws IllegalStateException,
 * because the first call already cleared the target.
 */
package com.peltelix.screen.transfer;

import android.support.design.widget.TabLayout;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.peltelix.R;
import com.peltelix.ui.CusViewPager;

public class MainFragment_ViewBinding implements Unbinder {
  private MainFragment target;

  public MainFragment_ViewBinding(MainFragment target, View source) {
    this.target = target;

    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.view_tab, "field 'mTabLayout'", TabLayout.class);
    // The pager must be a CusViewPager in the layout, or the typed lookup throws.
    target.mPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mPager'", CusViewPager.class);
  }

  @Override
  public void unbind() {
    MainFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTabLayout = null;
    target.mPager = null;
  }
}
