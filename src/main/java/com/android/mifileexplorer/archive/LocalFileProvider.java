/*
 * Carries out the FileSystem operations on the device's own storage through java.io.File. When a
 * direct call (listing, rename, mkdir, existence) gives no result, it falls back on
 * AppImpl.fileOps. Items are built from full paths with fromFile or toItem. Copying a folder
 * recurses through copyItemWithOptions, renaming goes through moveItem, and new file content is
 * written by writeStream.
 */
package com.android.mifileexplorer.archive;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.android.mifileexplorer.AppImpl;
import com.android.mifileexplorer.FileItem;
import com.android.mifileexplorer.TextType;
import com.android.mifileexplorer.a.LoadListener;
import com.android.mifileexplorer.fileops.PackageUtils;
import com.android.mifileexplorer.scan.FileSearch;
import com.android.mifileexplorer.settings.DeleteMode;
import com.android.mifileexplorer.settings.PathUtils;
import com.android.miwidgets.MiItemLayout;
import com.android.progress.ProgressListener;
import com.android.util.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import lombok.SneakyThrows;

/**
 * The local files, FileSystemRegistry's back end for "/". Works on java.io.File; folders the app
 * can't read are listed through AppImpl.fileOps (a root shell, when there is one).
 */
public class LocalFileProvider extends BaseFileProvider {

    @Override
    public int getBufferSize() {
        // 64 KiB is the chunk size for shell output, file copies and the zero-filled buffer used
        // when shredding.
        return 65536;
    }

    /** Lists through the shell's "ls -l", which gives each item its mode, owner and group. */
    @Override
    public List addRecent(String path) throws FileNotFoundException {
        File folder = new File(path);
        // A null list means no shell listing is available for this folder, so the plain java.io
        // listing is used instead.
        List<FileItem> shellItems = AppImpl.fileOps.listItems(folder);
        if (shellItems != null)
            return shellItems;
        // listFiles gives null when the path is not a readable folder, which becomes
        // FileNotFoundException; an empty folder gives an empty list.
        File[] files = folder.listFiles();
        if (files == null)
            throw new FileNotFoundException(path);
        List<FileItem> items = new ArrayList<FileItem>(files.length);
        for (File file : files)
            items.add(fromFile(file));
        return items;
    }

    /** Runs the command in a shell in the folder; returns what it prints. */
    @Override
    @SneakyThrows
    public String formatName(String path, String command) {
        // sh -c runs the whole command string with the folder as working directory; stderr is
        // merged into stdout, so error messages come back in the result.
        Process process = new ProcessBuilder("sh", "-c", command).directory(new File(path)).redirectErrorStream(true).start();
        try {
            return IoUtils.readString(process.getInputStream(), getBufferSize());
        } finally {
            // Destroying the process in finally ends it even when reading its output throws.
            process.destroy();
        }
    }

    @Override
    public FileItem findItem(String path) {
        // Existence is checked through AppImpl.fileOps rather than File.exists; a missing path
        // gives null.
        return AppImpl.fileOps.exists(new File(path)) ? toItem(path) : null;
    }

    @Override
    @SneakyThrows
    public InputStream openStream(FileItem item, long offset) {
        InputStream stream = new FileInputStream(item.getPath2());
        if (offset > 0)
            stream.skip(offset);
        return stream;
    }

    @Override
    public InputStream openPreview(String path) {
        return openStream(toItem(path), 0);
    }

    /** Replaces the file with the stream, which is closed. */
    @Override
    @SneakyThrows
    public FileItem writeStream(InputStream stream, long length, String path, ProgressListener listener,
                                Properties options) {
        File file = new File(path);
        IoUtils.copyToFile(stream, file, length, getBufferSize(), listener, options);
        return fromFile(file);
    }

    @Override
    public FileItem moveItem(FileItem item, String path, ProgressListener listener) {
        File source = new File(item.getPath2());
        File target = new File(path);
        // File.renameTo can fail, for example across mount points or without permission;
        // AppImpl.fileOps.rename is then tried and its result is returned as is.
        return source.renameTo(target) ? fromFile(target) : AppImpl.fileOps.rename(source, target);
    }

    /** Copies a file, or a folder with everything in it. */
    @Override
    public FileItem copyItemWithOptions(FileItem item, String path, ProgressListener listener, Properties options) {
        if (!item.isDirectory())
            return writeStream(openStream(item, 0), item.getModified(), path, listener, options);
        // A null folder means it could not be created, and the children are then not copied.
        FileItem folder = createFolder(path);
        if (folder != null) {
            File[] children = new File(item.getPath2()).listFiles();
            // Depth first: each child is copied completely, subfolders included, before the next
            // one; a folder that can't be listed is copied empty.
            for (int i = 0; children != null && i < children.length; i++)
                copyItemWithOptions(fromFile(children[i]), PathUtils.joinPath(path, children[i].getName()), listener, options);
        }
        return folder;
    }

