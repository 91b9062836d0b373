/*
 * Receives referrer broadcasts and pulls utm_source and utm_content out of the referrer string. It
 * stores them in the my_prefs_refcode preferences and asks ReferralSender to send them. It then
 * hands the same intent to CampaignTrackingReceiver.
 */
package com.peltelix.cpi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.android.gms.analytics.CampaignTrackingReceiver;

import java.net.URLDecoder;
import java.util.HashMap;

public class HDCGoogleInterceptor extends BroadcastReceiver {

	final String sentKey = "isSend";
	public HDCGoogleInterceptor() {

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null) return;
		try{
			Bundle extras = intent.getExtras();
			if (extras == null) return;
			String referrer = extras.getString("referrer");
			if (referrer != null) {

				//save to prefs
				HashMap<String,String> dataMap = parseReferrer(referrer);
				String refcode = dataMap.get("utm_source");
				String uuid = dataMap.get("utm_content");
				// Both values are required; a referrer missing either one is neither stored nor
				// sent.
				if(refcode!=null&&uuid!=null){
					SharedPreferences prefs= context.getSharedPreferences("my_prefs_refcode", Context.MODE_PRIVATE);

					SharedPreferences.Editor ref = prefs.edit();
					ref.putString("refcode", refcode);
					ref.putString("uuid", uuid);
					// Each new referrer that is stored resets isSend to false.
					ref.putBoolean(sentKey, false);
					ref.apply();

					new ReferralSender().sendReferral(context);
				}
			}
		}catch (Exception e){e.printStackTrace();}

		// Reached after the try block even when parsing throws, but skipped when the intent or its
		// extras are null.
		new CampaignTrackingReceiver().onReceive(context, intent);
	}

	public static HashMap<String, String> parseReferrer(String referrer) {

		HashMap<String,String> referrerMap = null;
		String[] array = null;
		try{
			referrer = URLDecoder.decode(referrer, "UTF-8");
			array = referrer.split("&");

			referrerMap = new HashMap<String,String>();
			for(String data : array) {
				// Splitting happens after URL-decoding, so "utm_source%3Dabc%26utm_content%3Dx"
				// gives {utm_source=abc, utm_content=x}. A pair without '=' throws, and the whole
				// method then returns null.
				referrerMap.put(data.split("=")[0], data.split("=")[1]);
			}

		}catch (Exception e){e.printStackTrace(); return null;}

		return referrerMap;
	}


}
