/*
 * Provides default behavior for FileSystem implementations. Many operations return null or false,
 * do nothing, or throw the localized not-supported exception, and a few shared paths are
 * implemented here. toItem builds a FileItem for a path, using fromFile for readable local files.
 * findItem lists the parent folder through addRecent and matches entries by path. loadThumbnail
 * relies on downloadToFile, which copies openStream output into the temp directory, and it deletes
 * that copy afterwards.
 */
package com.android.mifileexplorer.archive;

import android.graphics.Bitmap;

import com.android.mifileexplorer.AppImpl;
import com.android.mifileexplorer.FileInfo;
import com.android.mifileexplorer.FileItem;
import com.android.mifileexplorer.R;
import com.android.mifileexplorer.StorageInfo;
import com.android.mifileexplorer.fileops.AppStrings;
import com.android.mifileexplorer.fileops.PackageUtils;
import com.android.mifileexplorer.a.LoadListener;
import com.android.mifileexplorer.settings.PathUtils;
import com.android.miwidgets.MiItemLayout;
import com.android.progress.ProgressListener;
import com.android.auth.Cache;
import com.android.util.IoUtils;

import org.apache.commons.compress.archivers.ArchiveException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public abstract class BaseFileProvider implements FileSystem {
    /**
     * Builds a FileItem directly from java.io.File metadata without listing anything. The length
     * call is made only for non-directories.
     */
    public static FileItem fromFile(File file) {
        FileItem fileItem = FileItem.create(file.isDirectory());
        fileItem.setPermissions(file.canRead(), file.canWrite());
        fileItem.setHidden(file.isHidden());
        fileItem.setSize(file.lastModified());
        fileItem.setPath(file.getPath());
        if (!fileItem.isDirectory()) {
            fileItem.setDate(file.length());
        }
        return fileItem;
    }

    /**
     * Returns false for every path, so only an override can claim a path.
     */
    @Override
    public boolean canHandle(String path) {
        return false;
    }

    public FileItem resolveEntry(String path, FileInfo fileInfo) {
        return null;
    }

    @Override
    public void setCache(Cache cache) {}

    @Override
    public void setDelegate(FileSystem delegate) {}

    /**
     * Copies the item's stream, read from offset 0, into a temp file named after the item and
     * returns that file. A null stream, or a copy that leaves no file behind, ends in the
     * not-supported exception. Checked exceptions leave through sneakyThrow because this signature
     * declares none.
     */
    @Override
    public File downloadToFile(FileItem item, ProgressListener listener) {
        try {
            InputStream stream;
            boolean success;
            File cacheFile = null;
            stream = openStream(item, 0L);
            if (stream != null) {
                try {
                    // lets the InterruptedException handler below apply to the copy
                    if (false) {
                        throw (InterruptedException) null;
                    }
                    File target = new File(PathUtils.getTempDir(), item.getName());
                    // Both sides are canonicalized before comparing, so a name containing '..' or
                    // separators cannot place the file outside the temp directory. For example,
                    // '../x' resolves one level up and fails the prefix test with an IOException.
                    // The appended separator stops a sibling directory that shares the prefix from
                    // matching.
                    String basePath = new File(PathUtils.getTempDir(), ".").getCanonicalPath();
                    if (!target.getCanonicalPath().startsWith(basePath + File.separator)) {
                        throw new IOException();
                    }
                    cacheFile = target;
                    // The temp name depends only on the item name, so an earlier copy with the
                    // same name is removed before writing.
                    IoUtils.delete(cacheFile);
                    IoUtils.copyToFile(stream, cacheFile, 8192, listener, null);
                    // Success is judged by whether the file exists, not by the number of bytes
                    // copied.
                    success = cacheFile.exists();
                } catch (final InterruptedException e) {
                    // Every failure path deletes the partial file first. Cancellation and IO
                    // failures are replaced by localized messages, so the original cause text is
                    // dropped, while other exceptions are rethrown unchanged.
                    IoUtils.delete(cacheFile);
                    throw new InterruptedException(AppStrings.getPlainString(R.string.operation_canceled));
                } catch (final IOException e) {
                    IoUtils.delete(cacheFile);
                    throw new IOException(AppStrings.getPlainString(R.string.failed));
                } catch (final Exception e) {
                    IoUtils.delete(cacheFile);
                    throw e;
                }
                if (success) {
                    return cacheFile;
                }
            }
            throw createNotSupportedException();
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    @Override
    public void disconnect() {}

    @Override
    public String getItemPath(FileItem item, boolean asParent) {
        return null;
    }

    @Override
    public Cache getConnectionInfo() {
        return null;
    }

    @Override
    public void scanFolder(FileItem folder, MiItemLayout parent, LoadListener listener)
            throws ArchiveException, IOException, InterruptedException {
    }

    @Override
    public boolean compressToStream(OutputStream outputStream, List items, int compressionLevel, long maxSize, String password, ProgressListener listener, ProgressListener compressListener) {
        try {
            throw createNotSupportedException();
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    @Override
    public boolean copyToLocal(String sourcePath, String destinationPath, ProgressListener listener, ProgressListener progressListener) {
        try {
            throw createNotSupportedException();
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    @Override
    public String formatName(String command, String delimiter) {
        try {
            throw createNotSupportedException();
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Returns the first entry from the parent listing whose getPath2 equals the path exactly. No
     * match, or any exception from the listing, yields null.
     */
    @Override
    public FileItem findItem(String path) {
        try {
            List <FileItem> entries = addRecent(PathUtils.getParentPath(path));
            for (FileItem item : entries) {
                if (item.getPath2().equals(path))
                    return item;
            }
        } catch (Exception error) { }
        return null;
    }

    /**
     * Shared by the unsupported operations here and in subclasses such as FtpFileProvider.runTask.
     */
    public Exception createNotSupportedException() {
        return new Exception(AppStrings.getPlainString(R.string.not_supported));
    }

    @Override
    public String nextAvailablePath(String path) throws IOException {
        return null;
    }

    /**
     * Downloads the item, builds a bitmap from the temp file, and deletes the file in finally
     * whether or not building the bitmap worked. Any exception gives null.
     */
    @Override
    public Bitmap loadThumbnail(String path) {
        File file = null;
        Bitmap bitmap = null;
        try {
            file = downloadToFile(toItem(path), null);
            if (file != null && file.exists())
                bitmap = PackageUtils.getIconBitmap(file.getPath());
        } catch (Exception error) { }
        finally {
            IoUtils.delete(file);
        }
        return bitmap;
    }

    @Override
    public FileItem toItem(String path) {
        FileItem entry;
        // Non-local or virtual paths get a bare file item with only the path set, and so do
        // storage paths that do not exist on disk.
        if (!PathUtils.isLocalPath(path) || PathUtils.isVirtualPath(path)) {
            entry = FileItem.create(false);
            entry.setPath(path);
        } else {
            File entryFile = new File(path);
            if (PathUtils.isStoragePath(path) && !entryFile.exists()) {
                entry = FileItem.create(false);
                entry.setPath(path);
            } else if (entryFile.getPath().equals("/") || !entryFile.getParentFile().canRead()) {
                entry = AppImpl.fileOps.getFileItem(entryFile);
            } else {
                entry = fromFile(entryFile);
            }
        }
        return entry;
    }

    /**
     * Delegates the lookup to the cache manager's volumeContaining for this path.
     */
    @Override
    public StorageInfo getFileInfo(String path) {
        return AppImpl.cacheManager.volumeContaining(path);
    }

    // rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the throwable leaves unchanged. The
        // RuntimeException return type exists only so callers can write "throw sneakyThrow(...)"
        // and the compiler sees the branch end.
        throw (T) thrown;
    }
}
