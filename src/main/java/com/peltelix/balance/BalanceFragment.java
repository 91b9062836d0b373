/*
 * Shows a balance-check screen that compares a saved milestone reading with the previous and
 * current readings, and draws two ten-part bars that set the usage the app computes against the
 * measured change in balance. A check runs CheckBalanceTask: on a worker thread it copies new call
 * and SMS log records into HistoryDatabase, then back on the main thread it dials a USSD code
 * through ACTION_CALL. An optional daily check uses a repeating AlarmManager broadcast whose time
 * is stored as minutes since midnight. Checks need this app's accessibility service to be enabled,
 * so the screen shows a guide and disables the query button until it is. State is shared through
 * the static milestone fields and the application's AppState, which is saved with
 * AppPreferences.saveAppState after each change.
 */
package com.peltelix.balance;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.jiongbull.jlog.JLog;
import com.peltelix.AppPreferences;
import com.peltelix.ApplicationController;
import com.peltelix.R;
import com.peltelix.SingleFragmentActivity;
import com.peltelix.base.BaseFragment;
import com.peltelix.database.BalanceDatabase;
import com.peltelix.database.BalanceInfo;
import com.peltelix.database.CallRecord;
import com.peltelix.database.HistoryDatabase;
import com.peltelix.helper.DateFormatter;
import com.peltelix.helper.NumberFormatter;
import com.peltelix.screen.history.MonthlyHistoryFragment;
import com.peltelix.simconfig.SimChangeListener;
import com.peltelix.utils.AppUtils;
import com.peltelix.utils.CallLogHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Implements SimChangeListener so that TimePickerFragment can pass a chosen hour and minute back
 * through onChanged.
 */
public class BalanceFragment extends BaseFragment implements SimChangeListener {
    Button allowPermissionButton = null;
    View guideView = null;
    ImageButton queryButton = null;

    View lastCheckView = null;
    View deltaView = null;
    View spentView = null;
    TextView lastMainBalance = null;
    TextView lastPromotionBalance = null;
    TextView mainBalance = null;
    TextView promotionBalance = null;
    TextView milestoneMainBalance = null;
    TextView milestonePromotionBalance = null;
    TextView longDelta = null;
    TextView longDeltaBar = null;
    TextView longSpentBar = null;
    TextView longDeltaBarRemain = null;
    TextView longSpentBarRemain = null;
    TextView milestoneBalance = null;
    TextView milestoneBalanceCopy = null;
    TextView longPeltelixSpent = null;
    TextView delta = null;
    TextView peltelixSpent = null;
    TextView lastTime = null;

    TextView timeText = null;
    TextView milestoneTime = null;
    CheckBox autoCheckBox = null;
    TextView hourText = null;
    View pickHourView = null;
    ImageButton resetButton = null;

    ImageView milestoneGuideExpand = null;
    ImageView currentGuideExpand = null;

    View currentGuideExpandRow = null;

    View milestoneRow = null;
    View milestoneGuide = null;
    View currentGuide = null;
    View introView = null;
    TextView milestoneTotalBalance = null;
    TextView peltelixDetail = null;
    TextView currentBalance = null;

    /**
     * The milestone reading, loaded from BalanceDatabase in onCreateView and set to null by the
     * reset button. Because it is static, every instance of this fragment shares it and it
     * outlives the view. refreshBalanceViews and the history link both measure against it.
     */
    public static BalanceInfo lastBalance;

    /**
     * True when a milestone was found on the last load; the reset button sets it back to false
     * together with lastBalance.
     */
    public static boolean hasBalance = false;

    /**
     * Midnight of the day the view was created, set in onCreateView. alarmTime adds the stored
     * minute count to it only to format the check time for display.
     */
    Calendar dayStart = Calendar.getInstance();
    View warnView = null;

