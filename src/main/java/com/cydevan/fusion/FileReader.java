/*
 * Reads a named app asset into a direct ByteBuffer, copying it through a per-thread 64 KB scratch
 * array.
 */
package com.cydevan.fusion;

import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;

class FileReader {
	// Per-thread scratch buffer used for copying asset data
	private static ThreadLocal<byte[]> smReadBuffer = new ThreadLocal<byte[]>() {
		protected byte[] initialValue() {
			return createReadBuffer();
		}

		protected byte[] createReadBuffer() {
			return new byte[65536];
		}
	};

	public static ByteBuffer readFile(String filename) throws IOException {
		InputStream inputStream = Globals.getActivity().getAssets()
				.open(filename);

		try {
			ByteBuffer result = ByteBuffer.allocateDirect(inputStream
					.available());
			((Buffer) result).rewind();

			// Each thread reuses one array across calls instead of allocating one per read.
			byte[] b = smReadBuffer.get();
			int size = inputStream.read(b);
			while (size != -1) {
				result.put(b, 0, size);
				size = inputStream.read(b);
			}
			// The position is left after the last byte copied, so callers must flip the buffer
			// before reading it.
			return result;
		} finally {
			inputStream.close();
		}
	}
}
