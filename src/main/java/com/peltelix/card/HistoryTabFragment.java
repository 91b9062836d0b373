/*
 * Builds a three-page tabbed history screen. onCreateView inflates the layout, setupPager fills a
 * TabPagerAdapter with two TopupHistoryFragment2 instances around one TopupHistoryFragment, and
 * the TabLayout mirrors the pager. The adapter is also the page-change listener, so each page
 * switch rewrites the action bar title and the tab texts. A "tab" argument, if present, is applied
 * through selectTab after the pager has been laid out. selectTab either switches to the named page
 * or, when that page is already showing, asks its fragment to refresh.
 */
package com.peltelix.card;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.peltelix.R;
import com.peltelix.RefreshListener;
import com.peltelix.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class HistoryTabFragment extends BaseFragment {

    private TabLayout tabs;
    private TabPagerAdapter adapter;
    private ViewPager pager;

    @Override
    public String getPageName() {
        return getCachedResources().getString(R.string.title_transfer_history);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        pager = (ViewPager) view.findViewById(R.id.viewpager);
        if (pager != null) {
            setupPager(pager);
        }
        tabs = (TabLayout) view.findViewById(R.id.tabs);
        tabs.setupWithViewPager(pager);
        if (getArguments() != null) {
            if (getArguments().getString("tab") != null) {
                // Posted so that selectTab runs after the pager and tabs are attached to the
                // adapter; the argument is read again when the Runnable runs.
                pager.post(new Runnable() { @Override public void run() { selectTab(getArguments().getString("tab")); } });
            }
        }
        return view;
    }

    /**
     * Only "active" (page 0) and "deactive" (page 2) move the pager. Any other non-null name
     * leaves current at 0 and only rewrites tab 0's text, and null does nothing.
     */
    public void selectTab(String name) {
        int current = 0;
        if (name != null) {
            if (name.equals("active")) {
                current = 0;
                // If the page is already current, ViewPager would not select it again, so its
                // fragment is refreshed directly instead; the cast needs that fragment to
                // implement RefreshListener.
                if (pager.getCurrentItem() == 0) {
                    ((RefreshListener) adapter.getItem(0)).onRefresh();
                } else {
                    pager.setCurrentItem(0);
                }
            } else if (name.equals("deactive")) {
                current = 2;
                if (pager.getCurrentItem() == 2) {
                    ((RefreshListener) adapter.getItem(2)).onRefresh();
                } else {
                    pager.setCurrentItem(2);
                }
            }
            TabLayout.Tab tab = tabs.getTabAt(current);
            tab.setText(adapter.getTabTitle(current));
        }

    }

    private void setupPager(ViewPager pager) {
        adapter = new TabPagerAdapter(getChildFragmentManager());
        // Adapter positions follow insertion order: 0 and 2 are TopupHistoryFragment2 with
        // setActiveTab 1 and 0, and 1 is TopupHistoryFragment; selectTab depends on these indexes.
        adapter.addFragment(new TopupHistoryFragment2().setActiveTab(1), "Chờ xử lý", "Chờ xử lý");
        adapter.addFragment(new TopupHistoryFragment(), "Đã xử lý", "Đã xử lý");
        adapter.addFragment(new TopupHistoryFragment2().setActiveTab(0), "Đã hủy", "Đã hủy");
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(adapter);
        // ViewPager raises any limit below 1 to 1, so the pages next to the current one stay
        // created.
        pager.setOffscreenPageLimit(0);
    }


    /**
     * Keeps three parallel lists indexed by position: the fragments, the tab text and the action
     * bar subtitle. addFragment keeps the three lists the same length.
     */
    class TabPagerAdapter extends android.support.v4.app.FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> fragmentTitleList = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        public void addFragment(Fragment fragment, String title, String subtitle) {
            fragments.add(fragment);
            fragmentTitleList.add(title);
            titles.add(subtitle);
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
            SpannableString sb = new SpannableString("" + fragmentTitleList.get(position));
            return sb;
        }

        public CharSequence getTabTitle(int position) {
            SpannableString sb = new SpannableString("" + fragmentTitleList.get(position));
            return sb;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        /**
         * Sets the action bar to that page's subtitle, which needs an AppCompatActivity with a
         * support action bar, then rewrites every tab's text. getTabTitle and getPageTitle build
         * the same string, so each tab gets its own title.
         */
        @Override
        public void onPageSelected(int position) {
            AppCompatActivity parentActivity = (AppCompatActivity) getActivity();
            parentActivity.getSupportActionBar().setTitle(titles.get(position));
            for (int i = 0; i < tabs.getTabCount(); i++) {
                TabLayout.Tab tab = tabs.getTabAt(i);
                if (i == position) {
                    tab.setText(getTabTitle(i));
                } else {
                    tab.setText(getPageTitle(i));
                }

            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

    }

}
