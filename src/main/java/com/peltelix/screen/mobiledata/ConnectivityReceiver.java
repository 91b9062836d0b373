/*
 * Responds to connectivity broadcasts once a data package has been chosen. Wi-Fi triggers one
 * immediate collection and then cancels the repeating alarm. Mobile data starts the alarm, which
 * broadcasts to CollectDataUsageAlarm, and no network cancels it. Start and stop build the same
 * intent with request code 0, so the PendingIntents match and cancel finds the alarm.
 */
package com.peltelix.screen.mobiledata;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;

import com.jiongbull.jlog.JLog;
import com.peltelix.ApplicationController;

public class ConnectivityReceiver extends BroadcastReceiver {
	
    @Override
    public void onReceive(Context context, Intent intent) {
    	// -1 means no package is chosen, and no alarm is changed.
    	if(ApplicationController.getInstance().getAppState().getDataPackageId() == -1){
    		return;
    	}
                ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
                if (activeNetwork != null) { // connected to the internet
                    if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                    	new CollectDataUsageAlarm().collectDataUsage(context);
                    } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                    	startRepeatingAlarm(context);
                    	JLog.i("AAAAAAAAAa", "startRepeatingAlarm=");
                    	// Returns so the stop below does not run on mobile data. Wi-Fi and other
                    	// types fall through to it.
                    	return;
                    }
                }
               
                JLog.i("AAAAAAAAAa", "stopRepeatingAlarm=");
                stopRepeatingAlarm(context);
            
    }

    public static void startRepeatingAlarm(Context context) {
    	try {
    		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent(context, CollectDataUsageAlarm.class);
			CollectDataUsageAlarm.launchCount = 0;
			// Request code 0 and flags 0 must match stopRepeatingAlarm so the cancel hits this
			// alarm.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
			// ELAPSED_REALTIME does not wake the device. The first run is after 1 s, then it
			// repeats every getDataCheckInterval minutes.
			alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000L,
					ApplicationController.getInstance().getAppState().getDataCheckInterval() * 1000 * 60, pendingIntent);
			// Any exception from the alarm service is printed and ignored, so the caller goes on.
			JLog.i("AAAAAAAAAa", "started Alarm=");
		}
    	catch(Exception e){
    		e.printStackTrace();
    	}
    }

    public static void stopRepeatingAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, CollectDataUsageAlarm.class);
        CollectDataUsageAlarm.launchCount = 0;
        // Builds the same PendingIntent as startRepeatingAlarm, which AlarmManager needs to find
        // the alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);        
        alarmManager.cancel(pendingIntent);

    }
}
