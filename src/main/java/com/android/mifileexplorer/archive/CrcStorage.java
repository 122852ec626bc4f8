/*
 * Installs a CrcClient, built with a client id, charset and folder flag, as the inherited cache.
 */
package com.android.mifileexplorer.archive;

import com.android.remote.clients.crc.CrcClient;

import java.nio.charset.Charset;

public class CrcStorage extends CachedStorage {
    protected CrcStorage(Charset encoding, boolean keepFolders) {
        setCache(new CrcClient("YOUR_CLIENT_ID", encoding, keepFolders));
    }
}
