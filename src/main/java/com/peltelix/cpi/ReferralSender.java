/*
 * Sends the referral code and id stored by the referrer receiver through ReferralApi, and keeps a
 * success count in its own preferences file. Once a send succeeds, later calls do nothing.
 */
package com.peltelix.cpi;

import android.content.Context;
import android.content.SharedPreferences;

import com.referral.sdk.ReferralApi;
import com.referral.sdk.ReferralCallback;

import java.util.UUID;

public class ReferralSender {
	private final String prefsName = "my_prefs_check_send";
	private final String countKey = "count";

	private int sentCount = 0;

	public void saveCount(Context context, int count){
		SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor countEditor = prefs.edit();
		countEditor.putInt(countKey,count);
		countEditor.apply();
	}

	private boolean isFirstSend(Context context){
		SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		sentCount = prefs.getInt(countKey,0);
		return sentCount==0;
	}

	public void sendReferral(final Context context){

		// Proceeds only while the stored count is 0. A failed send leaves it at 0, so the next
		// call tries again.
		if(isFirstSend(context)){

			SharedPreferences prefs = context.getSharedPreferences("my_prefs_refcode", Context.MODE_PRIVATE);
			String refcode = prefs.getString("refcode", null);
			String uuid = prefs.getString("uuid", null);
			if(refcode==null) return;
			// A missing or empty id is replaced by a random UUID for this send only; it is not
			// written back.
			if(uuid==null||uuid.equals("")) uuid = UUID.randomUUID().toString();

			ReferralApi.send(context, refcode, uuid, new ReferralCallback() {
				@Override
				public void onSuccess() {
					saveCount(context,1);
				}

				@Override
				public void onFailure() {
				}
			});
		}
	}
}
