/*
 * Plain holder for one network service row, filled field by field by ServiceDao. Only id, network,
 * title, priority and ussdCode can be read back, and toString joins network, title, kind and
 * ussdCode.
 */
package com.peltelix.database;

public class ServiceInfo {
	private int id;
	private String code;
	private String network;
	private String title;
	/**
	 * Higher values come first when ServiceDao loads a network's services.
	 */
	private int priority;
	/**
	 * ServiceDao keys its result map by this code, so services with the same code in one network
	 * end up as a single entry.
	 */
	private String ussdCode;
	private String balanceCmd;
	private String kind;
	private String param;
	private String reply;
	private String operator;
	private String pattern;
	private String unit;
	private String sender;
	private float cost;
	private String extra1;
	private String extra2;
	private String extra3;
	private String extra4;
	private String extra5;
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getNetwork() {
		return network;
	}

	public void setNetwork(String network) {
		this.network = network;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public String getUssdCode() {
		return ussdCode;
	}

	public void setUssdCode(String ussdCode) {
		this.ussdCode = ussdCode;
	}

	public void setBalanceCmd(String balanceCmd) {
		this.balanceCmd = balanceCmd;
	}

	public void setKind(String kind) {
		this.kind = kind;
	}

	public void setParam(String param) {
		this.param = param;
	}

	public void setReply(String reply) {
		this.reply = reply;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public void setPattern(String pattern) {
		this.pattern = pattern;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public void setCost(float cost) {
		this.cost = cost;
	}

	public void setExtra1(String extra1) {
		this.extra1 = extra1;
	}

	public void setExtra2(String extra2) {
		this.extra2 = extra2;
	}

	public void setExtra3(String extra3) {
		this.extra3 = extra3;
	}

	public void setExtra4(String extra4) {
		this.extra4 = extra4;
	}

	public void setExtra5(String extra5) {
		this.extra5 = extra5;
	}

	@Override
	public String toString() {
		// Fields are joined with single spaces and null ones appear as "null"; network VINA, title
		// Balance, kind ussd and code *101# give "VINA Balance ussd *101#".
		return network + " " + title + " " + kind + " " + ussdCode;
	}

}
