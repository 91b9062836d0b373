/*
 * Shows the predefined promotion packages for one SIM in a pull-to-refresh list and lets the user
 * adopt one. onCreateView reads the SIM number and network from the arguments, shows the packages
 * cached in AppPreferences at once, then posts a server fetch. Each non-empty response replaces
 * items, refreshes the adapter and rewrites the cache for that SIM. The inner adapter reads the
 * fragment's items field directly, so reassigning items and then calling notifyDataSetChanged is
 * enough to update the list. Tapping a row asks for confirmation, appends the promotion to that
 * SIM's active list in the app state, saves it and finishes the activity with RESULT_OK.
 */
package com.peltelix.charge.promotion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ns.developer.tagview.a.a_2;
import com.peltelix.AppPreferences;
import com.peltelix.R;
import com.peltelix.api.ResponseHandler;
import com.peltelix.api.PeltelixApi;
import com.peltelix.base.BaseFragment;
import com.peltelix.utils.AppConstants;

import java.util.List;

import org.json.JSONObject;

public class PromotionListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Selects the data set: 2 means the second SIM, and every other value means the first.
     */
    int sim;
    /**
     * Network name sent to getPromotions; it is replaced by the SIM's stored network when the
     * arguments carry none.
     */
    String network = "";
    private ListView listView;
    private SwipeRefreshLayout swipeRefresh;
    PackageAdapter adapter;
    /**
     * Rows the adapter shows; these start as the cached copy and are swapped for non-empty server
     * results.
     */
    List<Promotion> items;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_list_package_promotion, container, false);
        listView = (ListView) view.findViewById(R.id.listView);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        adapter = new PackageAdapter(getActivity());
        View headerView = inflater.inflate(R.layout.list_package_promotion_header, null, false);

        // getArguments is dereferenced directly, so callers must supply arguments with an int
        // "sim" and may add a "network" string.
        sim = getArguments().getInt("sim");
        network = getArguments().getString("network");

        if (sim == 2) {
            items = AppPreferences.getUserPromotions2(getActivity());
        } else {
            items = AppPreferences.getUserPromotions(getActivity());
        }

        // The header is added before setAdapter, which older ListView versions require for a
        // header to appear.
        listView.addHeaderView(headerView);
        listView.setAdapter(adapter);

        // Fall back to the network stored for the selected SIM
        if (network == null) {

            if (sim == 2) {
                network = getApp().getAppState().getNetwork2();
            } else {
                network = getApp().getAppState().getNetwork();
            }

        }


        swipeRefresh.setOnRefreshListener(this);
        // The first load is posted rather than called directly, so it runs after onCreateView
        // returns, once network has its final value and the refresh indicator can be drawn.
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                resolvePageName();
            }
        });


        return view;
    }

    private void resolvePageName() {
        // The spinner shows for both the initial load and a manual pull; onResult or onFinish
        // hides it again.
        swipeRefresh.setRefreshing(true);

        PeltelixApi.getPromotions(network, new ResponseHandler() {
            @Override
            public boolean onResult(JSONObject obj) {

                // The response can arrive after the fragment is detached, when getActivity would
                // be null, so the callback stops early.
                if (!isAdded())
                    return false;

                List<Promotion> list = Promotion.parsePromotions(obj);
                // An empty parsed list leaves both the shown rows and the cache unchanged, so it
                // never wipes what was already displayed.
                if (list.size() > 0) {
                    items = list;
                    adapter.notifyDataSetChanged();


                    if (sim == 2) {
                        // Saved to the same SIM slot that onCreateView reads from, so the next
                        // opening starts from these rows.
                        AppPreferences.saveUserPromotions2(getActivity().getApplicationContext(), items);
                    } else {
                        AppPreferences.saveUserPromotions(getActivity().getApplicationContext(), items);
                    }

                }
                swipeRefresh.setRefreshing(false);


                return false;
            }

            @Override
            public void onFinish() {
                if (!isAdded())
                    return;

                // With nothing cached and nothing loaded the list is blank, so the user is asked
                // to connect to the Internet.
                if (PromotionListFragment.this.items.size() == 0) {
                    Toast.makeText(PromotionListFragment.this.getActivity(), "Vui lòng kết nối Internet để tải các Gói khuyến mại", Toast.LENGTH_LONG).show();

                }
                swipeRefresh.setRefreshing(false);

            }
        });

    }

    @Override
    public void onRefresh() {
        // A pull gesture repeats the same fetch for the current network.
        resolvePageName();
    }


    @Override
    public String getPageName() {
        return "Các gói khuyến mại";
    }

    /**
     * Binds items to rows of predefined_package_promotion_item; getItemId is simply the position.
     */
    private class PackageAdapter extends BaseAdapter {

        private Context context;

        public PackageAdapter(Context context) {


            this.context = context;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        public Promotion getPackage(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return getPackage(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;

            // A recycled row already carries its ViewHolder as its tag, so the three findViewById
            // lookups run only when a new row is inflated.
            if (null == convertView) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                convertView = inflater.inflate(R.layout.predefined_package_promotion_item,
                        null);
                holder = new ViewHolder();

                holder.tagsView = (TextView) convertView
                        .findViewById(R.id.tags);

                holder.nameView = (TextView) convertView
                        .findViewById(R.id.name);

                holder.periodView = (TextView) convertView
                        .findViewById(R.id.period);

                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final Promotion promotion = getPackage(position);


            // All tags but the last go to the tag view; the last one is the period
            List<a_2> list = promotion.toTagItems();
            // Example: four tag items give three lines of b() values, each ending in a newline,
            // and the fourth value becomes the period text.
            String tagText = "";
            for (int i = 0; i < list.size() - 1; i++) {
                a_2 obj = list.get(i);
                tagText += obj.b() + "\n";
            }


            holder.tagsView.setText(tagText);
            holder.nameView.setText(promotion.getName());
            holder.periodView.setText(list.get(list.size() - 1).b());


            // The listener is set again on every bind, because a recycled row would otherwise keep
            // the promotion of its earlier position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    new com.afollestad.materialdialogs.MaterialDialog.Builder(getActivity())
                            .content("Bạn có muốn thêm Khuyến mại " + promotion.getName() + " vào danh sách Khuyến mại đang sử dụng?")
                            .negativeText("Không").positiveText("Có").callback(new com.afollestad.materialdialogs.MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(com.afollestad.materialdialogs.MaterialDialog materialDialog) {
                            super.onPositive(materialDialog);

                            // The promotion is switched on before it is added, so the active list
                            // receives it enabled.
                            promotion.setEnabled(true);
                            // This follows the same SIM split as the cache: the promotion goes to
                            // the second SIM's list and is tracked as that SIM's network, an
                            // underscore and the promotion name.
                            if (sim == 2) {

                                getApp().getAppState().getPromotions2().add(promotion);
                                AppPreferences.savePromotions2(getActivity());
                                getApp().trackEvent(AppConstants.TYPE_APP, AppConstants.TYPE_PROMO_PACKAGE, getApp().getAppState().getNetwork2() + "_" + promotion.getName());

                            } else {

                                getApp().getAppState().getPromotions().add(promotion);
                                AppPreferences.savePromotions(getActivity());
                                getApp().trackEvent(AppConstants.TYPE_APP, AppConstants.TYPE_PROMO_PACKAGE, getApp().getAppState().getNetwork() + "_" + promotion.getName());

                            }

                            Intent resultIntent = new Intent();


                            // When the activity is embedded in a parent, the result is set on the
                            // parent so that it reaches the caller.
                            if (getActivity().getParent() == null) {
                                getActivity().setResult(Activity.RESULT_OK, resultIntent);
                            } else {
                                getActivity().getParent().setResult(Activity.RESULT_OK, resultIntent);
                            }
                            getActivity().finish();


                        }

                        @Override
                        public void onNegative(com.afollestad.materialdialogs.MaterialDialog materialDialog) {
                            super.onNegative(materialDialog);
                            materialDialog.dismiss();
                        }
                    }).show();


                }
            });
            return convertView;
        }

        /**
         * Keeps a row's three TextViews between binds.
         */
        private class ViewHolder {
            public TextView nameView;
            public TextView tagsView;
            public TextView periodView;
        }


    }

}
