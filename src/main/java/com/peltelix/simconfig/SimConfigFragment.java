package com.peltelix.simconfig;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.peltelix.AppPreferences;
import com.peltelix.AppState;
import com.peltelix.PackageSelectFragment;
import com.peltelix.R;
import com.peltelix.SingleFragmentActivity;
import com.peltelix.base.BaseActivity;
import com.peltelix.base.BaseFragment;
import com.peltelix.utils.CarrierResolver;
import com.peltelix.utils.PhoneInfo;

/**
 * The SIM and package choice of a dual-SIM phone. It shows each SIM's carrier and the tariff
 * package chosen for it, and whether costs are counted per SIM (the app state's dualSim flag).
 * Tapping a SIM opens PackageSelectFragment for that SIM ("sim" 1 or 2, with the slot's carrier);
 * in per-SIM mode that screen comes back here when a package is chosen. SIM 1's choice is kept in
 * the app state's network, packageName and packageId, SIM 2's in network2, packageName2 and
 * packageId2.
 * HOÀN TẤT returns RESULT_OK to the caller, which reloads the package.
 */
public class SimConfigFragment extends BaseFragment {
	private BaseActivity activity;

	private boolean reselect;

	private SwitchCompat dualModeSwitch;
	private View sim1Row;
	private View sim2Row;
	private TextView sim1OperatorText;
	private TextView sim1PackageText;
	private TextView sim2OperatorText;
	private TextView sim2PackageText;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (BaseActivity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_sim_config, container, false);
		reselect = getArguments() != null && getArguments().getBoolean("reselect", false);

		dualModeSwitch = (SwitchCompat) v.findViewById(R.id.sim_dual_mode);
		sim1Row = v.findViewById(R.id.sim1_row);
		sim2Row = v.findViewById(R.id.sim2_row);
		sim1OperatorText = (TextView) v.findViewById(R.id.sim1_operator);
		sim1PackageText = (TextView) v.findViewById(R.id.sim1_package);
		sim2OperatorText = (TextView) v.findViewById(R.id.sim2_operator);
		sim2PackageText = (TextView) v.findViewById(R.id.sim2_package);

		dualModeSwitch.setChecked(getApp().getAppState().isDualSim());
		dualModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				AppState settings = getApp().getAppState();
				settings.setDualSim(isChecked);
				AppPreferences.saveAppState(activity, settings);
				showSims();
			}
		});

		sim1Row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				selectPackage(1);
			}
		});
		sim2Row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				selectPackage(2);
			}
		});

		v.findViewById(R.id.sim_done).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				activity.setResult(Activity.RESULT_OK);
				activity.finish();
			}
		});

		showSims();
		return v;
	}

	/** The carrier of the SIM in the slot (1 or 2), e.g. "VIETTEL", or null when none is known. */
	private String slotNetwork(int slot) {
		PhoneInfo phone = PhoneInfo.getInstance(activity);
		return CarrierResolver.operatorNameFromNumeric(slot == 1 ? phone.getOperatorSlot1() : phone.getOperatorSlot2());
	}

	private void showSims() {
		AppState settings = getApp().getAppState();
		PhoneInfo phone = PhoneInfo.getInstance(activity);

		String network1 = slotNetwork(1);
		sim1OperatorText.setText("SIM 1" + (network1 != null ? " (" + network1 + ")" : ""));
		sim1PackageText.setText(packageLabel(settings.getNetwork(), settings.getPackageName()));

		// SIM 2 has its own package only when costs are counted per SIM.
		boolean perSim = settings.isDualSim();
		String network2 = slotNetwork(2);
		sim2OperatorText.setText("SIM 2" + (network2 != null ? " (" + network2 + ")" : ""));
		if (!phone.isSimReadySlot2()) {
			sim2PackageText.setText("Không có SIM");
		} else if (perSim) {
			sim2PackageText.setText(packageLabel(settings.getNetwork2(), settings.getPackageName2()));
		} else {
			sim2PackageText.setText("Tính theo gói cước của SIM 1");
		}
		sim2Row.setEnabled(perSim && phone.isSimReadySlot2());
		sim2Row.setAlpha(sim2Row.isEnabled() ? 1f : 0.5f);
	}

	private static String packageLabel(String network, String code) {
		if (code == null || code.length() == 0) {
			return "Chưa chọn gói cước";
		}
		return (network != null && network.length() > 0 ? network + " - " : "") + code;
	}

	private void selectPackage(int sim) {
		Intent intent = new Intent(activity, SingleFragmentActivity.class);
		intent.putExtra("fragment", PackageSelectFragment.class.getName());
		intent.putExtra("sim", String.valueOf(sim));
		intent.putExtra("reselect", reselect);
		String network = slotNetwork(sim);
		if (network != null) {
			intent.putExtra("network", network);
		}
		startActivityForResult(intent, sim);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// PackageSelectFragment saves the choice itself; read it back whatever the result code.
		showSims();
	}

	@Override
	public String getPageName() {
		return "CẤU HÌNH SIM";
	}
}
