package com.android.http.server.handler;

import com.android.mifileexplorer.fileops.SkinResources;

import f.a.b.g.d_2;
import f.a.b.g.h_2;
import f.a.b.n.k;
import f.a.b.r;
import f.a.b.u;

import java.io.UnsupportedEncodingException;

public class PngHandler implements k {

	@Override
	public void a(r request, u response,
			f.a.b.n.d_2 context) throws UnsupportedEncodingException {

		String requestUri = request.h().c();

		try {

			response.a(200);
			response.b("Content-Type", "image/png");
			response.a(new h_2(SkinResources
					.openAsset("server/" + requestUri)));
		} catch (final Exception e) {
			response.a(500);
			response
					.a(new d_2("Error while opening from assets!"
						.getBytes("UTF-8")));
		}
	}
}
