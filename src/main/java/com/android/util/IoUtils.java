package com.android.util;

import com.android.progress.ProgressListener;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Stream and file helpers. The copy helpers take optional copy options (the Properties of a file
 * operation, may be null) and a progress listener (may be null) that hears each chunk as
 * onProgress(bytes, total).
 */
public class IoUtils {

	/** Closes without throwing; null is ignored. */
	public static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (Exception ignored) {
			}
		}
	}

	/** Deletes a file, or a folder with everything in it. True when nothing is left. */
	public static boolean delete(File file) {
		if (file == null)
			return false;
		File[] children = file.isDirectory() ? file.listFiles() : null;
		if (children != null) {
			for (File child : children)
				delete(child);
		}
		return file.delete() || !file.exists();
	}

	/** Reads the whole stream as UTF-8 text and closes it. */
	public static String readString(InputStream in, int bufferSize) throws IOException {
		return readString(in, "UTF-8", bufferSize);
	}

	/** Reads the whole stream as text in the given charset and closes it. */
	public static String readString(InputStream in, String charset, int bufferSize) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			copyWithTotal(in, out, -1, bufferSize, null, true, null);
		} finally {
			closeQuietly(in);
		}
		return out.toString(charset);
	}

	public static long copyToFile(InputStream in, File file, int bufferSize, ProgressListener listener)
			throws IOException {
		return copyToFile(in, file, -1, bufferSize, listener, null);
	}

	public static long copyToFile(InputStream in, File file, int bufferSize, ProgressListener listener,
			Properties options) throws IOException {
		return copyToFile(in, file, -1, bufferSize, listener, options);
	}

	/** Writes the stream to the file (replacing it) and closes both. Returns the bytes written. */
	public static long copyToFile(InputStream in, File file, long total, int bufferSize,
			ProgressListener listener, Properties options) throws IOException {
		try {
			return copyWithTotal(in, new FileOutputStream(file), total, bufferSize, listener, true, options);
		} finally {
			closeQuietly(in);
		}
	}

	/** Copies and closes both streams. Returns the bytes written. */
	public static long copy(InputStream in, OutputStream out, int bufferSize, Properties options)
			throws IOException {
		try {
			return copyWithTotal(in, out, -1, bufferSize, null, true, options);
		} finally {
			closeQuietly(in);
		}
	}

	public static long copy(InputStream in, OutputStream out, int bufferSize, ProgressListener listener,
			boolean closeOutput, Properties options) throws IOException {
		return copyWithTotal(in, out, -1, bufferSize, listener, closeOutput, options);
	}

	/**
	 * Copies until the end of the input, which stays open. With closeOutput the output is closed,
	 * and a failing close (an upload not taken) throws; after a failed copy it is closed quietly.
	 * total (-1 when unknown) is handed to the listener. Returns the bytes written.
	 */
	public static long copyWithTotal(InputStream in, OutputStream out, long total, int bufferSize,
			ProgressListener listener, boolean closeOutput, Properties options) throws IOException {
		long count = 0;
		boolean closed = false;
		try {
			InputStream source = wrapStream(in, bufferSize, options, total);
			byte[] buffer = new byte[bufferSize];
			int n;
			while ((n = source.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				count += n;
				if (listener != null)
					listener.onProgress(n, total);
			}
			if (closeOutput) {
				closed = true;
				out.close();
			} else
				out.flush();
		} finally {
			if (closeOutput && !closed)
				closeQuietly(out);
		}
		return count;
	}

	/**
	 * The stream as it is to be written under the copy options: buffered, then encrypted with the
	 * "key" option when "encrypt" is "true", or decrypted when it is "false" (AES Crypt format).
	 * length is the length of the input (-1 when unknown).
	 */
	public static InputStream wrapStream(InputStream in, int bufferSize, Properties options, long length)
			throws IOException {
		InputStream buffered = new BufferedInputStream(in, bufferSize);
		String encrypt = options != null ? options.getProperty("encrypt") : null;
		if ("true".equals(encrypt))
			return AesCrypt.encrypt(buffered, options.getProperty("key", ""));
		if ("false".equals(encrypt))
			return AesCrypt.decrypt(buffered, options.getProperty("key", ""));
		return buffered;
	}

	/**
	 * The length of what wrapStream gives for an input of the given length; -1 for a decrypted
	 * stream, whose length shows only at its end.
	 */
	public static long getStreamLength(long length, Properties options) {
		String encrypt = options != null ? options.getProperty("encrypt") : null;
		if ("true".equals(encrypt))
			return AesCrypt.encryptedLength(length);
		if ("false".equals(encrypt))
			return -1;
		return length;
	}
}
