package com.android.remote.clients.encodedname;

import com.android.remote.Cache;

import java.nio.charset.Charset;

/**
 * Stand-in for the API client of the cloud service behind archive/EncodedNameStorage; the service
 * can't be reached here. The account's files are kept in the local folder
 * {stubs.dir}/cloud/encodedname/{account} (see com.android.remote.Cache).
 */
public class EncodedNameClient extends Cache {
    public EncodedNameClient(String clientId, String clientSecret, Charset charset, boolean trusted) {
        super("encodedname", "EncodedName", trusted);
    }
}
