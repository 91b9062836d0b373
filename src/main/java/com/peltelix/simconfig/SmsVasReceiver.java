/*
 * Reacts to an SMS event. When the event's c() is h.RECEIVED and the normalized a() value is
 * non-empty and starts with neither 0 nor +, the b() text is checked for registration phrases. On
 * a hit, it extracts rates and shows a sliding popup that does not auto-hide; the popup's detail
 * button flags a pending scan and opens the main activity with a scan request.
 */
package com.peltelix.simconfig;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tuenti.smsradar.b_2;
import com.tuenti.smsradar.h;
import com.peltelix.ApplicationController;
import com.peltelix.MainActivity2;
import com.peltelix.R;
import com.peltelix.database.CallRecord;
import com.peltelix.utils.AppUtils;
import com.peltelix.utils.SlidingPopup;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class SmsVasReceiver {
	public void onSmsReceived(b_2 smsEvent, final Context context) {
		final String number = AppUtils.normalizePhone(smsEvent.a());

		if (smsEvent.c() == h.RECEIVED && !TextUtils.isEmpty(number) && number.charAt(0) != '0' && number.charAt(0) != '+') {
			CallRecord record = new CallRecord();
			
			// Only the content is set, and matchRegistration is called with null patterns and
			// info, so it checks the phrases alone.
			record.setContent(smsEvent.b());

			if (ServiceInfo.matchRegistration(record, null, null))
			{
				final List<String> prices;
				String priceStr;

				List<java.util.regex.Pattern> patterns = new ArrayList<java.util.regex.Pattern>();
				
				// These are stricter than classify's rate patterns: the unit must follow "d/"
				// directly, so "3000d/ngay" matches but "3000d/1 ngay" does not.
				patterns.add(Pattern.compile("(\\d+(\\.\\d+)?d/ngay)"));
				patterns.add(Pattern.compile("(\\d+(\\.\\d+)?d/tuan)"));
				patterns.add(Pattern.compile("(\\d+(\\.\\d+)?d/thang)"));

				prices = ServiceInfo.extractRates(record, patterns);
				
				priceStr = "";

				for (String s : prices) {
					priceStr += s + " ";
				}
				
				// The label prefix appears only when a rate was found; otherwise the cost view
				// gets an empty string.
				String price = priceStr.length()>0?(" Giá: " + priceStr):priceStr;
				
				final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

				LayoutInflater inflater = LayoutInflater.from(context);
	
				final View popupLayout = inflater.inflate(R.layout.popup_vas_service, null, false);
				
				final LinearLayout v = new LinearLayout(context);				
				
				TextView numberView = (TextView) popupLayout.findViewById(R.id.number);
				TextView costView = (TextView) popupLayout.findViewById(R.id.cost);
				final TextView closeView = (TextView) popupLayout.findViewById(R.id.close);
				final TextView detailView = (TextView) popupLayout.findViewById(R.id.detail);
				TextView guideView = (TextView) popupLayout.findViewById(R.id.guide);
				
				numberView.setText("Bạn vừa đăng ký sử dụng dịch vụ từ " + number);
				
				costView.setText(price);
				guideView.setText(smsEvent.b());

				final SlidingPopup popup = new SlidingPopup(context);
				
				popup.setAutoHide(false);				
				popup.showPopup(wm, v, popupLayout, closeView, Gravity.TOP, false, false);

				detailView.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View arg0) {
						ApplicationController.getInstance().setPendingScan(true);
						
						final Intent restartIntent = new Intent(context, MainActivity2.class);
						
						// Needed to start an activity from a context that is not an Activity.
						restartIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						
						restartIntent.putExtra("scan_service", true);
						
						context.startActivity(restartIntent);
						
						// removeView throws IllegalArgumentException if the view is no longer
						// attached to the window manager, so that case is caught.
						popup.setAttached(false);
						try {
							wm.removeView(v);
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						}
					}
				});
			}
		}
	}
}
