/*
 * Binds the fields of ExchangeBuyCardFragment to views in the inflated layout by id, and clears
 * them again. The constructor looks up each required view and casts it to the field's type;
 * ButterKnife's Utils throws, naming the quoted field, if an id is missing or has the wrong type.
 * unbind clears target first, so a second call throws IllegalStateException.
 */
package com.peltelix.screen.exchange;

import android.support.annotation.CallSuper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.toankh.roundview.RoundTextView;
import com.peltelix.R;

public class ExchangeBuyCardFragment_ViewBinding implements Unbinder {
  private ExchangeBuyCardFragment target;

  public ExchangeBuyCardFragment_ViewBinding(ExchangeBuyCardFragment target, View source) {
    this.target = target;

    target.mViewHelp = Utils.findRequiredView(source, R.id.exchange_help, "field 'mViewHelp'");
    target.mViewHistory = Utils.findRequiredView(source, R.id.exchange_history, "field 'mViewHistory'");
    target.mRadioSim = Utils.findRequiredViewAsType(source, R.id.exchange_radio, "field 'mRadioSim'", RadioGroup.class);
    target.mRadioSim1 = Utils.findRequiredViewAsType(source, R.id.exchange_radio_sim1, "field 'mRadioSim1'", RadioButton.class);
    target.mRadioSim2 = Utils.findRequiredViewAsType(source, R.id.exchange_radio_sim2, "field 'mRadioSim2'", RadioButton.class);
    target.mRadioSimType = Utils.findRequiredViewAsType(source, R.id.exchange_radio_type, "field 'mRadioSimType'", RadioGroup.class);
    target.mRecyclerDenomination = Utils.findRequiredViewAsType(source, R.id.exchange_denomination, "field 'mRecyclerDenomination'", RecyclerView.class);
    target.mTvwNote = Utils.findRequiredViewAsType(source, R.id.exchange_card_note, "field 'mTvwNote'", TextView.class);
    target.mBtnSubmit = Utils.findRequiredViewAsType(source, R.id.exchange_card_submit, "field 'mBtnSubmit'", RoundTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ExchangeBuyCardFragment target = this.target;
    // Guards against a second unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every bound field, so the fragment keeps no references to views after unbinding.
    target.mViewHelp = null;
    target.mViewHistory = null;
    target.mRadioSim = null;
    target.mRadioSim1 = null;
    target.mRadioSim2 = null;
    target.mRadioSimType = null;
    target.mRecyclerDenomination = null;
    target.mTvwNote = null;
    target.mBtnSubmit = null;
  }
}
