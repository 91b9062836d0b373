/*
 * Shows one action for checking subscribed value-added services. It picks the entry matching the
 * app state from a fixed table with Carrier.findMatching and shows its guide. A tap opens SMS or
 * the dialer through AppUtils. With no match, it shows an unsupported message and disables the
 * action.
 */
package com.peltelix;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.toankh.roundview.RoundRelativeLayout;
import com.peltelix.base.BaseFragment;
import com.peltelix.database.Carrier;
import com.peltelix.utils.AppUtils;

import java.util.ArrayList;

public class CheckVasFragment extends BaseFragment {

    private TextView guideText = null;

    private RoundRelativeLayout guideLayout = null;

    private ArrayList<Carrier> packages = null;
    private Carrier matchedPackage = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // MOBI has separate postpaid and prepaid entries with different content and short codes;
        // VIETTEL's entry applies to any subscriber type.
        packages = new ArrayList<>();
        packages.add(new Carrier()
                .setNetwork("VIETTEL").setSubscriberType(Carrier.SUBSCRIBER_ANY).setActionType(Carrier.ACTION_SMS)
                .setSmsContent("TC").setShortCode("1228").setFee("Miễn phí"));
        packages.add(new Carrier()
                .setNetwork("MOBI").setSubscriberType(Carrier.SUBSCRIBER_POSTPAID).setActionType(Carrier.ACTION_SMS)
                .setSmsContent("KT").setShortCode("994").setFee("Miễn phí"));
        packages.add(new Carrier()
                .setNetwork("MOBI").setSubscriberType(Carrier.SUBSCRIBER_PREPAID).setActionType(Carrier.ACTION_SMS)
                .setSmsContent("GTGT").setShortCode("901").setFee("Miễn phí"));
        packages.add(new Carrier()
                .setNetwork("VINA").setSubscriberType(Carrier.SUBSCRIBER_PREPAID).setActionType(Carrier.ACTION_SMS)
                .setSmsContent("TK").setShortCode("123").setFee("Miễn phí"));

        setHasOptionsMenu(true);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_check_vas, viewGroup, false);

        guideText = (TextView) rootView.findViewById(R.id.guide);
        guideLayout = (RoundRelativeLayout) rootView.findViewById(R.id.ripple_view);

        // A null result means no table entry fits the current network and subscriber type.
        matchedPackage = Carrier.findMatching(packages, getApp().getAppState(), getActivity());
        if (matchedPackage == null) {
            guideText.setText("Dịch vụ này không hỗ trợ gói cước bạn đang sử dụng");
            // The listener is still attached after disabling, and it checks for a match itself
            // before acting.
            guideLayout.setEnabled(false);
        } else {
            guideText.setText(matchedPackage.getGuide());
        }

        guideLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (matchedPackage != null) {
                    AppUtils.openSmsOrDial(matchedPackage, getActivity());
                }
            }
        });


        return rootView;
    }

    @Override
    public String getPageName() {
        return getString(R.string.title_check_VAS);
    }
}
