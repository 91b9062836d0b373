/*
 * Assigns WalletFunctionHolder's icon and title fields from the views with matching ids when
 * ButterKnife.bind runs, and sets them back to null in unbind.
 */
package com.peltelix.holder.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.peltelix.R;

public class WalletFunctionHolder_ViewBinding implements Unbinder {
    private WalletFunctionHolder target;

    public WalletFunctionHolder_ViewBinding(WalletFunctionHolder target, View source) {
        this.target = target;

        // Throws an IllegalStateException naming the field when the id is absent or belongs to a
        // view of another type.
        target.mImgIcon = Utils.findRequiredViewAsType(source, R.id.holder_wallet_function_icon, "field 'mImgIcon'", ImageView.class);
        target.mTvwTitle = Utils.findRequiredViewAsType(source, R.id.holder_wallet_function_title, "field 'mTvwTitle'", TextView.class);
    }

    @Override
    public void unbind() {
        WalletFunctionHolder target = this.target;
        // Target is cleared on the first call, so a repeat unbind throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mImgIcon = null;
        target.mTvwTitle = null;
    }
}
