/*
 * Accessibility service that reads the text of a USSD reply dialog, closes the dialog, turns the
 * text into a balance record and opens the balance screen. It acts only while
 * ApplicationController's USSD-requested flag is set. For VIETTEL a reading takes two dialogs: the
 * first fills the main account into a pending balance and dials a second code, the second fills
 * the promotion account. A finished balance is compared with the previous one, saved to
 * BalanceDatabase and published to ApplicationController.
 */
package com.peltelix.balance;

import android.accessibilityservice.AccessibilityService;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.jiongbull.jlog.JLog;
import com.peltelix.ApplicationController;
import com.peltelix.SingleFragmentActivity;
import com.peltelix.database.BalanceDatabase;
import com.peltelix.database.BalanceInfo;
import com.peltelix.database.HistoryDatabase;
import com.peltelix.utils.AppUtils;

import java.util.Date;

public class USSDResponseReceiver extends AccessibilityService {
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
	public void onAccessibilityEvent(AccessibilityEvent event) {
		JLog.i("USSD", "AAAAAAAAAAA");
		if (!ApplicationController.getInstance().isUssdRequested()) {
			JLog.i("USSD", "not USSD flag");
			return;
		}

		int eventType = event.getEventType();
		
		String eventText = null;
		switch(eventType) {
			case AccessibilityEvent.TYPE_VIEW_CLICKED:
			case AccessibilityEvent.TYPE_VIEW_FOCUSED:
				eventText = "Focused: ";
				break;

			case AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED:
				eventText = "state change" + event.getClassName().toString();
				break;
				
			default:
				eventText = "AAA" + event.getClassName().toString();
		}

		JLog.i("USSD", eventText);
		
		// Only events whose class name contains AlertDialog count as a reply; any other event
		// returns with the request flag still set.
		if (!event.getClassName().toString().contains("AlertDialog")) {
			JLog.i("USSD", event.getClassName().toString());
			return;
		}

		// The flag is cleared before parsing so later dialogs are ignored unless a second request
		// is made below.
		ApplicationController.getInstance().setUssdRequested(false);
		AccessibilityNodeInfo dialogInfo = event.getSource();

		if (dialogInfo == null) {
			JLog.i("USSD", "USSD response couldn't be processed. event source is null");
			return;
		}
		
		String responseString = extractText(dialogInfo);

		AccessibilityNodeInfo button = findChildByClass(dialogInfo, "Button");

		if (button != null) {
			button.performAction(AccessibilityNodeInfo.ACTION_CLICK);
			button.recycle();
			JLog.i("USSD", "Close dialog");
		} else {
			JLog.i("USSD", "Can not Close dialog");
		}
		
		dialogInfo.recycle();
		
		// The database is opened here, so every return path below closes it first.
		BalanceDatabase db = new BalanceDatabase(this);
		db.open();
		
		BalanceInfo lastBalance = BalanceFragment.lastBalance;
		
		boolean valid;
		BalanceInfo currentBalance = ApplicationController.getInstance().getPendingBalance();
		// No pending balance means this is the first reply of a check; a non-null one means a
		// VIETTEL check is waiting for its second reply.
		if (currentBalance == null) {
			// parse main account
			currentBalance = new BalanceInfo();
			// Time is stored in milliseconds, as HistoryDatabase and the balance screen read it.
			currentBalance.setTime(new Date().getTime());
			ApplicationController.getInstance().setPendingBalance(currentBalance);
			currentBalance.parseMainAccount(ApplicationController.getInstance().getAppState().getNetwork(), responseString);
			
			if(ApplicationController.getInstance().getAppState().getNetwork().equals("MOBI") || 
					ApplicationController.getInstance().getAppState().getNetwork().equals("VINA")) {

				currentBalance.parsePromotionAccount(ApplicationController.getInstance().getAppState().getNetwork(), responseString);
				valid = true;			
			} else if(ApplicationController.getInstance().getAppState().getNetwork().equals("VIETTEL")) {
				// Re-arming the flag and dialling *102# makes the next dialog arrive with the
				// pending balance set, so it takes the promotion branch below.
				ApplicationController.getInstance().setUssdRequested(true);
				String ussdString = "*102#";
		        Intent intent = new Intent(Intent.ACTION_DIAL, AppUtils.buildTelUri(ussdString));
		        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        JLog.i("USSD", ussdString);
		        startActivity(intent);
		        valid = false;
			} else {
				JLog.i("USSD", "not valid network");
				// Unknown networks drop the pending record so the next check starts fresh.
				ApplicationController.getInstance().setPendingBalance(null);
				valid = false;
			}
		} else {
			// parse promotion account
			currentBalance.parsePromotionAccount(ApplicationController.getInstance().getAppState().getNetwork(), responseString);
			valid = true;
			JLog.i("USSD", "parse promotion");
		}
		
		if (!valid) {
			db.close();
			return;
		}
		
		ApplicationController.getInstance().setPendingBalance(null);
		
		if(currentBalance == null) {
			db.close();
			return ;
		}

		// -1 in either account marks a failed parse: the error flag is set and the balance screen
		// opens without saving.
		if (currentBalance.getMainBalance() == -1 || currentBalance.getPromotionBalance() == -1) {
			// can't get balance
			JLog.i("USSD", "Loi USSD");
			ApplicationController.getInstance().setUssdError(true);
			db.close();
			Intent i2 = new Intent(
					USSDResponseReceiver.this,
					SingleFragmentActivity.class);
			i2.putExtra("fragment", BalanceFragment.class.getName());
			i2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i2);
			return;
		} else { // success
			ApplicationController.getInstance().setUssdError(false);
			
			if(lastBalance != null) {
				// usage is what HistoryDatabase records since the previous balance time; delta and
				// usage are cut to int when stored, so 1500.7 becomes 1500.
				float delta = lastBalance.computeDelta(currentBalance);
				JLog.i("USSD", "LAST:\n" + lastBalance.toString());
				
				lastBalance.getTime();
				HistoryDatabase hi = new HistoryDatabase(this);
				
				hi.open();
				float usage = 0;
				if(BalanceFragment.lastBalance != null) {
					usage = hi.getUsageSince(BalanceFragment.lastBalance.getTime());
				}
				hi.close();
				
				currentBalance.setDelta((int)delta);
				currentBalance.setUsage((int)usage);
				
				if (delta == usage) {
					JLog.i("USSD", "delta=spent");
				} else if (delta > usage) {
					JLog.i("USSD", "delta>spent");
				} else {
					JLog.i("USSD", "delta<spent");
				}
				
				// The record being replaced becomes the previous balance, then the new one becomes
				// the last balance.
				ApplicationController.getInstance().setPreviousBalance(lastBalance);
			}
			
			// current as last
			JLog.i("USSD", currentBalance.toString());
			ApplicationController.getInstance().setLastBalance(currentBalance);

			// When no balance exists yet, the first saved one is marked with milestone 1.
			if (!BalanceFragment.hasBalance) {
				currentBalance.setMilestone(1);
			}

			
			db.saveBalance(currentBalance);
			BalanceFragment.hasBalance = true;
			db.close();
			JLog.i("USSD", "Tai khoan chinh " + currentBalance.getMainBalance() + ". Tai khoan KM " + currentBalance.getPromotionBalance());
			Intent i2 = new Intent(
					USSDResponseReceiver.this,
					SingleFragmentActivity.class);
			
			i2.putExtra("fragment", BalanceFragment.class.getName());
			i2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i2);
		}
	}
	
	/**
	 * Searches only direct children and returns the first whose class name contains the given
	 * text, or null. Non-matching children are recycled as the loop passes them; the returned node
	 * is not, so the caller must recycle it, as onAccessibilityEvent does after clicking.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private static AccessibilityNodeInfo findChildByClass(AccessibilityNodeInfo root,
			String childClassName) {
		for (int i = 0; i < root.getChildCount(); i++) {
			AccessibilityNodeInfo child = root.getChild(i);
			if (child.getClassName().toString().contains(childClassName)) {
				return child;
			} else {
				child.recycle();
			}
		}
		return null;
	}
	
	// Returns the longest text among the TextView children
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	  private static String extractText(AccessibilityNodeInfo root) {
	    // Starting empty means a dialog with no TextView text yields an empty string.
	    String str = "";
	    for (int i = 0; i < root.getChildCount(); i++) {
	      AccessibilityNodeInfo child = root.getChild(i);
	      
	      if (child.getClassName().toString().contains("TextView")) {
	          // The text is read before the node is recycled, since a recycled node must not be
	          // used.
	          CharSequence chars = child.getText();
	          child.recycle();
	          
	          if(chars != null) {
	        	  String s = null;
	        	  s = chars.toString();
	        	  // Only a strictly longer text replaces the current one, so among equal lengths
	        	  // the first child wins; for children of 8 and 14 characters the 14-character
	        	  // text is returned.
	        	  if(s != null && (str == null || str.length() < s.length())) {
	        		  str = s;
	        	  }
	          }
	      }
	    }

	    return str;
	}

	@Override
	public void onInterrupt() {
	}
}
