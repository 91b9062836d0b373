/*
 * Schedules promotion reminders with AlarmManager and stores promotion periods received from the
 * API. As a ResponseHandler, onResult parses the response and saves any resulting item to
 * preferences. schedulePrompt sets a wake-up alarm that delivers the message to AlarmReceiver, and
 * adds a second alarm for RemoveBadgerReceiver at the end time.
 */
package com.peltelix.promotion;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.jiongbull.jlog.JLog;
import com.peltelix.AppPreferences;
import com.peltelix.api.ResponseHandler;

import java.util.Date;

import org.json.JSONObject;

public class PromotionScheduler implements ResponseHandler {
	Context context;

	public PromotionScheduler(Context context) {
		this.context = context;
	}

	@Override
	public boolean onResult(JSONObject data) {
		PromotionItem promotionItem = PromotionItem.parse(data);
		if (promotionItem != null) {
			AppPreferences.savePromotionPeriod(context, promotionItem);
		}
		return false;
	}

	@Override
	public void onFinish() {

	}

	public void schedulePrompt(PromotionItem promotionItem, String message) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.putExtra("message", message);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent, so a new call
		// replaces the earlier prompt alarm and its message.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		long time;
		// With no end time, the alarm fires nine hours (32,400,000 ms) after the start, or
		// immediately if there is no start either. With an end time, it fires sixteen hours
		// (57,600,000 ms) before the end.
		if (promotionItem.getEndTime() == 0) {
			if(promotionItem.getStartTime() != 0) {
				// am gio khuyen mai
				time = promotionItem.getStartTimeMillis() + 3600000 * 9;
			}else {
				time = System.currentTimeMillis();
			}
		}else {
			time = promotionItem.getEndTimeMillis() - 3600000 * 16;
		}
		JLog.i("Peltelix", "Schedule prompt " + time + " " +  new Date(time));
		alarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);

		intent = new Intent(context, RemoveBadgerReceiver.class);
		pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
		// Without an end time, no badge-removal alarm is set.
		if (promotionItem.getEndTime() != 0) {
			alarmManager.set(AlarmManager.RTC, promotionItem.getEndTimeMillis(), pendingIntent);
		}
	}

}
