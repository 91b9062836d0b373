/*
 * Lists the bill-payment services fetched from the API. The fragment and its adapter share one
 * services list. resolvePageName requests the services and, on success, replaces the contents of
 * that list in place and notifies the adapter. Swipe-to-refresh calls the same request again. The
 * options menu opens chat or the history screen.
 */
package com.peltelix.screen.bill;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.peltelix.R;
import com.peltelix.SingleFragmentActivity;
import com.peltelix.api.ResponseHandler;
import com.peltelix.api.PeltelixApi;
import com.peltelix.base.BaseFragment;
import com.peltelix.card.HistoryTabFragment;
import com.peltelix.utils.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BillServiceFragment extends BaseFragment {

	private RecyclerView recyclerView;
	private BillServiceAdapter adapter;
	/**
	 * The adapter keeps this same list instance, so the list must be changed in place and never
	 * reassigned.
	 */
	private ArrayList<BillService> services = new ArrayList<>();
	private SwipeRefreshLayout refreshLayout;

	public BillServiceFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.bill_service_fragment, container, false);

		recyclerView = (RecyclerView) view.findViewById(R.id.rv_bill_services);
		// Created with the shared list before any data arrives, so the first layout shows nothing.
		adapter = new BillServiceAdapter(services, getActivity());

		refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshLayout.setRefreshing(true);
				resolvePageName();
			}
		});

		recyclerView.setHasFixedSize(true);
		LinearLayoutManager staggeredGridLayoutManager = new LinearLayoutManager(getActivity());
		staggeredGridLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(staggeredGridLayoutManager);
		recyclerView.setAdapter(adapter);

		// Together with the direct call below, this sends two requests per view creation. Each
		// successful response replaces the list, so the later response decides what is shown.
		refreshLayout.post(new Runnable() {
			@Override
			public void run() {
				resolvePageName();
			}
		});
		resolvePageName();
		return view;
	}

	/**
	 * Despite its name, this fetches and reloads the service list. It does not touch the page
	 * title.
	 */
	private void resolvePageName() {
		PeltelixApi.getBillPayingServices(new ResponseHandler() {
			@Override
			public boolean onResult(JSONObject data) {
				// Stops the spinner as soon as any response arrives. onFinish stops it again for
				// paths that never reach here.
				refreshLayout.setRefreshing(false);
				try {
					// A missing status reads as -1, so only an explicit 1 counts as success.
					int status = data.optInt("status", -1);
					if (status == 1) {
						// Cleared only after a successful status and a fully parsed list, so a failed
						// reload never empties the screen.
						JSONArray jsonArray = data.getJSONArray("data");
						ArrayList<BillService> loaded = new ArrayList<>();
						if (jsonArray.length() > 0) {
							for (int i = 0; i < jsonArray.length(); i++) {
								loaded.add(new BillService(jsonArray.getJSONObject(i)));
							}
						}
						// A successful response with an empty data array clears the screen.
						services.clear();
						services.addAll(loaded);
						adapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return false;
			}

			@Override
			public void onFinish() {
				refreshLayout.setRefreshing(false);
			}
		});
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		inflater.inflate(R.menu.menu_topup_help, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.chat:
				AppUtils.openChat(getActivity());
				break;
			case R.id.topup_scheduler:
				Intent intent = new Intent(getActivity(), SingleFragmentActivity.class);
				intent.putExtra("fragment", HistoryTabFragment.class.getName());
				startActivity(intent);
				break;
		}
		// Every menu item also goes through the superclass handler, whose result is returned.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public String getPageName() {
		return "Thanh toán hóa đơn";
	}
}
