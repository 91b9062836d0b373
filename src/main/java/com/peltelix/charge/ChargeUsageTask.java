/*
 * Estimates monthly spending in the background and stores it. It reads the usage recorded over the
 * last 45 days and scales that to 30 days. Then, on the UI thread, it writes the figure to app
 * state and to preferences before notifying an optional listener. doInBackground delegates to
 * computeScore, and onPostExecute hands the result to applyResult. A null context or no matching
 * carrier yields 0, and that 0 is still stored.
 */
package com.peltelix.charge;

import android.content.Context;
import android.os.AsyncTask;

import com.peltelix.AppPreferences;
import com.peltelix.ApplicationController;
import com.peltelix.Check3gFragment;
import com.peltelix.database.Carrier;
import com.peltelix.database.HistoryDatabase;
import com.peltelix.database.Package3gDao;

import java.util.Arrays;
import java.util.Calendar;

public class ChargeUsageTask extends AsyncTask<String, Void, Float> {
    Context context;
    /**
     * Optional; when it is null, applyResult stores the result without notifying anyone.
     */
    ResultListener callback;

    public interface ResultListener {
        void onFinished();
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected void onProgressUpdate(Void... progress) {
        handleProgress(progress);
    }

    @Override
    protected void onPostExecute(Float result) {
        applyResult(result);
    }

    @Override
    protected Float doInBackground(String... params) {
        return computeScore(params);
    }

    /**
     * The context is read only in the background step; when it is null, the task returns 0 without
     * opening the database.
     */
    public ChargeUsageTask(Context context) {
        this.context = context;
    }

    public void setCallback(ResultListener callback) {
        this.callback = callback;
    }

    protected Float computeScore(String... params) {
        Context context = this.context;
        if (context == null) return 0f;
        HistoryDatabase db = new HistoryDatabase(context);
        db.open();
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_YEAR, -45);

        // The cutoff is 45 days before now, in milliseconds; with 90 units used since then, the
        // method returns 90 * 30 / 45 = 60.
        float used = db.getUsageSince(cal.getTime().getTime());
        Check3gFragment fragment = new Check3gFragment();
        fragment.resolvePageName();
        Carrier carrier = Carrier.findMatching(fragment.dataPackages, ApplicationController.getInstance().getAppState(), context);
        // The database is closed on this early return too, so each exit after open() closes it.
        if (carrier == null) {
            db.close();
            return 0f;
        }
        db.getRecords(0L, 0L, Arrays.asList(carrier.getShortCode()), false);
        db.close();
        Package3gDao packageDao = new Package3gDao(context);
        packageDao.open();
        packageDao.close();

        ApplicationController.getInstance().getAppState().getNetwork();
        // scale 45 days of usage to a 30-day month
        return used * 30f / 45f;
    }

    /**
     * Runs on the UI thread. The average spent is set in memory and in preferences before the
     * callback fires.
     */
    protected void applyResult(Float result) {
        ApplicationController.getInstance().getAppState().setAverageSpent(result);
        AppPreferences.saveAverageSpent(context, result);
        if (callback != null) {
            callback.onFinished();
        }
    }

    protected void handleProgress(Void... progress) {
    }
}
