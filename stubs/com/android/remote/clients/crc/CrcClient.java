package com.android.remote.clients.crc;

import com.android.remote.Cache;

import java.nio.charset.Charset;

/**
 * Stand-in for the API client of the cloud service behind archive/CrcStorage; the service
 * can't be reached here. The account's files are kept in the local folder
 * {stubs.dir}/cloud/crc/{account} (see com.android.remote.Cache).
 */
public class CrcClient extends Cache {
    public CrcClient(String clientId, Charset charset, boolean trusted) {
        super("crc", "Crc", trusted);
    }
}
