/*
 * Installs an EncodedNameClient and passes an item's or directory's full PathUtils path wherever
 * the base class passes a name or resolved id.
 */
package com.android.mifileexplorer.archive;

import com.android.mifileexplorer.FileItem;
import com.android.mifileexplorer.settings.PathUtils;
import com.android.remote.clients.encodedname.EncodedNameClient;

import java.nio.charset.Charset;

/**
 * Storage that addresses remote items by their cache paths instead of their names.
 */
public class EncodedNameStorage extends CachedStorage {
    @Override
    public String getCachePath(FileItem file) {
        return PathUtils.getFullPath(file.getPath2());
    }

    @Override
    public String getCacheKey(FileItem file) {
        return PathUtils.getFullPath(file.getPath2());
    }

    @Override
    public String resolveCachePath(String path) {
        // Skips cache.resolve, so a directory is addressed by the same string used for its local
        // cache entry, with no lookup call.
        return PathUtils.getFullPath(path);
    }

    protected EncodedNameStorage(Charset encoding, boolean keepFolders) {
        setCache(new EncodedNameClient("YOUR_CLIENT_ID",
                "YOUR_CLIENT_SECRET", encoding, keepFolders));
    }
}
