/*
 * Posts a notification each time the broadcast arrives; tapping it opens SingleFragmentActivity
 * with the BalanceFragment class name and a checkbalance flag as extras. The notification clears
 * itself when tapped and plays the default notification sound.
 */
package com.peltelix.balance;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.peltelix.R;
import com.peltelix.SingleFragmentActivity;
import com.peltelix.notify.GcmIntentService;

public class AlarmReceiver extends BroadcastReceiver {
	Context context;

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		// The current time, cut to int, is the PendingIntent request code, so alarms at different
		// moments get separate PendingIntents rather than sharing one that FLAG_UPDATE_CURRENT
		// overwrites.
		int id = (int) System.currentTimeMillis();
		NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		Intent i = new Intent(context, SingleFragmentActivity.class);
		i.putExtra("fragment", BalanceFragment.class.getName());
		i.putExtra("checkbalance", true);
		PendingIntent myIntent = PendingIntent.getActivity(context, id, i, PendingIntent.FLAG_UPDATE_CURRENT);
		
		
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
				.setSmallIcon(R.mipmap.ic_launcher)
				.setContentTitle(context.getString(R.string.app_name))
				.setStyle(new NotificationCompat.BigTextStyle().bigText("Báo cáo ngày"))
				.setContentText("Báo cáo ngày");

		mBuilder.setContentIntent(myIntent);
		Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		mBuilder.setSound(soundUri);
		Notification notification = mBuilder.build();
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		// The shared counter is post-incremented, so each notification gets a fresh id and does
		// not replace an earlier one.
		mNM.notify(GcmIntentService.notificationCounter++, notification);
	}
}
