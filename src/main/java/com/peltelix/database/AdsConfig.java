package com.peltelix.database;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Random;

/**
 * Ad settings sent by the server and kept in preferences by AppPreferences.
 */
public class AdsConfig {
	private boolean popupEnable;
	private int fillRate;
	private int popupAdsSize;
	private String adsType;
	private String facebookUnitId;
	private boolean wifiOnly;
	private boolean freeUserOnly;
	private String facebookPromotionUnitId;

	public boolean isPopupEnable() {
		return popupEnable;
	}

	public void setPopupEnable(boolean popupEnable) {
		this.popupEnable = popupEnable;
	}

	public int getFillRate() {
		return fillRate;
	}

	public void setFillRate(int fillRate) {
		this.fillRate = fillRate;
	}

	/**
	 * Height of the after-call popup ad, in dp.
	 */
	public int getPopupAdsSize() {
		return popupAdsSize;
	}

	public void setPopupAdsSize(int popupAdsSize) {
		this.popupAdsSize = popupAdsSize;
	}

	/**
	 * "facebook", "exmob", "embed" or "empty".
	 */
	public String getAdsType() {
		return adsType;
	}

	public void setAdsType(String adsType) {
		this.adsType = adsType;
	}

	public String getFacebookUnitId() {
		return facebookUnitId;
	}

	public void setFacebookUnitId(String facebookUnitId) {
		this.facebookUnitId = facebookUnitId;
	}

	public boolean isWifiOnly() {
		return wifiOnly;
	}

	public void setWifiOnly(boolean wifiOnly) {
		this.wifiOnly = wifiOnly;
	}

	public boolean isFreeUserOnly() {
		return freeUserOnly;
	}

	public void setFreeUserOnly(boolean freeUserOnly) {
		this.freeUserOnly = freeUserOnly;
	}

	public String getFacebookPromotionUnitId() {
		return facebookPromotionUnitId;
	}

	public void setFacebookPromotionUnitId(String facebookPromotionUnitId) {
		this.facebookPromotionUnitId = facebookPromotionUnitId;
	}

	/**
	 * Whether the after-call popup may load an ad now: popups are on, the device is online (on
	 * Wi-Fi when wifiOnly), and the fill rate (a percentage) draws this one.
	 */
	public boolean canLoadAds(Context context, NetworkInfo networkInfo) {
		if (!popupEnable || networkInfo == null || !networkInfo.isConnected()) {
			return false;
		}
		if (wifiOnly && networkInfo.getType() != ConnectivityManager.TYPE_WIFI) {
			return false;
		}
		return new Random().nextInt(100) < fillRate;
	}
}
