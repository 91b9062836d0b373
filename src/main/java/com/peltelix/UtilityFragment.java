/*
 * The list view and the two lists built here work by position. add appends a title and a fragment
 * class name in the same order, so row n's title and screen are both at index n. A click sends
 * that class name to ActivityLauncher with the title in an args map under "title".
 */
package com.peltelix;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.peltelix.balance.BalanceFragment;
import com.peltelix.base.BaseFragment;
import com.peltelix.card.HelpFragment;
import com.peltelix.helper.ActivityLauncher;
import com.peltelix.promotion.PromotionQueryFragment;
import com.peltelix.screen.contact.ConvertContactFragment;
import com.peltelix.screen.contact.ConvertContactFragment2;
import com.peltelix.screen.mobiledata.DataUsageByAppFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The home screen's "more" menu: the utility screens, each opened in SingleFragmentActivity with
 * its title: the automatic balance check, the mobile data usage, the carrier services (cash
 * advance, asking another subscriber for credit, call me back, subscriber info, checking
 * promotions), the contacts tools, the settings and the help.
 */
public class UtilityFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept parallel to fragments: the item at each index is the row title for the class name
        // at the same index.
        final List<String> titles = new ArrayList<>();
        final List<String> fragments = new ArrayList<>();
        // The first two and the last titles are literal strings; the others come from string
        // resources.
        add(titles, fragments, "Tự động kiểm tra tài khoản", BalanceFragment.class);
        add(titles, fragments, "Quản lý 3G", DataUsageByAppFragment.class);
        add(titles, fragments, getString(R.string.title_utility_cash_advance), CashAdvanceFragment2.class);
        add(titles, fragments, getString(R.string.title_utility_recharge_me), RechargeMeFragment.class);
        add(titles, fragments, getString(R.string.title_utility_call_me_back), CallMeBackFragment.class);
        add(titles, fragments, getString(R.string.title_utility_subscription_info), SubscriptionInfoFragment.class);
        add(titles, fragments, getString(R.string.title_utility_promotion_query), PromotionQueryFragment.class);
        add(titles, fragments, getString(R.string.title_convert_contact), ConvertContactFragment.class);
        add(titles, fragments, getString(R.string.title_contact), ConvertContactFragment2.class);
        add(titles, fragments, getString(R.string.setting), SettingsFragment.class);
        add(titles, fragments, "Trợ giúp", HelpFragment.class);

        // The list is built in code, with no layout file, and is the fragment's whole view.
        ListView listView = new ListView(getActivity());
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, titles));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HashMap<String, String> args = new HashMap<>();
                // The title shown on the clicked row is passed on, so the opened screen can use it
                // as its heading.
                args.put("title", titles.get(position));
                ActivityLauncher.startFragmentWithArgs(getActivity(), fragments.get(position), args);
            }
        });
        return listView;
    }

    /**
     * Appending to both lists in one call keeps them aligned. An entry added to only one list
     * would shift every later row onto the wrong screen.
     */
    private static void add(List<String> titles, List<String> fragments, String title, Class<?> fragment) {
        titles.add(title);
        // Only the class name is stored, because the launcher receives the screen by name.
        fragments.add(fragment.getName());
    }

    @Override
    public String getPageName() {
        // A fixed page name, rather than a string resource.
        return "Tiện ích";
    }
}
