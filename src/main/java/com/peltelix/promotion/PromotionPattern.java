/*
 * Holds SMS promotion patterns and matches incoming messages against them. parsePatterns turns a
 * JSON document into patterns with their regexes already compiled, and findPromotion loads the
 * list into the shared static cache once and then reuses it. The first pattern whose service
 * number equals the sender and whose regex finds a match produces a PromotionItem. The item
 * carries the message and, where a time regex is set, a start time in seconds.
 */
package com.peltelix.promotion;

import android.content.Context;

import com.jiongbull.jlog.JLog;
import com.peltelix.AppPreferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class PromotionPattern {
	String regex;

	String timeRegex;
	String timeFormat;

	String serviceNumber, telco;

	Pattern regexPattern = null, timeRegexPattern = null;

	public void setTelco(String telco) {
		this.telco = telco;
	}

	public String getRegex() {
		return regex;
	}

	public void setRegex(String regex) {
		this.regex = regex;
	}

	public String getTimeRegex() {
		return timeRegex;
	}

	public void setTimeRegex(String timeRegex) {
		this.timeRegex = timeRegex;
	}

	public void setTimeFormat(String timeFormat) {
		this.timeFormat = timeFormat;
	}

	public String getServiceNumber() {
		return serviceNumber;
	}

	public void setServiceNumber(String serviceNumber) {
		this.serviceNumber = serviceNumber;
	}

	/**
	 * Shared by every caller and loaded only when it is still null, so new preferences are not
	 * read until this is reset.
	 */
	public static List<PromotionPattern> patterns;

	public static PromotionItem findPromotion(Context context, String messageBody, String serviceNumber) {
		if (patterns == null) {
			patterns = AppPreferences.getSmsPatterns(context);
		}
		for (PromotionPattern pattern : patterns) {
			// Exact string comparison: a null sender never matches, and list order decides which
			// pattern wins.
			if (pattern.getServiceNumber().equals(serviceNumber)) {
				Matcher m = pattern.regexPattern.matcher(messageBody);
				if (m.find()) {
					PromotionItem promotionItem = new PromotionItem();
					promotionItem.setContent(messageBody);

					if (pattern.timeRegexPattern != null) {
						Matcher timeMatcher = pattern.timeRegexPattern.matcher(messageBody);
						if (timeMatcher.find()) {
							// Group 1 of the time regex must capture the whole date text that
							// timeFormat describes.
							String startTime = timeMatcher.group(1);
							JLog.i("AAAAAAAAa", "Promotion time = " + startTime);
							try {
								SimpleDateFormat dateFormat = new SimpleDateFormat(pattern.timeFormat);
								// Milliseconds divided by 1000 gives epoch seconds. If parsing
								// fails, the item is still returned without a start time.
								promotionItem.setStartTime(dateFormat.parse(startTime).getTime() / 1000);
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					}
					return promotionItem;
				}
			}
		}
		return null;
	}

	public static List<PromotionPattern> parsePatterns(String json) {
		List<PromotionPattern> patternList = new ArrayList<>();
		try {
			JSONObject object = new JSONObject(json);
			JSONArray jsonArray = object.getJSONArray("patterns");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject itemObject = jsonArray.getJSONObject(i);
				PromotionPattern item = new PromotionPattern();
				item.setRegex(itemObject.optString("regex"));
				// isNull is true for a missing key as well as a JSON null, so either case leaves
				// timeRegex null and no time pattern is compiled.
				if (!itemObject.isNull("time_regex")) {
					item.setTimeRegex(itemObject.optString("time_regex"));
					item.setTimeFormat(itemObject.optString("time_format"));
				}
				item.setServiceNumber(itemObject.optString("service_number"));
				item.setTelco(itemObject.optString("telco"));

				item.regexPattern = Pattern.compile(item.getRegex());
				if (item.timeRegex != null) {
					item.timeRegexPattern = Pattern.compile(item.getTimeRegex());
				}

				patternList.add(item);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return patternList;
	}
}
