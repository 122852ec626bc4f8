package com.android.net.remote.secondary;

import com.android.remote.Cache;

import java.nio.charset.Charset;

/**
 * Stand-in for the API client of the cloud service behind archive/SecondaryFileSystem; the service
 * can't be reached here. The app key and secret are not needed: the account's files are kept in
 * the local folder {stubs.dir}/cloud/secondary/{account} (see com.android.remote.Cache).
 */
public class SecondaryApiClient extends Cache {
    public SecondaryApiClient(String appKey, String appSecret, Charset charset, boolean trusted) {
        super("secondary", "Secondary", trusted);
    }
}
