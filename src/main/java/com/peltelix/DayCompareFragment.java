/*
 * Shows two stored balance snapshots side by side, an older one in the first block and a newer one
 * in the second, and compares the balance drop between them with the call and SMS cost recorded in
 * local history over the same span. onCreateView wires the views and two dialogs, then
 * resolvePageName fills both blocks and, when both snapshots exist, starts HistoryLoadTask with
 * the snapshots' "time" values as the query range. The task queries the history database off the
 * main thread into costSummary, and showResult then uses computeDifference to show how far
 * recorded cost and actual drop differ. The result turns red when the drop exceeds the cost by
 * more than 1000. The four cost TextView fields must be assigned before the task starts, because
 * showResult writes to them.
 */
package com.peltelix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jiongbull.jlog.JLog;
import com.toankh.roundview.RoundRelativeLayout;
import com.peltelix.base.BaseActivity;
import com.peltelix.base.BaseFragment;
import com.peltelix.database.CostSummary;
import com.peltelix.database.HistoryDatabase;
import com.peltelix.database.HistoryItem;
import com.peltelix.helper.DateFormatter;
import com.peltelix.helper.NumberFormatter;
import com.peltelix.helper.NumberParser;
import com.peltelix.utils.AppConstants;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DayCompareFragment extends BaseFragment {
    /**
     * Host activity, set in onAttach and used for dialogs and finish(); the cast throws
     * ClassCastException if the host is not a BaseActivity.
     */
    private BaseActivity activity;
    /**
     * Both blocks use the same child ids, so resolvePageName looks up txt_account_1..4 inside each
     * block to tell the old snapshot from the new one.
     */
    private View firstBlock;
    private View secondBlock;
    /**
     * Kept as a field because showResult runs after onCreateView has returned and still needs the
     * result TextViews.
     */
    private View rootView;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (BaseActivity) activity;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the guide menu never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_day_compare, container, false);
        firstBlock = rootView.findViewById(R.id.block1);
        secondBlock = rootView.findViewById(R.id.block2);
        RoundRelativeLayout btnDisable = (RoundRelativeLayout) rootView.findViewById(R.id.disable);
        RoundRelativeLayout btnSetting = (RoundRelativeLayout) rootView.findViewById(R.id.setting);
        // These fields are declared further down; they are assigned here, before resolvePageName
        // starts the task, so showResult finds them set.
        intraCallCost = (TextView) rootView.findViewById(R.id.intra_call_cost);
        intraSmsCost = (TextView) rootView.findViewById(R.id.intra_sms_cost);
        extraCallCost = (TextView) rootView.findViewById(R.id.extra_call_cost);
        extraSmsCost = (TextView) rootView.findViewById(R.id.extra_sms_cost);

        btnDisable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
                builder.title(R.string.title_notify)
                        .iconRes(R.mipmap.ic_help)
                        .content("Bạn sẽ không nhận được thông báo khi số dư thay đổi bất thường nữa! \n Bạn có chắc chắn muốn tắt chức năng này không?")
                        .positiveText("TẮT")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                // Clearing both snapshots means resolvePageName returns early and
                                // computeDifference sees totals of 0 the next time this screen
                                // opens; the credentials and token are cleared with them.
                                AppPreferences.saveUserAndPass(getApp(), null);
                                AppPreferences.saveNewValue(getApp(), null);
                                AppPreferences.saveOldValue(getApp(), null);
                                AppPreferences.saveMyVietteltoken(getApp(), null);
                                // Leaves the screen right away, so nothing on it is redrawn from
                                // the cleared values.
                                activity.finish();

                            }
                        })
                        .negativeText("QUAY LẠI")
                         .build()
                        .show();
            }
        });

        btnSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each control in this dialog saves its value to AppPreferences as soon as it
                // changes, so the close button only has to dismiss.
                MaterialDialog dialog = new MaterialDialog.Builder(activity)
                        .title("CẤU HÌNH")
                        .customView(R.layout.dialog_setting_compare, true)
                        .positiveText(R.string.close)
                        .canceledOnTouchOutside(false)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {

                            }
                        })
                        .build();

                CheckBox cbShow = (CheckBox) dialog.getCustomView().findViewById(R.id.cb_show);
              final Spinner  spAmount = (Spinner) dialog.getCustomView().findViewById(R.id.sp_amount);
                // Starts from the stored flag, so reopening the dialog shows the saved state.
                cbShow.setChecked(AppPreferences.getShowAcc(activity));
                cbShow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        AppPreferences.saveShowAcc(isChecked, activity);
                    }
                });
                // Maps the stored threshold to a spinner position: -1 to 2, 5000 to 1, 1000 to 0,
                // and any other value also to 0, so the spinner items are expected in that order.
                int currentAmount = AppPreferences.getAmountCompare(activity);
                switch (currentAmount){
                    case -1:
                        spAmount.setSelection(2);
                        break;
                    case 5000:
                        spAmount.setSelection(1);
                        break;
                    case 1000:
                        spAmount.setSelection(0);
                        break;
                        default:
                            spAmount.setSelection(0);
                            break;
                }
                spAmount.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                     // Inverse of the mapping above: position 1, for example, saves 5000;
                     // positions outside 0..2 save nothing.
                     switch (position){
                         case 0:
                             AppPreferences.saveAmountCompare(1000,getApp());
                             break;
                         case 1:
                             AppPreferences.saveAmountCompare(5000,getApp());
                             break;
                         case 2:
                             AppPreferences.saveAmountCompare(-1,getApp());
                             break;
                             default:
                                 break;
                     }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                dialog.show();
            }

        });

        // Must run after firstBlock, secondBlock and the cost fields are assigned, since it fills
        // the blocks and starts the query that writes to the cost fields.
        resolvePageName();
        // An analytics event is sent every time this view is created.
        getApp().trackEvent(AppConstants.TYPE_APP,AppConstants.MSG_CHECK_CALL_BALANCE,"Xem chênh lệch cước");
        return rootView;
    }

    /**
     * Fills the two snapshot blocks and the from/to times and starts HistoryLoadTask. It returns
     * at once, leaving the layout's own text and starting no query, unless both an old and a new
     * snapshot are stored.
     */
    private void resolvePageName() {
        if (AppPreferences.getNewValue(getApp()) == null || AppPreferences.getOldValue(getApp()) == null) {
            return;
        }
        TextView mTxt11 = (TextView) firstBlock.findViewById(R.id.txt_account_1);
        TextView mTxt12 = (TextView) firstBlock.findViewById(R.id.txt_account_2);
        TextView mTxt13 = (TextView) firstBlock.findViewById(R.id.txt_account_3);
        TextView mTxt13a = (TextView) firstBlock.findViewById(R.id.txt_account_4);
        TextView mTimeFrom = (TextView) rootView.findViewById(R.id.txt_time1);
        JSONObject oldJsonObject = AppPreferences.getOldValue(getApp());

        TextView mTxt21 = (TextView) secondBlock.findViewById(R.id.txt_account_1);
        TextView mTxt22 = (TextView) secondBlock.findViewById(R.id.txt_account_2);
        TextView mTxt23 = (TextView) secondBlock.findViewById(R.id.txt_account_3);
        TextView mTxt23a = (TextView) secondBlock.findViewById(R.id.txt_account_4);
        TextView mTimeTo = (TextView) rootView.findViewById(R.id.txt_time2);
        JSONObject newJsonObject = AppPreferences.getNewValue(activity);
        try {
            // getLong throws JSONException when "time" is missing, which jumps to the catch before
            // the task starts and before any text is set; loadHistory reads startTime and endTime
            // as its query range.
            startTime = AppPreferences.getOldValue(activity).getLong("time");
            endTime = AppPreferences.getNewValue(activity).getLong("time");
            // The task's result is delivered on the main thread, which stays busy until this
            // method returns, so the text below is set before showResult runs.
            new HistoryLoadTask(activity).execute("");
            long timeFrom = oldJsonObject.optLong("time");
            // Strips the "đồng" unit and spaces before parsing; for example "12500 đồng" becomes
            // "12500". Text that cannot be read as a number shows as 0.
            String amountFirst = oldJsonObject.optString("account_1").replaceAll("đồng", "").trim();
            String amounAccount1Formated = NumberFormatter.getInstance().formatInt(NumberParser.parseIntOrDefault(amountFirst, 0));
            mTxt11.setText(String.format(getCachedResources().getString(R.string.format_amount), amounAccount1Formated));
            // account_10, account_22 and account_34 are optional. When one is absent, its view
            // keeps the layout's text, while account_1 is always written.
            if (oldJsonObject.has("account_10")) {
                String amount10 = oldJsonObject.optString("account_10").replaceAll("đồng", "").trim();
                String amountSecondFormatted = NumberFormatter.getInstance().formatInt(NumberParser.parseIntOrDefault(amount10, 0));
                mTxt12.setText(String.format(getCachedResources().getString(R.string.format_amount), amountSecondFormatted));
            }
            if (oldJsonObject.has("account_22")) {
                String amount22 = oldJsonObject.optString("account_22").replaceAll("đồng", "").trim();
                String amountObject22F = NumberFormatter.getInstance().formatInt(NumberParser.parseIntOrDefault(amount22, 0));
                mTxt13.setText(String.format(getCachedResources().getString(R.string.format_amount), amountObject22F));
            }
            if (oldJsonObject.has("account_34")) {
                String amount34 = oldJsonObject.optString("account_34").replaceAll("đồng", "").trim();
                String amount34F = NumberFormatter.getInstance().formatInt(NumberParser.parseIntOrDefault(amount34, 0));
                mTxt13a.setText(String.format(getCachedResources().getString(R.string.format_amount), amount34F));
            }

            // optLong would give 0 for a missing key, but getLong above has already required
            // "time" to be present.
            mTimeFrom.setText("Từ: " + DateFormatter.formatDateMillis(timeFrom));
            long timeTo = newJsonObject.getLong("time");
            String amountFirstNew = newJsonObject.optString("account_1").replaceAll("đồng", "").trim();
            String amounAccount1NewFormated = NumberFormatter.getInstance().formatInt(NumberParser.parseIntOrDefault(amountFirstNew, 0));
            mTxt21.setText(String.format(getCachedResources().getString(R.string.format_amount), amounAccount1NewFormated));
            if (newJsonObject.has("account_10")) {
                String amount10New = newJsonObject.optString("account_10").replaceAll("đồng", "").trim();
                String amountSecondNewFormatted = NumberFormatter.getInstance().formatInt(NumberParser.parseIntOrDefault(amount10New, 0));
                mTxt22.setText(String.format(getCachedResources().getString(R.string.format_amount), amountSecondNewFormatted));
            }
            if (newJsonObject.has("account_22")) {
                String amount22New = newJsonObject.optString("account_22").replaceAll("đồng", "").trim();
                String amountObject22NewF = NumberFormatter.getInstance().formatInt(NumberParser.parseIntOrDefault(amount22New, 0));
                mTxt23.setText(String.format(getCachedResources().getString(R.string.format_amount), amountObject22NewF));
            }
            if (newJsonObject.has("account_34")) {
                String amount34New = newJsonObject.optString("account_34").replaceAll("đồng", "").trim();
                String amount34NewF = NumberFormatter.getInstance().formatInt(NumberParser.parseIntOrDefault(amount34New, 0));
                mTxt23a.setText(String.format(getCachedResources().getString(R.string.format_amount), amount34NewF));
            }
            mTimeTo.setText("Đến: " + DateFormatter.formatDateMillis(timeTo));


        } catch (JSONException e) {
            // A failure here leaves the remaining views as they were, and the screen shows nothing
            // about it.
            e.printStackTrace();
        }
    }

    /**
     * Returns the old snapshot's total minus the new one's, that is, how much the balance fell.
     * For example, old fields summing to 50000 and new ones to 42000 give 8000. A missing snapshot
     * contributes 0, and a balance that rose gives a negative result.
     */
    private int computeDifference(Context context) {
        int oldTotal = 0;
        int newTotal = 0;
        // A missing key, for which optString gives "", or non-numeric text counts as 0, so each
        // field adds what it holds and both totals are always computed.
        try {
            JSONObject oldJsonObject = AppPreferences.getOldValue(context);
            if (oldJsonObject != null) {
                int totalAccount1 = NumberParser.parseIntOrDefault(oldJsonObject.optString("account_1", "").replaceAll("đồng","").trim(), 0);
                int totalAccount2 = NumberParser.parseIntOrDefault(oldJsonObject.optString("account_10", "").replaceAll("đồng","").trim(), 0);
                int totalAccount3 = NumberParser.parseIntOrDefault(oldJsonObject.optString("account_22", "").replaceAll("đồng","").trim(), 0);
                int totalAccount3a = NumberParser.parseIntOrDefault(oldJsonObject.optString("account_34", "").replaceAll("đồng","").trim(), 0);
                // Snapshots with fewer than four fields just add zeros here.
                oldTotal = totalAccount1 + totalAccount2 + totalAccount3+totalAccount3a;
            }

            JSONObject newJsonObject = AppPreferences.getNewValue(context);
            if (newJsonObject != null) {
                int totalAccountA1 = NumberParser.parseIntOrDefault(newJsonObject.optString("account_1", "").replaceAll("đồng","").trim(), 0);
                int totalAccountA2 = NumberParser.parseIntOrDefault(newJsonObject.optString("account_10", "").replaceAll("đồng","").trim(), 0);
                int totalAccountA3 = NumberParser.parseIntOrDefault(newJsonObject.optString("account_22", "").replaceAll("đồng","").trim(), 0);
                int totalAccountA3a = NumberParser.parseIntOrDefault(newJsonObject.optString("account_34", "").replaceAll("đồng","").trim(), 0);
                newTotal = totalAccountA1 + totalAccountA2 + totalAccountA3+totalAccountA3a;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return oldTotal - newTotal;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Query range in the snapshots' "time" units, set in resolvePageName before the task starts
     * and read by loadHistory on the worker thread.
     */
    private long startTime;
    private long endTime;
    /**
     * Per-category cost views, assigned in onCreateView and filled by showResult.
     */
    private TextView intraCallCost;
    private TextView intraSmsCost;
    private TextView extraCallCost;
    private TextView extraSmsCost;
    /**
     * Created, opened and closed again within each loadHistory run.
     */
    private HistoryDatabase costLoader = null;
    /**
     * Replaced by a fresh CostSummary in each loadHistory call, filled by queryHistory, then read
     * by showResult; it stays null until the first query has run.
     */
    private CostSummary costSummary = null;
    /**
     * Runs loadHistory in the background and showResult on the main thread. As an inner class it
     * reads the fragment's startTime, endTime and rootView and writes costSummary.
     */
    private class HistoryLoadTask extends AsyncTask<String, Void, List<HistoryItem>> {
        /**
         * Used to open the history database and to read the new and old snapshots.
         */
        Context context;
        public HistoryLoadTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected List<HistoryItem> doInBackground(String... strings) {
            // Runs off the main thread, so the database query does not block the UI.
            return loadHistory(strings);
        }

        @Override
        protected void onPostExecute(List<HistoryItem> historyItems) {
            // Called on the main thread, where the result views can be updated.
            showResult(historyItems);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            updateProgress(values);
        }

        /**
         * A null list leaves the screen as it is; otherwise the totals come from costSummary, not
         * from the list itself.
         */
        protected void showResult(List<HistoryItem> historyItems) {
            if (historyItems == null) {
                return;
            }


            // Recorded cost for the range is SMS cost plus call cost, with the float sum truncated
            // by the cast. For example, 3200.5 + 4100.7 = 7301.2 becomes 7301.
            int hold = (int)(costSummary.getSmsStats().getCost() + costSummary.getCallStats().getCost());

            // Actual balance drop between the two snapshots.
            int accountDeposit = computeDifference(context);
            JLog.d("peltelix", hold+"***"+accountDeposit);
                JSONObject jsonObject = AppPreferences.getNewValue(context);
            String strError = "";
            // Recorded cost minus actual drop. With hold 7301 and a drop of 8000, amountDraw is
            // -699.
            int amountDraw = (hold - accountDeposit);

                strError = "Chênh lệch: " + amountDraw + "đồng so với Peltelix\n";

            TextView mTxtResultDifference = (TextView) rootView.findViewById(R.id.txt_result);
            TextView accAmount = (TextView) rootView.findViewById(R.id.txt_acc_result);
            TextView pelteLixAmount = (TextView) rootView.findViewById(R.id.txt_peltelix_result);
            mTxtResultDifference.setText(NumberFormatter.getInstance().formatInt(amountDraw) + " Đ");
            /*** chênh lệch này là peltelix - acc ****/

            if( (accountDeposit-hold)>1000){
                mTxtResultDifference.setTextColor(Color.parseColor("#FFFF0000"));
            }else{
                mTxtResultDifference.setTextColor(Color.parseColor("#FF006FFF"));
            }
            // Shows the actual drop and the recorded cost side by side so the difference above can
            // be checked.
            accAmount.setText(NumberFormatter.getInstance().formatInt(accountDeposit) + " Đ");
            pelteLixAmount.setText(NumberFormatter.getInstance().formatInt(hold) + " VNĐ");

                // The four category costs are formatted with formatDouble rather than truncated to
                // int like the totals above.
                float intraCallCostActual = costSummary.getInternalCallStats().getCost();
                float extraCallCostActual = costSummary.getExternalCallStats().getCost();
                float intraSmsCostActual = costSummary.getInternalSmsStats().getCost();
                float extraSmsCostActual = costSummary.getExternalSmsStats().getCost();
            intraCallCost.setText(NumberFormatter.getInstance().formatDouble(intraCallCostActual) + " đ gọi nội mạng");
            intraSmsCost.setText(NumberFormatter.getInstance().formatDouble(intraSmsCostActual) + " đ sms nội mạng");
            extraCallCost.setText(NumberFormatter.getInstance().formatDouble(extraCallCostActual) + " đ gọi ngoại mạng");
            extraSmsCost.setText(NumberFormatter.getInstance().formatDouble(extraSmsCostActual) + " đ sms ngoại mạng");
        }

        protected void updateProgress(Void... values) {
        }

        protected List<HistoryItem> loadHistory(String... params) {
            JLog.i("peltelix", "Loading history");
            // Clears the app's history-updated flag at the start of each query.
            getApp().setHistoryUpdated(false);

            // A new summary for each run, so totals from an earlier query are not carried over.
            costSummary = new CostSummary();
            costLoader = new HistoryDatabase(context);
            costLoader.open();
            // queryHistory fills costSummary for startTime..endTime and returns the matching
            // items; the database is closed again before this method returns.
            List<HistoryItem> result = costLoader.queryHistory(startTime,endTime,costSummary, 0);
            costLoader.close();

            return result;
        }
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Adds day_compare_menu; selecting any item from it opens the guide.
        inflater.inflate(R.menu.day_compare_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
      // Shows the guide for every selected item, since the item id is not checked, and then still
      // passes the item to the base class.
      new MaterialDialog.Builder(activity)
                .title(R.string.guide)
                .iconRes(R.mipmap.ic_help)
                .content(getCachedResources().getString(R.string.guide_compare_day))
                .positiveText(R.string.close)
                .build()
                .show();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public String getPageName() {
        // Fixed title string returned for this page.
        return "SO SÁNH CƯỚC PHÍ";
    }
}
