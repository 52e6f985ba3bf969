/*
 * A Writer that appends everything to an in-memory StringBuilder, which toString reads back.
 */
package com.evdavan.pay.util;

import java.io.Serializable;
import java.io.Writer;

public final class StringBuilderWriter extends Writer implements
		Serializable {
	private final StringBuilder builder;

	public StringBuilderWriter() {
		builder = new StringBuilder();
	}

	/**
	 * The byte argument only selects this constructor; its value is ignored and the builder starts
	 * with capacity 4.
	 */
	public StringBuilderWriter(byte b) {
		builder = new StringBuilder(4);
	}

	@Override
	public final Writer append(char value) {
		builder.append(value);
		return this;
	}

	@Override
	public final Writer append(CharSequence charSequence) {
		builder.append(charSequence);
		return this;
	}

	@Override
	public final Writer append(CharSequence charSequence, int start, int end) {
		builder.append(charSequence, start, end);
		return this;
	}

	/**
	 * close and flush do nothing, so the writer keeps accepting text and toString still works
	 * after close.
	 */
	@Override
	public final void close() {
	}

	@Override
	public final void flush() {
	}

	@Override
	public final String toString() {
		return builder.toString();
	}

	@Override
	public final void write(String str) {
		// Null strings and arrays are skipped silently instead of raising an exception.
		if (str != null) {
			builder.append(str);
		}
	}

	@Override
	public final void write(char[] chars, int offset, int length) {
		if (chars != null) {
			builder.append(chars, offset, length);
		}
	}
}
