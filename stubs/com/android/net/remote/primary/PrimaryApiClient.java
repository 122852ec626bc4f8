package com.android.net.remote.primary;

import com.android.remote.Cache;

import java.nio.charset.Charset;

/**
 * Stand-in for the API client of the cloud service behind archive/PrimaryFileSystem; the service
 * can't be reached here. The app key and secret are not needed: the account's files are kept in
 * the local folder {stubs.dir}/cloud/primary/{account} (see com.android.remote.Cache).
 */
public class PrimaryApiClient extends Cache {
    public PrimaryApiClient(String appKey, String appSecret, Charset charset, boolean trusted) {
        super("primary", "Primary", trusted);
    }
}
