/*
 * Presents the paid-service menu. Four buttons open the automatic scan, the manual check, the
 * registration-info check and, for one network only, a scheduler login screen. The automatic scan
 * goes through ActivityLauncher with the host activity; the others go through
 * SingleFragmentActivity with the fragment's class name as the "fragment" extra.
 */
package com.peltelix.simconfig;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.toankh.roundview.RoundLinearLayout;
import com.peltelix.AppPreferences;
import com.peltelix.Check3gFragment;
import com.peltelix.CarrierLoginFragment;
import com.peltelix.CheckVasFragment;
import com.peltelix.R;
import com.peltelix.SingleFragmentActivity;
import com.peltelix.base.BaseActivity;
import com.peltelix.base.BaseFragment;
import com.peltelix.helper.ActivityLauncher;
import com.peltelix.utils.AppUtils;

public class VasMenuFragment extends BaseFragment {
	private BaseActivity parentActivity;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a BaseActivity, or the cast fails. The stored reference is used by the
		// auto-scan button and the share setup.
		parentActivity = (BaseActivity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.vas_service, container, false);
		
		RoundLinearLayout checkVasAutoBtn = (RoundLinearLayout) v.findViewById(R.id.ripple_check_vas_auto);		
		RoundLinearLayout checkVasManualBtn = (RoundLinearLayout) v.findViewById(R.id.ripple_popular_vas);		
		RoundLinearLayout checkVasRegBtn = (RoundLinearLayout) v.findViewById(R.id.ripple_check_reg_info);	
		RoundLinearLayout checkVasScheduleBtn = (RoundLinearLayout) v.findViewById(R.id.ripple_check_scheduler);		

		checkVasAutoBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ActivityLauncher.startFragment(parentActivity, ServiceCheckFragment.class.getName());
			}
		});
		checkVasManualBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), SingleFragmentActivity.class);
				i.putExtra("fragment", CheckVasFragment.class.getName());
				startActivity(i);
			}
		});
		checkVasRegBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), SingleFragmentActivity.class);
				i.putExtra("fragment", Check3gFragment.class.getName());
				startActivity(i);
			}
		});
		
		// The scheduler button shows only when the stored prepaid flag is 1 and the network name
		// equals one fixed value, ignoring case. Otherwise it is hidden and gets no listener.
		if (AppPreferences.getAppState(getActivity()).getPrepaidFlag()==1
				&& AppPreferences.getAppState(getActivity()).getNetwork().equalsIgnoreCase("viettel")) {
			checkVasScheduleBtn.setVisibility(View.VISIBLE);			
			checkVasScheduleBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i = new Intent(getActivity(), SingleFragmentActivity.class);
					i.putExtra("fragment", CarrierLoginFragment.class.getName());
					startActivity(i);
				}
			});
		} else 	checkVasScheduleBtn.setVisibility(View.GONE);			

		// Uses the host activity captured in onAttach, which the fragment lifecycle runs before
		// onCreateView.
		AppUtils.setupShareButton(parentActivity, v);
		
		return v;
	}

	@Override
	public String getPageName() {
		return getString(R.string.title_check_vas);
	}
}
