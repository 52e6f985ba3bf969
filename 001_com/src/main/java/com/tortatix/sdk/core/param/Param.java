/*
 * Keeps a config value as its raw string and parses it again on each getter call, after trimming.
 * Parsing getters need a non-null value. getIntValue and getFloatValue throw NumberFormatException
 * on bad text, while getBooleanValue returns false for anything but "true" in any case.
 */
package com.tortatix.sdk.core.param;

/**
 * One config value, kept as read and parsed on demand.
 */
public class Param {

	private final String	name;
	private final String	value;
	private final boolean	required;

	public Param(String name, String value, boolean required) {
		this.name = name;
		this.value = value;
		this.required = required;
	}

	public int getIntValue() {
		return Integer.parseInt(value.trim());
	}

	public String getStringValue() {
		return value;
	}

	public boolean getBooleanValue() {
		return Boolean.parseBoolean(value.trim());
	}

	public float getFloatValue() {
		return Float.parseFloat(value.trim());
	}
}
