/*
 * Implements file operations for a remote store through the Cache client held in one field, and
 * mirrors each result into that client's local entries. PathUtils.getFullPath gives the local path
 * used by putItem, moveEntry, removeEntry and renameEntry. resolveCachePath turns that path into
 * the remote id that the client's operations take. Remote results come back as FileInfo and
 * resolveEntry maps them to FileItem; when the client returns no info, the item is built from the
 * caller's path. setCache must run first, since without a cache the write, listing and search
 * methods throw a not-supported exception.
 */
package com.android.mifileexplorer.archive;

import android.text.TextUtils;

import com.android.mifileexplorer.AppImpl;
import com.android.mifileexplorer.Bookmark;
import com.android.mifileexplorer.FileInfo;
import com.android.mifileexplorer.FileItem;
import com.android.mifileexplorer.StorageInfo;
import com.android.mifileexplorer.StorageType;
import com.android.mifileexplorer.TextType;
import com.android.mifileexplorer.fileops.LocationType;
import com.android.mifileexplorer.settings.DeleteMode;
import com.android.mifileexplorer.settings.PathUtils;
import com.android.remote.AccountInfo;
import com.android.remote.Cache;
import com.android.util.IoUtils;
import com.android.util.UriUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Pattern;

import lombok.SneakyThrows;

/**
 * File provider backed by a remote {@link Cache} client.
 */
public class CachedStorage extends BaseFileProvider {
    /**
     * Set only through setCache; while null, openStream, openPreview and getItemPath return null
     * and getFileInfo reports no sizes.
     */
    protected Cache cache;

    /** Passes the credentials of the matching bookmark to the cache. */
    private void updateEntry(String path) {
        // Looked up by the remote root of the path, so every path under one root gets the same
        // username and password.
        Bookmark bookmark = AppImpl.bookmarks.findBookmark(PathUtils.toRemoteRoot(path), LocationType.BOOKMARK);
        cache.setCredentials(path, bookmark.getUsername(), bookmark.getPassword());
    }

    @Override
    @SneakyThrows
    public FileItem createFolder(String newDirectory) {
        if (cache == null) throw createNotSupportedException();
        String parentPath = PathUtils.getParentPath(newDirectory);
        String cachePath = PathUtils.getFullPath(newDirectory);
        // The last segment of the full path is passed as the new folder's name, and
        // resolveCachePath of the parent is passed as its location.
        String cacheParentPath = PathUtils.getFileName(cachePath);
        FileInfo info = cache.createFolder(resolveCachePath(parentPath), cacheParentPath);
        FileItem newFile =
                info == null ? FileItem.create(true) : resolveEntry(newDirectory, info);
        // Without info, the item gets the requested path and the current time in the size slot,
        // which FileItem reads as the modification time.
        if (info == null) {
            newFile.setPath(newDirectory);
            newFile.setSize(System.currentTimeMillis());
        }
        // Both branches cache the item under the full path of the new folder.
        cache.putItem(cachePath, newFile);
        return newFile;
    }

    @Override
    public FileItem resolveEntry(String parentPath, FileInfo info) {
        // The item's path is the parent of the given path plus the path reported by info; callers
        // pass the item's own destination path, so this keeps the item's parent directory.
        String path = PathUtils.getParentPath(parentPath) + "/" + info.getPath();
        FileItem file = FileItem.create(info.isDirectory());
        file.setPath(path);
        file.setIconCode(info.getName());
        file.setSize(info.getSize());
        file.setDate(info.getModified());
        file.setIconPath(info.getMimeType());
        file.setMimeType(info.getPermissions());
        file.setTypeLabel(info.getOwner());
        return file;
    }

    @Override
    @SneakyThrows
    public FileItem moveItem(FileItem item, String destinationDirectory,
            com.android.progress.ProgressListener entry) {
        if (cache == null) throw createNotSupportedException();
        // destinationDirectory is the item's new full path, so its parent is the directory the
        // client moves the item into.
        String destinationDirectory2 = PathUtils.getParentPath(destinationDirectory);
        String cacheDestination = PathUtils.getFullPath(destinationDirectory2);
        FileInfo info = cache.move(getCachePath(item), resolveCachePath(destinationDirectory2), item.isDirectory());
        FileItem newItem;
        if (info == null) {
            newItem = item.copy();
            newItem.setPath(destinationDirectory);
        } else {
            newItem = resolveEntry(destinationDirectory, info);
        }
        String itemCachePath = PathUtils.getFullPath(item.getPath2());
        // Runs only after the remote move returns, so a failed move leaves the local entry at its
        // old path.
        cache.moveEntry(itemCachePath, cacheDestination);
        return newItem;
    }

