/*
 * Classifies one service from its received messages. classify scans the records in list order,
 * collects registration confirmations into matches, and derives the unsubscribe syntax, short
 * code, rates, priority and a scheduled flag. The static helpers matchRegistration, isCancellation
 * and extractRates also serve SmsVasReceiver for single incoming messages. compareTo orders
 * services by their latest match, newest first, and the static selected field carries the tapped
 * entry to the detail screen.
 */
package com.peltelix.simconfig;

import com.jiongbull.jlog.JLog;
import com.peltelix.database.CallRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServiceInfo implements Comparable {
	private String title;
	private boolean active;
	private String intro;
	private List<CallRecord> records;
	private List<CallRecord> matches;
	private String serviceCode;
	private String syntax;
    private List<String> prices;
    CallRecord lastMatch;
    
    /**
     * 2 means neither a registration nor a cancellation was seen. classify sets 0 on a
     * registration and 1 on a cancellation, so the last such record in list order wins.
     */
    private int priority = 2;
    private boolean scheduled = false;

	@Override
	public int compareTo(Object another) {
		return compareWith((ServiceInfo)another);
	}
	
	public List<String> getPrices() {
		return prices;
	}

	public int getPriority() {
		return priority;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public void setRecords(List<CallRecord> records) {
		this.records = records;
	}

	public List<CallRecord> getMatches() {
		return matches;
	}

	public String getServiceCode() {
		return serviceCode;
	}

	public String getSyntax() {
		return syntax;
	}

	public int compareWith(ServiceInfo anotherServiceInfo) {
		// Both services need a lastMatch. Example: this at time 100 and another at 200 gives 1, so
		// this sorts after the newer one.
		return Long.valueOf(anotherServiceInfo.lastMatch.getTime()).compareTo(Long.valueOf(this.lastMatch.getTime()));
	}

	/**
	 * setRecords must be called first, because the loop iterates records.
	 */
	public void classify() {
		List<Pattern> ratePatterns = new ArrayList<Pattern>();
		
		ratePatterns.add(Pattern.compile("(\\d+(\\.\\d+)?d/.*?ngay)"));
		ratePatterns.add(Pattern.compile("(\\d+(\\.\\d+)?d/.*?tuan)"));
		ratePatterns.add(Pattern.compile("(\\d+(\\.\\d+)?d/.*?thang)"));
	
		List<Pattern> registrationPatterns = new ArrayList<Pattern>();
		
		// The patterns containing "de huy" come first so the lazy syntax group stops before that
		// phrase. In "soan huy abc de huy dv gui 9123" the syntax is "huy abc" and the code is
		// 9123.
		registrationPatterns.add(Pattern.compile("soan (huy.*?) de huy.* gui (\\d+)"));
		registrationPatterns.add(Pattern.compile("soan tin (huy.*?) de huy.* gui (\\d+)"));
		registrationPatterns.add(Pattern.compile("soan (huy.*?) gui (\\d+)"));
		registrationPatterns.add(Pattern.compile("soan tin (huy.*?) gui (\\d+)"));
		
		matches = new ArrayList<CallRecord>();
		int i=0;
		for (CallRecord record : records) {
			if (matchRegistration(record, registrationPatterns, this)) {
				matches.add(record);
				lastMatch = record;
				priority = 0;
				// Each match overwrites prices, so they reflect the last registration in the list.
				prices = extractRates(record, ratePatterns);
				if (i!=0) {
					scheduled = true;
					// Looks back through earlier records for a sent message within 30 minutes
					// (1,800,000 ms) before this one; a message sent 20 minutes earlier clears
					// scheduled. A match at index 0 has nothing before it and stays scheduled.
					for (int j=i;j>0;j--) {
						CallRecord mo = records.get(j - 1);
						if (mo.getDirection() == 1) {
							if (record.getTime() - mo.getTime()<=60*30*1000) {
								scheduled = false;
								break;
							}
						}
					}
				} else {
					scheduled = true;
				}
			}
			else if (isCancellation(record)) priority = 1;
			i++;
		}
		JLog.i("VAS", getTitle() + " - " + priority);
	}
	
	public static List<String> extractRates(CallRecord record, List<Pattern> ratePatterns) { 
		List<String> result = new ArrayList<String>(); 		
		for (Pattern pattern : ratePatterns) {
			Matcher matcher = pattern.matcher(record.getContent());
			// Every occurrence of every pattern is added, grouped in pattern order.
			while (matcher.find()) {
				result.add(matcher.group(1));
			}
		}
		return result;
	}
	
	public static ServiceInfo selected;

	/**
	 * Sent records (direction 1) are never registrations. The text is lowercased before matching, so the
	 * phrases and patterns are lowercase.
	 */
	public static boolean matchRegistration(CallRecord record, List<Pattern> registrationPatterns, ServiceInfo info) {
		if (record.getDirection() == 1) return false;
		
		String content = record.getContent().toLowerCase();
			
		if (!(
				content.contains("dang ky thanh cong") ||
				content.contains("da dang ky") ||
				content.contains("dang ky dich vu thanh cong") ||
				content.contains("dang ky dv thanh cong") ||
				content.contains("dk thanh cong") ||		
				content.contains("kich hoat thanh cong") ||
				content.contains("gia han thanh cong")
				))
			return false;
		
		// With null patterns or null info, only the phrase check applies, which is how
		// SmsVasReceiver calls it.
		if (registrationPatterns==null || info==null) {
			return true;
		}
		
		List<ServiceInfo> tmp = new ArrayList<ServiceInfo>(); 

		// The first pattern that finds a match writes the uppercased syntax and the short code
		// into info. When none matches, the result is still true and info keeps its earlier
		// values.
		for (Pattern pattern : registrationPatterns) {
			Matcher matcher = pattern.matcher(content);
			if (matcher.find()) {
				info.syntax = matcher.group(1);
				if (info.syntax!=null) info.syntax = info.syntax.toUpperCase();
				info.serviceCode = matcher.group(2);
			} else {
				continue;
			}
			return true;
		}
		
		return true;
	}
	
	public static boolean isCancellation(CallRecord record) {
		if (record.getDirection() == 1) return false;
		
		String content = record.getContent().toLowerCase();
		
		return content.contains("huy thanh cong") || content.contains("da huy");
	}
}
