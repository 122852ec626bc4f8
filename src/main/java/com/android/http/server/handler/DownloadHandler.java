/*
 * Streams the one FileItem given at construction, whatever path is requested, either as a whole
 * body or as a single byte range. The value from getModified() serves throughout as the file's
 * total length: for the 200 entity, the suffix range and the Content-Range total.
 */
package com.android.http.server.handler;

import com.android.mifileexplorer.FileItem;
import com.android.mifileexplorer.archive.FileSystemRegistry;
import com.android.mifileexplorer.settings.PathUtils;

import org.apache.http.Header;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;

public class DownloadHandler implements HttpRequestHandler {

    private FileItem file;

    public DownloadHandler(FileItem file) {
        this.file = file;
    }

    @Override
    public void handle(HttpRequest request, HttpResponse response, HttpContext context) {

        try {

            String filePath = PathUtils.getFileName(file.getPath2());

            // Only the item's own fields are compared here; the request URI is never read.
            if (!file.getPath().equals(filePath)) {
                response.setStatusCode(404);
            } else {
                Header range;

                range = request.getFirstHeader("Range");

                if (range == null) {
                    response.setStatusCode(200);
                    response.setEntity(new InputStreamEntity(
                            FileSystemRegistry.getRaw(file.getPath2()).openStream(file, 0L),
                            file.getModified()));
                } else {

                    long start = 0;
                    long end = -1;
                    if (!range.getValue().startsWith("bytes=")) {
                        // A Range header without the "bytes=" unit lands in the catch below and
                        // gets a 403.
                        throw new Exception();
                    }

                    final String rangeValue = range.getValue().substring(6);
                    final int dashPos = rangeValue.indexOf('-');

                    if (dashPos > 0) {

                        try {
                            start = Long.parseLong(rangeValue.substring(0, dashPos));

							// This is checked before the end is parsed: with a length of 1000,
							// "bytes=1000-" gives a 416 with no body.
							if (start >= file.getModified()) {
								response.setStatusCode(416);
								return;
							}

                            // An open range such as "bytes=100-" makes this parse fail, which
                            // leaves end at -1.
                            end = Long.parseLong(rangeValue.substring(dashPos + 1));
                        } catch (NumberFormatException e) {
                        }
                    } else if (dashPos == 0) {
                        try {
                            // Suffix form: with a length of 1000, "bytes=-300" gives start 700,
                            // and end is filled in below as 999.
                            start = Math.max(0, file.getModified() - Long.parseLong(rangeValue.substring(1)));
                        } catch (NumberFormatException e) {
                        }
                    }

                    if (end < 0) {
                        end = file.getModified() - 1;

                    }

                    response.addHeader("Content-Range", "bytes " + start + "-" + end + "/" + file.getModified());
                    // For "bytes=700-999" this is 300; a reversed range is clamped to an empty
                    // body.
                    long newLen = Math.max(0, end - start + 1);

                    response.setStatusCode(206);
                    response.setEntity(new InputStreamEntity(FileSystemRegistry.getRaw(file.getPath2()).openStream(file, start), newLen));

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            response.setStatusCode(403);
        }
    }
}