    @Override
    @SneakyThrows
    public FileItem copyItemWithOptions(FileItem item, String name,
            com.android.progress.ProgressListener listener, Properties options) {
        if (cache == null) throw createNotSupportedException();
        String parentPath = PathUtils.getParentPath(name);
        FileItem file;
        // Encrypted copies are streamed through writeStream.
        if (options != null && options.getProperty("encrypt", null) != null) {
            // Reads from offset 0 and passes getModified(), which holds the length, so writeStream
            // uploads and caches the result itself.
            InputStream in = openStream(item, 0);
            file = writeStream(in, item.getModified(), name, listener, options);

        } else {
            FileInfo info = cache.copy(getCachePath(item), resolveCachePath(parentPath), item.isDirectory());
            if (info == null) {
                file = item.copy();
                file.setPath(name);
            } else {
                file = resolveEntry(name, info);
            }
            // The copy is cached under the cache form of its own destination path.
            cache.putItem(PathUtils.getFullPath(name), file);
        }
        return file;
    }

    @Override
    @SneakyThrows
    public FileItem writeStream(InputStream in, long length, String path,
            com.android.progress.ProgressListener listener, Properties options) {
        if (cache == null) throw createNotSupportedException();
        String parentPath = PathUtils.getParentPath(path);
        String cachePath = PathUtils.getFullPath(path);
        String cacheParentPath = PathUtils.getFileName(cachePath);
        // The stream is wrapped with the same 16384 buffer that getBufferSize reports, and the
        // length is first adjusted by getStreamLength using the options.
        FileInfo info = cache.upload(resolveCachePath(parentPath), cacheParentPath,
                IoUtils.wrapStream(in, 16384, options, length),
                IoUtils.getStreamLength(length, options), listener);
        FileItem newFile =
                info == null ? FileItem.create(false) : resolveEntry(path, info);
        // With no info from the upload, the item keeps the caller's path and length.
        if (info == null) {
            newFile.setPath(path);
            newFile.setSize(System.currentTimeMillis());
            newFile.setDate(length);
        }
        // The item is cached under the full destination path whether or not the upload returned
        // info.
        cache.putItem(cachePath, newFile);
        return newFile;
    }

