package com.android.mifileexplorer.archive;

import android.graphics.Bitmap;

import com.android.exceptions.ProviderException;
import com.android.mifileexplorer.FileItem;
import com.android.mifileexplorer.StorageInfo;
import com.android.mifileexplorer.TextType;
import com.android.mifileexplorer.a.LoadListener;
import com.android.mifileexplorer.settings.DeleteMode;
import com.android.miwidgets.MiItemLayout;
import com.android.progress.ProgressListener;
import com.android.auth.Cache;

import org.apache.commons.compress.archivers.ArchiveException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Properties;

/**
 * A storage back end as FileSystemRegistry hands it out: the local files, an archive, a bookmarked
 * remote or an EncFS volume. Paths are full paths, items carry them in getPath2().
 */
public interface FileSystem {
    /** Lists the children of a folder. */
    List addRecent(String path) throws ProviderException, ArchiveException, IOException, InterruptedException;

    FileItem findItem(String path);

    FileItem toItem(String path);

    InputStream openStream(FileItem item, long offset);

    InputStream openPreview(String path);

    FileItem writeStream(InputStream stream, long length, String path, ProgressListener listener, Properties options)
            throws IOException;

    /** Moves (renames) the item to the new path. */
    FileItem moveItem(FileItem item, String path, ProgressListener listener) throws IOException;

    FileItem copyItemWithOptions(FileItem item, String path, ProgressListener listener, Properties options)
            throws IOException;

    FileItem renameItem(FileItem item, String newName) throws IOException;

    boolean deleteItem(FileItem item, DeleteMode mode, ProgressListener listener) throws IOException;

    FileItem createFolder(String path) throws IOException;

    FileItem uploadFile(String path, TextType type) throws IOException;

    /** Extracts the archive holding sourcePath into destinationPath. */
    boolean copyToLocal(String sourcePath, String destinationPath, ProgressListener listener, ProgressListener itemListener);

    boolean compressToStream(OutputStream output, List items, int level, long volumeSize, String password,
                             ProgressListener listener, ProgressListener itemListener);

    void runTask(String path, String text, boolean recursive, MatchMode mode, List extensions, boolean matchExtensions,
                 long before, long after, long bigger, long smaller, SearchListener listener)
            throws ProviderException, ArchiveException, IOException, InterruptedException;

    /** Fills a folder row's counts. */
    void scanFolder(FileItem folder, MiItemLayout layout, LoadListener listener)
            throws ArchiveException, IOException, InterruptedException;

    /** True when the archive or entry at the path needs a password. */
    boolean canHandle(String path);

    /** Runs a command on the remote side and returns its output. */
    String formatName(String path, String command);

    String nextAvailablePath(String path) throws IOException;

    File downloadToFile(FileItem item, ProgressListener listener);

    String getItemPath(FileItem item, boolean asParent);

    Bitmap loadThumbnail(String path);

    StorageInfo getFileInfo(String path);

    int getBufferSize();

    void setDelegate(FileSystem delegate);

    void disconnect();

    Cache getConnectionInfo();

    void setCache(Cache cache);
}
