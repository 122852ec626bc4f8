package com.android.net.remote.quaternary;

import com.android.remote.Cache;

import java.nio.charset.Charset;

/**
 * Stand-in for the API client of the cloud service behind archive/QuaternaryFileSystem; the service
 * can't be reached here. The app key and secret are not needed: the account's files are kept in
 * the local folder {stubs.dir}/cloud/quaternary/{account} (see com.android.remote.Cache).
 */
public class QuaternaryApiClient extends Cache {
    public QuaternaryApiClient(String appKey, String appSecret, Charset charset, boolean trusted) {
        super("quaternary", "Quaternary", trusted);
    }
}
