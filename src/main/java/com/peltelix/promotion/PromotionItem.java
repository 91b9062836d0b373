/*
 * Holds one promotion: start and end times in epoch seconds, full and optional short text, a
 * network code and an optional image URL. It converts the times to milliseconds, builds a cached
 * date-range label for a given format and maps the network code to a logo resource.
 */
package com.peltelix.promotion;

import com.peltelix.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class PromotionItem {
	private long startTime;
	private long endTime;
	private String content;
	private String network;
	private String shortContent;
	private String imageUrl;

	public long getStartTime() {
		return startTime;
	}

	public long getStartTimeMillis(){
		return startTime * 1000;
	}
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTimeMillis(){
		return endTime * 1000;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getNetwork() {
		return network;
	}

	public void setNetwork(String network) {
		this.network = network;
	}

	/**
	 * Returns null unless status is 1, and then sets only content and times.
	 */
	public static PromotionItem parse(JSONObject data) {
		PromotionItem item = null;
		try {
			int status = data.optInt("status");
			if(status == 1){
				item = new PromotionItem();
				long startTime = data.optLong("start_time");
				long endTime = data.optLong("end_time");
				item.setContent(data.optString("content"));
				item.setStartTime(startTime);
				item.setEndTime(endTime);
			}

		} catch (Exception ex){
			ex.printStackTrace();

		}
		return item;
	}

	/**
	 * Falls back to the full content when no short text was set.
	 */
	public String getShortContent() {
		if(shortContent == null){
			return content;
		}
		return shortContent;
	}

	public void setShortContent(String shortContent) {
		this.shortContent = shortContent;
	}

	private String dateText;
	/**
	 * Built once and cached, so later calls ignore a different format or changed times. When start
	 * and end format the same, as for a one-day promotion, a single date is shown.
	 */
	public String getDateText(SimpleDateFormat dayOfMonthFormat) {
		if(dateText == null){
			String start = dayOfMonthFormat.format(new Date(startTime * 1000));
			String end = dayOfMonthFormat.format(new Date(endTime * 1000));
			if(start.equals(end)){
				dateText = "Ngày " + start;
			} else {
				dateText = "Ngày " + start + " - " + end;
			}
		}
		return dateText;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	/**
	 * Returns -1 for a null or unrecognized code, and bindPromotionItem then tries the image URL.
	 */
	public int getNetworkLogoRes(){
		if(network != null){
			if(network.equals("VIETTEL")){
				return R.mipmap.vtel;
			} else if(network.equals("MOBI")){
				return R.mipmap.vms;
			} else if(network.equals("VINA")){
				return R.mipmap.vnp;
			}
		}
		return -1;
	}
}
