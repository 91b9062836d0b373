/*
 * Shows the service picked on the check screen, read from the static ServiceInfo.selected, as a
 * header plus its matched messages through ServiceHistoryAdapter. A history database is opened
 * when the view is built and closed in onDestroyView.
 */
package com.peltelix.simconfig;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.peltelix.R;
import com.peltelix.base.BaseFragment;
import com.peltelix.database.CostSummary;
import com.peltelix.database.HistoryDatabase;

import java.util.TimerTask;

public class ServiceDetailFragment extends BaseFragment {
	ListView historyList = null;

	ServiceHistoryAdapter adapter = null;

	HistoryDatabase historyStore = null;

	CostSummary vasStore = null;

	TimerTask refreshTask = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_vas_service_detail, container, false);
		
		historyList = (ListView) v.findViewById(R.id.historyList);
		
		historyStore = new HistoryDatabase(getActivity());
		historyStore.open();
		
		adapter = new ServiceHistoryAdapter(getActivity());
		
		// If nothing was selected, the list is left without an adapter instead of showing an empty
		// header.
		if (ServiceInfo.selected!=null) {
			adapter.setServiceInfo(ServiceInfo.selected);
			historyList.setAdapter(adapter);
		}
		
		return v;
	}
	
	@Override
	public void onDestroyView() {
		// Nulled after closing, so a second onDestroyView call does not close it twice.
		if (historyStore != null) {
			historyStore.close();
			historyStore = null;
		}
		super.onDestroyView();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		item.getItemId();
		return super.onOptionsItemSelected(item);
	}

	@Override
	public String getPageName() {
		return getString(R.string.title_service_history);
	}
}
