/*
 * Installs a FixedKeyClient, built with a client id and secret plus the charset and folder flag,
 * as the inherited cache.
 */
package com.android.mifileexplorer.archive;

import com.android.remote.clients.fixedkey.FixedKeyClient;

import java.nio.charset.Charset;

public class FixedKeyStorage extends CachedStorage {
    protected FixedKeyStorage(Charset encoding, boolean keepFolders) {
        setCache(new FixedKeyClient("YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET", encoding, keepFolders));
    }
}
