package com.android.remote.clients.fixedkey;

import com.android.remote.Cache;

import java.nio.charset.Charset;

/**
 * Stand-in for the API client of the cloud service behind archive/FixedKeyStorage; the service
 * can't be reached here. The account's files are kept in the local folder
 * {stubs.dir}/cloud/fixedkey/{account} (see com.android.remote.Cache).
 */
public class FixedKeyClient extends Cache {
    public FixedKeyClient(String clientId, String clientSecret, Charset charset, boolean trusted) {
        super("fixedkey", "FixedKey", trusted);
    }
}
