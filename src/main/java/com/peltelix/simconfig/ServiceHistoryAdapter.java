/*
 * Lists one service's details for the detail screen. Position 0 is a header built from the
 * ServiceInfo, and positions 1 to n are its matched records, each shown in one of two layouts
 * chosen by direction. The header offers an SMS unsubscribe action and a date-time picker dialog;
 * the dialog's pickers report back to this adapter, which keeps the chosen moment in a shared
 * Calendar and refreshes the label in dateView. setServiceInfo must be called with a classified
 * ServiceInfo before the list asks for its count.
 */
package com.peltelix.simconfig;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.peltelix.R;
import com.peltelix.database.CallRecord;
import com.peltelix.database.Carrier;
import com.peltelix.utils.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ServiceHistoryAdapter extends BaseAdapter implements DatePicker.OnDateChangedListener, TimePicker.OnTimeChangedListener {
	private Context context;

	private ServiceInfo serviceInfo;
	
	/**
	 * Three y letters still print the full year when formatting, so output reads like dd/MM/yyyy
	 * HH:mm.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyy HH:mm");
	
	/**
	 * Starts at the time the adapter was created and keeps picker changes across dialogs, so
	 * reopening the dialog starts from the last chosen value.
	 */
	Calendar calendar = Calendar.getInstance();
	
	public ServiceHistoryAdapter(Context context) {
		super();
		this.context = context;
	}

	public void setServiceInfo(ServiceInfo serviceInfo) {
		this.serviceInfo = serviceInfo;
	}

	@Override
	public int getCount() {
		// Counts the matches plus one header row, so with no matches the list still shows the
		// header. getMatches is non-null only after classify has run.
		return serviceInfo.getMatches().size()+1;
	}

	@Override
	public Object getItem(int position) {
		// Position 0 returns the placeholder Integer 1, so callers must handle the header before
		// casting an item to CallRecord.
		if (position>0)
			return serviceInfo.getMatches().get(position-1);
		else return 1;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class HeaderViewHolder {
		public TextView name;
		public TextView intro;
		public TextView price;
		public View line;
		public View action;
		public View scheduleUnreg;
		public View unreg;
		public TextView syntax;
		public TextView serviceCode;
		public View unregView;
	}
	
	private class ItemViewHolder {
		public TextView content;
		public TextView time;
	}

	@Override
	public int getItemViewType(int position) {
		// Type 0 is the header, type 1 is a sent record (mo layout), and type 2 is any other
		// record (mt layout). The list recycles convertView by this type, so each type must map to
		// exactly one layout.
		if (position==0) return 0;
		else {
			CallRecord record = (CallRecord) getItem(position);
			if (record.getDirection() == 1) {
				return 1;
			} else return 2;
		}
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position==0) {
			HeaderViewHolder holder;
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.service_detail_intro, null);
				holder = new HeaderViewHolder();
				holder.intro = (TextView) convertView.findViewById(R.id.intro);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.price = (TextView) convertView.findViewById(R.id.price);
				holder.line = convertView.findViewById(R.id.line);
				holder.action = convertView.findViewById(R.id.action);
				holder.scheduleUnreg = convertView.findViewById(R.id.schedule_unreg);
				holder.unreg = convertView.findViewById(R.id.unreg);
				holder.syntax = (TextView) convertView.findViewById(R.id.syntax);
				holder.serviceCode = (TextView) convertView.findViewById(R.id.service_code);
				holder.unregView = convertView.findViewById(R.id.unregView);

				convertView.setTag(holder);
			} else {
				holder = (HeaderViewHolder) convertView.getTag();
			}

			// Joins the prices with a trailing space, so [3000d/ngay, 10000d/tuan] gives
			// "3000d/ngay 10000d/tuan ". An empty list leaves the price row hidden.
			String price = "";
			for (String p : serviceInfo.getPrices()) {
				price += p + " ";
			}
			
			holder.name.setText(serviceInfo.getTitle());
			if (serviceInfo.getIntro()!=null) {
				holder.intro.setText(serviceInfo.getIntro());
				holder.intro.setVisibility(View.VISIBLE);
			} else holder.intro.setVisibility(View.GONE);
			
			if (price.length()>0) {
				holder.price.setText("Giá: " + price);
				holder.price.setVisibility(View.VISIBLE);
			} else holder.price.setVisibility(View.GONE);
			
			// The unsubscribe controls need both a short code and a syntax, which classify fills
			// only when a registration pattern matched.
			if (serviceInfo.getServiceCode()==null ||
				serviceInfo.getSyntax()==null) {
				holder.line.setVisibility(View.GONE);
				holder.action.setVisibility(View.GONE);
				holder.unregView.setVisibility(View.GONE);
			} else {
				holder.line.setVisibility(View.VISIBLE);
				holder.action.setVisibility(View.VISIBLE);
				holder.unregView.setVisibility(View.VISIBLE);
				// Listeners are reattached on every bind because header views are recycled.
				holder.unreg.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Prepares an SMS that sends the syntax text to the service's short code.
						AppUtils.openSmsOrDial(new Carrier().setActionType(Carrier.ACTION_SMS).setShortCode(serviceInfo.getServiceCode()).setSmsContent(serviceInfo.getSyntax()), context);
					}
				});
				holder.syntax.setText(serviceInfo.getSyntax());
				holder.serviceCode.setText(serviceInfo.getServiceCode());
				holder.scheduleUnreg.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (context!=null) {
							// The cast requires the adapter to be built with an Activity context,
							// as ServiceDetailFragment does with getActivity().
							showDateTimeDialog((Activity)context);
						}
					}
				});
			}
				
		} else {
			CallRecord message = (CallRecord) getItem(position);
			
			ItemViewHolder holder;
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// The layout is picked only on inflation. A recycled view already matches, because
				// getItemViewType puts direction 1 and the other directions in separate types.
				if (message.getDirection() == 1) {
					convertView = inflater.inflate(R.layout.mo, null);
				} else {
					convertView = inflater.inflate(R.layout.mt, null);
				}

				holder = new ItemViewHolder();
				holder.content = (TextView) convertView.findViewById(R.id.content);
				holder.time = (TextView) convertView.findViewById(R.id.time);

				convertView.setTag(holder);
			} else {
				holder = (ItemViewHolder) convertView.getTag();
			}

			holder.content.setText(message.getContent());
			holder.time.setText(dateFormat.format(new Date(message.getTime())));
		}

		return convertView;
	}
	
	/**
	 * Builds the picker dialog. It must run before either picker callback fires, since those
	 * callbacks write to dateView, which is set here.
	 */
	public void showDateTimeDialog(Activity act) {
		 final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(act);
		 alertDialogBuilder.setTitle("Chọn thời gian");
		 View v = act.getLayoutInflater().inflate(R.layout.datetime_picker, null);
		 alertDialogBuilder.setView(v);

		 alertDialogBuilder.setPositiveButton("HẸN LỊCH", new DialogInterface.OnClickListener() {
		 public void onClick(DialogInterface dialog,int id) {
			 
		 }
		 });
		 
		 alertDialogBuilder.setNegativeButton("HỦY", new DialogInterface.OnClickListener() {
		 public void onClick(DialogInterface dialog,int id) {
		       dialog.dismiss();
		 }
		 });
		 
		 AlertDialog alertDialog = alertDialogBuilder.create();
		 TimePicker timePicker = (TimePicker) v.findViewById(R.id.timePicker1);
		 timePicker.setOnTimeChangedListener(this);
		 timePicker.setIs24HourView(true);
		 DatePicker datePicker = (DatePicker) v.findViewById(R.id.datePicker1);
		 // The date picker starts from the shared calendar and reports changes to onDateChanged;
		 // the time picker reports to onTimeChanged.
		 datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), this);
		 dateView = (TextView) v.findViewById(R.id.datetime);
		 dateView.setText(dateFormat.format(calendar.getTime()));
		 alertDialog.show();
	
	}
	
	public TextView dateView;

	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		// Only hour and minute change; the date part stays as last set.
		calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
		calendar.set(Calendar.MINUTE, minute);

		dateView.setText(dateFormat.format(calendar.getTime()));
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
    	// DatePicker months are zero-based like Calendar.MONTH, so the value is stored unchanged.
    	// DATE is the same field as DAY_OF_MONTH.
    	calendar.set(Calendar.YEAR, year);
    	calendar.set(Calendar.MONTH, monthOfYear);
    	calendar.set(Calendar.DATE, dayOfMonth);
		dateView.setText(dateFormat.format(calendar.getTime()));
	}
}
