/*
 * Shows the help layout, with its news links set up by AppUtils.setupNewsLinks, under a fixed page
 * title.
 */
package com.peltelix.card;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.peltelix.R;
import com.peltelix.base.BaseFragment;
import com.peltelix.utils.AppUtils;

public class HelpFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_help, container, false);
        AppUtils.setupNewsLinks(view,getActivity());
        return view;
    }

    @Override
    public String getPageName() {
        return "Trợ giúp";
    }



}
