/*
 * Handles a network path that has no bookmark. Listing, writing, moving, copying, renaming,
 * deleting, creating folders, uploading and searching all throw the exception from
 * createNotSupportedException. The two stream openers return null instead.
 */
package com.android.mifileexplorer.archive;

import com.android.mifileexplorer.FileItem;
import com.android.mifileexplorer.TextType;
import com.android.mifileexplorer.settings.DeleteMode;
import com.android.progress.ProgressListener;

import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Properties;

import lombok.SneakyThrows;

/**
 * The back end of a network path that no bookmark describes: with no server settings there is
 * nothing to connect to, so every operation throws the not-supported exception.
 */
public class NullFileSystem extends BaseFileProvider {

    /**
     * The charset is accepted but not kept, since nothing is ever encoded or decoded here.
     */
    public NullFileSystem(Charset charset) {
    }

    @Override
    public int getBufferSize() {
        // 8192 bytes, although no data is ever read or written through this back end.
        return 8192;
    }

    @Override
    @SneakyThrows
    public List addRecent(String path) {
        // SneakyThrows lets the checked not-supported exception leave a method that declares none,
        // here and in the other throwing operations.
        throw createNotSupportedException();
    }

    @Override
    public InputStream openStream(FileItem item, long offset) {
        // Returns null instead of throwing, as openPreview does, so callers of these two openers
        // get null rather than an exception.
        return null;
    }

    @Override
    public InputStream openPreview(String path) {
        return null;
    }

    @Override
    @SneakyThrows
    public FileItem writeStream(InputStream stream, long length, String path, ProgressListener listener,
                                Properties options) {
        throw createNotSupportedException();
    }

    @Override
    @SneakyThrows
    public FileItem moveItem(FileItem item, String path, ProgressListener listener) {
        throw createNotSupportedException();
    }

    @Override
    @SneakyThrows
    public FileItem copyItemWithOptions(FileItem item, String path, ProgressListener listener, Properties options) {
        throw createNotSupportedException();
    }

    @Override
    @SneakyThrows
    public FileItem renameItem(FileItem item, String newName) {
        throw createNotSupportedException();
    }

    @Override
    @SneakyThrows
    public boolean deleteItem(FileItem item, DeleteMode mode, ProgressListener listener) {
        throw createNotSupportedException();
    }

    @Override
    @SneakyThrows
    public FileItem createFolder(String path) {
        throw createNotSupportedException();
    }

    @Override
    @SneakyThrows
    public FileItem uploadFile(String path, TextType type) {
        throw createNotSupportedException();
    }

    @Override
    @SneakyThrows
    public void runTask(String path, String text, boolean recursive, MatchMode mode, List extensions,
                        boolean matchExtensions, long before, long after, long bigger, long smaller,
                        SearchListener listener) {
        throw createNotSupportedException();
    }
}
