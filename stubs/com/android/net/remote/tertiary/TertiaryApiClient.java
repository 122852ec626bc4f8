package com.android.net.remote.tertiary;

import com.android.remote.Cache;

import java.nio.charset.Charset;

/**
 * Stand-in for the API client of the cloud service behind archive/TertiaryFileSystem; the service
 * can't be reached here. The app key and secret are not needed: the account's files are kept in
 * the local folder {stubs.dir}/cloud/tertiary/{account} (see com.android.remote.Cache).
 */
public class TertiaryApiClient extends Cache {
    public TertiaryApiClient(String appKey, String appSecret, Charset charset, boolean trusted) {
        super("tertiary", "Tertiary", trusted);
    }
}
