package com.android.net.http.server.upload;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * Receives the parts of a multipart/form-data body, one at a time, as UploadParser reads them.
 * The stream of a part ends where the part ends.
 */
public interface UploadCallback {

	/** A plain form field (a part without a file name). */
	void drainStream(String fieldName, InputStream in) throws IOException;

	/** A file part; headers holds the part's headers, names in lower case. */
	void saveFile(String fieldName, InputStream in, String fileName, String contentType, Map headers)
			throws IOException;
}
