package com.android.http.server.handler;

import com.android.mifileexplorer.fileops.SkinResources;
import com.android.util.IoUtils;

import f.a.b.g.d_2;
import f.a.b.n.k;
import f.a.b.r;
import f.a.b.u;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class CssHandler implements k {

    private final Map cache = new HashMap();

    @Override
    public void a(r request, u response,
                  f.a.b.n.d_2 context) throws UnsupportedEncodingException {

        String requestUri = request.h().c();

        try {

            if (!cache.containsKey(requestUri)) {
                InputStream is = SkinResources.openAsset("server" + requestUri);
                String contents = IoUtils.readString(is, 16384);
                cache.put(requestUri, contents);
            }

            response.a(200);
            response.b("Content-Type", "text/css");
            response.a(new d_2(((String) cache.get(requestUri))
                    .getBytes("UTF-8")));
        } catch (final Exception e) {
            response.a(500);
            response.b("Content-Type", "text/plain");
            response
                    .a(new d_2("Error while opening from assets!"
                            .getBytes("UTF-8")));
        }
    }

}
