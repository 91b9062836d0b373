/*
 * Hosts the intermediary payment screen: a custom action bar with back and guide actions, a
 * two-tab pager of sent and received lists, and a floating button that opens the create screen.
 * onCreateView first restores the saved title, then inflates and binds the layout, builds the
 * action bar from getPageName, and attaches the pager adapter. Every click source shares onClick,
 * which switches on the view id.
 */
package com.peltelix.screen.intermediary;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.peltelix.R;
import com.peltelix.adapter.BasePagerAdapter;
import com.peltelix.base.BaseActivity;
import com.peltelix.base.BaseFragment;
import com.peltelix.helper.ActivityLauncher;
import com.peltelix.ui.CounterFab;
import com.peltelix.ui.CusViewPager;

public class IntermediaryMainFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "IntermediaryMainFragment";

    @BindView(R.id.view_tab)
    TabLayout mTabLayout;
    @BindView(R.id.view_pager)
    CusViewPager mPager;
    @BindView(R.id.intermediary_floating)
    CounterFab mFloatingButton;

    private BaseActivity activity;
    private BasePagerAdapter pagerAdapter;
    /**
     * Saved and restored through the instance state bundle. While it is null, getPageName falls
     * back to the intermediary_title string.
     */
    private String title;

    @Override
    public String getPageName() {
        return title == null ? getCachedResources().getString(R.string.intermediary_title) : title;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (BaseActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run before setupActionBar, which reads getPageName for the bar's title.
        restoreTitle(savedInstanceState);

        View rootView = inflater.inflate(R.layout.fragment_intermediary_main, container, false);
        ButterKnife.bind(this, rootView);
        setupActionBar(inflater);
        mFloatingButton.setOnClickListener(this);
        resolvePageName();
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("title", title);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.ab_back:
                activity.onBackPressed();
                break;
            case R.id.ab_value:
                ActivityLauncher.openWebView(activity,
                        getCachedResources().getString(R.string.intermediary_guide_url),
                        getCachedResources().getString(R.string.guide));
                break;
            case R.id.intermediary_floating:
                ActivityLauncher.openIntermediaryCreate(activity);
                break;
        }
    }

    private void restoreTitle(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("title");
        }
    }

    private void setupActionBar(LayoutInflater inflater) {
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            // Only the custom view is displayed, and the standard title and up arrow are turned
            // off.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(false);

            // Inflated with a null parent because setCustomView attaches it to the action bar.
            View actionBarView = inflater.inflate(R.layout.ab_transfer_money, null);
            actionBar.setCustomView(actionBarView);

            ImageView backView = (ImageView) actionBarView.findViewById(R.id.ab_back);
            TextView titleView = (TextView) actionBarView.findViewById(R.id.ab_title);
            TextView subTitleView = (TextView) actionBarView.findViewById(R.id.ab_value);

            // The back arrow and the guide label (ab_value) both route to this fragment's onClick.
            backView.setOnClickListener(this);
            titleView.setText(getPageName());

            subTitleView.setText(getCachedResources().getString(R.string.guide));
            subTitleView.setOnClickListener(this);
        }
    }

    private void resolvePageName() {
        // The adapter is built once per fragment instance. Being a field, it outlives a recreated
        // view, and the else branch re-attaches it to the new pager.
        if (pagerAdapter == null) {
            pagerAdapter = new BasePagerAdapter(getApp(), getChildFragmentManager());
            pagerAdapter.addPage(IntermediarySendFragment.newInstance(), getCachedResources().getString(R.string.intermediary_tab_sent));
            pagerAdapter.addPage(IntermediaryReceivedFragment.newInstance(), getCachedResources().getString(R.string.intermediary_tab_received));
            mPager.setAdapter(pagerAdapter);
            mPager.setCurrentItem(0);
            // A limit of 2 covers both pages, so neither tab's fragment is dropped when switching.
            mPager.setOffscreenPageLimit(2);
            // setupWithViewPager builds the tabs from the pager's adapter and keeps tab and page
            // selection in step.
            mTabLayout.setupWithViewPager(mPager);
        } else {
            mPager.setAdapter(pagerAdapter);
            pagerAdapter.notifyDataSetChanged();
            mTabLayout.setupWithViewPager(mPager);
        }
    }

}
