/*
 * Assigns each @BindView field of a DepositItemHolder by looking up its id under the inflated row
 * view, as requested by ButterKnife.bind in the holder's inflateView.
 */
package com.peltelix.holder.wallet;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.peltelix.R;

public class DepositItemHolder_ViewBinding implements Unbinder {

    private DepositItemHolder target;

    public DepositItemHolder_ViewBinding(DepositItemHolder target, View source) {

        this.target = target;

        // findRequiredViewAsType throws when the id is absent or the view has another type, so the
        // layout must hold all six ids with matching widget classes; the quoted field name appears
        // in that error.
        target.mImgIcon = Utils.findRequiredViewAsType(source, R.id.img_icon, "field 'mImgIcon'", ImageView.class);
        target.amount = Utils.findRequiredViewAsType(source, R.id.amount, "field 'amount'", TextView.class);
        target.time = Utils.findRequiredViewAsType(source, R.id.time, "field 'time'", TextView.class);
        target.transID = Utils.findRequiredViewAsType(source, R.id.txt_id, "field 'transID'", TextView.class);
        target.msg = Utils.findRequiredViewAsType(source, R.id.txt_msg, "field 'msg'", TextView.class);
        target.balance = Utils.findRequiredViewAsType(source, R.id.txt_balance, "field 'balance'", TextView.class);
    }

    @Override
    public void unbind() {
        // Only the reference to the holder is dropped; the holder's view fields keep the views
        // assigned above.
        target = null;
    }


}
