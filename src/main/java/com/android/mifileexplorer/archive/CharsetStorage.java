/*
 * Installs a CharsetClient, built from the charset and folder flag, as the cache; everything else
 * is inherited.
 */
package com.android.mifileexplorer.archive;

import com.android.remote.clients.charset.CharsetClient;

import java.nio.charset.Charset;

public class CharsetStorage extends CachedStorage {
    protected CharsetStorage(Charset encoding, boolean keepFolders) {
        setCache(new CharsetClient(encoding, keepFolders));
    }
}
