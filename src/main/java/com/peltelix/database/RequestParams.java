/*
 * Holds one named parameter with a label, hint, note and count; the with-methods return the same
 * object so values can be set in a chain.
 */
package com.peltelix.database;

public class RequestParams {
	private String name;
	private String value;
	private String label;
	private String hint;
	private String note;
	private int count = 0;

	public String getName() {
		return name;
	}
	
	public RequestParams withName(String name) {
		this.name = name;
		return this;
	}
	public int getCount() {
		return count;
	}
	public RequestParams withCount(int count) {
		this.count = count;
		return this;
	}

	public String getValue() {
		return value;
	}

	public RequestParams withValue(String value) {
		this.value = value;
		return this;
	}

	public String getLabel() {
		return label;
	}

	public RequestParams withLabel(String label) {
		this.label = label;
		return this;
	}

	public String getHint() {
		return hint;
	}

	/**
	 * hint and note use plain setters that return nothing, so they cannot be chained and need
	 * separate statements.
	 */
	public void setHint(String hint) {
		this.hint = hint;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}
	
}
