/*
 * Reads the period and grouping from the arguments and saved state, then runs HistoryLoadTask off
 * the main thread. The task queries HistoryDatabase by day and, for contact grouping, regroups the
 * records collected in the summary. onPostExecute hands the summary and rows to
 * SpentHistoryAdapter. Picking a grouping in the header calls onFilterSelected, and deleting
 * records in the detail screen clears the adapter's cache. Both then reload. At most one task runs
 * at a time, because load cancels the one before.
 */
package com.peltelix.screen.history;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.peltelix.R;
import com.peltelix.base.BaseFragment;
import com.peltelix.database.CallRecord;
import com.peltelix.database.CostSummary;
import com.peltelix.database.HistoryDatabase;
import com.peltelix.database.HistoryItem;
import com.peltelix.utils.AppUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The spending of a period (start_time to end_time in milliseconds, end 0 for open; title in the
 * toolbar) from the synced call and SMS history: a summary header, then one row per day or per
 * contact as the user picks in the header (saved as the history sort type). A row opens
 * DetailHistoryActivity with its records; deleting records there reloads the list.
 */
public class MonthlyHistoryFragment extends BaseFragment implements HistoryFilterListener {
    private static final int REQUEST_DETAIL = 301;

    private ListView listView;
    private SpentHistoryAdapter adapter;
    private long startTime;
    private long endTime;
    private String title;
    /**
     * The task in flight. It is replaced by load and cancelled by load and onDestroyView.
     */
    private HistoryLoadTask loadTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_daily_history, container, false);
        listView = (ListView) view.findViewById(R.id.historyList);

        // Without arguments an empty bundle is used, so every value falls back to its default.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        Calendar month = Calendar.getInstance();
        month.setTimeInMillis(args.getLong("time", System.currentTimeMillis()));
        // With no arguments, the period runs from the start of the current month and stays open at
        // the end. "time" only picks the month used for that default.
        startTime = args.getLong("start_time", AppUtils.getStartOfMonth(month).getTime().getTime());
        endTime = args.getLong("end_time", 0);
        title = args.getString("title");

        // Any stored sort type other than the by-day one, null included, gives contact grouping.
        String groupMode = SpentHistoryAdapter.groupByDay.equals(getApp().getAppState().getHistorySortType())
                ? SpentHistoryAdapter.groupByDay : SpentHistoryAdapter.groupByContact;
        adapter = new SpentHistoryAdapter(getActivity());
        adapter.setListener(this);
        adapter.setGroupMode(groupMode);
        adapter.setSimSlot(0);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Row 0 is the summary header and row 3 the ad row; the others are the groups.
                if (position == 0 || position == 3) {
                    return;
                }
                Object item = adapter.getItem(position);
                if (item instanceof HistoryItem) {
                    // The tapped group goes to the detail screen through this static field. The
                    // intent carries no extras.
                    HistoryItem.selected = (HistoryItem) item;
                    startActivityForResult(new Intent(getActivity(), DetailHistoryActivity.class), REQUEST_DETAIL);
                }
            }
        });

        load(groupMode);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Records were deleted: both groupings are rebuilt, and the home screen reloads its cost.
        if (requestCode == REQUEST_DETAIL && resultCode == Activity.RESULT_OK) {
            getApp().setHistoryUpdated(true);
            adapter.clearCache();
            // Reloads in the grouping currently shown.
            load(adapter.groupMode);
        }
    }

    @Override
    public void onFilterSelected(String groupMode) {
        load(groupMode);
    }

    /**
     * The adapter already holds this grouping's list, so nothing is loaded.
     */
    @Override
    public void onFilterPreset(String groupMode) {
    }

    @Override
    public String getPageName() {
        return title;
    }

    /** Loads the period's history grouped by groupMode; only the newest load is shown. */
    private void load(String groupMode) {
        if (loadTask != null) {
            // A cancelled AsyncTask never calls onPostExecute, so only the newest task can reach
            // the adapter.
            loadTask.cancel(true);
        }
        loadTask = new HistoryLoadTask(getActivity(), groupMode);
        loadTask.execute();
    }

    /**
     * One contact's records (by number) per group, the most recently reached contact first. The
     * records come oldest first, so a group's date ends as its last record's.
     */
    static List<HistoryItem> groupByContact(List<CallRecord> records) {
        // Stable sorting keeps first-seen order among contacts with the same latest time.
        Map<String, ContactHistory> contacts = new LinkedHashMap<String, ContactHistory>();
        for (CallRecord record : records) {
            // Records without a number all share the "" key and form one group.
            String number = record.getNumber() != null ? record.getNumber() : "";
            ContactHistory contact = contacts.get(number);
            if (contact == null) {
                contact = new ContactHistory();
                // The number serves as the name until some record carries a non-empty name. The
                // last such name wins.
                contact.setContactName(number);
                contacts.put(number, contact);
            }
            if (record.getName() != null && record.getName().length() > 0) {
                contact.setContactName(record.getName());
            }
            contact.add(record);
            contact.setDate(new Date(record.getTime()));
        }
        List<ContactHistory> list = new ArrayList<ContactHistory>(contacts.values());
        Collections.sort(list, new Comparator<ContactHistory>() {
            @Override
            public int compare(ContactHistory a, ContactHistory b) {
                // b against a sorts newest first: a contact last reached at 10:00 comes before one
                // reached at 9:00.
                return b.getDate().compareTo(a.getDate());
            }
        });
        // One shared "now" makes every group's labels relative to the same instant.
        Calendar now = Calendar.getInstance();
        List<HistoryItem> items = new ArrayList<HistoryItem>();
        for (ContactHistory contact : list) {
            contact.computeDateLabels(now);
            items.add(contact);
        }
        return items;
    }

    private class HistoryLoadTask extends AsyncTask<Void, Void, List<HistoryItem>> {
        private final Context context;
        private final String groupMode;
        /**
         * Filled by the query on the background thread and read in onPostExecute. Each task has
         * its own, so a cancelled load cannot leak its totals.
         */
        private final CostSummary summary = new CostSummary();

        HistoryLoadTask(Context context, String groupMode) {
            // The application context keeps the task from holding on to the activity.
            this.context = context.getApplicationContext();
            this.groupMode = groupMode;
        }

        @Override
        protected List<HistoryItem> doInBackground(Void... params) {
            HistoryDatabase db = new HistoryDatabase(context);
            db.open();
            // The query is always by day. The summary also collects the raw records that contact
            // grouping is built from.
            List<HistoryItem> days = db.queryHistory(startTime, endTime, summary, 0);
            db.close();
            if (SpentHistoryAdapter.groupByContact.equals(groupMode)) {
                return groupByContact(summary.getItems());
            }
            return days;
        }

        @Override
        protected void onPostExecute(List<HistoryItem> items) {
            // Results that arrive after the fragment has been detached, or that failed, are
            // dropped.
            if (!isAdded() || items == null) {
                return;
            }
            adapter.setSummary(summary);
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
    }
}
