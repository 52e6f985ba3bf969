/*
 * Copies one stream into another in 4 KB chunks and returns the number of bytes copied. Both
 * streams are closed in every case, so callers cannot reuse them afterwards.
 */
package com.evdavan.sdk.util;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 流复制，复制完成后关闭两个流。
 */
public final class StreamUtil {

	public static long copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[4096];
			long total = 0;
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
				total += read;
			}
			out.flush();
			return total;
		} finally {
			// Close errors are swallowed so they cannot replace an exception thrown by the copy.
			close(in);
			close(out);
		}
	}

	private static void close(Closeable c) {
		try {
			if (c != null)
				c.close();
		} catch (IOException ignored) {
		}
	}
}
