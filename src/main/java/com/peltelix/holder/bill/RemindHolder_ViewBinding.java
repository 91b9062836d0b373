/*
 * Wires RemindHolder's four annotated fields to the views found by id in the row and clears them
 * again in unbind; ButterKnife.bind creates this class for a RemindHolder.
 */
package com.peltelix.holder.bill;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.peltelix.R;

public class RemindHolder_ViewBinding implements Unbinder {
    private RemindHolder target;

    public RemindHolder_ViewBinding(RemindHolder target, View source) {
        this.target = target;

        // Each lookup throws an IllegalStateException naming the field when the id is missing or
        // the view has another type, so the layout and the holder must agree.
        target.mTvwTitle = Utils.findRequiredViewAsType(source, R.id.holder_remind_title, "field 'mTvwTitle'", TextView.class);
        target.mTvwDesc = Utils.findRequiredViewAsType(source, R.id.holder_remind_desc, "field 'mTvwDesc'", TextView.class);
        target.mTvwPrice = Utils.findRequiredViewAsType(source, R.id.holder_remind_price, "field 'mTvwPrice'", TextView.class);
        target.mCheckbox = Utils.findRequiredViewAsType(source, R.id.holder_remind_checkbox, "field 'mCheckbox'", CheckBox.class);
    }

    @Override
    public void unbind() {
        RemindHolder target = this.target;
        // Clearing target first makes a second unbind fail here instead of nulling the fields
        // twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTvwTitle = null;
        target.mTvwDesc = null;
        target.mTvwPrice = null;
        target.mCheckbox = null;
    }
}
