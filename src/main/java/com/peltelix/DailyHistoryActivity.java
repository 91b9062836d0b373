/*
 * Lists the entries of one cost summary, read from the static CostSummary.selected, which must be
 * set before the activity starts. When it is null, no adapter is attached and the list stays
 * empty. The up button closes the screen.
 */
package com.peltelix;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.peltelix.base.BaseActivity;
import com.peltelix.database.CostSummary;
import com.peltelix.screen.history.DailyHistoryAdapter;

public class DailyHistoryActivity extends BaseActivity{
	
	ListView historyList = null;
	DailyHistoryAdapter historyAdapter = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_daily_history);
		historyList = (ListView)findViewById(R.id.historyList);
		
		historyAdapter = new DailyHistoryAdapter(this);
		// The adapter is attached only when a summary exists, so an empty state shows no rows
		// rather than failing.
		if(CostSummary.selected != null){
			historyAdapter.setDailyHistory((CostSummary) CostSummary.selected);
			historyList.setAdapter(historyAdapter);
		}
		
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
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
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

}