    @Override
    public FileItem renameItem(FileItem item, String newName) {
        File source = new File(item.getPath2());
        return moveItem(item, new File(source.getParentFile(), newName).getPath(), null);
    }

    /** SHRED overwrites a file's bytes with zeros before it is deleted. */
    @Override
    @SneakyThrows
    public boolean deleteItem(FileItem item, DeleteMode mode, ProgressListener listener) {
        File file = new File(item.getPath2());
        if (mode == DeleteMode.SHRED && file.isFile()) {
            RandomAccessFile output = new RandomAccessFile(file, "rw");
            try {
                byte[] zeros = new byte[getBufferSize()];
                // Example with the 65536-byte buffer and a 150000-byte file: writes of 65536,
                // 65536 and 18928 bytes, each reported to the listener with the total of 150000.
                for (long done = 0, length = output.length(); done < length; done += zeros.length) {
                    output.write(zeros, 0, (int) Math.min(zeros.length, length - done));
                    if (listener != null)
                        listener.onProgress(Math.min(zeros.length, length - done), length);
                }
                // sync forces the zeros to storage before the file is removed.
                output.getFD().sync();
            } finally {
                output.close();
            }
        }
        // Only regular files are shredded; File.delete also fails on a folder that still has
        // children.
        return file.delete();
    }

    @Override
    public FileItem createFolder(String path) {
        File folder = new File(path);
        // mkdir creates only the last path element; when it fails, AppImpl.fileOps.mkdirs is
        // tried.
        return folder.mkdir() || AppImpl.fileOps.mkdirs(folder) ? toItem(path) : null;
    }

    /** Creates the file from the default content of its type. */
    @Override
    @SneakyThrows
    public FileItem uploadFile(String path, TextType type) {
        File template = PathUtils.copyDefaultAsset(PathUtils.getFileName(path), type);
        try {
            return writeStream(new FileInputStream(template), template.length(), path, null, null);
        } finally {
            // The temporary template copy is deleted even when writing fails.
            IoUtils.delete(template);
        }
    }

    @Override
    public void runTask(String path, String text, boolean recursive, MatchMode mode, List extensions,
                        boolean matchExtensions, long before, long after, long bigger, long smaller,
                        SearchListener listener) {
        FileSearch.searchFiles(path, text, recursive, mode, extensions, matchExtensions, before, after, bigger,
                smaller, listener);
    }

    /**
     * Counts everything below the folder for the analyzed views: thumbnailSize.x files,
     * thumbnailSize.y folders, pixelCount the bytes of the files. Stops once the layout shows
     * another item.
     */
    @Override
    public void scanFolder(FileItem folder, MiItemLayout layout, LoadListener listener) throws InterruptedException {
        if (folder.thumbnailSize == null)
            folder.thumbnailSize = new Point();
        // A queue of folders still to read makes the walk breadth first.
        LinkedList<File> folders = new LinkedList<File>();
        folders.add(new File(folder.getPath2()));
        while (!folders.isEmpty()) {
            File[] files = folders.removeFirst().listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                // Checked before each entry, so a cancelled thread or a reused row stops the walk
                // quickly.
                if (Thread.currentThread().isInterrupted() || folder.hashCode() != layout.itemHash)
                    throw new InterruptedException();
                if (files[i].isDirectory()) {
                    folder.thumbnailSize.y++;
                    folders.add(files[i]);
                } else {
                    folder.thumbnailSize.x++;
                    folder.pixelCount += files[i].length();
                }
            }
            // Called after each folder, so the row shows counts that grow as the walk goes on.
            listener.onLoaded(folder, layout);
        }
    }

    @Override
    public String nextAvailablePath(String path) {
        String result = path;
        // Indices are always applied to the original path, so they don't stack: if the path
        // exists, index 1 is tried, then 2, and so on until a free path turns up.
        for (int index = 1; AppImpl.fileOps.exists(new File(result)); index++)
            result = PathUtils.appendIndexToName(path, index);
        return result;
    }

    /** The file itself: a local file needs no copy. */
    @Override
    public File downloadToFile(FileItem item, ProgressListener listener) {
        return new File(item.getPath2());
    }

    @Override
    public Bitmap loadThumbnail(String path) {
        return PackageUtils.getIconBitmap(path);
    }
}
