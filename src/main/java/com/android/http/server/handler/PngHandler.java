/*
 * Streams a listing icon from the app's "server" assets, at "server" plus the request URI, opening
 * the asset anew on every request with no caching.
 */
package com.android.http.server.handler;

import com.android.mifileexplorer.fileops.SkinResources;

import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;

import java.io.UnsupportedEncodingException;

public class PngHandler implements HttpRequestHandler {

	@Override
	public void handle(HttpRequest request, HttpResponse response,
			HttpContext context) throws UnsupportedEncodingException {

		String requestUri = request.getRequestLine().getUri();

		try {

			response.setStatusCode(200);
			response.addHeader("Content-Type", "image/png");
			// No length is given, so the entity's length is unknown and the content layer decides
			// how to frame it.
			response.setEntity(new InputStreamEntity(SkinResources
					.openAsset("server" + requestUri)));
		} catch (final Exception e) {
			// A missing asset ends up as a 500.
			response.setStatusCode(500);
			response
					.setEntity(new ByteArrayEntity("Error while opening from assets!"
						.getBytes("UTF-8")));
		}
	}
}
