/*
 * Offers a one-tap cash advance request for the user's carrier. It matches a fixed table of three
 * prepaid options against the app state with Carrier.findMatching and shows the matched entry's
 * guide. A tap opens SMS or the dialer through AppUtils and logs an analytics event tagged with
 * the network. With no match, it shows an unsupported message and disables the action.
 */
package com.peltelix;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.toankh.roundview.RoundRelativeLayout;
import com.peltelix.database.Carrier;
import com.peltelix.base.BaseFragment;
import com.peltelix.utils.AppConstants;
import com.peltelix.utils.AppUtils;

import java.util.ArrayList;

public class CashAdvanceFragment2 extends BaseFragment {

    TextView introText = null;
    TextView guideText = null;
    RoundRelativeLayout actionLayout = null;

    ArrayList<Carrier> packages = null;
    Carrier matchedPackage = null;

    ImageView iconView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // One entry per network. The VIETTEL entry works by dialing a code, while MOBI and VINA
        // send SMS content to a short code.
        packages = new ArrayList<>();
        packages.add(new Carrier()
                .setNetwork("VIETTEL").setSubscriberType(Carrier.SUBSCRIBER_PREPAID).setActionType(Carrier.ACTION_CALL)
                .setDialCode("*911#").setFee("Miễn phí"));
        packages.add(new Carrier()
                .setNetwork("MOBI").setSubscriberType(Carrier.SUBSCRIBER_PREPAID).setActionType(Carrier.ACTION_SMS)
                .setSmsContent("UT").setShortCode("900").setFee("Miễn phí"));
        packages.add(new Carrier()
                .setNetwork("VINA").setSubscriberType(Carrier.SUBSCRIBER_PREPAID).setActionType(Carrier.ACTION_SMS)
                .setSmsContent("DK").setShortCode("1576").setFee("Miễn phí"));


        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_cash_advance, viewGroup, false);

        introText = (TextView) rootView.findViewById(R.id.intro);
        guideText = (TextView) rootView.findViewById(R.id.guide);
        actionLayout = rootView.findViewById(R.id.action);
        iconView = rootView.findViewById(R.id.icon);

        // Matching runs on each view creation against the current app state. A null result means
        // none of the three entries fits the subscriber.
        matchedPackage = Carrier.findMatching(packages, getApp().getAppState(), getActivity());
        if (matchedPackage == null) {
            guideText.setText("Dịch vụ này không hỗ trợ gói cước bạn đang sử dụng");
            // The disabled layout still gets the listener below, which checks for null again
            // before acting.
            actionLayout.setEnabled(false);
        } else {
            guideText.setText(matchedPackage.getGuide());
        }
        actionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (matchedPackage != null) {
                    AppUtils.openSmsOrDial(matchedPackage, getActivity());
                    getApp().trackEvent(AppConstants.TYPE_APP, AppConstants.TYPE_DEBT_ADVANCE,
                            matchedPackage.getNetwork());
                }
            }
        });

        // Only call-type entries change the icon; SMS entries keep the layout's default image.
        if (matchedPackage != null && matchedPackage.getActionType() == Carrier.ACTION_CALL) {
            iconView.setImageResource(R.mipmap.ic_call);
        }
        return rootView;
    }

    @Override
    public String getPageName() {
        return getString(R.string.title_utility_cash_advance);
    }
}
