package com.android.net.http.server.upload;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Reads a multipart/form-data request body (RFC 7578) as it streams in and hands each part to an
 * UploadCallback: parts with a file name go to saveFile, the other fields to drainStream.
 */
public class UploadParser {

	private static final int BUFFER_SIZE = 16384;
	private static final int MAX_HEADER_SIZE = 16384;

	private InputStream in;
	private byte[] buf;
	private int head;
	private int tail;
	private byte[] delimiter;

	public void parse(HttpRequest request, UploadCallback callback) throws IOException {

		if (!(request instanceof HttpEntityEnclosingRequest)) {
			throw new IOException("No request body");
		}
		HttpEntity entity = ((HttpEntityEnclosingRequest) request).getEntity();
		if (entity == null) {
			throw new IOException("No request body");
		}

		Header typeHeader = request.getFirstHeader("Content-Type");
		if (typeHeader == null) {
			typeHeader = entity.getContentType();
		}
		String contentType = typeHeader == null ? null : typeHeader.getValue();
		if (contentType == null || !contentType.toLowerCase(Locale.ENGLISH).startsWith("multipart/form-data")) {
			throw new IOException("Not a multipart/form-data request: " + contentType);
		}
		String boundary = getParameters(contentType).get("boundary");
		if (boundary == null || boundary.length() == 0) {
			throw new IOException("No boundary in " + contentType);
		}

		this.in = entity.getContent();
		this.delimiter = ("\r\n--" + boundary).getBytes("ISO-8859-1");
		this.buf = new byte[BUFFER_SIZE + delimiter.length];
		// The body starts with "--boundary": a CRLF put before it makes the first delimiter look
		// like the others.
		this.buf[0] = '\r';
		this.buf[1] = '\n';
		this.head = 0;
		this.tail = 2;

		try {
			// Skip the preamble
			drain(new PartInputStream());

			while (true) {
				int b1 = readByte();
				int b2 = readByte();
				if (b1 == '-' && b2 == '-') {
					// Close delimiter; the epilogue is ignored
					break;
				}
				// Transport padding may follow the delimiter before its CRLF
				while (b1 != '\r' || b2 != '\n') {
					if (b2 < 0) {
						throw new IOException("Multipart body ended unexpectedly");
					}
					b1 = b2;
					b2 = readByte();
				}

				Map headers = readHeaders();
				Map<String, String> disposition = getParameters((String) headers.get("content-disposition"));
				String fieldName = disposition.get("name");
				String fileName = disposition.get("filename");

				PartInputStream part = new PartInputStream();
				if (fileName != null) {
					callback.saveFile(fieldName, part, fileName, (String) headers.get("content-type"), headers);
				} else {
					callback.drainStream(fieldName, part);
				}
				// Whatever the callback left unread is skipped up to the next delimiter
				drain(part);
			}
		} finally {
			in.close();
		}
	}

	/**
	 * Reads the header lines of a part up to the empty line; names in lower case, values as UTF-8.
	 */
	private Map readHeaders() throws IOException {

		Map<String, String> headers = new HashMap<String, String>();
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int total = 0;
		while (true) {
			int b = readByte();
			if (b < 0) {
				throw new IOException("Multipart body ended in part headers");
			}
			if (++total > MAX_HEADER_SIZE) {
				throw new IOException("Part headers too large");
			}
			if (b != '\n') {
				line.write(b);
				continue;
			}
			String text = line.toString("UTF-8");
			line.reset();
			if (text.endsWith("\r")) {
				text = text.substring(0, text.length() - 1);
			}
			if (text.length() == 0) {
				return headers;
			}
			int colon = text.indexOf(':');
			if (colon > 0) {
				headers.put(text.substring(0, colon).trim().toLowerCase(Locale.ENGLISH), text.substring(colon + 1).trim());
			}
		}
	}

	/**
	 * Splits a header value such as {@code form-data; name="a"; filename="b.txt"} into its
	 * parameters (names in lower case, quotes and escapes removed).
	 */
	private static Map<String, String> getParameters(String value) {

		Map<String, String> params = new HashMap<String, String>();
		if (value == null) {
			return params;
		}
		List<String> items = new ArrayList<String>();
		StringBuilder item = new StringBuilder();
		boolean quoted = false;
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (quoted && c == '\\' && i + 1 < value.length()) {
				item.append(c).append(value.charAt(++i));
			} else if (c == '"') {
				quoted = !quoted;
				item.append(c);
			} else if (c == ';' && !quoted) {
				items.add(item.toString());
				item.setLength(0);
			} else {
				item.append(c);
			}
		}
		items.add(item.toString());

		for (String param : items) {
			int eq = param.indexOf('=');
			if (eq <= 0) {
				continue;
			}
			String name = param.substring(0, eq).trim().toLowerCase(Locale.ENGLISH);
			String val = param.substring(eq + 1).trim();
			if (val.length() >= 2 && val.startsWith("\"") && val.endsWith("\"")) {
				StringBuilder unquoted = new StringBuilder();
				for (int i = 1; i < val.length() - 1; i++) {
					char c = val.charAt(i);
					if (c == '\\' && i + 1 < val.length() - 1) {
						c = val.charAt(++i);
					}
					unquoted.append(c);
				}
				val = unquoted.toString();
			}
			params.put(name, val);
		}
		return params;
	}

	private static void drain(InputStream part) throws IOException {
		byte[] skip = new byte[4096];
		while (part.read(skip) >= 0) {
		}
	}

	/**
	 * Moves the unread bytes to the front of the buffer and reads more behind them.
	 * Returns false at the end of the body.
	 */
	private boolean fill() throws IOException {

		if (head > 0) {
			System.arraycopy(buf, head, buf, 0, tail - head);
			tail -= head;
			head = 0;
		}
		if (tail == buf.length) {
			return true;
		}
		int n = in.read(buf, tail, buf.length - tail);
		if (n < 0) {
			return false;
		}
		tail += n;
		return true;
	}

	private int readByte() throws IOException {

		while (head == tail) {
			if (!fill()) {
				return -1;
			}
		}
		return buf[head++] & 0xff;
	}

	private int indexOfDelimiter() {

		outer:
		for (int i = head; i <= tail - delimiter.length; i++) {
			for (int j = 0; j < delimiter.length; j++) {
				if (buf[i + j] != delimiter[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	/**
	 * The body of one part: it ends at the next delimiter, which it consumes.
	 */
	private class PartInputStream extends InputStream {

		private boolean ended;

		@Override
		public int read() throws IOException {
			byte[] one = new byte[1];
			int n;
			while ((n = read(one, 0, 1)) == 0) {
			}
			return n < 0 ? -1 : one[0] & 0xff;
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException {

			if (ended) {
				return -1;
			}
			if (len == 0) {
				return 0;
			}
			while (true) {
				int pos = indexOfDelimiter();
				if (pos == head) {
					head += delimiter.length;
					ended = true;
					return -1;
				}
				// Without a delimiter in sight, the last delimiter.length - 1 bytes may start one
				int avail = pos >= 0 ? pos - head : tail - head - delimiter.length + 1;
				if (avail > 0) {
					int n = Math.min(len, avail);
					System.arraycopy(buf, head, b, off, n);
					head += n;
					return n;
				}
				int before = tail - head;
				if (!fill() || (tail - head == before && tail == buf.length)) {
					throw new IOException("Multipart body ended unexpectedly");
				}
			}
		}
	}
}
