package com.belnotec.tools;

/**
 * A spinner item: the key (id) sent to the server and the value shown.
 */
public class SpinnerData {
	private String key;
	private String value;

	public SpinnerData(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	/** The text the spinner shows. */
	@Override
	public String toString() {
		return value == null ? "" : value;
	}
}
