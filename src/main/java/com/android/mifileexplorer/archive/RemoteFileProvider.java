/*
 * Maps the FileSystem operations onto jcifs SmbFile calls for SMB bookmarks. toSmbFile turns each
 * path into an SmbFile, adding the folder slash and the NTLM credentials of the bookmark at the
 * path's root. toFileInfo turns each result back into a FileItem and strips that slash. Moves,
 * copies, deletes and folder creation happen on the server. Only openStream and writeStream move
 * file data through the app.
 */
package com.android.mifileexplorer.archive;

import com.android.mifileexplorer.AppImpl;
import com.android.mifileexplorer.Bookmark;
import com.android.mifileexplorer.FileItem;
import com.android.mifileexplorer.fileops.LocationType;
import com.android.mifileexplorer.scan.SmbFileSearch;
import com.android.mifileexplorer.settings.DeleteMode;
import com.android.mifileexplorer.settings.PathUtils;
import com.android.progress.ProgressInputStream;
import com.android.progress.ProgressListener;
import com.android.util.IoUtils;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbFile;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import lombok.SneakyThrows;

/**
 * SMB bookmarks (smb://host/share/path) on jcifs, logged in with the bookmark's user name and
 * password. jcifs wants folder URLs to end with "/"; items carry their path without it.
 */
public class RemoteFileProvider extends CachedStorage {

    private static NtlmPasswordAuthentication getAuthentication(String path) {
        // The bookmark is looked up by the path's remote root, so every path under the same root
        // uses the same credentials; a bookmark must exist for that root.
        Bookmark bookmark = AppImpl.bookmarks.findBookmark(PathUtils.toRemoteRoot(path), LocationType.BOOKMARK);
        // The domain is left null; only the bookmark's user name and password are passed.
        return new NtlmPasswordAuthentication(null, bookmark.getUsername(), bookmark.getPassword());
    }

    @SneakyThrows
    private static SmbFile toSmbFile(String path, boolean folder) {
        return new SmbFile(folder && !path.endsWith("/") ? path + "/" : path, getAuthentication(path));
    }

    /** An item from the SmbFile's attributes, in the app's order: time in setSize, length in setDate. */
    @SneakyThrows
    public static FileItem toFileInfo(SmbFile file) {
        String path = file.getPath();
        if (path.endsWith("/"))
            path = path.substring(0, path.length() - 1);
        FileItem item = FileItem.create(file.isDirectory());
        item.setPath(path);
        item.setHidden(file.isHidden());
        // Folders get only the modification time; the length is set for files alone.
        item.setSize(file.lastModified());
        if (!item.isDirectory())
            item.setDate(file.length());
        return item;
    }

    @Override
    public int getBufferSize() {
        return 65536;
    }

    /** The children of a folder; for smb://host the shares. */
    @Override
    @SneakyThrows
    public List addRecent(String path) {
        SmbFile[] files = toSmbFile(path, true).listFiles();
        // Sized from the listing; a folder with no children gives an empty list.
        List results = new ArrayList(files.length);
        for (SmbFile file : files)
            results.add(toFileInfo(file));
        return results;
    }

    @Override
    @SneakyThrows
    public InputStream openStream(FileItem item, long offset) {
        InputStream stream = toSmbFile(item.getPath2(), false).getInputStream();
        if (offset > 0)
            stream.skip(offset);
        return stream;
    }

    /** Replaces the file with the stream, which is closed. */
    @Override
    @SneakyThrows
    public FileItem writeStream(InputStream stream, long length, String path, ProgressListener listener,
                                Properties options) {
        SmbFile file = toSmbFile(path, false);
        // ProgressInputStream reports to the listener as the source is read, and the copy uses the
        // 64 KiB buffer size.
        IoUtils.copy(new ProgressInputStream(stream, listener), file.getOutputStream(), getBufferSize(), options);
        // A new SmbFile is built for the returned item, so its attributes are read after the
        // write.
        return toFileInfo(toSmbFile(path, false));
    }

    /** Moves (renames) on the server. */
    @Override
    @SneakyThrows
    public FileItem moveItem(FileItem item, String path, ProgressListener listener) {
        // Source and target both get the folder slash when the item is a folder, so jcifs treats
        // them alike.
        SmbFile target = toSmbFile(path, item.isDirectory());
        toSmbFile(item.getPath2(), item.isDirectory()).renameTo(target);
        return toFileInfo(target);
    }

    /** Copies a file, or a folder with everything in it. */
    @Override
    @SneakyThrows
    public FileItem copyItemWithOptions(FileItem item, String path, ProgressListener listener, Properties options) {
        SmbFile target = toSmbFile(path, item.isDirectory());
        toSmbFile(item.getPath2(), item.isDirectory()).copyTo(target);
        return toFileInfo(target);
    }

    @Override
    public FileItem renameItem(FileItem item, String newName) {
        // The new name goes in the item's current parent folder, and the rename is a server-side
        // move.
        return moveItem(item, PathUtils.joinPath(PathUtils.getParentPath(item.getPath2()), newName), null);
    }

    /** Deletes a file, or a folder with everything in it. */
    @Override
    @SneakyThrows
    public boolean deleteItem(FileItem item, DeleteMode mode, ProgressListener listener) {
        // Always true: a failed delete surfaces as the exception jcifs throws, passed on through
        // SneakyThrows.
        toSmbFile(item.getPath2(), item.isDirectory()).delete();
        return true;
    }

    @Override
    @SneakyThrows
    public FileItem createFolder(String path) {
        SmbFile folder = toSmbFile(path, true);
        // The returned item is built from the same SmbFile after mkdir.
        folder.mkdir();
        return toFileInfo(folder);
    }

    @Override
    public void runTask(String path, String text, boolean recursive, MatchMode mode, List extensions,
                        boolean matchExtensions, long before, long after, long bigger, long smaller,
                        SearchListener listener) {
        // The search gets the same bookmark credentials as the other operations on this path.
        SmbFileSearch.searchSmbFiles(path, getAuthentication(path), text, recursive, mode, extensions, matchExtensions,
                before, after, bigger, smaller, listener);
    }
}