    @Override
    public InputStream openStream(FileItem child, long skip) {
        try {
            if (cache != null) {
                // The download starts at skip; any failure is printed and ends with null, so
                // callers must check for it.
                return cache.download(getCacheKey(child), skip, 0L).getInputStream();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public StorageInfo getFileInfo(String path) {
        StorageInfo storage =
                new StorageInfo(path, UriUtils.parse(path).getHost(), StorageType.NETWORK);
        if (cache != null) {
            try {
                AccountInfo utility = cache.getAccountInfo();
                storage.setSizes(utility.getQuota().total, utility.getQuota().used);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return storage;
    }

    @Override
    public int getBufferSize() {
        return 16384;
    }

    /**
     * Defaults to the item's name; subclasses override it to build download keys from the path.
     */
    public String getCacheKey(FileItem file) {
        return file.getName();
    }

    @Override
    public String getItemPath(FileItem file, boolean makeCopy) {
        return (cache == null) ? null : cache.getLink(getCachePath(file),
                makeCopy, file.isDirectory());
    }

    @Override
    @SneakyThrows
    public List addRecent(String path) {
        if (cache == null) throw createNotSupportedException();
        updateEntry(path);
        String cachePath = PathUtils.getFullPath(path);
        List result = new ArrayList();
        // Credentials are refreshed first so the listing runs with the bookmark's login; an empty
        // listing also clears the cached entry for the directory.
        List<FileInfo> list = cache.list(resolveCachePath(path));
        if (list.size() <= 0) {
            cache.clearEntry(cachePath);
        }
        Thread thread = Thread.currentThread();
        for (FileInfo info : list) {
            // An interrupted thread stops the loop and returns the items gathered so far.
            if (thread.isInterrupted()) {
                break;
            }
            String p = PathUtils.joinPath(cachePath, info.getPath());
            // Every entry is cached, including "." and "..", but those two are left out of the
            // returned list.
            cache.putInfo(p, info);
            if (!info.getPath().equals("."))
                if (!info.getPath().equals("..")) {
                    result.add(resolveEntry(PathUtils.joinPath(path, info.getPath()), info));
                }
        }
        return result;
    }

    @Override
    @SneakyThrows
    public void runTask(String textToFind, String text, boolean ifExists,
            MatchMode webSearchType, List dataList, boolean cancel, long selectedDate,
            long lastCount, long count, long currentCount,
            SearchListener progressListener) {
        if (cache == null) throw createNotSupportedException();
        updateEntry(textToFind);
        Pattern pattern = null;
        if (webSearchType == MatchMode.REGEX) {
            try {
                // An invalid pattern ends the search with no items reported.
                pattern = Pattern.compile(text, 0);
            } catch (Exception e) {
                return;
            }
        }
        // The text goes to the client's search, and the results are then filtered locally against
        // the full joined path, so PREFIX checks from the root given in textToFind.
        List<FileInfo> list = cache.search(resolveCachePath(textToFind), text);
        Thread thread = Thread.currentThread();
        for (FileInfo info : list) {
            if (thread.isInterrupted()) {
                break;
            }
            FileItem file = resolveEntry(PathUtils.joinPath(textToFind, info.getPath()), info);
            // Empty text skips the name filter, so only the date and length windows apply.
            if (!TextUtils.isEmpty(text)) {
                switch (webSearchType) {
                    case PREFIX:
                        if (!file.getPath().toLowerCase()
                                .startsWith(text.toLowerCase())) {
                            continue;
                        }
                        break;
                    case CONTAINS:
                        if (!file.getPath().toLowerCase()
                                .contains(text.toLowerCase())) {
                            continue;
                        }
                        break;
                    case SUFFIX:
                        if (!file.getPath().toLowerCase()
                                .endsWith(text.toLowerCase())) {
                            continue;
                        }
                        break;
                    case WHOLE:
                        // The text is lowercased and then compared ignoring case, so "/A/B.TXT"
                        // matches a path "/a/b.txt".
                        if (!file.getPath().equalsIgnoreCase(text.toLowerCase())) {
                            continue;
                        }
                        break;
                    case REGEX:
                        if (!PathUtils.matchesPattern(pattern, file.getPath())) {
                            continue;
                        }
                        break;
                }
            }
            // As for FileItem, getSize() is the modification time and getModified() the length.
            long size = info.getSize();
            // Times after selectedDate (before) are dropped only when it is positive; times before
            // lastCount (after) are always dropped.
            if (selectedDate > 0 && size > selectedDate || size < lastCount) {
                continue;
            }
            // The length window follows the same rule: currentCount (smaller) bounds from above
            // only when positive, count (bigger) always bounds from below.
            if (currentCount > 0 && info.getModified() > currentCount
                    || info.getModified() < count) {
                continue;
            }
            if (progressListener != null) {
                // Each item that passes every filter is sent to the listener at once rather than
                // gathered into dataList.
                progressListener.onItemProcessed(file);
            }
        }
    }

    @Override
    @SneakyThrows
    public boolean deleteItem(FileItem item, DeleteMode mode,
            com.android.progress.ProgressListener entry) {
        if (cache == null) throw createNotSupportedException();
        // The cache path is taken before the remote delete; the method returns true whenever
        // delete does not throw.
        String cachePath = PathUtils.getFullPath(item.getPath2());
        cache.delete(getCachePath(item), item.isDirectory());
        cache.removeEntry(cachePath);
        return true;
    }

    @Override
    public FileItem uploadFile(String path, TextType mediaType) throws IOException {
        String cachePath = PathUtils.getFullPath(path);
        String parentPath = PathUtils.getFileName(cachePath);
        // The default asset for the media type is copied to a temporary file named after the last
        // path segment, and the finally block deletes it even when the upload fails.
        File file = PathUtils.copyDefaultAsset(parentPath, mediaType);
        try {
            FileInputStream in = new FileInputStream(file);
            FileItem result;
            // Passes file.length() as the length argument, with no listener or options.
            FileItem written = writeStream(in, file.length(), path, null, null);
            // Uses the file's own metadata when writeStream yields no item.
            if (written == null) {
                result = fromFile(file);
                result.setPath(path);
            } else {
                result = resolveEntry(path, written);
            }
            if (cache != null) {
                cache.putItem(cachePath, result);
            }
            return result;
        } finally {
            IoUtils.delete(file);
        }
    }

    @Override
    public InputStream openPreview(String path) {
        return (cache != null ? cache.openPreview(path) : null);
    }

    public String getCachePath(FileItem item) {
        return item.getName();
    }

    public String resolveCachePath(String path) {
        // The client resolves the full path to the remote id; without a cache, the full path
        // itself is returned.
        String cachePath = PathUtils.getFullPath(path);
        return (cache != null ? cache.resolve(cachePath).getId() : cachePath);
    }

    @Override
    public void disconnect() {
        if (cache != null) {
            // The client is disconnected before it is released, and the temporary directory is
            // then cleared; the field keeps its reference afterward.
            cache.disconnect();
            cache.release();
            PathUtils.clearTempDir();
        }
    }

    @Override
    public void setCache(com.android.auth.Cache cache) {
        // The argument must be a com.android.remote.Cache, or the cast throws.
        this.cache = (Cache) cache;
    }

    @Override
    public Cache getConnectionInfo() {
        return cache;
    }

    @Override
    @SneakyThrows
    public FileItem renameItem(FileItem item, String newName) {
        if (cache == null) throw createNotSupportedException();
        String cachePath = PathUtils.getFullPath(item.getPath2());
        // Renames remotely, then renames the local entry, then updates and returns the same item,
        // with the current time in the size slot.
        cache.rename(getCachePath(item), newName, item.isDirectory());
        cache.renameEntry(cachePath, newName);
        item.setPath(PathUtils.joinPath(item.getParentPath(), newName));
        item.setSize(System.currentTimeMillis());
        return item;
    }
}
