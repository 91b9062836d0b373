/*
 * Hosts the transfer screen as two tabs, one for created transfers and one for history, under a
 * custom action bar. onCreateView restores the title and binds the pager and tab strip. It then
 * swaps the action bar content for a layout with back, title and guide views, and fills the pager.
 * The back view calls the activity's onBackPressed, and the guide view opens the guide URL in a
 * web view. The pager adapter lives as long as the fragment rather than the view, so a rebuilt
 * view reattaches the same two pages instead of adding new ones.
 */
package com.peltelix.screen.transfer;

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
import com.peltelix.ui.CusViewPager;

public class MainFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = MainFragment.class.getSimpleName();

    private BaseActivity activity;
    /**
     * The guide view from the custom action bar, assigned only when setupActionBar finds an action
     * bar.
     */
    private TextView guideButton;
    /**
     * Kept across onDestroyView; the null check in setupPager depends on it, so the pages are
     * added only once per fragment instance.
     */
    private BasePagerAdapter pagerAdapter;
    // Saved
    private String title;

    @BindView(R.id.view_pager)
    CusViewPager mPager;
    @BindView(R.id.view_tab)
    TabLayout mTabLayout;

    @Override
    public String getPageName() {
        if (title == null) {
            return getCachedResources().getString(R.string.transfer_money_title);
        }

        return title;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Cast so setupActionBar can reach getSupportActionBar and onClick can call onBackPressed;
        // a host that is not a BaseActivity throws ClassCastException here.
        this.activity = (BaseActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        restoreTitle(savedInstanceState);

        View mainView = inflater.inflate(R.layout.view_tab_and_pager, container, false);
        ButterKnife.bind(this, mainView);

        // Setup action bar
        setupActionBar(inflater);

        // Setup pager
        setupPager();

        return mainView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("title", title);
    }

    @Override
    public void onClick(View v) {
        // Both ids belong to views inside the custom action bar, and clicks from any other id do
        // nothing.
        switch (v.getId()) {
            case R.id.ab_back:
                activity.onBackPressed();
                break;
            case R.id.ab_value:
                // Open guide
                ActivityLauncher.openWebView(
                        activity,
                        getCachedResources().getString(R.string.transfer_guide_url),
                        getCachedResources().getString(R.string.guide)
                );
                break;
        }
    }

    private void restoreTitle(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("title");
        }
    }

    /**
     * Setup action bar
     */
    private void setupActionBar(LayoutInflater inflater) {
        ActionBar ab = activity.getSupportActionBar();

        // When the activity has no support action bar, nothing is inflated, no listeners are set
        // and guideButton keeps its earlier value.
        if (ab != null) {
            ab.setDisplayOptions(16);
            ab.setDisplayShowCustomEnabled(true);
            ab.setDisplayHomeAsUpEnabled(false);

            // Inflated without a parent, because the action bar takes it over through
            // setCustomView.
            View customView = inflater.inflate(R.layout.ab_transfer_money, null);
            ab.setCustomView(customView);

            ImageView back = (ImageView) customView.findViewById(R.id.ab_back);
            // This local TextView hides the title field; its text comes from getPageName, which
            // reads the field.
            TextView title = (TextView) customView.findViewById(R.id.ab_title);
            guideButton = (TextView) customView.findViewById(R.id.ab_value);
            // click
            back.setOnClickListener(this);
            // Set header
            title.setText(getPageName());
            guideButton.setText(getCachedResources().getString(R.string.guide));
            guideButton.setOnClickListener(this);
        }
    }

    /**
     * Setup pager with tabs
     */
    private void setupPager() {

        // On the first view the adapter gets the created tab at index 0 and the history tab at
        // index 1, selects tab 0 and keeps both pages loaded offscreen; on a rebuilt view it is
        // only reattached and refreshed.
        if (pagerAdapter == null) {
            // Uses the child fragment manager, so the tab fragments belong to this fragment rather
            // than the activity.
            pagerAdapter = new BasePagerAdapter(getApp(), getChildFragmentManager());
            // Add first page
            pagerAdapter.addPage(TabCreated.newInstance(), getCachedResources().getString(R.string.transfer_tab_created));
            // Add last
            pagerAdapter.addPage(TabHistory.newInstance(), getCachedResources().getString(R.string.transfer_tab_history));
            // Set adapter
            mPager.setAdapter(pagerAdapter);
            // Default select
            mPager.setCurrentItem(0);
            // Limit offset
            mPager.setOffscreenPageLimit(2);
            // Link tabs with pager
            mTabLayout.setupWithViewPager(mPager);
        } else {
            // Set adapter
            mPager.setAdapter(pagerAdapter);
            // Notify
            pagerAdapter.notifyDataSetChanged();
            // Link tabs with pager
            mTabLayout.setupWithViewPager(mPager);
        }
    }
}
