/*
 * Holds one notification message as a plain mutable bean: every field has a getter and a setter
 * with no checks, so callers fill it field by field and it keeps whatever they set, null strings
 * included.
 */
package com.peltelix.database;

/**
 * One pushed notification message, a row of the messages table. time is in epoch seconds;
 * readState is 0 while unread.
 */
public class MessageRecord {
	private int id;
	private String title;
	private String message;
	private String type;
	private long time;
	private int readState;
	private String telco;
	private String serviceType;
	private String customerCode;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public long getTime() {
		return time;
	}

	/**
	 * Stored as given with no conversion, so a caller holding milliseconds must divide by 1000
	 * first.
	 */
	public void setTime(long time) {
		this.time = time;
	}

	public int getReadState() {
		return readState;
	}

	/**
	 * Any int is accepted; the class comment defines only 0, meaning unread.
	 */
	public void setReadState(int readState) {
		this.readState = readState;
	}

	public String getTelco() {
		return telco;
	}

	public void setTelco(String telco) {
		this.telco = telco;
	}

	public String getServiceType() {
		return serviceType;
	}

	public void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}

	public String getCustomerCode() {
		return customerCode;
	}

	public void setCustomerCode(String customerCode) {
		this.customerCode = customerCode;
	}
}
