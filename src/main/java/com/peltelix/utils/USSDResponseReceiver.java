/*
 * Accessibility service that captures the text of a USSD reply dialog while the app has a USSD
 * request pending. On the first event from an AlertDialog it clears the pending flag and takes the
 * longest TextView text among the dialog's direct children. It stores that text as the balance
 * text in AppState and preferences and broadcasts it to this package. It then clicks the dialog's
 * first direct Button child to close it.
 */
package com.peltelix.utils;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.jiongbull.jlog.JLog;
import com.peltelix.AppPreferences;
import com.peltelix.ApplicationController;
import com.peltelix.AppState;

public class USSDResponseReceiver extends AccessibilityService {

	@Override
	public void onAccessibilityEvent(AccessibilityEvent event)
	{
		// All events are ignored unless a USSD request is flagged as pending.
		if (!ApplicationController.getInstance().isUssdRequested()) {
			return;
		}
		
		// This switch only logs; processing continues below for every event type.
		switch(event.getEventType())
		{
		case AccessibilityEvent.TYPE_VIEW_CLICKED:
			JLog.i("USSD", "Focused: ");
			break;
			
		case AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED:
			JLog.i("USSD", "state change" + event.getClassName().toString());
			break;
			
		case AccessibilityEvent.TYPE_VIEW_FOCUSED:
			JLog.i("USSD", "Focused: ");
			break;
			
		default:
			JLog.i("USSD", "AAA" + event.getClassName().toString());
		}
		
		// Matches any class name containing "AlertDialog".
		if(!event.getClassName().toString().contains("AlertDialog"))
			return;
		
		ApplicationController controller = ApplicationController.getInstance();
		// The flag is cleared before the source is checked, so only the first matching dialog
		// after a request is handled, even when its source turns out to be null.
		controller.setUssdRequested(false);
		
		// Read the USSD response displayed in the dialog
		AccessibilityNodeInfo source = event.getSource();

		if (source == null) {
			JLog.i("USSD", "USSD response couldn't be processed. event source is null");
			return;
		}

		final String ussdRespond = readResponseText(source);
		AppState packageStatus = ApplicationController.getInstance().getAppState();
		if (packageStatus != null) {
			packageStatus.setBalanceText(ussdRespond);
			// The numeric balance is saved as 0 and the reply text is kept as the text.
			AppPreferences.saveBalance(getApplicationContext(), 0.f, ussdRespond);
		}
		Intent intent = new Intent("com.safephone.utils.USSDResponseReceiver.NOTIFICATION");
		intent.putExtra("USSD_RESPOND", ussdRespond);
		// setPackage limits delivery to receivers in this app.
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
		JLog.i("USSD",ussdRespond);

		//Auto dismiss dialog.
		AccessibilityNodeInfo okBtn = findChildOfClass(source, "Button");
		if(okBtn != null){
			okBtn.performAction(AccessibilityNodeInfo.ACTION_CLICK);
			okBtn.recycle();
		}
		source.recycle();
	}

	/**
	 * Returns the first direct child whose class name contains className and recycles the
	 * non-matching ones. The caller must recycle the node it gets back.
	 */
	private static AccessibilityNodeInfo findChildOfClass(AccessibilityNodeInfo info, String className) {
		for (int i = 0; i < info.getChildCount(); i++) {
			AccessibilityNodeInfo child = info.getChild(i);
			if (child.getClassName().toString().contains(className)) {
				return child;
			} else {
				child.recycle();
			}
		}
		
		return null;
	}
	
	/**
	 * Keeps the longest text among direct TextView children; for example, texts of 12 and 40
	 * characters yield the 40-character one. It returns "" when there is none. Each text is read
	 * before its node is recycled.
	 */
	private static String readResponseText(AccessibilityNodeInfo info) {
		String responseText = "";

		for (int i = 0; i < info.getChildCount(); i++) {
			AccessibilityNodeInfo child = info.getChild(i);
			if (child.getClassName().toString().contains("TextView")) {
				CharSequence text = child.getText();
				child.recycle();
				if (text != null) {
					String item = text.toString();
					
					if (item != null && (responseText == null || responseText.length() < item.length())) {
						responseText = item;
					}
				}
			} else {
				child.recycle();
			}
		}

		return responseText;
	}
	
	@Override
	public void onInterrupt() {

	}
}
