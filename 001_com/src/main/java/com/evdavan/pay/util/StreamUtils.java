/*
 * Reads a whole input stream into bytes or text. toByteArray collects 4096-byte reads in a
 * ByteArrayBuffer. toString decodes through an InputStreamReader and copy into a
 * StringBuilderWriter. Neither method closes the stream, so the caller keeps ownership of it.
 */
package com.evdavan.pay.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;

public final class StreamUtils {
	public static final char SEPARATOR_CHAR = File.separatorChar;
	public static final String LINE_SEPARATOR;

	static {
		// The line separator is whatever PrintWriter.println writes, captured in a small writer
		// sized for it.
		StringBuilderWriter stringBuilderWriter = new StringBuilderWriter(
				(byte) 0);
		PrintWriter printWriter = new PrintWriter(stringBuilderWriter);
		printWriter.println();
		LINE_SEPARATOR = stringBuilderWriter.toString();
		printWriter.close();
	}

	private static long copy(Reader reader, Writer writer) throws IOException {
		char[] buffer = new char[4096];
		long total = 0;
		while (true) {
			int read = reader.read(buffer);
			// End of stream ends the loop, and the number of chars copied is returned.
			if (-1 == read) {
				return total;
			}
			writer.write(buffer, 0, read);
			total += (long) read;
		}
	}

	public static byte[] toByteArray(InputStream inputStream) throws IOException {
		ByteArrayBuffer byteArrayBuffer = new ByteArrayBuffer();
		byte[] buffer = new byte[4096];
		while (true) {
			int read = inputStream.read(buffer);
			if (-1 == read) {
				break;
			}
			byteArrayBuffer.write(buffer, 0, read);
		}
		return byteArrayBuffer.toByteArray();
	}

	public static String toString(InputStream inputStream) throws IOException {
		Writer stringBuilderWriter = new StringBuilderWriter();
		// Decodes with the platform default charset.
		copy(new InputStreamReader(inputStream), stringBuilderWriter);
		return stringBuilderWriter.toString();
	}
}
