package com.peltelix.database;

import com.peltelix.utils.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One call or SMS: built from the device call/SMS log by CallLogHelper, or read back from the
 * history table by HistoryDatabase. id is the record's id in the source it came from (the log's
 * _id, stored as origin_id; or the history row id once read back).
 * type: 0 call, 1 SMS, 2 call to a service number, 3 SMS to a short code.
 * direction: 1 outgoing, 0 incoming. carrierType: 1 same network, 0 other network, 2 service
 * number, 3 international.
 */
public class CallRecord {
	private int id;
	private long time;
	private String formattedDate;
	private String number;
	private String name;
	private int type;
	private int duration;
	private float cost;
	private String content;
	private int direction;
	private int carrierType = -1;
	private int sim;
	private String extraInfo;
	private int status;
	private String note;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Time of the call or message in epoch milliseconds.
	 */
	public long getTime() {
		return time;
	}

	public void setDate(long time) {
		this.time = time;
	}

	public String getFormattedDate() {
		return formattedDate;
	}

	public void setFormattedDate(String formattedDate) {
		this.formattedDate = formattedDate;
	}

	/**
	 * The calendar day of the record ("yyyy-MM-dd"), for grouping records by day.
	 */
	public String getDateKey() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(time));
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	/**
	 * The carrier the number belongs to ("VIETTEL", "MOBI", ...), from its prefix.
	 */
	public String getNetwork() {
		return number == null ? null : AppUtils.getCarrierName(number);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Seconds for a call; the body length in characters for an SMS.
	 */
	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	/**
	 * Cost in VND; -1 when the record could not be priced.
	 */
	public float getCost() {
		return cost;
	}

	public void setCost(float cost) {
		this.cost = cost;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getDirection() {
		return direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public int getCarrierType() {
		return carrierType;
	}

	public void setCarrierType(int carrierType) {
		this.carrierType = carrierType;
	}

	/**
	 * SIM slot 1 or 2; 0 when the SIM is not known.
	 */
	public int getSimSlot() {
		return sim;
	}

	public void setSim(int sim) {
		this.sim = sim;
	}

	public void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * The promotion note set while pricing the record (for example the free minutes left).
	 */
	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}
}
