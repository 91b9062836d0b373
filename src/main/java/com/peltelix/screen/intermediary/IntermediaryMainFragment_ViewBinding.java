/*
 * Binds the tab layout, pager and floating button of IntermediaryMainFragment from its root view
 * and clears them in unbind, with every view required, so a missing id fails during binding.
 */
package com.peltelix.screen.intermediary;

import android.support.design.widget.TabLayout;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.peltelix.R;
import com.peltelix.ui.CounterFab;
import com.peltelix.ui.CusViewPager;

public class IntermediaryMainFragment_ViewBinding implements Unbinder {
    private IntermediaryMainFragment target;

    public IntermediaryMainFragment_ViewBinding(IntermediaryMainFragment target, View source) {
        this.target = target;

        target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.view_tab, "field 'mTabLayout'", TabLayout.class);
        target.mPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mPager'", CusViewPager.class);
        target.mFloatingButton = Utils.findRequiredViewAsType(source, R.id.intermediary_floating, "field 'mFloatingButton'", CounterFab.class);
    }

    @Override
    public void unbind() {
        IntermediaryMainFragment target = this.target;
        // Calling unbind a second time throws, since the first call clears the target reference.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTabLayout = null;
        target.mPager = null;
        target.mFloatingButton = null;
    }
}
