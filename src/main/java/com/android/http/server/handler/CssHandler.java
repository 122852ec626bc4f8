/*
 * Serves the listing stylesheet from the app's "server" assets. Each loaded text is cached in a
 * synchronized map keyed by the request URI, so later requests for the same URI skip reading the
 * asset.
 */
package com.android.http.server.handler;

import com.android.mifileexplorer.fileops.SkinResources;
import com.android.util.IoUtils;

import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class CssHandler implements HttpRequestHandler {

    /**
     * The map holds only successful loads; a failed read leaves no entry, so that URI is read
     * again on the next request.
     */
    private final Map cache = Collections.synchronizedMap(new HashMap());

    @Override
    public void handle(HttpRequest request, HttpResponse response,
                  HttpContext context) throws UnsupportedEncodingException {

        String requestUri = request.getRequestLine().getUri();

        try {

            if (!cache.containsKey(requestUri)) {
                // The asset path is "server" plus the raw URI, so "/style.css" becomes
                // "server/style.css".
                InputStream is = SkinResources.openAsset("server" + requestUri);
                String contents = IoUtils.readString(is, 16384);
                cache.put(requestUri, contents);
            }

            response.setStatusCode(200);
            response.addHeader("Content-Type", "text/css");
            response.setEntity(new ByteArrayEntity(((String) cache.get(requestUri))
                    .getBytes("UTF-8")));
        } catch (final Exception e) {
            // Any failure, including a missing asset, becomes a 500 with a plain-text body.
            response.setStatusCode(500);
            response.addHeader("Content-Type", "text/plain");
            response
                    .setEntity(new ByteArrayEntity("Error while opening from assets!"
                            .getBytes("UTF-8")));
        }
    }

}
