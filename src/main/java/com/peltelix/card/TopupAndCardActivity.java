/*
 * Shows two fragments as swipeable tabs under a toolbar. onCreate builds a pager adapter that is
 * also its pager's page-change listener, then links the tab strip to that pager. When a page is
 * selected, the adapter puts that page's subtitle into the action bar title and resets the text of
 * every tab. The toolbar's home button closes the activity.
 */
package com.peltelix.card;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.view.MenuItem;

import com.peltelix.R;
import com.peltelix.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class TopupAndCardActivity extends BaseActivity {
    private TabLayout     tabLayout;
    private ViewPager     viewPager;
    private TabPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_topup_card);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // The adapter and listener are set up only when the layout has a pager.
        if (viewPager != null) {
            setupViewPager(viewPager);
        }
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // The tabs are made from the adapter's page titles, so this has to run after
        // setupViewPager has set the adapter.
        tabLayout.setupWithViewPager(viewPager);

        // The action bar exists here because setSupportActionBar ran above.
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    private void setupViewPager(ViewPager viewPager) {
        // The order of the addFragment calls gives each tab its position: 0 is the top-up page and
        // 1 is the card-purchase page.
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        pagerAdapter.addFragment(new TopupRequestFragment(), "Nạp tiền", "Nạp tiền điện thoại");
        pagerAdapter.addFragment(new BuyCardFragmentV2(), "Mua mã thẻ", "Mua mã thẻ");
        viewPager.setAdapter(pagerAdapter);
        // ViewPager does not call onPageSelected for the page shown first, so the subtitle reaches
        // the action bar only after a page change.
        viewPager.addOnPageChangeListener(pagerAdapter);
    }

    class TabPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {
        /**
         * These three lists are filled in step by addFragment, so index i in each one belongs to
         * the same page.
         */
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String>   titles    = new ArrayList<>();
        private final List<String>   subtitles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        public void addFragment(Fragment fragment, String title, String subTitle) {
            fragments.add(fragment);
            titles.add(title);
            subtitles.add(subTitle);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // This builds the same text as getSpannableTitle, so selected and unselected tabs get
            // identical titles.
            return new SpannableString("" + titles.get(position));
        }

        // Title used for the currently selected tab
        public CharSequence getSpannableTitle(int position) {
            return new SpannableString("" + titles.get(position));
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        // Shows the page's subtitle in the action bar and refreshes the tab titles
        @Override
        public void onPageSelected(int position) {
            TopupAndCardActivity.this.getSupportActionBar().setTitle(subtitles.get(position));
            // Example: selecting position 1 gives tab 1 getSpannableTitle(1) and tab 0
            // getPageTitle(0).
            for(int i=0; i < tabLayout.getTabCount();i++){
                TabLayout.Tab tabItem = tabLayout.getTabAt(i);
                if(position == i)
                    tabItem.setText(getSpannableTitle(i));
                else
                    tabItem.setText(getPageTitle(i));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This only calls the superclass, which forwards results to the fragments that asked for
        // them.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
