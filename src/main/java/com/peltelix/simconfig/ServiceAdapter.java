package com.peltelix.simconfig;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.peltelix.R;
import com.peltelix.database.CallRecord;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The paid services found in the message history: one row for each known service of the network
 * whose short code sent a registration message. Services still registered (no cancellation after
 * the last registration) come first and are the ones getVisibleCount counts.
 */
public class ServiceAdapter extends BaseAdapter {
	private Context context;

	private List<ServiceInfo> services = new ArrayList<ServiceInfo>();

	private int visibleCount = 0;

	SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");

	public ServiceAdapter(Context context) {
		super();
		this.context = context;
	}

	/**
	 * history holds the message records by number, knownServices the network's services by short
	 * code. A short code is compared by its digits, so "1221" and "1221.0" name the same service:
	 * of the two, the one that ServiceDao keeps for a shared code, the lower-priority or else the
	 * later row.
	 */
	public void setServices(Map<String, List<CallRecord>> history, Map<String, com.peltelix.database.ServiceInfo> knownServices) {
		services = new ArrayList<ServiceInfo>();
		visibleCount = 0;
		if (history == null || knownServices == null) {
			return;
		}
		Map<String, com.peltelix.database.ServiceInfo> byCode = new HashMap<String, com.peltelix.database.ServiceInfo>();
		for (Map.Entry<String, com.peltelix.database.ServiceInfo> known : knownServices.entrySet()) {
			String code = shortCode(known.getKey());
			com.peltelix.database.ServiceInfo kept = byCode.get(code), row = known.getValue();
			if (kept == null || row.getPriority() < kept.getPriority()
					|| row.getPriority() == kept.getPriority() && row.getId() > kept.getId()) {
				byCode.put(code, row);
			}
		}
		for (Map.Entry<String, com.peltelix.database.ServiceInfo> known : byCode.entrySet()) {
			String code = known.getKey();
			if (code.length() == 0) continue;
			List<CallRecord> records = new ArrayList<CallRecord>();
			for (Map.Entry<String, List<CallRecord>> entry : history.entrySet()) {
				if (entry.getValue() != null && code.equals(shortCode(entry.getKey()))) {
					records.addAll(entry.getValue());
				}
			}
			if (records.isEmpty()) continue;
			// classify reads the records in time order: the last registration or cancellation wins.
			Collections.sort(records, new Comparator<CallRecord>() {
				@Override
				public int compare(CallRecord a, CallRecord b) {
					return Long.valueOf(a.getTime()).compareTo(Long.valueOf(b.getTime()));
				}
			});
			ServiceInfo service = new ServiceInfo();
			String title = known.getValue() == null ? null : known.getValue().getTitle();
			service.setTitle(title == null || title.length() == 0 ? code : title);
			service.setRecords(records);
			service.classify();
			if (service.getMatches().isEmpty()) continue;
			service.setActive(service.getPriority() == 0);
			if (service.isActive()) visibleCount++;
			services.add(service);
		}
		Collections.sort(services, new Comparator<ServiceInfo>() {
			@Override
			public int compare(ServiceInfo a, ServiceInfo b) {
				if (a.isActive() != b.isActive()) return a.isActive() ? -1 : 1;
				return a.compareWith(b);
			}
		});
	}

	private static String shortCode(String number) {
		if (number == null) return "";
		return number.trim().replaceAll("\\.0+$", "").replaceAll("[^0-9]", "");
	}

	/** The number of services that are still registered. */
	public int getVisibleCount() {
		return visibleCount;
	}

	@Override
	public int getCount() {
		return services.size();
	}

	@Override
	public ServiceInfo getItem(int position) {
		return services.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class ViewHolder {
		public TextView name;
		public TextView status;
		public TextView price;
		public TextView time;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.service_check_item, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.status = (TextView) convertView.findViewById(R.id.status);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ServiceInfo service = getItem(position);
		holder.name.setText(service.getTitle());
		if (service.isActive()) {
			holder.status.setText("Đang đăng ký");
			holder.status.setTextColor(0xFFE53935);
		} else {
			holder.status.setText("Đã hủy");
			holder.status.setTextColor(0xFF9E9E9E);
		}
		String price = "";
		if (service.getPrices() != null) {
			for (String p : service.getPrices()) {
				price += p + " ";
			}
		}
		if (price.length() > 0) {
			holder.price.setText("Giá: " + price.trim());
			holder.price.setVisibility(View.VISIBLE);
		} else {
			holder.price.setVisibility(View.GONE);
		}
		List<CallRecord> matches = service.getMatches();
		holder.time.setText("Đăng ký lúc " + dateFormat.format(new Date(matches.get(matches.size() - 1).getTime())));
		return convertView;
	}
}
