/*
 * Counts the bytes that pass through a stream for a ProgressListener, forwarding each successful
 * read as a delta with an unknown total. The data itself passes through unchanged.
 */
package com.android.progress;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reports every read to a listener as onProgress(bytesRead, -1). A null listener reports nothing.
 */
public class ProgressInputStream extends FilterInputStream {
	private final ProgressListener listener;

	public ProgressInputStream(InputStream in, ProgressListener listener) {
		super(in);
		this.listener = listener;
	}

	@Override
	public int read() throws IOException {
		int b = super.read();
		// End of stream (-1) is not reported.
		if (b >= 0 && listener != null)
			listener.onProgress(1, -1);
		return b;
	}

	@Override
	public int read(byte[] buffer, int offset, int count) throws IOException {
		int n = super.read(buffer, offset, count);
		// Reads that return 0 or -1 report nothing.
		if (n > 0 && listener != null)
			listener.onProgress(n, -1);
		return n;
	}
}