    /**
     * Day/month and 24-hour time, used for every timestamp on this screen and for the history
     * title.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM HH:mm");

    Calendar alarmTime = Calendar.getInstance();

    @Override
    public String getPageName() {
        return "Tự động kiểm tra tài khoản";
    }

    /**
     * Inflates and binds the views, wires the listeners, loads the milestone and renders it. It
     * then sets the screen up for the accessibility state and handles the optional checkbalance
     * argument.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.account_balance_fragmentv2, container, false);
        guideView = rootView.findViewById(R.id.guide);
        allowPermissionButton = (Button) rootView.findViewById(R.id.allow_permission);
        queryButton = (ImageButton) rootView.findViewById(R.id.query);
        lastCheckView = rootView.findViewById(R.id.last_check);
        deltaView = rootView.findViewById(R.id.delta_view);
        spentView = rootView.findViewById(R.id.spent_view);
        lastMainBalance = (TextView) rootView.findViewById(R.id.last_main_balance);
        lastPromotionBalance = (TextView) rootView.findViewById(R.id.last_promotion_balance);
        mainBalance = (TextView) rootView.findViewById(R.id.main_balance);
        promotionBalance = (TextView) rootView.findViewById(R.id.promotion_balance);

        milestoneMainBalance = (TextView) rootView.findViewById(R.id.milestone_main_balance);
        milestonePromotionBalance = (TextView) rootView.findViewById(R.id.milestone_promotion_balance);
        milestoneTotalBalance = (TextView) rootView.findViewById(R.id.milestone_total_balance);
        peltelixDetail = (TextView) rootView.findViewById(R.id.peltelix_detail);
        currentBalance = (TextView) rootView.findViewById(R.id.current_balance);

        // Without this call onCreateOptionsMenu is never invoked, and the help item would not
        // appear.
        setHasOptionsMenu(true);

        peltelixDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing reading counts as time 0. The history screen opens only when the two
                // times differ, so a tap does nothing when both readings are missing or the
                // milestone is the latest reading.
                long startTime = lastBalance != null ? lastBalance.getTime() : 0;
                long endTime = getApp().getLastBalance() != null ? getApp().getLastBalance().getTime() : 0;
                if (startTime != endTime) {
                    Intent i = new Intent(getActivity(), SingleFragmentActivity.class);
                    // SingleFragmentActivity receives the fragment to host by class name, together
                    // with the time range and a title built from the two formatted times.
                    i.putExtra("fragment", MonthlyHistoryFragment.class.getName());
                    i.putExtra("start_time", startTime);
                    i.putExtra("end_time", endTime);
                    i.putExtra("title", "Từ " + dateFormat.format(new Date(startTime)) + " đến " + dateFormat.format(new Date(endTime)));
                    startActivity(i);
                }
            }
        });

        introView = rootView.findViewById(R.id.intro);
        // Once the intro is dismissed it stays hidden on later visits, because the flag lives in
        // the saved app state.
        if (getApp().getAppState().isHideIntro()) {
            introView.setVisibility(View.GONE);
        }

        View peltelix = rootView.findViewById(R.id.peltelix_circle);
        View network = rootView.findViewById(R.id.network_circle);
        View equal = rootView.findViewById(R.id.equal);

        // The first circle grows over 1200 ms. The second circle and the equals sign start at 1000
        // ms and run for 700 ms, so they overlap the last 200 ms of the first animation and all
        // three finish by 1700 ms.
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(peltelix, "scaleX", new float[]{0.0F, 1.0F});
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(peltelix, "scaleY", new float[]{0.0F, 1.0F});
        AnimatorSet animatorSet1 = new AnimatorSet();
        animatorSet1.playTogether(scaleXAnim, scaleYAnim);
        animatorSet1.setDuration(1200).start();

        ObjectAnimator netwrokScaleXAnim = ObjectAnimator.ofFloat(network, "scaleX", new float[]{0.0F, 1.0F});
        ObjectAnimator networkScaleYAnim = ObjectAnimator.ofFloat(network, "scaleY", new float[]{0.0F, 1.0F});
        ObjectAnimator networkAlphaAnim = ObjectAnimator.ofFloat(network, "alpha", new float[]{0.0F, 1.0F});

        ObjectAnimator equalAlphaAnim = ObjectAnimator.ofFloat(equal, "alpha", new float[]{0.0F, 1.0F});
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(netwrokScaleXAnim, networkScaleYAnim, networkAlphaAnim, equalAlphaAnim);
        animatorSet.setDuration(700).setStartDelay(1000);
        animatorSet.start();

        rootView.findViewById(R.id.hide_intro).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                introView.setVisibility(View.GONE);
                // Saves the app state right away so the hidden intro persists beyond this
                // screen.
                getApp().getAppState().setHideIntro(true);
                AppPreferences.saveAppState(getActivity(), getApp().getAppState());
            }
        });

        delta = (TextView) rootView.findViewById(R.id.delta);
        peltelixSpent = (TextView) rootView.findViewById(R.id.peltelix_spent);
        longDelta = (TextView) rootView.findViewById(R.id.long_delta);
        longPeltelixSpent = (TextView) rootView.findViewById(R.id.long_peltelix_spent);

        lastTime = (TextView) rootView.findViewById(R.id.last_time);

        timeText = (TextView) rootView.findViewById(R.id.time);
        milestoneTime = (TextView) rootView.findViewById(R.id.milestone_time);

        resetButton = (ImageButton) rootView.findViewById(R.id.reset);

        autoCheckBox = (CheckBox) rootView.findViewById(R.id.auto_check_setting);
        hourText = (TextView) rootView.findViewById(R.id.hour);
        pickHourView = rootView.findViewById(R.id.pick_hour);
        milestoneGuideExpand = (ImageView) rootView.findViewById(R.id.milestone_guide_expand);
        milestoneGuide = rootView.findViewById(R.id.milestone_guide);
        currentGuideExpand = (ImageView) rootView.findViewById(R.id.current_guide_expand);
        currentGuideExpandRow = rootView.findViewById(R.id.current_guide_expand_row);
        milestoneRow = rootView.findViewById(R.id.milestone);
        currentGuide = rootView.findViewById(R.id.current_guide);

        longDeltaBar = (TextView) rootView.findViewById(R.id.long_delta_bar);
        longSpentBar = (TextView) rootView.findViewById(R.id.long_spent_bar);
        longDeltaBarRemain = (TextView) rootView.findViewById(R.id.long_delta_bar_remain);
        longSpentBarRemain = (TextView) rootView.findViewById(R.id.long_spent_bar_remain);

        milestoneBalance = (TextView) rootView.findViewById(R.id.milestone_balance);
        milestoneBalanceCopy = (TextView) rootView.findViewById(R.id.milestone_balance_copy);
        warnView = rootView.findViewById(R.id.warn);


        milestoneRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the milestone guide and swaps the arrow to match: a visible guide is
                // hidden and gets a down arrow, a hidden one is shown and gets an up arrow.
                boolean showGuide = milestoneGuide.getVisibility() == View.VISIBLE;
                if (showGuide) {
                    milestoneGuide.setVisibility(View.GONE);
                    milestoneGuideExpand.setImageResource(R.mipmap.ic_arrow_down);
                } else {
                    milestoneGuide.setVisibility(View.VISIBLE);
                    milestoneGuideExpand.setImageResource(R.mipmap.ic_arrow_up);
                }
            }
        });
        currentGuideExpandRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same toggle as the milestone row, applied to the current-balance guide.
                boolean showGuide = currentGuide.getVisibility() == View.VISIBLE;
                if (showGuide) {
                    currentGuide.setVisibility(View.GONE);
                    currentGuideExpand.setImageResource(R.mipmap.ic_arrow_down);
                } else {
                    currentGuide.setVisibility(View.VISIBLE);
                    currentGuideExpand.setImageResource(R.mipmap.ic_arrow_up);
                }
            }
        });


        // The stored flag is applied before the listener is attached, so restoring the checkbox
        // state neither saves state nor schedules an alarm.
        autoCheckBox.setChecked(getApp().getAppState().isAutoCheckBalance());
        if (autoCheckBox.isChecked()) {
            pickHourView.setEnabled(true);
        } else {
            pickHourView.setEnabled(false);
        }
        autoCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saves the new flag at once. Checking the box schedules the repeating alarm;
                // unchecking it removes the alarm as shown below.
                getApp().getAppState().setAutoCheckBalance(autoCheckBox.isChecked());
                AppPreferences.saveAppState(getActivity(), getApp().getAppState());
                if (autoCheckBox.isChecked()) {
                    scheduleDailyCheck();
                    pickHourView.setEnabled(true);
                } else {
                    pickHourView.setEnabled(false);
                    // Rebuilds the same broadcast PendingIntent that scheduleDailyCheck registers
                    // (request code 0, AlarmReceiver), so that AlarmManager.cancel matches the
                    // scheduled alarm. The PendingIntent itself is then cancelled as well.
                    Context context = getActivity();
                    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                            new Intent(context, AlarmReceiver.class), 0);
                    alarmManager.cancel(pendingIntent);
                    pendingIntent.cancel();
                }
            }
        });

        // alarmTime is midnight plus the stored minutes and is used only for the label: 510 stored
        // minutes shows as 8:30.
        dayStart.set(Calendar.HOUR_OF_DAY, 0);
        dayStart.set(Calendar.MINUTE, 0);
        dayStart.set(Calendar.SECOND, 0);
        alarmTime.setTime(dayStart.getTime());
        alarmTime.add(Calendar.MINUTE, getApp().getAppState().getBalanceCheckTime());
        hourText.setText(DateFormatter.formatTime(alarmTime.getTime()));
        pickHourView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker gets this fragment both as its direct listener and as its target
                // fragment. The target is what lets a dialog recreated by the system still find
                // its listener.
                TimePickerFragment timePickerDialog = new TimePickerFragment();
                timePickerDialog.setContext(getActivity());
                timePickerDialog.setListener(BalanceFragment.this);
                timePickerDialog.setTargetFragment(BalanceFragment.this, 0);
                timePickerDialog.show(getActivity().getSupportFragmentManager(), "timePicker");
            }
        });

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset clears the in-memory milestone and deletes every stored reading, then
                // starts a fresh check straight away.
                hasBalance = false;
                lastBalance = null;
                BalanceDatabase balanceDatabase = new BalanceDatabase(getActivity());
                balanceDatabase.open();
                balanceDatabase.deleteAll();
                balanceDatabase.close();
                // The empty string passed to execute is not read by checkBalance.
                new BalanceFragment.CheckBalanceTask(getActivity()).execute("");
            }
        });

        // Prunes the stored milestones before reading one back. The database stays open only
        // around these two calls.
        BalanceDatabase balanceDatabase = new BalanceDatabase(getActivity());
        balanceDatabase.open();
        balanceDatabase.keepFirstMilestoneOnly();
        lastBalance = balanceDatabase.findMilestone();

        hasBalance = lastBalance != null;

        balanceDatabase.close();

        // Rendering comes after lastBalance is loaded, because the milestone group and both bars
        // depend on it.
        refreshBalanceViews();

        // isUssdError() means the last lookup failed. The user is told once per view creation.
        if (getApp().isUssdError()) {
            JLog.i("USSD", "CO loi USSD");
            Toast.makeText(getActivity(), "Có lỗi khi tra cứu số dư tài khoản. Vui lòng thử lại!",
                    Toast.LENGTH_LONG).show();
        }

        // Without the service the guide stays visible and manual checks are disabled.
        // onActivityResult enables them again once the user turns the service on.
        if (isAccessibilityServiceOn(getActivity())) {
            guideView.setVisibility(View.GONE);
        } else {
            queryButton.setEnabled(false);
        }
        allowPermissionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(
                        Settings.ACTION_ACCESSIBILITY_SETTINGS);
                // onActivityResult tests for request code 0 to recheck the service when the user
                // comes back from settings.
                startActivityForResult(intent, 0);
                resolvePageName();
            }
        });

        queryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new CheckBalanceTask(getActivity()).execute("");
            }
        });

        // Schedules during view creation only when the service is on, auto-check is enabled and no
        // alarm is recorded as scheduled, so reopening the screen does not reschedule every time.
        if (isAccessibilityServiceOn(getActivity()) && !getApp().getAppState().isBalanceCheckScheduled() && getApp().getAppState().isAutoCheckBalance()) {
            scheduleDailyCheck();
        }

        // A caller can pass checkbalance=true to start a check as soon as the screen opens, as
        // long as the service is already on.
        Bundle args = getArguments();
        if (args != null) {
            boolean checkBalance = args.getBoolean("checkbalance", false);
            if (checkBalance && isAccessibilityServiceOn(getActivity())) {
                new BalanceFragment.CheckBalanceTask(getActivity()).execute("");
            }
        }
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_balance_check, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Help only shows the intro again for this view. The saved hide flag is left unchanged, so
        // the next onCreateView hides the intro again.
        if (item.getItemId() == R.id.help) {
            introView.setVisibility(View.VISIBLE);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The context and listener come from the setters, and getContext returns that stored context.
     * Recreated by the system (e.g. on rotation), it takes its activity and its target fragment
     * instead.
     */
    public static class TimePickerFragment extends DialogFragment
            implements TimePickerDialog.OnTimeSetListener {
        Context context;
        SimChangeListener listener;

        @Override
        public Context getContext() {
            return context;
        }

        public void setContext(Context context) {
            this.context = context;
        }

        public void setListener(SimChangeListener listener) {
            this.listener = listener;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            if (context == null) context = getActivity();
            if (listener == null) listener = (SimChangeListener) getTargetFragment();
            // The saved check time is stored as minutes since midnight
            int selectedHour = ((ApplicationController) context.getApplicationContext()).getAppState().getBalanceCheckTime() / 60;
            // The minute is the remainder after whole hours, so 510 gives hour 8 and minute 30.
            // The last constructor argument opens the picker in 24-hour mode.
            int selectedMinute = ((ApplicationController) context.getApplicationContext()).getAppState().getBalanceCheckTime() - selectedHour * 60;

            // Create a new instance of TimePickerDialog and return it
            return new TimePickerDialog(context, this, selectedHour, selectedMinute,
                    true);
        }

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            JLog.i("SSSS", "onTimeSet");
            // Hands the chosen time to BalanceFragment.onChanged, which stores it, shows it and
            // reschedules the alarm.
            listener.onChanged(hourOfDay, minute);
        }
    }

    /**
     * Sets a one-shot RTC alarm two seconds ahead that broadcasts to GuideAlarmReceiver. It uses
     * request code 0 like the daily alarm, but the receiver class differs, so the two
     * PendingIntents do not match and neither replaces the other.
     */
    public void resolvePageName() {
        Context context = getActivity();
        // Fires the accessibility guide shortly after the settings screen opens
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, GuideAlarmReceiver.class);
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        alarmMgr.set(AlarmManager.RTC, System.currentTimeMillis() + 2000, alarmIntent);
    }

    /**
     * The first trigger is today's midnight plus the stored minutes, moved to tomorrow if that
     * moment has passed: with 510 stored and the clock at 10:00, it fires tomorrow at 8:30 and
     * then repeats daily. AlarmManager replaces an existing alarm that has the same PendingIntent,
     * so calling this again only moves the time.
     */
    public void scheduleDailyCheck() {

        Context context = getActivity();
        // RTC alarms do not wake the device; an alarm that falls due while the device sleeps is
        // delivered when it next wakes.
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.add(Calendar.MINUTE, getApp().getAppState().getBalanceCheckTime());
        if (calendar.before(Calendar.getInstance())) {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }
        JLog.i("USSD", calendar.getTime().toString());
        // setRepeating() lets you specify a precise custom interval.
        alarmMgr.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, alarmIntent);
        // Records that the alarm exists so onCreateView skips scheduling it again. The flag is
        // saved only while the fragment is attached to an activity.
        getApp().getAppState().setBalanceCheckScheduled(true);
        if (getActivity() != null) {
            AppPreferences.saveAppState(getActivity(), getApp().getAppState());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        JLog.i("safephone", "On result");
        // Only request code 0, from the accessibility settings, is handled here. The 111 result
        // from the USSD dial reaches super and nothing more.
        if (requestCode == 0) {
            // Once the user has enabled the service, the screen unlocks the query button,
            // schedules the daily alarm and runs a check straight away.
            if (isAccessibilityServiceOn(getActivity())) {
                guideView.setVisibility(View.GONE);
                queryButton.setEnabled(true);
                scheduleDailyCheck();
                new BalanceFragment.CheckBalanceTask(getActivity()).execute("");
            }
        }
    }

    /**
     * A non-static inner task, so it can reach the fragment's application object and lifecycle.
     * checkBalance runs on the worker thread and onCheckFinished runs on the main thread.
     */
    public class CheckBalanceTask extends AsyncTask<String, Void, String> {

        Context context;

        public CheckBalanceTask(Context context) {
            this.context = context;
        }

        protected void onProgressReceived(Void... progress) {
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... urls) {
            return checkBalance(urls);
        }

        // onPostExecute displays the results of the AsyncTask.
        @Override
        protected void onPostExecute(String result) {
            onCheckFinished(result);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            onProgressReceived(values);
        }

        /**
         * Copies call and SMS log records into the history database. The argument passed to
         * execute is not read. Returns null at once while syncing, null when neither log yields
         * records, and "1" otherwise.
         */
        protected String checkBalance(String... urls) {
            // The app-wide syncing flag keeps two tasks from copying logs at the same time. A task
            // that finds it set returns null, but onPostExecute still dials through
            // onCheckFinished.
            if (getApp().isSyncing()) {
                return null;
            }
            getApp().setSyncing(true);
            HistoryDatabase historyDatabase = new HistoryDatabase(context);
            historyDatabase.open();
            // Reads call log entries after the last synced call id. A record that fails to insert
            // is logged and skipped, so one bad row does not stop the others.
            List<CallRecord> historys = CallLogHelper.getCallLogs(context, getApp().getAppState().getLastSyncedCallId(), 0, 0);
            for (CallRecord callRecord : historys) {
                try {
                    historyDatabase.insertCall(callRecord);
                } catch (Exception e) {
                    JLog.i("peltelix", "Loi insert histroy");
                }
            }
            String result = null;
            // Only a non-empty batch moves the sync point. The new ids are saved to preferences
            // straight away, so they survive a restart before the SMS part finishes.
            if (historys.size() > 0) {
                // Stores the id of the last call record through d(). g() gets the first record's id
                // only when r() is nonzero.
                getApp().getAppState().setLastSyncedCallId(historys.get(historys.size() - 1).getId());
                if (getApp().getAppState().getMiddleSyncCallId() != 0) {
                    getApp().getAppState().setMiddleSyncCallId(historys.get(0).getId());
                }
                AppPreferences.saveAppState(context, getApp().getAppState());
                result = "1";
            }
            // SMS records go through the same insertCall path and error handling, and are tracked
            // by their own last and middle ids.
            historys = CallLogHelper.getSmsLogs(context, getApp().getAppState().getLastSyncedSmsId(), 0, 0);
            for (CallRecord callRecord : historys) {
                try {
                    historyDatabase.insertCall(callRecord);
                } catch (Exception e) {
                    JLog.i("peltelix", "Loi insert histroy");
                }
            }
            // The database is closed only after both loops. The result is "1" when either log
            // produced records and null when both were empty.
            historyDatabase.close();
            if (historys.size() > 0) {
                getApp().getAppState().setLastSyncedSmsId(historys.get(historys.size() - 1).getId());
                if (getApp().getAppState().getMiddleSyncSmsId() != 0) {
                    getApp().getAppState().setMiddleSyncSmsId(historys.get(0).getId());
                }
                AppPreferences.saveAppState(context, getApp().getAppState());
                result = "1";
            }
            getApp().setSyncing(false);
            return result;
        }

        /**
         * Runs on the main thread after the log copy, whatever the result. While the screen is
         * still shown, it clears the current balance, sets the flags and dials the balance code.
         * Request code 111 is separate from the 0 used for accessibility settings.
         */
        protected void onCheckFinished(String result) {
            // The user has left the screen meanwhile: there is no screen to dial from.
            if (!isAdded()) {
                return;
            }
            // Clears the pending balance and the error flag and marks a USSD request as
            // outstanding before dialing, so no earlier reading or error carries into this
            // request. The dial uses request code 111, which is kept apart from the 0 used for
            // accessibility settings.
            BalanceFragment.this.getApp().setPendingBalance((BalanceInfo) null);
            getApp().setUssdRequested(true);
            getApp().setUssdError(false);
            // Dial the balance USSD code
            BalanceFragment.this.startActivityForResult(new Intent(Intent.ACTION_CALL, AppUtils.buildTelUri("*101#")), 111);
        }
    }

    /**
     * Fills three groups: the milestone from lastBalance, the previous reading and the current
     * one. Each group is skipped when its source is null, leaving the old text.
     * The comparison bars need both the milestone and the current reading.
     */
    private void refreshBalanceViews() {
        // Amounts are grouped with NumberFormatter. Each total adds the main and promotion
        // balances and is placed into the format_amount string.
        if (lastBalance != null) {
            milestoneTime.setText(dateFormat.format(new Date(lastBalance.getTime())));
            milestoneMainBalance.setText(NumberFormatter.getInstance().formatLong(lastBalance.getMainBalance()));
            milestonePromotionBalance.setText(NumberFormatter.getInstance().formatLong(lastBalance.getPromotionBalance()));
            milestoneTotalBalance.setText(String.format(getCachedResources().getString(R.string.format_amount), NumberFormatter.getInstance().formatLong(lastBalance.getMainBalance() + lastBalance.getPromotionBalance())));
        }
        BalanceInfo lastBalanceInfo = getApp().getPreviousBalance();
        if (lastBalanceInfo != null) {
            lastTime.setText(dateFormat.format(new Date(lastBalanceInfo.getTime())));
            // The previous reading shows plain numbers through String.valueOf, unlike the grouped
            // format used by the other two groups.
            lastMainBalance.setText(String.valueOf(lastBalanceInfo.getMainBalance()));
            lastPromotionBalance.setText(String.valueOf(lastBalanceInfo.getPromotionBalance()));
        }
        // The current group and the bars need getLastBalance. When there is no current reading,
        // the bars and the warning keep whatever state they already had.
        BalanceInfo balanceNowInfo = getApp().getLastBalance();
        if (balanceNowInfo != null) {
            timeText.setText(dateFormat.format(new Date(balanceNowInfo.getTime())));
            mainBalance.setText(NumberFormatter.getInstance().formatLong(balanceNowInfo.getMainBalance()));
            promotionBalance.setText(NumberFormatter.getInstance().formatLong(balanceNowInfo.getPromotionBalance()));
            currentBalance.setText(String.format(getCachedResources().getString(R.string.format_amount), NumberFormatter.getInstance().formatLong(balanceNowInfo.getMainBalance() + balanceNowInfo.getPromotionBalance())));
            if (lastBalance != null) {
                // The long delta is the milestone compared with the current reading through
                // computeDelta. The spent line shows the usage the app computes itself.
                longDelta.setText(": " + NumberFormatter.getInstance().formatLong(lastBalance.computeDelta(balanceNowInfo)));
                longPeltelixSpent.setText("Cước thực gọi (Peltelix tự tính): " + NumberFormatter.getInstance().formatLong(balanceNowInfo.getUsage()));
                // Both bars are scaled to tenths of the milestone's getTotalForScale using integer
                // division: with a total of 10,000, usage 2,500 gives 2 and a delta of 3,900 gives
                // 3. A zero total would throw ArithmeticException.
                int spent = balanceNowInfo.getUsage() * 10 / lastBalance.getTotalForScale();
                int delta = balanceNowInfo.getDelta() * 10 / lastBalance.getTotalForScale();

                // A positive amount smaller than one tenth still gets one part so that it stays
                // visible: usage 500 of 10,000 gives 0 and is raised to 1.
                if (spent == 0 && balanceNowInfo.getUsage() > 0) {
                    spent = 1;
                }
                if (delta == 0 && balanceNowInfo.getDelta() > 0) {
                    delta = 1;
                }

                // When both bars round to the same weight, the larger of delta and usage gets one
                // extra part. When the two are exactly equal, neither changes.
                if (spent == delta) {
                    // Example: usage 3,200 and delta 3,900 both scale to 3, so delta becomes 4 and
                    // the two bars look different.
                    if (balanceNowInfo.getDelta() > balanceNowInfo.getUsage()) {
                        delta++;
                    } else if (balanceNowInfo.getDelta() < balanceNowInfo.getUsage()) {
                        spent++;
                    }
                }
                // Once the usage reaches d(), the bar gets fresh MATCH_PARENT params with no weight, so
                // it fills the row instead of sharing it with the remainder bar.
                if (balanceNowInfo.getUsage() >= lastBalance.getTotalForScale()) {
                    longSpentBar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                } else {
                    // Zero usage is forced back to zero weight because the tie rule above can
                    // raise it. With usage 0 and a delta of -500 of 10,000, both scale to 0
                    // (division truncates toward zero), the delta is smaller, and spent would
                    // otherwise become 1.
                    if (balanceNowInfo.getUsage() == 0) {
                        spent = 0;
                    }
                    LinearLayout.LayoutParams paramsSpentBar = (LinearLayout.LayoutParams) longSpentBar.getLayoutParams();
                    paramsSpentBar.weight = spent;
                    longSpentBar.setLayoutParams(paramsSpentBar);

                    LinearLayout.LayoutParams paramsSpentBarRemain = (LinearLayout.LayoutParams) longSpentBarRemain.getLayoutParams();
                    // The remainder bar fills the rest of the ten parts and is floored at 0: a
                    // spent weight of 3 leaves 7.
                    paramsSpentBarRemain.weight = 10 - spent;
                    if (paramsSpentBarRemain.weight < 0) {
                        paramsSpentBarRemain.weight = 0;
                    }
                    longSpentBarRemain.setLayoutParams(paramsSpentBarRemain);
                }
                // The delta bar follows the same rules as the usage bar: full width at or above
                // the total, zero weight for a zero delta, and otherwise ten parts shared with its
                // remainder bar.
                if (balanceNowInfo.getDelta() >= lastBalance.getTotalForScale()) {
                    longDeltaBar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                } else {
                    if (balanceNowInfo.getDelta() == 0) {
                        delta = 0;
                    }
                    LinearLayout.LayoutParams paramsDeltaBar = (LinearLayout.LayoutParams) longDeltaBar.getLayoutParams();
                    paramsDeltaBar.weight = delta;
                    longDeltaBar.setLayoutParams(paramsDeltaBar);
                    LinearLayout.LayoutParams paramsDeltaBarRemain = (LinearLayout.LayoutParams) longDeltaBarRemain.getLayoutParams();
                    paramsDeltaBarRemain.weight = 10 - delta;
                    if (paramsDeltaBarRemain.weight < 0) {
                        paramsDeltaBarRemain.weight = 0;
                    }
                    longDeltaBarRemain.setLayoutParams(paramsDeltaBarRemain);
                }
                if (balanceNowInfo.getUsage() > 0) {
                    // The usage bar is labelled with the raw amount; zero or negative usage leaves
                    // it blank.
                    longSpentBar.setText("" + balanceNowInfo.getUsage());
                } else {
                    longSpentBar.setText("");
                }
                // The warning is shown whenever usage and delta disagree, and hidden only when they
                // match exactly.
                if (balanceNowInfo.getUsage() != balanceNowInfo.getDelta()) {
                    warnView.setVisibility(View.VISIBLE);
                } else {
                    warnView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Reads the global accessibility switch, treating a missing setting as 0 (off). When the
     * switch is 1, it splits the enabled-services list on ':' and compares each entry, ignoring
     * case, with this app's receiver component. It returns true only on a match; a switch that is
     * off or a null list gives false.
     */
    private boolean isAccessibilityServiceOn(Context mContext) {
        int accessibilityEnabled = 0;
        final String service = "com.peltelix/com.peltelix.balance.USSDResponseReceiver";
        boolean accessibilityFound = false;
        try {
            accessibilityEnabled = Settings.Secure.getInt(
                    mContext.getApplicationContext().getContentResolver(),
                    Settings.Secure.ACCESSIBILITY_ENABLED);
            Log.v("safephone", "accessibilityEnabled = " + accessibilityEnabled);
        } catch (Settings.SettingNotFoundException e) {
            Log.e("safephone", "Error finding setting, default accessibility to not found: "
                    + e.getMessage());
        }
        if (accessibilityEnabled == 1) {
            Log.v("safephone", "***ACCESSIBILIY IS ENABLED*** -----------------");
            String settingValue = Settings.Secure.getString(
                    mContext.getApplicationContext().getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (settingValue != null) {
                TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
                splitter.setString(settingValue);
                while (splitter.hasNext()) {
                    String accessabilityService = splitter.next();

                    Log.v("safephone", "-------------- > accessabilityService :: " + accessabilityService);
                    if (accessabilityService.equalsIgnoreCase(service)) {
                        Log.v("safephone", "We've found the correct setting - accessibility is switched on!");
                        return true;
                    }
                }
            }
        } else {
            Log.v("safephone", "***ACCESSIBILIY IS DISABLED***");
        }

        return accessibilityFound;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Stores the time as minutes since midnight (8:30 gives 510) and rebuilds the label from
     * dayStart. It then saves state and calls scheduleDailyCheck, whose new alarm replaces the
     * previous one.
     */
    @Override
    public void onChanged(int hour, int minute) {
        getApp().getAppState().setBalanceCheckTime(hour * 60 + minute);
        alarmTime.setTime(dayStart.getTime());
        alarmTime.add(Calendar.MINUTE, getApp().getAppState().getBalanceCheckTime());
        hourText.setText(DateFormatter.formatTime(alarmTime.getTime()));
        AppPreferences.saveAppState(getActivity(), getApp().getAppState());
        scheduleDailyCheck();
    }
}
