/*
 * Binds six views of ConvertContactFragment by id from a source view and clears them again on
 * unbind. The constructor looks up each view and casts it to its field's type, failing when a
 * required view is missing or of another type. The Unbinder then nulls every field so the fragment
 * no longer holds its views.
 */
package com.peltelix.screen.contact;

import android.support.annotation.CallSuper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.toankh.roundview.RoundTextView;
import com.peltelix.R;
import com.peltelix.ui.CusSearchView;

public class ConvertContactFragment_ViewBinding implements Unbinder {
    private ConvertContactFragment target;

    public ConvertContactFragment_ViewBinding(ConvertContactFragment target, View source) {
        this.target = target;
        // The quoted field names only appear in the error message when a lookup fails.
        target.mAbBack = Utils.findRequiredViewAsType(source, R.id.ab_back, "field 'mAbBack'", ImageView.class);
        target.mAbSearch = Utils.findRequiredViewAsType(source, R.id.ab_search, "field 'mAbSearch'", CusSearchView.class);
        target.mAbReload = Utils.findRequiredViewAsType(source, R.id.ab_reload, "field 'mAbReload'", ImageView.class);
        target.mAbCheckBox = Utils.findRequiredViewAsType(source, R.id.ab_checkbox, "field 'mAbCheckBox'", ImageView.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        target.mBtnConvert = Utils.findRequiredViewAsType(source, R.id.convert_contact_btn, "field 'mBtnConvert'", RoundTextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ConvertContactFragment target = this.target;
        // unbind may run once per binding: the target is cleared first, so a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mAbBack = null;
        target.mAbSearch = null;
        target.mAbReload = null;
        target.mAbCheckBox = null;
        target.mRecyclerView = null;
        target.mBtnConvert = null;
    }
}
