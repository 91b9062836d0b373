/*
 * Shows which of the current network's packages would have cost least for a month of recorded
 * calls and SMS. A header row compares the user's current package with that ranking. onCreateView
 * resets the period to the current month, shows a blocking progress dialog and runs CostLoadTask.
 * That task reads call records and packages off the main thread, builds and sorts PackageCost
 * entries, then fills CostAdapter and the action bar title on the main thread. The month menu item
 * opens DatePickerFragment, which writes the shared static startDate and endDate, then calls
 * onValue to start a new load with them; tapping a package row opens its detail screen.
 */
package com.peltelix;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.afollestad.materialdialogs.MaterialDialog;
import com.jiongbull.jlog.JLog;
import com.peltelix.base.BaseActivity;
import com.peltelix.base.BaseFragment;
import com.peltelix.database.CallRecord;
import com.peltelix.database.HistoryDatabase;
import com.peltelix.database.PackageCost;
import com.peltelix.database.PackageDao;
import com.peltelix.database.PackageInfo2;
import com.peltelix.helper.NumberFormatter;
import com.peltelix.utils.AppUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class OptimizeCostFragment extends BaseFragment implements LongCallback{

    /**
     * Static so the static DatePickerFragment can read and change the period, which the load task
     * reads when it runs. endDate null means no upper bound and is sent to getCallRecords as 0.
     */
    private static Calendar startDate;
    private static Calendar endDate;
    private ListView listView = null;
    private CostAdapter adapter = null;
    private BaseActivity activity;
    /**
     * Cached after the first load and reused by later reloads, so picking another month recomputes
     * costs against the same package list.
     */
    private List<PackageInfo2> packages = null;
    private MaterialDialog progressDialog = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (BaseActivity) activity;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_optimize_cost, container, false);
        // Each new view resets the period to the current month with no end date, dropping any
        // month picked before.
        startDate = Calendar.getInstance();
        startDate.setTime(new Date());
        startDate = AppUtils.getStartOfMonth(startDate);
        endDate = null;
        JLog.i("safephone", "Start time " + startDate.getTime());

        listView = (ListView) rootView.findViewById(R.id.listview);
        View footer = inflater.inflate(R.layout.share_1, null, false);
        listView.addFooterView(footer);
        AppUtils.setupShareButton(activity, footer);

        adapter = new CostAdapter(activity);

        listView.setAdapter(adapter);

        setHasOptionsMenu(true);

        // Not cancelable, so the user waits until showCosts dismisses it; showCosts runs even when
        // the load returns null, so the dialog always closes.
        progressDialog = new MaterialDialog.Builder(activity)
                .title("Đang tính toán")
                .content("Vui lòng đợi trong giây lát")
                .progress(true, 0)
                .cancelable(false)
                .show();

        CostLoadTask task = new CostLoadTask();
        task.execute("");

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
              @Override
              public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                  // Position 0 is the summary header. Footer positions lie past the adapter's
                  // items, where getItem returns the Integer 1, so the instanceof test also
                  // ignores footer taps.
                  if(position>0
                          && adapter.getItem(position) instanceof PackageCost){
                      Intent intent = new Intent(activity, SingleFragmentActivity.class);
                      intent.putExtra("fragment", PackageDetailFragment.class.getName());
                      intent.putExtra("packageId", ((PackageCost)adapter.getItem(position)).getPackageId());

                      startActivity(intent);
                  }

              }
        });
        return rootView;
    }

    @Override
    public String getPageName() {
        return getString(R.string.optimize_package);
    }

    private class CostLoadTask extends AsyncTask<String, Void, List<PackageCost>>{

        @Override
        protected void onPreExecute() {


        }

        @Override
        protected List<PackageCost> doInBackground(String... param){

            // Runs on a worker thread; the result goes to onPostExecute on the main thread.
            return loadCosts(param);

        }

        @Override
        protected void onProgressUpdate(Void... updates) {

           updateProgress(updates);
        }

        protected void updateProgress(Void... updates){
        }


        @Override
        protected void onPostExecute(List<PackageCost> result) {

            showCosts(result);
        }

        protected List<PackageCost> loadCosts(String... param){

            // With no known network nothing is loaded, and the list and title stay as they were.
            if(getApp().getAppState().getNetwork() == null){
                return null;
            }
            HistoryDatabase db = new HistoryDatabase(activity);
            db.open();
            // Records are read again on every run for the current period; the database is opened
            // and closed around this single query.
            List<CallRecord> allRecords = db.getCallRecords(startDate.getTime().getTime()
                    , (endDate == null)? 0:endDate.getTime().getTime()
            );
            db.close();

            // Packages depend only on the network, so they are read once. A custom package from
            // preferences is added when the app state marks the package as custom.
            if(packages == null) {
                PackageDao packageDao = new PackageDao(activity);
                packageDao.open();
                packages = packageDao.findByNetwork(getApp().getAppState().getNetwork());
                packageDao.close();

                if (getApp().getAppState().isPackageCustom()) {
                    PackageInfo2 networkPackage = AppPreferences.getNetworkPackage(activity);
                    if(packages!=null && networkPackage!=null)
                        packages.add(networkPackage);
                }
            }

            List<PackageCost> costs = null;

            // Both lists are required. The sorted order drives the header message, which treats
            // the first entry as the best package and every entry before the current package as
            // cheaper.
            if(packages!=null && allRecords!=null) {
                costs = AppUtils.buildSummaries(allRecords, packages, activity);
                Collections.sort(costs);
            }

            return costs;

        }

        protected void showCosts(List<PackageCost> packageCosts){

            progressDialog.dismiss();

            if(packageCosts!=null) {
                adapter.setItems(packageCosts);
                adapter.notifyDataSetChanged();
                // Calendar.MONTH is zero-based, so 1 is added: MONTH 0 is shown as 1.
                if(activity!=null)
                    activity.setActionBarTitle("Tối ưu cước " + (startDate.get(Calendar.MONTH) + 1) + "/" + startDate.get(Calendar.YEAR));
            }
        }
    }

    /**
     * One header row at position 0, followed by one row per PackageCost in sorted order.
     */
    private class CostAdapter extends BaseAdapter{

        private List<PackageCost> items = new ArrayList<PackageCost>();
        private Context context;

        public CostAdapter(Context context){
            this.context = context;
        }

        public void setItems(List<PackageCost> items){
            this.items = items;
        }

        // Position 0 is the summary header, the package rows follow it
        @Override
        public int getCount(){
            if(items!=null){
                return items.size() + 1;
            }
            return 1;
        }

        @Override
        public Object getItem(int position){
            // Shifts by one for the header: with 3 items, positions 1 to 3 map to items 0 to 2.
            if((position > 0) && (position < items.size() + 1)){
                return items.get(position -1);
            }
            return 1;
        }

        @Override
        public long getItemId(int position){
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position){
            if(position == 0){
                return 0;
            }
            return 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            int type = getItemViewType(position);

            if(type == 0) {
                if (convertView == null) {
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // The header row has no holder, so the message view is looked up on every
                    // bind.
                    convertView = inflater.inflate(R.layout.optimize_cost_header, null);

                }

                TextView message = (TextView) convertView.findViewById(R.id.message);

                if(items.size()>0) {
                    if (getApp().getAppState().getPackageName() != null) {
                        String currentPackage = getApp().getAppState().getPackageName();
                        // Congratulates only when the current package is ranked first.
                        if (currentPackage.equals(items.get(0).getPackageName())) {
                            message.setText("Chúc mừng bạn đã sử dụng gói cước " + currentPackage + " là gói cước tối ưu nhất");
                            message.setVisibility(View.VISIBLE);
                        } else {
                            String rcm = "Bạn đang sử dụng gói cước " + currentPackage + ". Có ";
                            int count = 0;
                            String names = "";
                            // Collect the packages ranked before the current one
                            while (count < items.size()) {

                                // If the current package is not in the list, the loop runs to the
                                // end and counts every package. names is never empty here because
                                // items[0] differs from the current package, so the substring
                                // always has a trailing ", " to cut.
                                if (currentPackage.equals(items.get(count).getPackageName()))
                                    break;
                                names+=items.get(count).getPackageName() + ", ";
                                count++;
                            }
                            // Example: items A, B, C with current package C give count 2 and names
                            // "A, B, ", shown as 2 cheaper packages A, B.
                            message.setText(rcm + count + " gói cước rẻ hơn là "
                                            + names.substring(0, names.length() - 2) + ". Bấm vào tên gói cước để chuyển đổi");
                            message.setVisibility(View.VISIBLE);
                        }
                    }
                }
                return convertView;
            }
            else{
                CostViewHolder holder;

                if (convertView == null) {
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.optimize_cost_item, null);

                    holder = new CostViewHolder();

                    holder.callCostView = (TextView) convertView.findViewById(R.id.call_cost);
                    holder.smsCostView = (TextView) convertView.findViewById(R.id.sms_cost);
                    holder.totalCostView = (TextView) convertView.findViewById(R.id.total_cost);
                    holder.packageNameView = (TextView) convertView.findViewById(R.id.package_name);
                    holder.monthlyCostView = (TextView) convertView.findViewById(R.id.package_monthly_cost);

                    convertView.setTag(holder);

                }
                else{
                    holder = (CostViewHolder) convertView.getTag();
                }

                // position - 1 skips the header row.
                PackageCost packageCost = items.get(position - 1);
                holder.totalCostView.setText(NumberFormatter.getInstance().formatDouble(packageCost.getTotalCost()));
                holder.smsCostView.setText(NumberFormatter.getInstance().formatDouble(packageCost.getSmsCost()));
                holder.callCostView.setText(NumberFormatter.getInstance().formatDouble(packageCost.getCallCost()));
                holder.packageNameView.setText(packageCost.getPackageName());
                holder.monthlyCostView.setText(NumberFormatter.getInstance().formatDouble(packageCost.getMonthlyFee()));

                // Other rows get a transparent background, because a recycled view may still carry
                // the highlight of the current package.
                if(getApp().getAppState().getPackageName()!=null
                        && getApp().getAppState().getPackageName().equals(packageCost.getPackageName())){

                    convertView.setBackgroundColor(getCachedResources().getColor(R.color.material_green_A200));
                } else {
                    convertView.setBackgroundColor(Color.TRANSPARENT);
                }

                return convertView;
            }
        }

        private class CostViewHolder{
            public TextView totalCostView;
            public TextView callCostView;
            public TextView smsCostView;
            public TextView packageNameView, monthlyCostView;
        }
    }


    /**
     * Static nested class so the framework can recreate it from a no-argument constructor; it
     * reaches the fragment's period only through the static fields.
     */
    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

        LongCallback listener;

        public void setListener(LongCallback listener){
            this.listener = listener;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // The dialog opens on the current startDate.
            return AppUtils.createDatePickerDialog(getActivity(), this, startDate);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {

            // The picked day replaces the date in startDate, so the period starts on that day, and
            // endDate becomes the end of that month.
            startDate.set(Calendar.YEAR, year);
            startDate.set(Calendar.MONTH, month);
            startDate.set(Calendar.DATE, day);

            endDate = AppUtils.getEndOfMonth(startDate);

            // chosenDate keeps the current time of day with the picked date, and its millis go to
            // the listener. onValue ignores them and reloads from the static fields, which is why
            // those are set first.
            Calendar chosenDate = Calendar.getInstance();
            chosenDate.set(Calendar.YEAR, year);
            chosenDate.set(Calendar.MONTH, month);
            chosenDate.set(Calendar.DATE, day);
            long time = chosenDate.getTime().getTime();
            // After recreation the listener is taken from the target fragment.
            if (listener == null && getTargetFragment() instanceof LongCallback)
                listener = (LongCallback) getTargetFragment();
            if (listener != null)
                listener.onValue(time);
        }

        @Override
        public void onTimeSet(TimePicker view, int hour, int minute) {

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_chose_month) {

            DatePickerFragment dateTimeFragment = new DatePickerFragment();
            // The target fragment lets onDateSet find this fragment again when the dialog is
            // recreated without its listener.
            dateTimeFragment.setTargetFragment(this, 0);
            dateTimeFragment.show(activity.getSupportFragmentManager(), "timePicker");
            dateTimeFragment.setListener(this);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu,
                                    MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_optimize, menu);
    }

    @Override
    public void onValue(long value) {

        // Starts a fresh task because an AsyncTask instance runs only once; the value is unused
        // since the period already sits in startDate and endDate.
        new CostLoadTask().execute("");
    }
}
