package com.peltelix.database;

import com.peltelix.helper.DateFormatter;

import java.util.Calendar;
import java.util.Date;

/**
 * Totals of a period (the summary that HistoryDatabase.queryHistory fills) or of one day of it
 * (the items it returns, with their date labels).
 */
public class CostSummary extends HistoryItem {
	private Date date;

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	private Calendar calendar() {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date != null ? date : new Date());
		return cal;
	}

	/**
	 * Day of the month, e.g. "7".
	 */
	public String getDay() {
		return String.valueOf(calendar().get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * Vietnamese weekday name, e.g. "Thứ hai".
	 */
	public String getWeekdayLabel() {
		return DateFormatter.getVietnameseWeekday(calendar().get(Calendar.DAY_OF_WEEK));
	}

	/**
	 * Month label, e.g. "Tháng 3".
	 */
	public String getMonth() {
		return "Tháng " + (calendar().get(Calendar.MONTH) + 1);
	}
}
