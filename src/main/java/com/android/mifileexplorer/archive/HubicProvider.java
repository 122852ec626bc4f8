package com.android.mifileexplorer.archive;

import com.android.remote.clients.ServiceClient;

import java.nio.charset.Charset;

/**
 * Storage of the CloudService.HUBIC bookmarks, through the service's API client.
 */
public class HubicProvider extends CachedStorage {
    protected HubicProvider(Charset charset, boolean trusted) {
        setCache(new ServiceClient("hubic", charset, trusted));
    }
}
