/*
 * onCreateView builds a Carrier with only the action type, message body and short code set, and
 * hands it to AppUtils.openSmsOrDial when the button is tapped; no network or parameters are set
 * on it. The info text is read from AppState when the view is built and again on each resume.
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

/**
 * Shows the stored subscription info from app state and, on tap, sends a fixed SMS request.
 */
public class SubscriptionInfoFragment extends BaseFragment {

    /**
     * Kept as a field so onResume can update the view that onCreateView assigned.
     */
    private TextView infoText = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_subscription_info, container, false);

        RoundRelativeLayout action = (RoundRelativeLayout) v.findViewById(R.id.ripple_view);
        infoText = (TextView) v.findViewById(R.id.info);


        // A new Carrier is built each time the view is created, and the tap handler captures it as
        // a final local.
        final Carrier packageInfo = new Carrier()
                .setActionType(Carrier.ACTION_SMS)
                .setSmsContent("TTTB")
                .setShortCode("1414");

        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (packageInfo != null) {
                    AppUtils.openSmsOrDial(packageInfo, getActivity());
                }
            }
        });

        // Null subscription info leaves the layout's text unchanged.
        if (getApp().getAppState().getSubInfo() != null) {
            infoText.setText(getApp().getAppState().getSubInfo());
        }

        return v;
    }

    @Override
    public String getPageName() {
        return getString(R.string.title_utility_subscription_info);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repeated on resume so that subscription info updated while the screen was hidden is shown.
        if (getApp().getAppState().getSubInfo() != null) {
            infoText.setText(getApp().getAppState().getSubInfo());
        }
    }
}
