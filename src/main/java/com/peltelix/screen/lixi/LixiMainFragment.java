/*
 * Builds a three-page tabbed screen. After inflating the layout and binding the tab strip and
 * pager, it creates a pager adapter with a guide page, a created-list page and a received-list
 * page, attaches it to the pager and links the tabs to it. The adapter is kept in a field, so a
 * recreated view reuses the same pages instead of building new ones. Creating the view also
 * records a preference flag through AppPreferences.
 */
package com.peltelix.screen.lixi;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.peltelix.AppPreferences;
import com.peltelix.R;
import com.peltelix.adapter.BasePagerAdapter;
import com.peltelix.base.BaseFragment;
import com.peltelix.ui.CusViewPager;

public class LixiMainFragment extends BaseFragment {

    /**
     * Outlives view recreation while the fragment instance lives; it is null only until the first
     * onCreateView.
     */
    private BasePagerAdapter adapter;

    @BindView(R.id.view_tab)
    TabLayout mTabLayout;

    @BindView(R.id.view_pager)
    CusViewPager mPager;

    @Override
    public String getPageName() {
        return getCachedResources().getString(R.string.lixi);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.lixi_tab_and_pager, container, false);
        // Binding has to come before resolvePageName, which dereferences mPager and mTabLayout.
        ButterKnife.bind(this, rootView);
        resolvePageName();

        AppPreferences.saveIsLixi(true, getActivity());
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    private void resolvePageName() {
        if (adapter == null) {
            adapter = new BasePagerAdapter(getApp(), getChildFragmentManager());
            adapter.addPage(LixiGuideFragment.newInstance(),
                    getCachedResources().getString(R.string.lixi));
            adapter.addPage(LixiListFragment.newInstance(),
                    getCachedResources().getString(R.string.lixi_created));
            adapter.addPage(LixiReceivedFragment.newInstance(),
                    getCachedResources().getString(R.string.lixi_received));
            mPager.setAdapter(adapter);
            mPager.setCurrentItem(0);
            // With a limit of 2 and three pages, both neighbours of any page are kept alive, so no
            // page is destroyed while swiping.
            mPager.setOffscreenPageLimit(2);

            mTabLayout.setupWithViewPager(mPager);

        } else {
            // The new view has a new pager, so the kept adapter is reattached and the tabs are
            // linked again; page order and titles stay as first added.
            mPager.setAdapter(adapter);
            mPager.setOffscreenPageLimit(2);
            mTabLayout.setupWithViewPager(mPager);
            adapter.notifyDataSetChanged();
        }
    }

}
