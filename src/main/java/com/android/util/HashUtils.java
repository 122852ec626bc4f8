package com.android.util;

import android.webkit.MimeTypeMap;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * Digests as lower-case hex text, and the MIME types of file extensions.
 */
public class HashUtils {
	private static final char[] HEX = "0123456789abcdef".toCharArray();

	/** MD5 of the stream's content; "" when it can't be read. */
	public static String md5(InputStream in, boolean close) {
		return digest("MD5", in, close);
	}

	/** SHA-1 of the stream's content; "" when it can't be read. */
	public static String sha1(InputStream in, boolean close) {
		return digest("SHA-1", in, close);
	}

	/** MD5 of the bytes: how passwords are stored (app lock, FTP server). */
	public static String hash(byte[] data) {
		return toHex(getDigest("MD5").digest(data));
	}

	/** The MIME type of an extension without the dot, or null when unknown. */
	public static String getMimeType(String extension) {
		return extension == null ? null
				: MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.ROOT));
	}

	/** The known MIME types of the extensions, each once; unknown extensions are left out. */
	public static List<String> toMimeTypes(Collection<?> extensions) {
		List<String> types = new ArrayList<String>();
		for (Object extension : extensions) {
			String type = getMimeType(String.valueOf(extension));
			if (type != null && !types.contains(type))
				types.add(type);
		}
		return types;
	}

	private static String digest(String algorithm, InputStream in, boolean close) {
		MessageDigest md = getDigest(algorithm);
		byte[] buffer = new byte[16384];
		try {
			int n;
			while ((n = in.read(buffer)) != -1)
				md.update(buffer, 0, n);
			return toHex(md.digest());
		} catch (IOException e) {
			return "";
		} finally {
			if (close)
				IoUtils.closeQuietly(in);
		}
	}

	private static MessageDigest getDigest(String algorithm) {
		try {
			return MessageDigest.getInstance(algorithm);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String toHex(byte[] bytes) {
		char[] out = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			out[i * 2] = HEX[(bytes[i] >> 4) & 0xf];
			out[i * 2 + 1] = HEX[bytes[i] & 0xf];
		}
		return new String(out);
	}
}
