package com.peltelix.database;

/**
 * A tariff package: a row of the packages table, or the user's own package kept in preferences
 * (AppPreferences.getNetworkPackage).
 */
public class PackageInfo2 {
	private int id;
	private String network;
	private int prepaidFlag;
	private int type;
	private String name;
	private float intraCostPerMinute;
	private float intraCostPerSecond;
	private float extraCostPerMinute;
	private float extraCostPerSecond;
	private int billingPulse;
	private float intraFirstBlockCost;
	private float extraFirstBlockCost;
	private float intraSmsCost;
	private float extraSmsCost;
	private float roamingSmsCost;
	private float monthlyFee;
	private String shortIntro;
	private String intro;
	private boolean smsSwitchable;
	private String smsText;
	private boolean active;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Carrier of the package: "VIETTEL", "MOBI", "VINA", ...
	 */
	public String getNetwork() {
		return network;
	}

	public void setNetwork(String network) {
		this.network = network;
	}

	/**
	 * 1 for a prepaid package, 0 for postpaid.
	 */
	public int getPrepaidFlag() {
		return prepaidFlag;
	}

	public void setPrepaidFlag(int prepaidFlag) {
		this.prepaidFlag = prepaidFlag;
	}

	/**
	 * Package kind; 6 marks the user's own (custom) package.
	 */
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Price of a call to the same network, per minute.
	 */
	public float getIntraCostPerMinute() {
		return intraCostPerMinute;
	}

	public void setIntraCostPerMinute(float intraCostPerMinute) {
		this.intraCostPerMinute = intraCostPerMinute;
	}

	public void setIntraCostPerSecond(float intraCostPerSecond) {
		this.intraCostPerSecond = intraCostPerSecond;
	}

	/**
	 * Price of a call to another network, per minute.
	 */
	public float getExtraCostPerMinute() {
		return extraCostPerMinute;
	}

	public void setExtraCostPerMinute(float extraCostPerMinute) {
		this.extraCostPerMinute = extraCostPerMinute;
	}

	public void setExtraCostPerSecond(float extraCostPerSecond) {
		this.extraCostPerSecond = extraCostPerSecond;
	}

	/**
	 * Shortest billed call, in seconds (the first block).
	 */
	public int getBillingPulse() {
		return billingPulse;
	}

	public void setBillingPulse(int billingPulse) {
		this.billingPulse = billingPulse;
	}

	public void setIntraFirstBlockCost(float intraFirstBlockCost) {
		this.intraFirstBlockCost = intraFirstBlockCost;
	}

	public void setExtraFirstBlockCost(float extraFirstBlockCost) {
		this.extraFirstBlockCost = extraFirstBlockCost;
	}

	public float getIntraSmsCost() {
		return intraSmsCost;
	}

	public void setIntraSmsCost(float intraSmsCost) {
		this.intraSmsCost = intraSmsCost;
	}

	public float getExtraSmsCost() {
		return extraSmsCost;
	}

	public void setExtraSmsCost(float extraSmsCost) {
		this.extraSmsCost = extraSmsCost;
	}

	/**
	 * Price of an SMS abroad (international).
	 */
	public float getRoamingSmsCost() {
		return roamingSmsCost;
	}

	public void setRoamingSmsCost(float roamingSmsCost) {
		this.roamingSmsCost = roamingSmsCost;
	}

	public float getMonthlyFee() {
		return monthlyFee;
	}

	public void setMonthlyFee(float monthlyFee) {
		this.monthlyFee = monthlyFee;
	}

	public String getShortIntro() {
		return shortIntro;
	}

	public void setShortIntro(String shortIntro) {
		this.shortIntro = shortIntro;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	/**
	 * Whether the package can be changed by SMS (smsText).
	 */
	public boolean isSmsSwitchable() {
		return smsSwitchable;
	}

	public void setSmsSwitchable(boolean smsSwitchable) {
		this.smsSwitchable = smsSwitchable;
	}

	/**
	 * The SMS that switches to this package.
	 */
	public String getSmsText() {
		return smsText;
	}

	public void setSmsText(String smsText) {
		this.smsText = smsText;
	}

	public void setActive(boolean active) {
		this.active = active;
	}
}
