/*
 * Shows mobile data usage: a header with the package's network name, the current period, a bar
 * chart of recent daily rows written by the collection service, the period total, and the amount
 * to pay. Tapping the by-app view fills a list of installed non-system apps that request internet
 * access, sorted by traffic. Package data is fetched through PeltelixApi when the view is created
 * and again after the settings screen returns. Both paths refresh the header chart once the
 * package is in app state.
 */
package com.peltelix.screen.mobiledata;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.TrafficStats;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.echo.holographlibrary.BarGraph;
import com.jiongbull.jlog.JLog;
import com.peltelix.AppState;
import com.peltelix.ApplicationController;
import com.peltelix.R;
import com.peltelix.SingleFragmentActivity;
import com.peltelix.api.ResponseHandler;
import com.peltelix.api.PeltelixApi;
import com.peltelix.base.BaseFragment;
import com.peltelix.database.UsageDatabase;
import com.peltelix.database.UsageRecord;
import com.peltelix.helper.NumberFormatter;
import com.peltelix.utils.AppUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class DataUsageByAppFragment extends BaseFragment {
    private ListView listView;

    AppUsageAdapter  adapter;
    TextView         packageView;
    TextView         periodView;
    View             headerView;

    /**
     * These formats use the device's default locale and time zone.
     */
    SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd/MM HH:mm");
    SimpleDateFormat dateFormat     = new SimpleDateFormat("dd/MM");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_3g, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.setting) {
            // start setting screen
            Intent intent = new Intent(getActivity(), SingleFragmentActivity.class);
            intent.putExtra("fragment", DataUsageSettingFragment.class.getName());
            // The result brings the user back to onActivityResult, which reloads the package and
            // chart.
            startActivityForResult(intent, 0);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.data_usage_by_app, container, false);
        listView = (ListView) view.findViewById(R.id.listView);
        adapter = new AppUsageAdapter(getActivity());
        // The header is inflated without a parent and added to the list before the adapter is set.
        headerView = inflater.inflate(R.layout.data_usage_by_app_header, null);
        packageView = (TextView) headerView.findViewById(R.id.package3g);
        periodView = (TextView) headerView.findViewById(R.id.period);
        // The period is shown only when both bounds, in milliseconds, are set.
        if (ApplicationController.getInstance().getAppState().getDataPeriodStart() > 0
                && ApplicationController.getInstance().getAppState().getDataPeriodEnd() > 0) {
            periodView.setText("Thống kê trong kỳ: "
                    + dateTimeFormat.format(new Date(ApplicationController.getInstance().getAppState().getDataPeriodStart()))
                    + " - "
                    + dateTimeFormat.format(new Date(ApplicationController.getInstance().getAppState().getDataPeriodEnd())));
        }

        listView.addHeaderView(headerView);
        listView.setAdapter(adapter);

        final View di = view.findViewById(R.id.databyapp);
        final View tableHeader = view.findViewById(R.id.table_header);
        di.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                tableHeader.setVisibility(View.VISIBLE);
                resolvePageName();
            }
        });

        JLog.i("AAAAAAAAAAAAAA", "DataID=" + ApplicationController.getInstance().getAppState().getDataPackageId());
        // onResult reads the package from app state, not from the result JSON, and draws the chart
        // only when a package is there.
        PeltelixApi.getPackage3gById(ApplicationController.getInstance().getAppState().getDataPackageId(), new ResponseHandler() {

            @Override
            public void onFinish() {
                JLog.i("AAAAAAAAA", "Error");
            }

            @Override
            public boolean onResult(JSONObject result) {
                if (ApplicationController.getInstance().getAppState().getDataPackage() != null) {
                    packageView.setText(ApplicationController.getInstance().getAppState().getDataPackage().getNetwork());
                    updateChart(headerView);
                }
                else {
                    JLog.i("AAAAAAAA", "WTF .... ");
                }

                return false;
            }
        });

        return view;
    }

    private void resolvePageName() {

        PackageManager packageManager = getActivity().getPackageManager();
        // GET_PERMISSIONS fills requestedPermissions, which the filter below reads.
        List<PackageInfo> packages = packageManager.getInstalledPackages(PackageManager.GET_PERMISSIONS);

        List<AppUsageInfo> apps = new ArrayList<AppUsageInfo>();
        AppUsageInfo app;
        for (PackageInfo packageInfo : packages) {
            if (hasInternetPermission(packageInfo.requestedPermissions) && !isSystemApp(packageInfo)) {

                app = new AppUsageInfo();
                app.appName = packageInfo.applicationInfo.loadLabel(packageManager).toString();
                app.icon = packageInfo.applicationInfo.loadIcon(packageManager);
                // Per-uid counters. Apps that share a uid show the same numbers.
                app.received = TrafficStats.getUidRxBytes(packageInfo.applicationInfo.uid);
                app.transmitted = TrafficStats.getUidTxBytes(packageInfo.applicationInfo.uid);
                app.total = app.received + app.transmitted;
                // An unsupported counter ends the whole scan, and only the apps found so far are
                // kept.
                if (app.received == TrafficStats.UNSUPPORTED) {
                    break;
                }
                else if (app.total > 0) {
                    // Apps with no traffic are left out of the list.
                    apps.add(app);
                }
            }
        }
        // Sorts by compareTo, which gives descending total traffic.
        Collections.sort(apps);
        adapter.setItems(apps);
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns true if the requested permissions include internet access.
     */
    private static boolean hasInternetPermission(String[] requestedPermissions) {
        if (requestedPermissions != null)
            for (String permission : requestedPermissions) {
                if (permission.equals("android.permission.INTERNET"))
                    return true;
            }
        return false;
    }

    /**
     * Returns true if the package is a system app.
     */
    private boolean isSystemApp(PackageInfo packageInfo) {
        return (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    private class AppUsageAdapter extends BaseAdapter {

        private Context context;

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        public AppUsageAdapter(Context context) {
            this.context = context;
        }

        /**
         * setItems replaces this reference with the caller's list.
         */
        List<AppUsageInfo> items = new ArrayList<AppUsageInfo>();

        public void setItems(List<AppUsageInfo> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        public AppUsageInfo getItemAt(int index) {
            return items.get(index);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AppUsageViewHolder holder;
            // A new row view and holder are made only when there is no recycled view. Otherwise
            // the holder comes from the view's tag.
            if (convertView == null) {
                convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                        R.layout.data_usage_by_app_item, null);
                holder = new AppUsageViewHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.name);
                holder.iconView = (ImageView) convertView.findViewById(R.id.icon);
                holder.totalView = (TextView) convertView.findViewById(R.id.total);
                convertView.setTag(holder);
            }
            else {
                holder = (AppUsageViewHolder) convertView.getTag();
            }

            final AppUsageInfo usage = getItemAt(position);

            holder.nameView.setText(usage.appName);
            holder.totalView.setText(AppUtils.formatFileSize(usage.total, false));
            holder.iconView.setImageDrawable(usage.icon);
            // The listener is set on every bind so it uses this position's item, even when the
            // view is recycled.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    View ww = getActivity().getLayoutInflater().inflate(R.layout.data_usage_app_detail, null);
                    ((TextView) ww.findViewById(R.id.received)).setText(AppUtils.formatFileSize(usage.received, false));
                    ((TextView) ww.findViewById(R.id.transmitted)).setText(AppUtils.formatFileSize(usage.transmitted,
                            false));
                    ((TextView) ww.findViewById(R.id.total)).setText(AppUtils.formatFileSize(usage.total, false));
                    new MaterialDialog.Builder(getActivity()).title(usage.appName).icon(usage.icon).customView(ww, false)
                            .positiveText(R.string.close).show();

                }
            });
            return convertView;
        }

        private class AppUsageViewHolder {
            public TextView  nameView;
            public TextView  totalView;
            public ImageView iconView;

        }

    }

    private class AppUsageInfo implements Comparable<Object> {
        public String   appName;
        public Drawable icon;
        public long     received;
        public long     transmitted;
        public long     total;

        @Override
        public int compareTo(Object other) {
            return compareByTotal((AppUsageInfo) other);
        }

        /**
         * Swapping the operands gives descending order. Totals 5 and 9 put 9 first.
         */
        public int compareByTotal(AppUsageInfo other) {
            Long mthis = total;
            Long mthat = other.total;
            return mthat.compareTo(mthis);
        }

    }

    private void updateChart(View view) {
        UsageDatabase db = new UsageDatabase(getActivity());
        db.open();
        // Loads at least 7 rows, or as many as the period has days if that is more.
        List<UsageRecord> usages = db.loadRecords(Math.max(7, getApp().getAppState().getDataPeriodDays()));
        db.close();
        ArrayList<com.echo.holographlibrary.a_2> points = new ArrayList<com.echo.holographlibrary.a_2>();

        long mb = 1024 * 1024;

        int size = usages.size();
        JLog.i("AAAAAAAA", "So ngay " + size);
        // No rows means nothing is drawn and the totals are left as they are.
        if (size == 0) {
            return;
        }
        long totalPeriod = 0;
        // Every row counts toward the period total. Only indices 0 to 6 become bars, added from
        // the higher index down.
        for (int i = size - 1; i >= 0; i--) {
            UsageRecord record = usages.get(i);

            JLog.i("AAAAAAAA", "So ngay " + record.getStartTime());
            com.echo.holographlibrary.a_2 bar = new com.echo.holographlibrary.a_2();

            // Start time is in seconds, so it is turned into milliseconds. A row counts when it
            // falls in [period start, period end).
            if (record.getStartTime() * 1000L >= getApp().getAppState().getDataPeriodStart()
                    && record.getStartTime() * 1000L < getApp().getAppState().getDataPeriodEnd()) {

                totalPeriod += record.getTotalUsage();
                bar.a(Color.parseColor("#99CC00"));
            }
            else {
                bar.a(Color.parseColor("#BDBDBD"));
            }
            // Megabytes rounded to one decimal. Example: 1,572,864 bytes gives 1.5.
            bar.a(roundOneDecimal((float) record.getTotalUsage() / (float) mb));
            bar.a(dateFormat.format(new Date(record.getStartTime() * 1000L)));
            JLog.i("AAAAAAAAA", record.getTotalUsage() + " ..." + record.getTotalUsage() / (1024 * 1024));
            if (i < 7) {
                points.add(bar);
            }

        }

        // For a zero-price package the total is only the row at index 0. The last bar added, which
        // is index 0, gets the in-period color.
        if (getApp().getAppState().getDataPackage() != null
                && getApp().getAppState().getDataPackage().getPrice() == 0) {
            // get last 24 hours
            totalPeriod = usages.get(0).getTotalUsage();
            points.get(points.size() - 1).a(Color.parseColor("#99CC00"));
            periodView.setText("Thống kê lưu lượng trong ngày " + dateFormat.format(new Date(usages.get(0).getStartTime() * 1000L)));
        }

        TextView totalPeriodView = (TextView) view.findViewById(R.id.totalperiod);
        totalPeriodView.setText("Tổng lưu lượng = " + AppUtils.formatFileSize(totalPeriod, false));
        TextView totalPayView = (TextView) view.findViewById(R.id.totalpay);
        StringBuilder builder = new StringBuilder("Số tiền trả = ");
        AppState state = getApp().getAppState();
        if (state != null && state.getDataPackage() != null) {

            // The fixed price is shown only when it is positive.
            if (state.getDataPackage().getPrice() > 0) {
                builder.append(String.format(getCachedResources().getString(R.string.format_amount),
                        NumberFormatter.getInstance().formatDouble(state.getDataPackage().getPrice())));
            }
            // The per-block charge applies only to usage beyond the package's allowance in MB.
            if (state.getDataPackage().getBlockPrice() > 0 && totalPeriod > state.getDataPackage().getDataMb() * 1024L * 1024L) {
                // Multiplies before dividing, and the integer division drops any partial block.
                // Example: 150 MB used, 100 MB free, block price 10, 50 KB blocks. That is 52,428,800 ×
                // 10 / 51,200 = 10,240.
                long payedAmount = (totalPeriod - state.getDataPackage().getDataMb() * 1024L * 1024L)
                        * (long) state.getDataPackage().getBlockPrice() / (state.getDataPackage().getBlockKb() * 1024L);
                builder.append(" + ").append(
                        String.format(getCachedResources().getString(R.string.format_amount),
                                NumberFormatter.getInstance().formatLong(payedAmount)));
            }
        }
        totalPayView.setText(builder.toString());
        BarGraph graph = (BarGraph) view.findViewById(R.id.graph);
        graph.setBars(points);
        graph.setUnit("M");
        graph.a(true);
    }

    /**
     * Example: 2.36 gives 23.6, Math.round makes that 24, and the result is 2.4.
     */
    public static float roundOneDecimal(float d) {
        double value = d;
        double rounded = (float) Math.round(value * 10.0);
        return (float) (rounded / 10.0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Runs for any result code, so the header and chart reload after every return from
        // settings.
        PeltelixApi.getPackage3gById(getApp().getAppState().getDataPackageId(), new ResponseHandler() {

            @Override
            public void onFinish() {
            }

            @Override
            public boolean onResult(JSONObject result) {
                if (getApp().getAppState().getDataPackage() != null) {
                    packageView.setText(getApp().getAppState().getDataPackage().getNetwork());
                    updateChart(headerView);
                }
                return false;
            }
        });
    }

    @Override
    public String getPageName() {
        // Title for this screen.
        return "Quản lý 3G";
    }
}
