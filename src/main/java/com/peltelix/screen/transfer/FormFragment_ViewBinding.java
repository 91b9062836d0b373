/*
 * Connects FormFragment's twenty-five view fields to ids in the view passed in as source, and sets
 * them all back to null on unbind. The bound views cover a radio group, a fast-transfer panel with
 * a guide text, the parent views and edit texts for the ATM number and the bank number, and a
 * shared empty state made of layout, progress bar, message and retry button. There is also an ATM
 * panel with a user-name text, and a bank panel whose bank name, province and branch each have a
 * root view plus a text view and whose user name has a text view. Finally come the price and
 * description inputs and the save and transfer buttons. The constructor must run against a fully
 * inflated form view. unbind may be called only once.
 */
package com.peltelix.screen.transfer;

import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.toankh.roundview.RoundTextView;
import com.peltelix.R;

public class FormFragment_ViewBinding implements Unbinder {
  private FormFragment target;

  /**
   * Fields typed as plain View are looked up with findRequiredView, the rest with
   * findRequiredViewAsType; both throw when the id is absent, and the typed lookup also throws
   * when the view has another class.
   */
  public FormFragment_ViewBinding(FormFragment target, View source) {
    this.target = target;

    target.mRadioGroup = Utils.findRequiredViewAsType(source, R.id.transfer_form_radio, "field 'mRadioGroup'", RadioGroup.class);
    target.mViewFastTransfer = Utils.findRequiredView(source, R.id.transfer_form_fast_transfer, "field 'mViewFastTransfer'");
    target.mTvwFastTransfer = Utils.findRequiredViewAsType(source, R.id.transfer_form_fast_transfer_guide, "field 'mTvwFastTransfer'", TextView.class);
    target.mViewATMInputParent = Utils.findRequiredView(source, R.id.transfer_form_atm_number_parent, "field 'mViewATMInputParent'");
    target.mEdtATMNumber = Utils.findRequiredViewAsType(source, R.id.transfer_form_atm_number, "field 'mEdtATMNumber'", EditText.class);
    target.mViewBankNumberParent = Utils.findRequiredView(source, R.id.transfer_form_bank_number_parent, "field 'mViewBankNumberParent'");
    target.mEdtBankNumber = Utils.findRequiredViewAsType(source, R.id.transfer_form_bank_number, "field 'mEdtBankNumber'", EditText.class);
    // The empty layout and its progress, text and retry views are found in the same source, so the
    // form layout must also contain the empty_progress, empty_text and empty_retry_button ids.
    target.mViewEmpty = Utils.findRequiredView(source, R.id.transfer_form_empty_layout, "field 'mViewEmpty'");
    target.mProgressLoading = Utils.findRequiredViewAsType(source, R.id.empty_progress, "field 'mProgressLoading'", ProgressBar.class);
    target.mTvwEmpty = Utils.findRequiredViewAsType(source, R.id.empty_text, "field 'mTvwEmpty'", TextView.class);
    target.mBtnRetry = Utils.findRequiredViewAsType(source, R.id.empty_retry_button, "field 'mBtnRetry'", RoundTextView.class);
    target.mViewATM = Utils.findRequiredView(source, R.id.transfer_form_atm_parent, "field 'mViewATM'");
    target.mTvwATMUserName = Utils.findRequiredViewAsType(source, R.id.transfer_form_atm_user_name, "field 'mTvwATMUserName'", TextView.class);
    target.mViewBank = Utils.findRequiredView(source, R.id.transfer_form_bank_parent, "field 'mViewBank'");
    // The bank name, province and branch entries each bind a root view and a separate text view
    // inside it.
    target.mViewBankName = Utils.findRequiredView(source, R.id.transfer_form_bank_bank_name_root, "field 'mViewBankName'");
    target.mCompleteBankName = Utils.findRequiredViewAsType(source, R.id.transfer_form_bank_bank_name, "field 'mCompleteBankName'", TextView.class);
    target.mViewProvince = Utils.findRequiredView(source, R.id.transfer_form_bank_province_root, "field 'mViewProvince'");
    target.mEdtProvince = Utils.findRequiredViewAsType(source, R.id.transfer_form_bank_province, "field 'mEdtProvince'", TextView.class);
    target.mViewBankBranch = Utils.findRequiredView(source, R.id.transfer_form_bank_bank_branch_root, "field 'mViewBankBranch'");
    target.mCompleteBankBranch = Utils.findRequiredViewAsType(source, R.id.transfer_form_bank_bank_branch, "field 'mCompleteBankBranch'", TextView.class);
    target.mTvwBankUserName = Utils.findRequiredViewAsType(source, R.id.transfer_form_bank_user_name, "field 'mTvwBankUserName'", TextView.class);
    target.mEdtPrice = Utils.findRequiredViewAsType(source, R.id.transfer_form_input_price, "field 'mEdtPrice'", EditText.class);
    target.mEdtDesc = Utils.findRequiredViewAsType(source, R.id.transfer_form_input_desc, "field 'mEdtDesc'", EditText.class);
    target.mBtnSave = Utils.findRequiredViewAsType(source, R.id.transfer_form_btn_save, "field 'mBtnSave'", RoundTextView.class);
    target.mBtnTransfer = Utils.findRequiredViewAsType(source, R.id.transfer_form_btn_transfer, "field 'mBtnTransfer'", RoundTextView.class);
  }

  @Override
  public void unbind() {
    FormFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are cleared, so a repeated unbind throws instead
    // of touching the fragment again.
    this.target = null;

    // Nulls every field the constructor set, so the fragment holds no views after unbinding.
    target.mRadioGroup = null;
    target.mViewFastTransfer = null;
    target.mTvwFastTransfer = null;
    target.mViewATMInputParent = null;
    target.mEdtATMNumber = null;
    target.mViewBankNumberParent = null;
    target.mEdtBankNumber = null;
    target.mViewEmpty = null;
    target.mProgressLoading = null;
    target.mTvwEmpty = null;
    target.mBtnRetry = null;
    target.mViewATM = null;
    target.mTvwATMUserName = null;
    target.mViewBank = null;
    target.mViewBankName = null;
    target.mCompleteBankName = null;
    target.mViewProvince = null;
    target.mEdtProvince = null;
    target.mViewBankBranch = null;
    target.mCompleteBankBranch = null;
    target.mTvwBankUserName = null;
    target.mEdtPrice = null;
    target.mEdtDesc = null;
    target.mBtnSave = null;
    target.mBtnTransfer = null;
  }
}
