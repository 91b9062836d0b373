/*
 * Offers a one-tap way to check promotions for the user's network. onCreate builds one plan per
 * network, and onCreateView picks the plan that fits the app state. It then shows that plan's
 * guide and wires the action button to dial or send an SMS. When no plan matches, an
 * unsupported-plan message is shown and the button is disabled.
 */
package com.peltelix.promotion;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.toankh.roundview.RoundRelativeLayout;
import com.peltelix.R;
import com.peltelix.base.BaseFragment;
import com.peltelix.database.Carrier;
import com.peltelix.utils.AppUtils;

import java.util.ArrayList;

public class PromotionQueryFragment extends BaseFragment {
    private ArrayList<Carrier> plans = null;
    /**
     * Set in onCreateView and read later by the click listener, which is why it is a field rather
     * than a local.
     */
    private Carrier selectedPlan = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The plan list is rebuilt on every onCreate. Carrier.findMatching picks one entry from
        // it.
        plans = new ArrayList<>();
        // This network's check is a USSD dial of *098#, open to any subscriber type.
        plans.add(new Carrier().setNetwork("VIETTEL")
                .setSubscriberType(Carrier.SUBSCRIBER_ANY)
                .setActionType(Carrier.ACTION_CALL)
                .setDialCode("*098#")
                .setGuide("Miễn phí"));

        // This network's check is an SMS with content KM sent to short code 994, not a dial.
        plans.add(new Carrier().setNetwork("MOBI")
                .setSubscriberType(Carrier.SUBSCRIBER_ANY)
                .setActionType(Carrier.ACTION_SMS)
                .setSmsContent("KM")
                .setShortCode("994")
                .setGuide("Miễn phí"));

        plans.add(new Carrier().setNetwork("VINA")
                .setSubscriberType(Carrier.SUBSCRIBER_ANY)
                .setActionType(Carrier.ACTION_CALL)
                .setDialCode("*091#")
                .setGuide("Miễn phí"));
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_promotion_query, container, false);
        TextView guide = (TextView) root.findViewById(R.id.guide);
        RoundRelativeLayout btnAction = (RoundRelativeLayout) root.findViewById(R.id.action);
        ImageView icon = (ImageView) root.findViewById(R.id.icon);

        // Runs on every view creation, so the selection follows the current app state.
        selectedPlan = Carrier.findMatching(plans, getApp().getAppState(), getActivity());
        if (selectedPlan == null) {
            guide.setText("Dịch vụ này không hỗ trợ gói cước bạn đang sử dụng");
            btnAction.setEnabled(false);
        } else {
            guide.setText(selectedPlan.getGuide());
        }
        btnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards against a null plan even though the button is disabled in that case.
                if (selectedPlan != null) {
                    AppUtils.openSmsOrDial(selectedPlan, getActivity());
                }
            }
        });

        // Only call plans swap the icon. SMS plans keep whichever icon the layout defines.
        if (selectedPlan != null && selectedPlan.getActionType() == Carrier.ACTION_CALL) {
            // is dial
            icon.setImageResource(R.mipmap.ic_call);
        }
        return root;
    }

    @Override
    public String getPageName() {
        return getString(R.string.title_utility_promotion_query);
    }
}
