/*
 * Holds one package's priced totals for a period and orders them by total, so sorting a list of
 * these puts the cheapest package first.
 */
package com.peltelix.database;

/**
 * What a period's calls and SMS would have cost on one package; sorts cheapest first.
 */
public class PackageCost implements Comparable<PackageCost> {
	private int packageId;
	private String packageName;
	private float callCost;
	private float smsCost;
	private float monthlyFee;
	private float totalCost;

	public int getPackageId() {
		return packageId;
	}

	public void setPackageId(int packageId) {
		this.packageId = packageId;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public float getCallCost() {
		return callCost;
	}

	public void setCallCost(float callCost) {
		this.callCost = callCost;
	}

	public float getSmsCost() {
		return smsCost;
	}

	public void setSmsCost(float smsCost) {
		this.smsCost = smsCost;
	}

	public float getMonthlyFee() {
		return monthlyFee;
	}

	public void setMonthlyFee(float monthlyFee) {
		this.monthlyFee = monthlyFee;
	}

	/**
	 * Calls, SMS and the monthly fee together.
	 */
	public float getTotalCost() {
		return totalCost;
	}

	/**
	 * Nothing here adds callCost, smsCost and monthlyFee, so the caller must store their sum;
	 * compareTo reads only this field.
	 */
	public void setTotalCost(float totalCost) {
		this.totalCost = totalCost;
	}

	@Override
	public int compareTo(PackageCost another) {
		// Ascending by total: 99.0 sorts before 120.5, equal totals compare as 0, and NaN sorts
		// after every number.
		return Float.compare(totalCost, another.totalCost);
	}
}
