package com.android.mifileexplorer.archive;

import com.android.remote.clients.ServiceClient;

import java.nio.charset.Charset;

/**
 * Storage of the CloudService.FOR_SYNC bookmarks, through the service's API client.
 */
public class GenericCloudProvider extends CachedStorage {
    protected GenericCloudProvider(Charset charset, boolean trusted) {
        setCache(new ServiceClient("forsync", charset, trusted));
    }
}
