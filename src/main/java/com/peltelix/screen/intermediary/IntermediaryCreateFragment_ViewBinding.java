/*
 * Binds each annotated view field of IntermediaryCreateFragment to its view in the inflated
 * layout, and clears all of them again in unbind. The constructor runs with the fragment as target
 * and its root view as source. Every lookup is a required one, so a layout that lacks any listed
 * id fails during binding instead of later, when the field is used.
 */
package com.peltelix.screen.intermediary;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.toankh.roundview.RoundTextView;
import com.peltelix.R;

public class IntermediaryCreateFragment_ViewBinding implements Unbinder {
    /**
     * Set in the constructor and nulled in unbind, so null marks bindings that are already
     * cleared.
     */
    private IntermediaryCreateFragment target;

    public IntermediaryCreateFragment_ViewBinding(IntermediaryCreateFragment target, View source) {
        this.target = target;

        // Each lookup checks that the view is present and of the given class. The quoted field
        // name labels the error when either check fails.
        target.mEdtInputAmount = Utils.findRequiredViewAsType(source, R.id.intermediary_amount_value, "field 'mEdtInputAmount'", EditText.class);
        target.mTvwAmountFormat = Utils.findRequiredViewAsType(source, R.id.intermediary_amount_format, "field 'mTvwAmountFormat'", TextView.class);
        target.mTvwFeeTotal = Utils.findRequiredViewAsType(source, R.id.intermediary_fee_total, "field 'mTvwFeeTotal'", TextView.class);

        target.mEdtAccountNumber = Utils.findRequiredViewAsType(source, R.id.intermediary_input_receiver, "field 'mEdtAccountNumber'", EditText.class);
        target.mBtnPickContact = Utils.findRequiredViewAsType(source, R.id.intermediary_pick_contact, "field 'mBtnPickContact'", ImageView.class);
        target.mTvwAccountName = Utils.findRequiredViewAsType(source, R.id.intermediary_user_name, "field 'mTvwAccountName'", TextView.class);
        // mViewEmptyAccount and mViewPassword are plain Views, so they use findRequiredView
        // without a type check.
        target.mViewEmptyAccount = Utils.findRequiredView(source, R.id.intermediary_empty_layout, "field 'mViewEmptyAccount'");
        target.mEmptyProgress = Utils.findRequiredViewAsType(source, R.id.empty_progress, "field 'mEmptyProgress'", ProgressBar.class);
        target.mEmptyNote = Utils.findRequiredViewAsType(source, R.id.empty_text, "field 'mEmptyNote'", TextView.class);
        target.mEmptyRetry = Utils.findRequiredViewAsType(source, R.id.empty_retry_button, "field 'mEmptyRetry'", RoundTextView.class);

        target.mEdtTitle = Utils.findRequiredViewAsType(source, R.id.intermediary_title, "field 'mEdtTitle'", EditText.class);
        target.mEdtDescription = Utils.findRequiredViewAsType(source, R.id.intermediary_description, "field 'mEdtDescription'", EditText.class);

        target.mViewPassword = Utils.findRequiredView(source, R.id.intermediary_password_layout, "field 'mViewPassword'");
        target.mEdtPassword = Utils.findRequiredViewAsType(source, R.id.wallet_password, "field 'mEdtPassword'", EditText.class);
        target.mBtnPasswordReset = Utils.findRequiredViewAsType(source, R.id.wallet_reset_password, "field 'mBtnPasswordReset'", TextView.class);

        target.mBtnTransfer = Utils.findRequiredViewAsType(source, R.id.intermediary_btn_transfer, "field 'mBtnTransfer'", RoundTextView.class);
    }

    @Override
    public void unbind() {
        IntermediaryCreateFragment target = this.target;
        // A second unbind throws instead of quietly doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling every field drops the fragment's references to the old view hierarchy.
        target.mEdtInputAmount = null;
        target.mTvwAmountFormat = null;
        target.mTvwFeeTotal = null;

        target.mEdtAccountNumber = null;
        target.mBtnPickContact = null;
        target.mTvwAccountName = null;
        target.mViewEmptyAccount = null;
        target.mEmptyProgress = null;
        target.mEmptyNote = null;
        target.mEmptyRetry = null;

        target.mEdtTitle = null;
        target.mEdtDescription = null;

        target.mViewPassword = null;
        target.mEdtPassword = null;
        target.mBtnPasswordReset = null;

        target.mBtnTransfer = null;
    }
}
