/*
 * Lets the user choose a mobile-data package fetched from the server, a billing-period start time
 * and a check interval, then saves them into app state and preferences. onCreateView fills the
 * form from app state when a package id other than -1 is stored, and otherwise opens the package
 * loader at once. resolvePageName fetches the list and hands it to showPackageChoice, which sets
 * selectedPackage. The date/time picker and its listeners write into the shared calendar field,
 * which the submit handler reads. Submit checks the form, stores the settings, derives the period
 * end, restarts the alarm when the active network is mobile, and finishes the activity.
 */
package com.peltelix.screen.mobiledata;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.jiongbull.jlog.JLog;
import com.peltelix.AppPreferences;
import com.peltelix.R;
import com.peltelix.api.ResponseHandler;
import com.peltelix.api.PeltelixApi;
import com.peltelix.base.BaseFragment;
import com.peltelix.card.TopupOrder;
import com.peltelix.database.Package3g;
import com.peltelix.helper.KeyboardUtils;
import com.peltelix.helper.NumberParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataUsageSettingFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, DatePicker.OnDateChangedListener,
        TimePicker.OnTimeChangedListener
{

    /**
     * Interval put in the field on first setup, and the fallback when the typed interval cannot be
     * parsed as a number.
     */
    public static int defaultInterval = 15;
    /**
     * Stays null until the user taps a grid item; on submit a non-null value overwrites every
     * stored package field, while null keeps the package already in app state.
     */
    private Package3g selectedPackage = null;
    private TextView packageView;
    private TextView startTimeView;

    /**
     * Holds the period start being edited; the picker listeners change it in place, and submit
     * saves it as the start and then moves it forward by the period days to get the end.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * Renders the start label with the day first and a 24-hour clock, matching the 24-hour time
     * picker.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyy HH:mm");
    TopupOrder helper = new TopupOrder();

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View root = inflater.inflate(R.layout.data_usage_setting, container, false);
        packageView = (TextView) root.findViewById(R.id.package3g);
        packageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                resolvePageName();
            }
        });

        final TextView submitView = (TextView) root.findViewById(R.id.submit);
        startTimeView = (TextView) root.findViewById(R.id.start_time);

        final EditText intervalView = (EditText) root.findViewById(R.id.interval);
        // A stored package id of -1 means no package is configured yet, so only the interval is
        // prefilled and the package and start labels keep their layout values.
        if (getApp().getAppState().getDataPackageId() == -1)
        {
            intervalView.setText("" + defaultInterval);
        } else
        {
            packageView.setText(getApp().getAppState().getDataPackageNetwork() + ":" + getApp().getAppState().getDataPackageName());
            startTimeView.setText(dateFormat.format(new Date(getApp().getAppState().getDataPeriodStart())));
            intervalView.setText("" + getApp().getAppState().getDataCheckInterval());
            // Syncing calendar to the stored start makes the picker open at that time, and lets a
            // submit without a new pick save the same start again.
            calendar.setTimeInMillis(getApp().getAppState().getDataPeriodStart());

            submitView.setText("LƯU LẠI THAY ĐỔI");
        }

        startTimeView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showDateTimePicker(getActivity());

            }
        });

        if (getApp().getAppState().getDataPackageId() != -1)
        {
            PeltelixApi.getPackage3gById(getApp().getAppState().getDataPackageId(), new ResponseHandler()
            {
                @Override
                public void onFinish()
                {

                }

                @Override
                public boolean onResult(JSONObject jsonObject)
                {
                    return false;
                }
            });

        }


        submitView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View view)
            {
                // Submit needs either a package picked on this screen or one already stored;
                // otherwise it stops with a message and saves nothing.
                if (selectedPackage == null && getApp().getAppState().getDataPackageId() == -1)
                {
                    Snackbar
                            .make(root, "Hãy chọn gói cước 3G bạn đang dùng", Snackbar.LENGTH_SHORT)
                            .show();
                    return;
                }

                String data = intervalView.getText().toString().trim();
                if ((TextUtils.isEmpty(data)))
                {
                    Snackbar
                            .make(root, "Hãy đặt tần suất kiểm tra", Snackbar.LENGTH_SHORT)
                            .show();
                    return;
                }
                // Text that does not parse falls back to defaultInterval, so "abc" becomes 15; "0"
                // parses to 0 and is rejected just below.
                int interval = NumberParser.parseIntOrDefault(data, defaultInterval);
                if (interval == 0)
                {
                    Snackbar
                            .make(root, "Hãy đặt tần suất kiểm tra", Snackbar.LENGTH_SHORT)
                            .show();
                    return;
                }

                // A start time must have been loaded from app state or picked before anything is
                // saved.
                if (startTimeView.getText().equals(""))
                {
                    Snackbar
                            .make(root, "Hãy đặt thời điểm bắt đầu của chu kỳ cước", Snackbar.LENGTH_SHORT)
                            .show();
                    return;
                }
                // Interval and start are stored before the package branch, because the period-end
                // step below moves calendar forward by the period length.
                getApp().getAppState().setDataCheckInterval(interval);
                getApp().getAppState().setDataPeriodStart(calendar.getTimeInMillis());
                if (selectedPackage != null)
                {
                    getApp().getAppState().setDataPackageId(selectedPackage.getId());
                    getApp().getAppState().setDataPackageNetwork(selectedPackage.getNetwork());
                    getApp().getAppState().setDataPackageName(selectedPackage.getName());
                    getApp().getAppState().setDataLimitMb(selectedPackage.getDataMb());

                    getApp().getAppState().setDataPeriodDays(selectedPackage.getPeriodDays());

                    // The end is the start plus the package's period in days, e.g. a start of
                    // 01/03 08:00 with a 30-day period gives 31/03 08:00; a period of 0 or less
                    // stores 0 as the end.
                    if (selectedPackage.getPeriodDays() > 0)
                    {
                        calendar.add(Calendar.DATE, selectedPackage.getPeriodDays());
                        getApp().getAppState().setDataPeriodEnd(calendar.getTimeInMillis());
                    } else
                    {
                        getApp().getAppState().setDataPeriodEnd(0L);
                    }

                }
                else
                {
                    // Without a new pick, the period length already stored in app state is used to
                    // derive the end the same way.
                    if (getApp().getAppState().getDataPeriodDays() > 0)
                    {
                        calendar.add(Calendar.DATE, getApp().getAppState().getDataPeriodDays());
                        getApp().getAppState().setDataPeriodEnd(calendar.getTimeInMillis());
                    } else
                    {
                        getApp().getAppState().setDataPeriodEnd(0L);
                    }
                }

                // Every value is read back from app state, so when no new package was picked the
                // previously stored id, name, network, limit and period are persisted unchanged
                // alongside the new start, end and interval.
                AppPreferences.saveData3gPackage(getActivity(), getApp().getAppState().getDataPackageId(),getApp().getAppState().getDataPackageName(),getApp().getAppState().getDataPackageNetwork(),getApp().getAppState().getDataLimitMb(),getApp().getAppState().getDataPeriodDays(),getApp().getAppState().getDataPeriodStart(),getApp().getAppState().getDataPeriodEnd(),interval);

                JLog.i("AAAAAABBB", "" + getApp().getAppState().getDataPackageId());
                ConnectivityManager connManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info =connManager.getActiveNetworkInfo();
                // No active network gives null here, and then the alarm is left as it is.
                if (info != null) {

                    // restart monitoring when currently on mobile data
                    if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                        ConnectivityReceiver.stopRepeatingAlarm(getActivity());
                        ConnectivityReceiver.startRepeatingAlarm(getActivity());

                    }
                }

                // Finishing the host activity closes the settings screen right after saving.
                getActivity().finish();

            }
        });

        // On first setup the package list is loaded straight away, since submit cannot succeed
        // without a package.
        if (getApp().getAppState().getDataPackageId() == -1)
        {
            resolvePageName();
        }
        KeyboardUtils.bindHideKeyboardOnTouch(getActivity(), root);
        return root;
    }


    /**
     * Shows the packages in a three-column grid inside a material dialog; tapping an item stores
     * it as selectedPackage, writes "network:name" into the package label and closes the dialog.
     */
    private void showPackageChoice(List<Package3g> packages, String title)
    {
        View view = getActivity().getLayoutInflater().inflate(R.layout.banks_choice, null);
        final MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .title(title)
                .iconRes(R.mipmap.package_pick)
                .customView(view, false)
                .show();


        GridView gridView = (GridView) view.findViewById(R.id.gridview);
        gridView.setNumColumns(3);
        final PackageAdapter adapter = new PackageAdapter(getActivity(), packages);
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {

                selectedPackage = (Package3g) adapter.getItem(position);

                packageView.setText(selectedPackage.getNetwork() + ":" + selectedPackage.getName());

                dialog.dismiss();


            }
        });
    }

    /**
     * Shows a non-cancelable progress dialog, requests the package list and opens the picker from
     * the result; both callbacks dismiss the progress dialog first, then return early if the
     * fragment is no longer attached, so no Toast or dialog is built on a missing activity.
     */
    private void resolvePageName()
    {
        final MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .title("Đang tải gói cước 3G")
                .content(R.string.msg_waiting)
                .progress(true, 0)
                .cancelable(false)
                .show();


        PeltelixApi.getPackages3g(new ResponseHandler()
        {
            @Override
            public void onFinish()
            {
                dialog.dismiss();
                // getActivity() can be null once the fragment has left its activity, and Toast
                // needs a live context.
                if (!isAdded() || getActivity() == null)
                {
                    return;
                }

                // Shown whenever onFinish runs while the fragment is still attached.
                Toast.makeText(getActivity(), "Vui lòng kết nối internet!", Toast.LENGTH_LONG).show();

            }

            @Override
            public boolean onResult(JSONObject jsonObject)
            {
                dialog.dismiss();
                if (!isAdded() || getActivity() == null)
                {
                    return false;
                }

                HashMap<String, ArrayList<Package3g>> packageMap = new HashMap<>();
                List<Package3g> packages = new ArrayList<>();
                try
                {
                    // A missing "packages" key or a non-object entry throws JSONException, which
                    // ends the loop; packages parsed before it are still offered, and absent
                    // fields come back as 0 from optInt or as empty strings from optString.
                    JSONArray array = jsonObject.getJSONArray("packages");
                    for (int i = 0; i < array.length(); i++)
                    {
                        JSONObject obj = array.getJSONObject(i);
                        Package3g packageObject = new Package3g();
                        packageObject.setId(obj.optInt("id"));
                        packageObject.setName(obj.optString("name"));
                        packageObject.setNetwork(obj.optString("network"));
                        packageObject.setServiceNumber(obj.optString("service_number"));
                        packageObject.setUnregServiceNumber(obj.optString("unreg_service_number"));
                        packageObject.setRegSms(obj.optString("mo_reg"));
                        packageObject.setUnregSms(obj.optString("mo_unreg"));
                        packageObject.setPrice(obj.optInt("cost"));
                        packageObject.setBlockPrice(obj.optInt("cost_extra"));
                        packageObject.setPeriodDays(obj.optInt("period"));
                        packageObject.setBlockKb(obj.optInt("block"));
                        packageObject.setDataMb(obj.optInt("volumn"));


                        // Packages are also grouped per network string, with a list created on the
                        // first package of each network.
                        ArrayList<Package3g> bankList = packageMap.get(packageObject.getNetwork());
                        if (bankList == null)
                        {
                            bankList = new ArrayList<>();
                            packageMap.put(packageObject.getNetwork(), bankList);
                        }

                        bankList.add(packageObject);
                        packages.add(packageObject);
                    }

                } catch (JSONException e)
                {
                    e.printStackTrace();
                }


                // An empty list, for example when the first entry fails to parse, shows a retry
                // message instead of an empty picker.
                if (packages.size() > 0)
                {
                    showPackageChoice(packages, "Chọn gói cước 3G");
                } else
                {
                    Toast.makeText(getActivity(), "Vui lòng kết nối internet và thử lại!", Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        });
    }

    /**
     * Pull-to-refresh reloads the package list and reopens the picker.
     */
    @Override
    public void onRefresh()
    {
        resolvePageName();
    }

    @Override
    public String getPageName()
    {
        return "Cài đặt Giám sát 3G";
    }


    /**
     * Backs the picker grid with the given list; an item's id is simply its position, and getItem
     * returns the Package3g at that position.
     */
    public class PackageAdapter extends BaseAdapter
    {
        private Context context;
        List<Package3g> packages;

        public PackageAdapter(Context context, List<Package3g> packages)
        {
            this.context = context;
            this.packages = packages;
        }

        @Override
        public int getCount()
        {
            return packages.size();
        }

        @Override
        public Object getItem(int i)
        {
            return packages.get(i);
        }

        @Override
        public long getItemId(int i)
        {
            return i;
        }

        @Override
        public View getView(final int i, View convertView, ViewGroup viewGroup)
        {
            PackageViewHolder holder;

            // A recycled view already carries its holder in its tag, so the layout is inflated and
            // its views looked up only when no view is passed in.
            if (convertView == null)
            {
                LayoutInflater mInflater = (LayoutInflater)
                        context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                convertView = mInflater.inflate(R.layout.package3g_item, null);

                holder = new PackageViewHolder();

                holder.networkView = (TextView) convertView.findViewById(R.id.network);
                holder.nameView = (TextView) convertView.findViewById(R.id.package_name);

                convertView.setTag(holder);
            } else
            {
                holder = (PackageViewHolder) convertView.getTag();

            }

            final Package3g package3g = packages.get(i);
            holder.networkView.setText(package3g.getNetwork());
            holder.nameView.setText(package3g.getName());

            // Background colour is chosen by exact, case-sensitive match on the network string;
            // any other value gets the teal colour.
            if (package3g.getNetwork().equals("VIETTEL"))
                convertView.setBackgroundColor(getResources().getColor(R.color.material_green_200));
            else if (package3g.getNetwork().equals("MOBI"))
                convertView.setBackgroundColor(getResources().getColor(R.color.material_blue_200));
            else
                convertView.setBackgroundColor(getResources().getColor(R.color.material_teal_500_trans));

            return convertView;
        }

        private class PackageViewHolder
        {
            public TextView networkView;
            public TextView nameView;
        }
    }

    /**
     * Writes the picked hour and minute into calendar as the picker changes and refreshes the
     * label, so the label tracks the dialog live.
     */
    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute)
    {
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        startTimeView.setText(dateFormat.format(calendar.getTime()));
    }

    /**
     * DatePicker months are zero-based like Calendar.MONTH, so monthOfYear is stored without
     * adjustment; the time of day in calendar is left as it was.
     */
    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth)
    {
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, monthOfYear);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        startTimeView.setText(dateFormat.format(calendar.getTime()));
    }

    /**
     * Opens a dialog with a time picker and a date picker, both seeded from calendar and reporting
     * changes to this fragment's listeners, which edit calendar directly.
     */
    public void showDateTimePicker(final Activity activity)
    {

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // The time and label are captured before any picker change so the cancel listener can
        // restore both.
        final long previousTime = calendar.getTimeInMillis();
        final String previousLabel = startTimeView.getText().toString();
        builder.setTitle("Chọn thời gian");
        final View dialogView = activity.getLayoutInflater().inflate(R.layout.datetime_picker, null);
        builder.setView(dialogView);
        builder.setPositiveButton("XONG", new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface arg0, int arg1)
            {
                // Re-renders the label from calendar, which already holds every change the pickers
                // reported.
                startTimeView.setText(dateFormat.format(calendar.getTime()));
            }
        });

        builder.setNegativeButton("HỦY", new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface arg0, int arg1)
            {
                // cancel() is used rather than dismiss() so the cancel listener runs and restores
                // the captured values.
                arg0.cancel();
            }
        });

        // HỦY, back or a touch outside leaves the time and its label as they were.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener()
        {

            @Override
            public void onCancel(DialogInterface arg0)
            {
                calendar.setTimeInMillis(previousTime);
                startTimeView.setText(previousLabel);
            }
        });

        final AlertDialog dialog = builder.create();
        // TimePicker
        TimePicker timePicker = (TimePicker) dialogView.findViewById(R.id.timePicker1);
        timePicker.setOnTimeChangedListener(this);
        // 24-hour mode matches the HH hours shown in the label.
        timePicker.setIs24HourView(true);

        // setHour and setMinute exist only from API 23; older devices use setCurrentHour and
        // setCurrentMinute with the same values.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
            timePicker.setMinute(calendar.get(Calendar.MINUTE));
        } else
        {
            timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        }

        // DatePicker
        final DatePicker datePicker = (DatePicker) dialogView.findViewById(R.id.datePicker1);
        // init seeds the date from calendar and registers this fragment as the date listener in
        // one call.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), this);

        dialog.show();
    }

}
