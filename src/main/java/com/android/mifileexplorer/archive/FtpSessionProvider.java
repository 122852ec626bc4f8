/*
 * Forwards nearly every file operation to a wrapped b.j instance. Failures in openStream and
 * findItem become null results. setRootPath and reconnect replace the wrapped instance with a new
 * one built through b.l from the old instance's k() and l() values and this class's key callback,
 * so every later call goes to the replacement. addRecent and runTask refuse with a
 * ProviderException when g() returns null.
 */
package com.android.mifileexplorer.archive;

import android.text.TextUtils;

import com.android.mifileexplorer.FileItem;
import com.android.mifileexplorer.TextType;
import com.android.mifileexplorer.a.LoadListener;
import com.android.mifileexplorer.settings.DeleteMode;
import com.android.mifileexplorer.settings.PathUtils;
import com.android.miwidgets.MiItemLayout;
import com.android.util.IoUtils;

import org.apache.commons.compress.archivers.ArchiveException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;

import encfs.config.EncfsConfigFactory;

public class FtpSessionProvider extends BaseFileProvider {
    /**
     * Passed to every b.l build below, so each replacement delegate receives the same PBKDF2-based
     * KeyDerivationCallback.
     */
    private b.g_2 keyDeriver = new KeyDerivationCallback(this);
    private b.j delegate;

    protected FtpSessionProvider(String rootPath) {
        delegate = new b.j(rootPath);
    }

    @Override
    public int getBufferSize() {
        return delegate.k().a();
    }

    @Override
    public FileItem renameItem(FileItem item, String name) throws IOException {
        return delegate.a(item, name);
    }

    @Override
    public FileItem moveItem(FileItem source, String targetPath, com.android.progress.ProgressListener listener) throws IOException {
        return delegate.a(source, targetPath, listener);
    }

    @Override
    public FileItem copyItemWithOptions(FileItem item, String targetPath, com.android.progress.ProgressListener listener, Properties options) throws IOException {
        return delegate.a(item, targetPath, listener, options);
    }

    @Override
    public FileItem writeStream(InputStream inputStream, long length, String targetPath, com.android.progress.ProgressListener listener, Properties options) throws IOException {
        return delegate.a(inputStream, length, targetPath, listener, options);
    }

    /**
     * Copies a default asset, named after the target's file name, to a local file. It then uploads
     * that file through the delegate with no listener or options, and deletes the local copy in
     * finally even when the upload fails.
     */
    @Override
    public FileItem uploadFile(String targetPath, TextType textType) throws IOException {
        File sourceFile = PathUtils.copyDefaultAsset(PathUtils.getFileName(PathUtils.getFullPath(targetPath)), textType);
        try {
            return delegate.a(new FileInputStream(sourceFile), sourceFile.length(), targetPath, null, null);
        } finally {
            IoUtils.delete(sourceFile);
        }
    }

    /**
     * Any failure is swallowed and reported as null, so callers must check the result.
     */
    @Override
    public InputStream openStream(FileItem item, long offset) {
        try {
            return delegate.a(item, offset);
        } catch (Exception error) {
            return null;
        }
    }

    @Override
    public List addRecent(String path) throws com.android.exceptions.ProviderException, ArchiveException, IOException, InterruptedException {
        // When g() returns null the listing is refused with a ProviderException that carries this
        // provider.
        if (delegate.g() == null) {
            throw new com.android.exceptions.ProviderException(this);
        }
        return delegate.e(path);
    }

    @Override
    public void scanFolder(FileItem folder, MiItemLayout parent, LoadListener listener)
            throws ArchiveException, IOException, InterruptedException {
        delegate.a(folder, parent, listener);
    }

    @Override
    public void setDelegate(FileSystem delegate) {
        this.delegate.a(delegate);
    }

    @Override
    public void runTask(String sourcePath, String destinationPath, boolean deleteAfter, MatchMode matchMode, List patterns, boolean skipExisting, long minSize, long maxSize, long minModified, long maxModified, SearchListener listener)
            throws com.android.exceptions.ProviderException, ArchiveException, IOException, InterruptedException {
        if (delegate.g() == null) {
            throw new com.android.exceptions.ProviderException(this);
        }
        delegate.a(sourcePath, destinationPath, deleteAfter, matchMode, patterns, skipExisting, minSize, maxSize, minModified, maxModified, listener);
    }

    @Override
    public boolean deleteItem(FileItem item, DeleteMode deleteMode, com.android.progress.ProgressListener listener) throws IOException {
        return delegate.a(item, deleteMode, listener);
    }

    public b.j getDelegate() {
        return delegate;
    }

    @Override
    public FileItem createFolder(String path) throws IOException {
        return delegate.c(path);
    }

    @Override
    public InputStream openPreview(String path) {
        return null;
    }

    @Override
    public FileItem findItem(String path) {
        try {
            return delegate.b(path);
        } catch (Exception error) {
            return null;
        }
    }

    /**
     * A null or empty path passes a null byte array to the current delegate and keeps that
     * delegate.
     */
    public void setRootPath(String path) throws IOException {
        if (TextUtils.isEmpty(path)) {
            delegate.a((byte[])null);
            return;
        }
        // Otherwise the current delegate must report b() true, or an IOException is thrown. It is
        // then replaced by a new build carrying the path.
        if (!delegate.b()) {
            throw new IOException();
        }
        delegate = new b.l()
                .a(delegate.k(), delegate.l())
                .a(keyDeriver)
                .a(path)
                .a();
    }

    public void reconnect(String password) throws IOException {
        b.o builder = new b.l()
                .a(delegate.k(), delegate.l())
                .a(EncfsConfigFactory.createDefault())
                .a(keyDeriver)
                .a(password);
        // The field is assigned from builder.b() before builder.a() runs, so it already holds the
        // new instance even if a() throws.
        delegate = builder.b();
        builder.a();
    }

    @Override
    public String nextAvailablePath(String path) throws IOException {
        return delegate.a(path);
    }
}
