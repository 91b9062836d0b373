/*
 * Keeps this device's GCM registration and reports it to the server. A registration id is cached
 * in a private preferences file with the app version code and the save time, and a cache saved
 * under another version code counts as missing, which leads initGcm to register again on a
 * background thread. After registering, the id is sent with device, network and spending details
 * through PeltelixApi, and the reply's status decides whether the id stays stored. The id lives in
 * a static field shared by the instance and the static methods. Reading it may start a
 * ChargeUsageTask, whose onFinished callback resends the registration.
 */
package com.peltelix.notify;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.jiongbull.jlog.JLog;
import com.peltelix.ApplicationController;
import com.peltelix.AppPreferences;
import com.peltelix.api.ResponseHandler;
import com.peltelix.api.PeltelixApi;
import com.peltelix.charge.ChargeUsageTask;
import com.peltelix.utils.PhoneInfo;

import java.io.IOException;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class GcmManager implements ChargeUsageTask.ResultListener, ResponseHandler {
	static String LOG_TAG = "GMOB_GCM";
	GoogleCloudMessaging gcm;
	AtomicInteger counter = new AtomicInteger();
	/**
	 * Set by both lookups when the cache is valid and by background registration, and read by
	 * sendRegistrationToServer, which sends nothing while it is null or empty.
	 */
	static String registrationId;
	Context context;
	private static GcmManager instance;
	/**
	 * Each call swaps in the given context, so later Play Services checks, preference reads and
	 * requests use the context passed last.
	 */
	public static synchronized GcmManager getInstance(Context context) {
		if(instance == null){
			instance = new GcmManager(context);
		} else {
			instance.setContext(context);
		}
		return instance;
	}

	private GcmManager(Context context) {
		this.context = context;
	}
	private void setContext(Context context) {
		this.context = context;
	}

	/**
	 * getRegistrationId returns an empty string when no id is saved or it was saved under another
	 * version code, and only then is a new registration started. With a valid cache nothing is
	 * sent here, though the lookup may start the usage task.
	 */
	public void initGcm() {
		if (isPlayServicesAvailable()) {
			gcm = GoogleCloudMessaging.getInstance(context);
			registrationId = getRegistrationId(context);
			if (registrationId.length() == 0) {
				registerInBackground();
			}
		} else {
			JLog.i(LOG_TAG, "No valid Google Play Services APK found.");
		}
	}

	/**
	 * Unlike initGcm, ignores the cache and registers again whenever Play Services is available.
	 */
	public void ensureRegistered() {
		if(isPlayServicesAvailable()){
			if(gcm == null){
				gcm = GoogleCloudMessaging.getInstance(context);
			}
			registerInBackground();
		} else {
			JLog.i(LOG_TAG, "No valid Google Play Services APK found.");
		}

	}

	public boolean isPlayServicesAvailable() {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
		// Any result other than SUCCESS counts as unavailable, but only errors the user cannot
		// resolve are logged.
		if (resultCode != ConnectionResult.SUCCESS) {
			if (!GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				JLog.i(LOG_TAG, "This device is not supported.");
			}
			return false;
		}
		return true;
	}

	/**
	 * Passing an empty id clears the cache for both lookups. apply() updates the in-memory
	 * preferences at once and writes to disk in the background.
	 */
	public static void storeRegistrationId(Context context, String regId) {
		final SharedPreferences prefs = getGcmPreferences(context);
		int appVersion = getAppVersion(context);
		JLog.i(LOG_TAG, "Saving regId on app version " + appVersion);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("registration_id", regId);
		editor.putInt("appVersion", appVersion);
		editor.putLong("time", new Date().getTime());
		editor.apply();
	}
	/**
	 * Same checks as getRegistrationId, without the usage refresh. For example, an id saved under
	 * version code 12 returns "" once the app reports 13.
	 */
	public static String getStoredRegistrationId(Context context) {
		final SharedPreferences prefs = getGcmPreferences(context);
		String registrationId = prefs.getString("registration_id", "");
		if (registrationId.length() == 0) {
			JLog.i(LOG_TAG, "Registration not found.");
			return "";
		}
		// A missing version reads as Integer.MIN_VALUE, so an id saved without one is treated as
		// stale.
		int registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
		int currentVersion = getAppVersion(context);
		if (registeredVersion != currentVersion) {
			JLog.i(LOG_TAG, "App version changed.");
			return "";
		}
		JLog.i(LOG_TAG, "Regid already: " + registrationId);
		GcmManager.registrationId = registrationId;
		return registrationId;
	}
	public String getRegistrationId(Context context) {
		final SharedPreferences prefs = getGcmPreferences(context);
		String registrationId = prefs.getString("registration_id", "");
		if (registrationId.length() == 0) {
			JLog.i(LOG_TAG, "Registration not found.");
			return "";
		}
		int registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
		int currentVersion = getAppVersion(context);
		if (registeredVersion != currentVersion) {
			JLog.i(LOG_TAG, "App version changed.");
			return "";
		}
		// A missing time reads as 0, which makes the age test below pass.
		long timestamp = prefs.getLong("time", 0);
		JLog.i(LOG_TAG, "Regid already: " + registrationId);
		GcmManager.registrationId = registrationId;
		// refresh usage data when the stored id is older than 15 days or no average spent is known yet
		if(  ( (System.currentTimeMillis() - timestamp > 1296000000L) || ApplicationController.getInstance().getAppState().getAverageSpent() == 0)  && ApplicationController.getInstance().getAppState().getUsageStatus() == 0){
			// The task gets this manager as its listener, and onFinished then resends the
			// registration. The refresh runs only while usage status is 0, and 1296000000 ms is 15
			// × 86400000 ms.
			ChargeUsageTask task = new ChargeUsageTask(context);
			task.setCallback(this);
			task.execute("");
		}
		return registrationId;
	}
	/**
	 * Registers on a worker thread and stores the new id in the static field and in preferences,
	 * then sends to the server on the main thread even if registration failed. On IOException the
	 * static field keeps its earlier value, so the send uses that value or is skipped when it is
	 * empty.
	 */
	public void registerInBackground() {
		new AsyncTask() {
			@Override
			protected String doInBackground(Object... params) {
				String msg = "";
				try {
					if (gcm == null) {
						gcm = GoogleCloudMessaging.getInstance(context);
					}
					registrationId = gcm.register("YOUR_GCM_SENDER_ID");
					msg = "Device registered, registration ID=" + registrationId;
					storeRegistrationId(context, registrationId);
				} catch (IOException ex) {
					msg = "Error :" + ex.getMessage();
					ex.printStackTrace();
				}
				return msg;
			}
			@Override
			protected void onPostExecute(Object o) {
				afterRegistration((String) o);
			}
			protected void afterRegistration(String result) {
				sendRegistrationToServer();
			}
		}.execute(null, null, null);
	}
	/**
	 * Reads the versionCode of this app's own package, and a NameNotFoundException is rethrown
	 * unchecked.
	 */
	public static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("Could not get package name: " + e);
		}
	}
	private static SharedPreferences getGcmPreferences(Context context) {
		return context.getSharedPreferences("GCMSharedPreferences", Context.MODE_PRIVATE);
	}

	/**
	 * Builds a relative request path from the id and URL-encoded device, network, package and
	 * social network values. average_spent is added only when positive, and dataPackage only when
	 * non-empty. Passing this as the handler makes the reply arrive in onResult.
	 */
	public void sendRegistrationToServer() {
		if (registrationId != null && registrationId.length() != 0) {
			String otherNetwork = AppPreferences.getSocialNetworkNames(context).replaceAll(" ", "");
			String dataPackage = ApplicationController.getInstance().getAppState().getPackageName();
			otherNetwork = Uri.encode(otherNetwork, "UTF-8");
			dataPackage = Uri.encode(dataPackage, "UTF-8");
			String url = "push-notify/save-device?reg_id=" + registrationId + "&imei=" + Uri.encode(PhoneInfo.getInstance(context).getDeviceIdSlot1()) + "&device_id=" + Uri.encode(ApplicationController.getInstance().getAppState().getDeviceId()) + "&network=" + Uri.encode(ApplicationController.getInstance().getAppState().getNetwork())+ "&os=android&package=" + dataPackage + "&other_network=" + otherNetwork;
			if(ApplicationController.getInstance().getAppState().getAverageSpent() > 0){
				url += "&average_spent=" + ApplicationController.getInstance().getAppState().getAverageSpent();
			}
			if(!"".equals(ApplicationController.getInstance().getAppState().getDataPackageName())){
				url += "&dataPackage=" + Uri.encode(ApplicationController.getInstance().getAppState().getDataPackageName());
			}
			callback = this;
			JLog.i("AAA", url);
			PeltelixApi.getApi(url, callback);
		}

	}

	@Override
	public void onFinish() {

	}

	@Override
	public boolean onResult(JSONObject data) {
		// Status "1" saves the id again, which refreshes its version code and time. Any other
		// status stores an empty id, so the next initGcm registers again.
		JLog.i(LOG_TAG, data.toString());
		try {
			String status = data.optString("status");
			if("1".equals(status)){
				JLog.i(LOG_TAG, "Store regID ok");
				storeRegistrationId(context, registrationId);
			} else {
				JLog.i(LOG_TAG, "Store regID failed");
				storeRegistrationId(context, "");
			}

		} catch (Exception ex){
			ex.printStackTrace();
		}
		return false;
	}

	ResponseHandler callback;

	/**
	 * Resends the registration once the usage task reports back, so newly known spending data can
	 * be included.
	 */
	@Override
	public void onFinished() {
		sendRegistrationToServer();
	}
}
