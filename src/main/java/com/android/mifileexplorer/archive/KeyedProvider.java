package com.android.mifileexplorer.archive;

import com.android.remote.clients.ServiceClient;

import java.nio.charset.Charset;

/**
 * Storage of the CloudService.VDISK bookmarks, through the service's API client.
 */
public class KeyedProvider extends CachedStorage {
    protected KeyedProvider(Charset charset, boolean trusted) {
        setCache(new ServiceClient("vdisk", charset, trusted));
    }
}
