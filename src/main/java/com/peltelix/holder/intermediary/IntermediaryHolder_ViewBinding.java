/*
 * Connects IntermediaryHolder's eight TextView fields to the views with matching ids in the row
 * layout when ButterKnife.bind runs for that holder, and unbind releases them. After unbind the
 * holder's fields are null, so calling bindData would fail until the holder is bound again.
 */
package com.peltelix.holder.intermediary;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.peltelix.R;

public class IntermediaryHolder_ViewBinding implements Unbinder {
    private IntermediaryHolder target;

    /**
     * Every lookup is required: a missing id, or a view that is not a TextView, throws an
     * IllegalStateException whose message names the field, so the layout must contain all eight
     * views.
     */
    public IntermediaryHolder_ViewBinding(IntermediaryHolder target, View source) {
        this.target = target;

        target.mTvwFriendName = Utils.findRequiredViewAsType(source, R.id.holder_intermediary_friend_name, "field 'mTvwFriendName'", TextView.class);
        target.mTvwAmount = Utils.findRequiredViewAsType(source, R.id.holder_intermediary_amount, "field 'mTvwAmount'", TextView.class);
        target.mTvwFriendId = Utils.findRequiredViewAsType(source, R.id.holder_intermediary_friend_id, "field 'mTvwFriendId'", TextView.class);
        target.mTvwTransferId = Utils.findRequiredViewAsType(source, R.id.holder_intermediary_id, "field 'mTvwTransferId'", TextView.class);
        target.mTvwTitle = Utils.findRequiredViewAsType(source, R.id.holder_intermediary_title, "field 'mTvwTitle'", TextView.class);
        target.mTvwDesc = Utils.findRequiredViewAsType(source, R.id.holder_intermediary_desc, "field 'mTvwDesc'", TextView.class);
        target.mTvwStatus = Utils.findRequiredViewAsType(source, R.id.holder_intermediary_status, "field 'mTvwStatus'", TextView.class);
        target.mTvwDate = Utils.findRequiredViewAsType(source, R.id.holder_intermediary_date, "field 'mTvwDate'", TextView.class);
    }

    @Override
    public void unbind() {
        IntermediaryHolder target = this.target;
        // Target is cleared before the fields, so a repeat call throws here instead of running on
        // a holder that is already released.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTvwFriendName = null;
        target.mTvwAmount = null;
        target.mTvwFriendId = null;
        target.mTvwTransferId = null;
        target.mTvwTitle = null;
        target.mTvwDesc = null;
        target.mTvwStatus = null;
        // Nulling each field drops the holder's references to the row's views.
        target.mTvwDate = null;
    }
}
