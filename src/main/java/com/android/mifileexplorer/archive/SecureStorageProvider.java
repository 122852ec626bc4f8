package com.android.mifileexplorer.archive;

import com.android.remote.clients.ServiceClient;

import java.nio.charset.Charset;

/**
 * Storage of the CloudService.IDRIVE bookmarks, through the service's API client.
 */
public class SecureStorageProvider extends CachedStorage {
    protected SecureStorageProvider(Charset charset, boolean trusted) {
        setCache(new ServiceClient("idrive", charset, trusted));
    }
}
