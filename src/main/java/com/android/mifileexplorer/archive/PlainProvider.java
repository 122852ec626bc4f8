package com.android.mifileexplorer.archive;

import com.android.remote.clients.ServiceClient;

import java.nio.charset.Charset;

/**
 * Storage of the WebDAV and HTTP bookmarks (CloudService.DAV, DAVS, WEBDAV, WEBDAVS, HTTP, HTTPS),
 * through a storage API client.
 */
public class PlainProvider extends CachedStorage {
    protected PlainProvider(Charset charset, boolean trusted) {
        setCache(new ServiceClient("dav", charset, trusted));
    }
}
