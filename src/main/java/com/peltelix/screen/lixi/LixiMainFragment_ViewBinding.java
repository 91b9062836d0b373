/*
 * Connects LixiMainFragment's tab strip and pager fields to views in the inflated layout by id and
 * type, and clears them again on unbind.
 */
package com.peltelix.screen.lixi;

import android.support.design.widget.TabLayout;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.peltelix.R;
import com.peltelix.ui.CusViewPager;

public class LixiMainFragment_ViewBinding implements Unbinder {
    private LixiMainFragment target;

    public LixiMainFragment_ViewBinding(LixiMainFragment target, View source) {
        this.target = target;

        // A missing id or a view of another type fails here, with the field name in the message.
        target.mTabLayout = Utils
                .findRequiredViewAsType(source, R.id.view_tab, "field 'mTabLayout'", TabLayout.class);
        target.mPager = Utils
                .findRequiredViewAsType(source, R.id.view_pager, "field 'mPager'", CusViewPager.class);
    }

    public void unbind() {
        LixiMainFragment target = this.target;
        // A second unbind is rejected with an exception rather than ignored.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.mTabLayout = null;
        target.mPager = null;
    }
}
