package com.android.mifileexplorer.archive;

import com.android.remote.clients.ServiceClient;

import java.nio.charset.Charset;

/**
 * Storage of the CloudService.SUGAR_SYNC bookmarks, through the service's API client.
 */
public class SignedProvider extends CachedStorage {
    protected SignedProvider(Charset charset, boolean trusted) {
        setCache(new ServiceClient("sugarsync", charset, trusted));
    }
}
