/*
 * Runs the automatic paid-service scan screen: a growing line animation drives a percentage
 * counter while a background task loads message history and the current network's service list.
 * HeightAnimator reports progress to onUpdate, and CheckServicesTask hands its results to the
 * adapter in showResult. The two finish independently, so each checks whether the other is already
 * done before it shows the warning icon and the detected count. Tapping a row stores the chosen
 * entry in ServiceInfo.selected and opens ServiceDetailFragment in a SingleFragmentActivity, which
 * reads that static field.
 */
package com.peltelix.simconfig;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.peltelix.HeightAnimator;
import com.peltelix.R;
import com.peltelix.SingleFragmentActivity;
import com.peltelix.base.BaseFragment;
import com.peltelix.database.CallRecord;
import com.peltelix.database.CostSummary;
import com.peltelix.database.HistoryDatabase;
import com.peltelix.database.ServiceDao;
import com.peltelix.utils.PhoneInfo;

import java.util.List;
import java.util.Map;
import java.util.TimerTask;

public class ServiceCheckFragment extends BaseFragment implements HeightAnimator.ProgressListener {
	ListView resultList = null;

	ServiceAdapter adapter = null;

	HistoryDatabase store = null;

	CostSummary vasStore = null;

	TimerTask refreshTask = null;

	TextView percentText;
	
	TextView percentLabel;
	
	ImageView warningButton = null;
	
	TextView message = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_vas_service, container, false);
		
		resultList = (ListView) v.findViewById(R.id.historyList);
		
		// Hidden until onUpdate reaches 100, so results never appear before the scan animation
		// finishes.
		resultList.setVisibility(View.GONE);
		
		warningButton = (ImageView) v.findViewById(R.id.warning_btn);
		
		message = (TextView) v.findViewById(R.id.message);
		
		View line = v.findViewById(R.id.line);
		
		// Converts 200 dp to pixels; at density 2.0 the line animates to 400 px.
		float height = (200)*getResources().getDisplayMetrics().density;
		
		percentText = (TextView) v.findViewById(R.id.percent);
		percentLabel = (TextView) v.findViewById(R.id.percent_label);
		
		Typeface typeFace = Typeface.createFromAsset(getResources().getAssets(), "cm_main_percent.ttf");
		percentText.setTypeface(typeFace);
		
		// Passes this fragment as the listener, so onUpdate receives each animation step.
		HeightAnimator.animateHeight(line, height, this);
		
		View scanner = v.findViewById(R.id.scanner);
		Animation anim = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.slide_down);			
		scanner.startAnimation(anim);
		
		// Created here rather than in the task, so onUpdate can query it even if the task has not
		// finished or never runs.
		adapter = new ServiceAdapter(getActivity());

		// The task runs only when a first-slot device id is available. Otherwise the list never
		// gets an adapter, and onUpdate reports from the empty adapter.
		if (PhoneInfo.getInstance(getActivity()).getDeviceIdSlot1() != null) {
			new CheckServicesTask().execute("");
		}
		
		resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position>=0) {
					// This is a static hand-off. The detail screen reads this field in its own
					// onCreateView, so it must be set before the activity starts.
					ServiceInfo.selected = adapter.getItem(position);
					Intent i = new Intent(getActivity(), SingleFragmentActivity.class);
					i.putExtra("fragment", ServiceDetailFragment.class.getName());
					getActivity().startActivity(i);
				}
			}
		});
		
		return v;
	}

	/**
	 * Loads history and the network's services off the main thread, then fills the adapter on the
	 * main thread. The activity is captured when the task is constructed.
	 */
	private class CheckServicesTask extends AsyncTask<String, Void, Map<String, List<CallRecord>>> {

		Map<String, com.peltelix.database.ServiceInfo> servicesMap;

		final android.app.Activity activity = getActivity();
		
		@Override
		protected void onPreExecute() {}

		/**
		 * Opens, reads and closes the history database in one call; the records come back grouped
		 * in lists under string keys.
		 */
		private Map<String, List<CallRecord>> loadHistory() {
			store = new HistoryDatabase(activity);
			store.open();
			Map<String, List<CallRecord>> records = store.getRecordsByNumber(0, 0);
			store.close();
			return records;
		}

		
		protected Map<String, List<CallRecord>> doInBackground(String... params) {
			Map<String, List<CallRecord>> smsMap = loadHistory();

			ServiceDao dao = new ServiceDao(activity);
			dao.open();
			// servicesMap is written here on the worker thread and read in showResult, which
			// AsyncTask runs through onPostExecute only after doInBackground returns.
			servicesMap = dao.findByNetwork(getApp().getAppState().getNetwork());
			dao.close();
			
			return smsMap;
		}

		
		protected void onPostExecute(Map<String, List<CallRecord>> smsMap) {
			showResult(smsMap);
		}

		
		protected void onProgressUpdate(Void... values) {
			onProgress(values);
		}

		protected void showResult(Map<String, List<CallRecord>> history) {
			if (history!=null) {
				adapter.setServices(history, servicesMap);
				resultList.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				// Covers the case where the animation reached 100 before the data arrived; if the
				// list is still hidden, onUpdate shows the count instead.
				if (resultList.getVisibility()==View.VISIBLE && adapter.getVisibleCount()>0) {
					warningButton.setVisibility(View.VISIBLE);
					message.setText("Phát hiện " + adapter.getVisibleCount() + " dịch vụ có thể bạn đang phải trả tiền!");
				}
			}
		}

		protected void onProgress(Void... values) {
			
		}
	}

	@Override
	public String getPageName() {
		return getString(R.string.title_check_vas_auto);
	}

	@Override
	public void onUpdate(float percent) {
		// Truncates the fraction: 0.375 gives 37, which is odd, so the label keeps its previous
		// value, while 0.385 gives 38, which is shown. The completion branch runs only when
		// percent lands in [1.00, 1.01).
		int progress = (int)(percent*100);
		// only every second step is shown
		if (progress % 2 == 0) {
			percentText.setText((progress+""));
		}
		// Reveals the results only at exactly 100. If the data is already loaded, the warning and
		// count appear here; otherwise showResult shows them later.
		if (progress==100) {
			resultList.setVisibility(View.VISIBLE);			
			Animation anim = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.slide_up);			
			resultList.startAnimation(anim);
			percentText.setVisibility(View.GONE);
			percentLabel.setVisibility(View.GONE);
			message.setVisibility(View.VISIBLE);
			if (adapter.getVisibleCount()>0) {
				warningButton.setVisibility(View.VISIBLE);
				message.setText("Phát hiện " + adapter.getVisibleCount() + " dịch vụ có thể bạn đang phải trả tiền!");
				anim = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.slide_down);
				// Scales the warning icon to 1.5x on both axes together, alongside the slide-down
				// view animation started below.
				com.nineoldandroids.animation.AnimatorSet pulse = new com.nineoldandroids.animation.AnimatorSet();
				pulse.playTogether(com.nineoldandroids.animation.ObjectAnimator.ofFloat(warningButton, "scaleX", new float[] {1, 1.5f}),
				com.nineoldandroids.animation.ObjectAnimator.ofFloat(warningButton, "scaleY", new float[] {1, 1.5f}));
				pulse.start();

				warningButton.startAnimation(anim);
			} else {
				message.setText("Linora không phát hiện dịch vụ nào đang trừ tiền bạn. Để chắc chắn, bạn có thể sử dụng chức năng KIỂM TRA DỊCH VỤ VAS");
			}
		}
	}
}
