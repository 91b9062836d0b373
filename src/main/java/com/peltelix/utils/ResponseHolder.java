/*
 * Process-wide holder for one string, starting as null. Only getInstance is synchronized; the
 * getter and setter are not.
 */
package com.peltelix.utils;

public class ResponseHolder {
	private String value;
	private static ResponseHolder instance;

	public synchronized static ResponseHolder getInstance() {
		if (instance == null) {
			instance = new ResponseHolder();
		}
		return instance;
	}

	private ResponseHolder() {

	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
