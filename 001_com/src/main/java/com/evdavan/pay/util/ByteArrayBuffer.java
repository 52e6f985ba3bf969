/*
 * Collects written bytes in a list of chunks, so growing never copies bytes already written. count
 * is the total written, currentBuffer is the chunk being filled and baseCount is the number of
 * bytes held by earlier chunks. That makes count - baseCount the write position inside
 * currentBuffer. toByteArray joins the chunks into one array of exactly count bytes.
 */
package com.evdavan.pay.util;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ByteArrayBuffer extends OutputStream {
	private static final byte[] EMPTY_BYTES = new byte[0];
	private int count;
	private int index;
	private int baseCount;
	private byte[] currentBuffer;
	private final List<byte[]> buffers = new ArrayList<byte[]>();

	public ByteArrayBuffer() {
		synchronized (this) {
			addBuffer(1024);
		}
	}

	private void addBuffer(int minCapacity) {
		if (index < buffers.size() - 1) {
			baseCount += currentBuffer.length;
			index++;
			currentBuffer = buffers.get(index);
		} else {
			if (currentBuffer == null) {
				baseCount = 0;
			} else {
				// Each new chunk is at least double the previous one. Example: with a full
				// 1024-byte first chunk, write(int) calls addBuffer(1025), giving max(2048, 1025 -
				// 0) = 2048 and baseCount 1024.
				minCapacity = Math.max(currentBuffer.length << 1, minCapacity - baseCount);
				baseCount += currentBuffer.length;
			}
			index++;
			currentBuffer = new byte[minCapacity];
			buffers.add(currentBuffer);
		}
	}

	public final synchronized byte[] toByteArray() {
		int remaining = count;
		if (remaining != 0) {
			byte[] result = new byte[remaining];
			int resultIndex = 0;
			Iterator<byte[]> iterator = buffers.iterator();
			while (iterator.hasNext()) {
				byte[] buffer = iterator.next();
				// The last chunk is usually only partly filled, so only the remaining count is
				// copied from it.
				int length = Math.min(buffer.length, remaining);
				System.arraycopy(buffer, 0, result, resultIndex, length);
				resultIndex += length;
				remaining -= length;
				if (remaining == 0) {
					break;
				}
			}
			return result;
		} else {
			// An empty buffer returns one shared zero-length array.
			byte[] result = EMPTY_BYTES;
			return result;
		}
	}

	@Override
	public final void close() throws IOException {
	}

	@Override
	public final String toString() {
		// Decodes with the platform default charset.
		return new String(toByteArray());
	}

	@Override
	public final synchronized void write(int value) {
		int position = count - baseCount;
		if (position == currentBuffer.length) {
			addBuffer(count + 1);
			position = 0;
		}
		currentBuffer[position] = (byte) value;
		count++;
	}

	@Override
	public final void write(byte[] baseBuffer, int length, int len) {
		if (length < 0 || length > baseBuffer.length || len < 0
				|| length + len > baseBuffer.length || length + len < 0) {
			throw new IndexOutOfBoundsException();
		} else if (len != 0) {
			synchronized (this) {
				int newCount = count + len;
				int position = count - baseCount;
				int remaining = len;
				while (remaining > 0) {
					int copyLength = Math.min(remaining, currentBuffer.length - position);
					// The source position is derived from what is left to copy. With length 2 and
					// len 5 the first copy starts at 2; if 3 bytes fit, the next copy starts at 5,
					// in a new chunk.
					System.arraycopy(baseBuffer, (length + len) - remaining,
							currentBuffer, position, copyLength);
					remaining -= copyLength;
					if (remaining > 0) {
						addBuffer(newCount);
						position = 0;
					}
				}
				count = newCount;
			}
		}
	}
}
