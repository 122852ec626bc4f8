package com.android.mifileexplorer.archive;

import com.android.remote.clients.ServiceClient;

import java.nio.charset.Charset;

/**
 * Storage of the CloudService.DRIVE bookmarks, through the service's API client.
 */
public class GoogleDriveProvider extends CachedStorage {
    protected GoogleDriveProvider(Charset charset, boolean trusted) {
        setCache(new ServiceClient("drive", charset, trusted));
    }
}
