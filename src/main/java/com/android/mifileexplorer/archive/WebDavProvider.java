package com.android.mifileexplorer.archive;

import com.android.remote.clients.ServiceClient;

import java.nio.charset.Charset;

/**
 * Storage of the CloudService.KANBOX bookmarks, through the service's API client.
 */
public class WebDavProvider extends CachedStorage {
    protected WebDavProvider(Charset charset, boolean trusted) {
        setCache(new ServiceClient("kanbox", charset, trusted));
    }
}
