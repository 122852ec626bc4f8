package com.android.mifileexplorer.archive;

import com.android.mifileexplorer.FileItem;
import com.android.remote.clients.colonname.ColonNameClient;

import java.nio.charset.Charset;

/**
 * Storage whose cache key joins the item's path and name with a colon.
 */
public class ColonNameStorage extends CachedStorage {
    /**
     * Joins path and name with a colon, so path "/a" and name "b" give "/a:b".
     */
    @Override
    public String getCacheKey(FileItem child) {
        return child.getPath() + ":" + child.getName();
    }

    /**
     * This client takes no client credentials, only the encoding and folder flag.
     */
    protected ColonNameStorage(Charset encoding, boolean keepFolders) {
        setCache(new ColonNameClient(encoding, keepFolders));
    }
}
