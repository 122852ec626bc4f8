package com.android.mifileexplorer.archive;

import com.android.remote.clients.ServiceClient;

import java.nio.charset.Charset;

/**
 * Storage of the CloudService.KUAIPAN bookmarks, through the service's API client.
 */
public class OAuthStorageProvider extends CachedStorage {
    protected OAuthStorageProvider(Charset charset, boolean trusted) {
        setCache(new ServiceClient("kuaipan", charset, trusted));
    }
}
