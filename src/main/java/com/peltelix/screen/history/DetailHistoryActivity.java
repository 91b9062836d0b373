/*
 * Shows the details of the history item held in HistoryItem.selected, choosing the contact adapter
 * for a ContactHistory and the daily adapter for a CostSummary, and lets the user delete records
 * through multi-select. A delete removes the checked records from the adapter, deletes their ids
 * through HistoryDatabase, refreshes the list and sets RESULT_OK so the caller can tell that data
 * changed. The Up button just finishes the activity.
 */
package com.peltelix.screen.history;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.peltelix.R;
import com.peltelix.base.BaseActivity;
import com.peltelix.database.CallRecord;
import com.peltelix.database.CostSummary;
import com.peltelix.database.HistoryDatabase;
import com.peltelix.database.HistoryItem;

import java.util.ArrayList;

public class DetailHistoryActivity extends BaseActivity {

    ListView listView = null;
    BaseAdapter adapter = null;
    /**
     * Set by the first delete, so setResult runs only once per activity.
     */
    boolean changed = false;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_daily_history);
        listView = (ListView) findViewById(R.id.historyList);
        // Static hand-off from the launching screen; if it is null or of another type, no adapter
        // is set.
        HistoryItem historyItem = HistoryItem.selected;
        if(historyItem != null) {
            if (historyItem instanceof ContactHistory) {
                adapter = new ContactHistoryAdapter(this);
                ((ContactHistoryAdapter) adapter).setContactHistory((ContactHistory) historyItem);
                listView.setAdapter(adapter);
            } else if (historyItem instanceof CostSummary) {
                adapter = new DailyHistoryAdapter(this);
                ((DailyHistoryAdapter) adapter).setDailyHistory((CostSummary) historyItem);
                listView.setAdapter(adapter);
            }
        }
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A long press starts an action mode with several rows checkable; isEnabled in both
        // adapters keeps headers out of it.
        listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            @TargetApi(11)
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                getMenuInflater().inflate(R.menu.menu_delete, menu);
                return true;
            }

            @TargetApi(11)
            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // The menu built in onCreateActionMode is never changed.
                return false;
            }

            @TargetApi(11)
            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.delete:
                        if(!changed)
                        {
                            changed = true;
                            Intent resultIntent = new Intent();
                            setResult(Activity.RESULT_OK,resultIntent);
                        }

                        SparseBooleanArray checked = listView.getCheckedItemPositions();
                        ArrayList<Integer> idToDelete = new ArrayList<Integer>();
                        // Checked keys are sorted ascending, so walking backwards removes the
                        // highest position first and each earlier position still points at the
                        // same entry.
                        for (int i = checked.size() - 1; i >= 0; i--) {
                            if (checked.valueAt(i)) {
                                Object obj = adapter.getItem(checked.keyAt(i));
                                // Only CallRecord entries are deleted; the header position
                                // (Integer 1) and day-header strings are skipped.
                                if (obj instanceof CallRecord) {
                                    idToDelete.add(((CallRecord) obj).getId());
                                    if (adapter instanceof DailyHistoryAdapter) {
                                        ((DailyHistoryAdapter) adapter).removeItem(checked.keyAt(i));
                                    } else if (adapter instanceof ContactHistoryAdapter) {
                                        ((ContactHistoryAdapter) adapter).removeItem(checked.keyAt(i));
                                    }
                                }
                            }
                        }

                        // Database work and the refresh run only when at least one record was
                        // picked.
                        if (!idToDelete.isEmpty()) {
                            HistoryDatabase db = new   HistoryDatabase(DetailHistoryActivity.this);
                            db.open();
                            db.deleteRecords(idToDelete);
                            db.close();
                            adapter.notifyDataSetChanged();
                        }

                        // Ends the action mode once the delete is done.
                        mode.finish();
                        return true;
                    default:
                        return false;
                }
            }

            @TargetApi(11)
            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }

            @TargetApi(11)
            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                mode.setTitle(listView.getCheckedItemCount() + " lịch sử");
            }
        });
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Adds no options items; the delete menu appears only inside the action mode.
        return true;
    }
}
