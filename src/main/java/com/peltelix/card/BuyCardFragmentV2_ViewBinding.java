/*
 * Connects the fragment's @BindView fields to views inside the inflated layout and clears them
 * again. The constructor looks up each id in source with Utils.findRequiredViewAsType, which
 * throws with the quoted field name when a view is missing or has another type, so the layout must
 * contain every listed id. unbind sets each field back to null and drops the target, and it may
 * run only once.
 */
package com.peltelix.card;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.toankh.roundview.RoundTextView;
import com.peltelix.R;

/**
 * ButterKnife.bind(this, rootView) in the fragment creates this class, found by the fragment's
 * class name plus the _ViewBinding suffix.
 */
public class BuyCardFragmentV2_ViewBinding implements Unbinder {
    private BuyCardFragmentV2 target;

    public BuyCardFragmentV2_ViewBinding(BuyCardFragmentV2 target, View source) {
        this.target = target;

        // Each quoted description appears in the error when its lookup fails, so it should follow
        // the fragment's field name if that field is renamed.
        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
        target.rvProvider = Utils.findRequiredViewAsType(source, R.id.rv_carrier, "field 'rvProvider'", RecyclerView.class);
        target.rvPrice = Utils.findRequiredViewAsType(source, R.id.rv_price, "field 'rvPrice'", RecyclerView.class);
        target.scrollview = Utils.findRequiredViewAsType(source, R.id.sv_root, "field 'scrollview'", ScrollView.class);
        target.txtDes = Utils.findRequiredViewAsType(source, R.id.txt_des, "field 'txtDes'", TextView.class);
        target.cardTypeRadioGroup = Utils.findRequiredViewAsType(source, R.id.rg_card_type, "field 'cardTypeRadioGroup'", RadioGroup.class);
        target.topupCardType = Utils.findRequiredViewAsType(source, R.id.topup_card, "field 'topupCardType'", RadioButton.class);
        target.gameCardType = Utils.findRequiredViewAsType(source, R.id.game_card, "field 'gameCardType'", RadioButton.class);
        target.dataCardType = Utils.findRequiredViewAsType(source, R.id.data_card, "field 'dataCardType'", RadioButton.class);
        target.btnAdd = Utils.findRequiredViewAsType(source, R.id.btn_add, "field 'btnAdd'", Button.class);
        target.btnMinus = Utils.findRequiredViewAsType(source, R.id.btn_minus, "field 'btnMinus'", Button.class);
        target.txtTotal = Utils.findRequiredViewAsType(source, R.id.txt_total, "field 'txtTotal'", TextView.class);
        target.txtQuantity = Utils.findRequiredViewAsType(source, R.id.txt_quatity, "field 'txtQuantity'", TextView.class);
        target.cvRoot = Utils.findRequiredViewAsType(source, R.id.cv_root, "field 'cvRoot'", CardView.class);
        target.rlTopup = Utils.findRequiredViewAsType(source, R.id.rl_topup, "field 'rlTopup'", RelativeLayout.class);
        target.rlCardStore = Utils.findRequiredViewAsType(source, R.id.rl_card_store, "field 'rlCardStore'", RelativeLayout.class);
        target.btnNext = Utils.findRequiredViewAsType(source, R.id.buy_card_continue, "field 'btnNext'", RoundTextView.class);
    }

    @Override
    public void unbind() {
        BuyCardFragmentV2 target = this.target;
        // target serves as the bound flag: null means unbind already ran, so a second call throws
        // instead of passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing the fields releases the views while the fragment object lives on. Any use of
        // these fields before a new bind sees null.
        target.swipeRefreshLayout = null;
        target.rvProvider = null;
        target.rvPrice = null;
        target.scrollview = null;
        target.txtDes = null;
        target.cardTypeRadioGroup = null;
        target.topupCardType = null;
        target.gameCardType = null;
        target.dataCardType = null;
        target.btnAdd = null;
        target.btnMinus = null;
        target.txtTotal = null;
        target.txtQuantity = null;
        target.cvRoot = null;
        target.rlTopup = null;
        target.rlCardStore = null;
        target.btnNext = null;
    }
}
