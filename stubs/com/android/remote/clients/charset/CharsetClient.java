package com.android.remote.clients.charset;

import com.android.remote.Cache;

import java.nio.charset.Charset;

/**
 * Stand-in for the API client of the cloud service behind archive/CharsetStorage; the service
 * can't be reached here. The account's files are kept in the local folder
 * {stubs.dir}/cloud/charset/{account} (see com.android.remote.Cache).
 */
public class CharsetClient extends Cache {
    public CharsetClient(Charset charset, boolean trusted) {
        super("charset", "Charset", trusted);
    }
}
