/*
 * Presents one zip archive as a browsable file system: paths below the archive file's own path are
 * mapped to entry names, and listing, search, reading, writing, deletion, compression and
 * extraction are served through zip4j. Lookups compare the slash-led form that nameOf gives each
 * entry, such as "/dir/name", against the suffix that toEntryPath cuts from a full path. Write
 * operations are refused unless the archive path was writable at construction. Readers re-apply
 * the stored password to the shared ZipFile before opening entries. Long scans watch the calling
 * thread for interruption, and zip4j errors become InterruptedException or messages from string
 * resources.
 */
package com.android.mifileexplorer.archive;

import android.graphics.Point;
import android.text.TextUtils;

import com.android.mifileexplorer.AppImpl;
import com.android.mifileexplorer.FileItem;
import com.android.mifileexplorer.R;
import com.android.mifileexplorer.TextType;
import com.android.mifileexplorer.a.LoadListener;
import com.android.mifileexplorer.fileops.AppStrings;
import com.android.mifileexplorer.settings.DeleteMode;
import com.android.mifileexplorer.settings.PathUtils;
import com.android.miwidgets.MiItemLayout;
import com.android.progress.ProgressInputStream;
import com.android.progress.ProgressListener;
import com.android.util.IoUtils;
import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.io.ZipInputStream;
import net.lingala.zip4j.io.ZipOutputStream;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.unzip.UnzipUtil;
import net.lingala.zip4j.util.Zip4jUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Pattern;

import lombok.SneakyThrows;

public class ZipArchive extends BaseFileProvider {

    /**
     * Shared by every operation; created once in the constructor and stays null if that failed.
     */
    private ZipFile archive;
    /**
     * Consulted by addRecent and runTask to see whether the archive path is really a directory, in
     * which case they produce nothing.
     */
    private FileSystem delegate;
    private String password;
    /**
     * Fixed at construction from the writability of the archive path; every method that changes
     * the archive or writes through it throws when this is false.
     */
    private boolean available;

    protected ZipArchive(String archivePath, String password) {
        // Any failure here is swallowed, so a provider can exist whose later calls fail or return
        // null and false.
        try {
            available = PathUtils.isWritable(archivePath);
            archive = new ZipFile(archivePath);
            archive.setFileNameCharset(AppImpl.settings.getArchiveEncoding());
            setPassword(password);
        } catch (Exception ignored) {
        }
    }

    /**
     * Builds zip4j parameters for a full path. For "/sdcard/a.zip/docs/x.txt" in archive
     * "/sdcard/a.zip" the entry path is "/docs/x.txt", the root folder becomes "docs" and the name
     * in the zip "docs/x.txt".
     */
    private ZipParameters createEntry(String entryName, boolean isFile) {
        entryName = toEntryPath(entryName);
        ZipParameters entry = new ZipParameters();
        entry.setCompressionMethod(8);
        entry.setCompressionLevel(5);
        String parent = PathUtils.getParentPath(entryName);
        // A top-level entry gets no root folder; otherwise the leading slash is dropped, because
        // zip entry names carry none.
        if (parent.equals("/"))
            entry.setRootFolderInZip((String) null);
        else entry.setRootFolderInZip(parent.substring(1));
        entry.setFileNameInZip(entryName.substring(1));
        // Files are fed from an input stream by writeStream, while folders come from a real
        // temporary directory in createFolder.
        if (isFile)
            entry.setSourceExternalStream(true);
        return entry;
    }

    /**
     * Creates missing directories parent-first and reports each one created.
     */
    private void makeDirectories(File file, ProgressListener listener) {
        // Recursion creates the ancestors first, so mkdir always has an existing parent. Only
        // directories this call actually created are reported, so existing ones produce no event.
        if (!file.exists()) {
            if (!file.getParentFile().exists())
                makeDirectories(file.getParentFile(), listener);
            if (file.mkdir() && listener != null)
                listener.onEntry(file.getAbsolutePath(), file.isDirectory());
        }
    }

    /**
     * Adds one file entry and streams its bytes into the archive, reporting the file to
     * itemListener before writing and the byte progress to totalListener.
     */
    private void writeFileEntry(File file, ZipOutputStream archive, ZipParameters zip,
                                ProgressListener totalListener, ProgressListener itemListener)
            throws ZipException, IOException {
        FileInputStream input = null;
        if (itemListener != null)
            itemListener.onEntry(file.getPath(), file.isDirectory());
        archive.putNextEntry(file, zip);
        try {
            input = new FileInputStream(file);
            IoUtils.copy(input, archive, 16384, totalListener, false, null);
        } finally {
            archive.closeEntry();
            IoUtils.closeQuietly(input);
        }
    }

    /**
     * Writes the directory's own entry and then recurses into its children. The same ZipParameters
     * object is reused and mutated for the whole tree.
     */
    private void writeDirectoryTree(File file, String basePath, ZipOutputStream archive, ZipParameters zip,
                                    ProgressListener totalListener, ProgressListener itemListener) throws ZipException, IOException {
        archive.putNextEntry(file, zip);
        archive.closeEntry();
        File[] children = file.listFiles();
        if (children != null) {
            for (File aChildren : children) {
                // Reset before every child, because the recursive call below leaves the shared
                // parameters pointing at a deeper folder. Without this, a file listed after a
                // subfolder would land inside that subfolder.
                zip.setRootFolderInZip(basePath);
                if (aChildren.isDirectory()) {
                    writeDirectoryTree(aChildren, basePath + "/" + aChildren.getName(),
                            archive, zip, totalListener, itemListener);
                } else {
                    writeFileEntry(aChildren, archive, zip, totalListener, itemListener);
                }
            }
        }
    }

    /**
     * Cuts the archive file's path from the front. Precondition: path starts with that path, or at
     * least is not shorter than it, otherwise substring throws; the archive path itself gives "".
     */
    private String toEntryPath(String path) {
        return path.substring(archive.getFile().getPath().length());
    }

    @Override
    public int getBufferSize() {
        // Matches the buffer size used for copying and skipping in this class.
        return 16384;
    }

    @Override
    public FileItem renameItem(FileItem file, String newName) {
        // Renaming is a copy to the new name in the same parent followed by a delete. The original
        // is removed only when the copy returned an item.
        FileItem newFile = copyItemWithOptions(file, PathUtils.joinPath(PathUtils.getParentPath(file.getPath2()), newName), null, null);
        if (newFile != null)
            deleteItem(file, DeleteMode.NORMAL, null);
        return newFile;
    }

    @Override
    public FileItem moveItem(FileItem file, String newPath, ProgressListener listener) {
        // The original entry is deleted only after a successful copy, so a failed copy leaves the
        // source in place.
        FileItem newFile = copyItemWithOptions(file, newPath, listener, null);
        if (newFile != null)
            deleteItem(file, DeleteMode.NORMAL, listener);
        return newFile;
    }

    @Override
    public FileItem copyItemWithOptions(FileItem file, String newPath, ProgressListener listener, Properties options) {
        // Reads the entry from its start through openStream and re-adds it at newPath through
        // writeStream.
        return writeStream(openStream(file, 0), file.getModified(), newPath, listener, null);
    }

    @Override
    @SneakyThrows
    public FileItem writeStream(InputStream stream, long streamLength, String path, ProgressListener listener,
                                Properties options) {
        if (!available) throw createNotSupportedException();
        try {
            // Any entry with the same name is removed first, so adding the stream replaces it
            // rather than leaving two entries with one name.
            FileHeader entry = getEntry(toEntryPath(path));
            if (entry != null)
                archive.removeFile(entry);
            // Wrapping the stream routes byte progress to listener through ProgressForwarder.
            ProgressInputStream pInputStream = new ProgressInputStream(stream, new ProgressForwarder(this, listener));
            archive.addStream(pInputStream, createEntry(path, true));
            // Looked up again after adding, so the returned item reflects the header zip4j wrote.
            return entryToFile(path, getEntry(toEntryPath(path)));
        } finally {
            // The caller's stream is closed here whether or not the write succeeds.
            IoUtils.closeQuietly(stream);
        }
    }

    @Override
    @SneakyThrows
    public FileItem uploadFile(String path, TextType textType) {
        if (!available) throw createNotSupportedException();
        FileHeader entry = getEntry(toEntryPath(path));
        // Creates content only where no file entry exists yet. An existing file entry makes the
        // method return null without changes.
        if (entry == null || entry.isDirectory()) {
            // A default asset for the file name and text type is copied to a temporary file,
            // written into the archive, and the temporary file is deleted even if writing fails.
            File file = PathUtils.copyDefaultAsset(PathUtils.getFileName(PathUtils.normalizeRootPath(path)), textType);
            try {
                return writeStream(new FileInputStream(file), file.length(), path, null, null);
            } finally {
                IoUtils.delete(file);
            }
        }
        return null;
    }

    /**
     * Throws NullPointerException when entry is null; findItem relies on that to return null.
     * setSize receives the converted DOS modification time and setDate the uncompressed size,
     * which runTask and addRecent also follow.
     */
    public FileItem entryToFile(String entryPath, FileHeader entry) {
        FileItem item = FileItem.create(entry.isDirectory());
        item.setPath(entryPath);
        item.setSize(Zip4jUtil.dosToJavaTme(entry.getLastModFileTime()));
        if (!item.isDirectory())
            item.setDate(entry.getUncompressedSize());
        item.setChecked(entry.isEncrypted());
        return item;
    }

    @Override
    public InputStream openStream(FileItem file, long skip) {
        // Returns null when the entry does not exist or anything fails while opening or skipping.
        InputStream stream = null;
        try {
            FileHeader entry = getEntry(toEntryPath(file.getPath2()));
            if (entry != null) {
                // Re-applies the stored password to the shared ZipFile before zip4j opens the
                // entry.
                setPassword(password);
                final ZipInputStream entryStream = archive.getInputStream(entry);
                // The entry's CRC is checked on close only when every byte was read; a partial
                // read (a range that stops before the end) is closed without it.
                stream = new FilterInputStream(entryStream) {
                    @Override
                    public void close() throws IOException {
                        entryStream.close(entryStream.available() > 0);
                    }
                };
                // Skipped by reading, so the CRC covers the skipped bytes too.
                byte[] buffer = new byte[16384];
                // Stops early at end of stream, so a skip beyond the entry's length leaves the
                // stream at its end.
                for (long left = skip; left > 0; ) {
                    int count = stream.read(buffer, 0, (int) Math.min(buffer.length, left));
                    if (count < 0)
                        break;
                    left -= count;
                }
            }
        } catch (Exception ignored) {
        }
        return stream;
    }

    @Override
    @SneakyThrows
    public List addRecent(String path) {
        // Lists the direct children of path. Files come from their own entries, and folders come
        // either from a directory entry or from deeper entries that imply them.
        List<FileItem> results;
        FileItem root = delegate.findItem(archive.getFile().getPath());
        // When the delegate resolves the archive path as a directory, the list is empty.
        if (root != null && root.isDirectory())
            results = new ArrayList<FileItem>(0);
        else {
            String entryPath = toEntryPath(path);
            Map<String, FileItem> group = new HashMap<String, FileItem>();
            Thread task = Thread.currentThread();
            Set<String> cache = new HashSet<String>();
            try {
                for (FileHeader entry : entries()) {
                    // Interruption ends the scan early and returns the children gathered so far.
                    if (task.isInterrupted()) break;
                    if (nameOf(entry).startsWith(entryPath + "/")) {
                        // Segment 0 names the direct child below entryPath; a second segment means
                        // the entry lies deeper.
                        List<String> pathSegments = PathUtils.splitString(nameOf(entry), '/',
                                entryPath.length(), 2);
                        String pathGroup = pathSegments.get(0);
                        FileItem item = null;
                        if (pathSegments.size() == 1) {
                            item = FileItem.create(entry.isDirectory());
                            item.loaded = true;
                            group.put(pathGroup, item);
                        } else {
                            // Deeper entries: the folder's size counts its distinct direct children
                            item = group.get(pathGroup);
                            if (item == null) {
                                item = FileItem.create(true);
                                item.loaded = true;
                                group.put(pathGroup, item);
                                item.setDate(1);
                                cache.add(pathGroup + "/" + pathSegments.get(1));
                            } else {
                                if (nameOf(entry).startsWith(entryPath + "/" + pathGroup + "/")) {
                                    String other = pathGroup + "/" + pathSegments.get(1);
                                    if (!cache.contains(other)) {
                                        cache.add(other);
                                        item.setDate(item.getModified() + 1);
                                    }
                                }
                                // Nulled so that the metadata below is written only when an item
                                // is first created. A synthesized folder therefore takes the time
                                // and encryption flag of the first entry found under it.
                                item = null;
                            }
                        }
                        if (item != null) {
                            item.setSize(Zip4jUtil.dosToJavaTme(entry.getLastModFileTime()));
                            item.setPath(path + "/" + pathGroup);
                            if (!item.isDirectory())
                                item.setDate(entry.getUncompressedSize());
                            item.setChecked(entry.isEncrypted());
                        }
                    }
                }
            } catch (ZipException e) {
                Throwable cause = e.getCause();
                // Shared mapping: an interrupted cause becomes InterruptedException, codes 4 and 6
                // become the not-archive and corrupted-archive messages, and any other
                // ZipException is rethrown.
                if (cause instanceof InterruptedException)
                    throw new InterruptedException();
                if (e.getCode() == 4)
                    throw new Exception(AppStrings.getPlainString(R.string.not_archive_file));
                if (e.getCode() == 6)
                    throw new Exception(AppStrings.getPlainString(R.string.corrupted_archive_file));
                throw e;
            }
            results = new ArrayList<FileItem>(group.values());
        }
        return results;
    }

    @Override
    @SneakyThrows
    public void scanFolder(FileItem folder, MiItemLayout layout, LoadListener listener) {
        String entryPath = null;
        try {
            entryPath = toEntryPath(folder.getPath2());
        } catch (Exception ignored) {
        }
        // Covers the archive root and a path toEntryPath could not cut. These are marked loaded
        // with zero counts and no scan.
        if (TextUtils.isEmpty(entryPath)) {
            folder.thumbnailSize = new Point();
            folder.loaded = true;
        } else {
            // calculateDirectoryStats needs folder.thumbnailSize to be non-null.
            if (layout.viewMode.isAnalyzed() && folder.thumbnailSize == null)
                folder.thumbnailSize = new Point();
            calculateDirectoryStats(folder, layout, entryPath, listener,
                    Thread.currentThread());
        }
    }

    /**
     * Counts every entry below entryPath at any depth. thumbnailSize.x counts files,
     * thumbnailSize.y counts folders and pixelCount sums compressed file sizes, and listener is
     * told after each increment.
     */
    private void calculateDirectoryStats(FileItem folder, MiItemLayout layout, String entryPath, LoadListener listener, Thread task)
            throws ZipException, InterruptedException {
        Set<String> cache = new HashSet<String>();
        for (FileHeader entry : entries()) {
            // Aborts when the thread is interrupted or the layout has moved on to another item,
            // since its hash no longer matches.
            if (task.isInterrupted() || folder.hashCode() != layout.itemHash)
                throw new InterruptedException();
            if (nameOf(entry).startsWith(entryPath + "/")) {
                List<String> path = PathUtils.splitString(nameOf(entry), '/',
                        entryPath.length(), 2);
                FileItem item = FileItem.create(entry.isDirectory());
                item.setSize(entry.getCompressedSize());
                if (item.isDirectory()) {
                    // Cached by name, so the parent walk below does not count this folder again.
                    cache.add(nameOf(entry));
                    folder.thumbnailSize.y++;
                    listener.onLoaded(folder, layout);
                } else {
                    folder.thumbnailSize.x++;
                    folder.pixelCount += item.getSize();
                    listener.onLoaded(folder, layout);
                }
                if (path.size() > 1) {
                    String parent = PathUtils.getParentPath(nameOf(entry));
                    // Counts intermediate folders that have no entry of their own. For entryPath
                    // "/docs" and "/docs/a/b/c.txt", the walk visits "/docs/a/b" and "/docs/a",
                    // adding 2 folders unless they are already cached. It ends at entryPath
                    // because the name starts with entryPath and "/".
                    while (!parent.equals(entryPath)) {
                        if (!cache.contains(parent)) {
                            cache.add(parent);
                            folder.thumbnailSize.y++;
                            listener.onLoaded(folder, layout);
                        }
                        parent = PathUtils.getParentPath(parent);
                    }
                }
            }
        }
    }

    @Override
    public void setDelegate(FileSystem listener) {
        delegate = listener;
    }

    /** The entries of the archive, in the order of its central directory. */
    private List<FileHeader> entries() throws ZipException {
        return archive.getFileHeaders();
    }

    /** The entry whose name (see nameOf) is entryPath, or null. */
    private FileHeader getEntry(String entryPath) throws ZipException {
        // Linear scan over all headers on every lookup; with duplicate names the first in
        // central-directory order wins.
        for (FileHeader entry : entries()) {
            if (nameOf(entry).equals(entryPath))
                return entry;
        }
        return null;
    }

    /** The entry's name as a path below the archive: "docs/a/" gives "/docs/a". */
    private static String nameOf(FileHeader entry) {
        String name = entry.getFileName().replace('\\', '/');
        if (name.endsWith("/"))
            name = name.substring(0, name.length() - 1);
        return name.startsWith("/") ? name : "/" + name;
    }

    @Override
    @SneakyThrows
    public void runTask(String folderPath, String match, boolean regex, MatchMode mode, List result, boolean showHidden, long maxDate,
                        long minDate, long minSize, long maxSize, SearchListener listener) {
        // Searches every entry at any depth below folderPath and reports matches only through
        // listener. It produces nothing when the delegate resolves the archive path as a
        // directory.
        FileItem root = delegate.findItem(archive.getFile().getPath());
        if (root != null && root.isDirectory())
            return;
        String entryPath = toEntryPath(folderPath);
        Pattern pattern = null;
        if (mode == MatchMode.REGEX) {
            try {
                // An invalid regular expression ends the search quietly with no results.
                pattern = Pattern.compile(match, 0);
            } catch (Exception ignore) {
                return;
            }
        }
        Thread task = Thread.currentThread();
        try {
            for (FileHeader entry : entries()) {
                if (task.isInterrupted()) break;
                if (nameOf(entry).startsWith(entryPath + "/")) {
                    String name = PathUtils.getFileName(nameOf(entry));
                    // An empty match accepts every name. Every mode compares without regard to
                    // case, and any mode not listed falls back to a substring test.
                    if (!TextUtils.isEmpty(match)) {
                        switch (mode) {
                            case PREFIX:
                                if (!name.toLowerCase().startsWith(match.toLowerCase()))
                                    continue;
                                break;
                            case SUFFIX:
                                if (!name.toLowerCase().endsWith(match.toLowerCase()))
                                    continue;
                                break;
                            case WHOLE:
                                if (!name.equalsIgnoreCase(match.toLowerCase()))
                                    continue;
                                break;
                            case REGEX:
                                if (!PathUtils.matchesPattern(pattern, name))
                                    continue;
                                break;
                            default:
                                if (!name.toLowerCase().contains(match.toLowerCase()))
                                    continue;
                        }
                    }
                    long date = Zip4jUtil.dosToJavaTme(entry.getLastModFileTime());
                    // A max of 0 means no upper bound, while a min of 0 lets everything through.
                    // For example, maxSize 0 and minSize 100 keep only entries of at least 100
                    // bytes.
                    if ((maxDate > 0 && date > maxDate) || date < minDate)
                        continue;
                    if ((maxSize > 0 && entry.getUncompressedSize() > maxSize) || entry.getUncompressedSize() < minSize)
                        continue;
                    FileItem file = FileItem.create(false);
                    file.setSize(date);
                    // Rebuilds the full path. For folderPath "/sdcard/a.zip/docs" and entry
                    // "/docs/x/y.txt" this gives "/sdcard/a.zip/docs/x/y.txt".
                    file.setPath(folderPath + nameOf(entry).substring(entryPath.length()));
                    file.setDate(entry.getUncompressedSize());
                    file.setChecked(entry.isEncrypted());
                    if (listener != null)
                        listener.onItemProcessed(file);
                }
            }
        } catch (ZipException e) {
            Throwable cause = e.getCause();
            if (cause instanceof InterruptedException)
                throw new InterruptedException();
            if (e.getCode() == 4)
                throw new Exception(AppStrings.getPlainString(R.string.not_archive_file));
            if (e.getCode() == 6)
                throw new Exception(AppStrings.getPlainString(R.string.corrupted_archive_file));
            throw e;
        }
    }

    @Override
    @SneakyThrows
    public boolean deleteItem(FileItem file, DeleteMode mode, ProgressListener listener) {
        if (!available) throw createNotSupportedException();
        FileHeader entry = getEntry(toEntryPath(file.getPath2()));
        // A missing entry is reported as false rather than as an error.
        if (entry == null) return false;
        // The stored password is re-applied before zip4j rewrites the archive without the entry.
        setPassword(password);
        archive.removeFile(entry);
        return true;
    }

    @Override
    @SneakyThrows
    public boolean compressToStream(OutputStream output, List files, int level, long totalSize,
                                    String password, ProgressListener totalListener, ProgressListener itemListener) {
        if (!available) throw createNotSupportedException();
        ZipOutputStream writer = null;
        try {
            writer = new ZipOutputStream(output);
            // One parameter object serves every file. The level maps 0 to no compression, 1 and 2
            // to level 1, 3 to 5, 4 to 7 and 5 to 9; any other value leaves the level as
            // constructed.
            ZipParameters config = new ZipParameters();
            config.setRootFolderInZip((String) null);
            config.setCompressionMethod(8);
            switch (level) {
                case 0:
                    config.setCompressionMethod(0);
                    break;
                case 1:
                    config.setCompressionLevel(1);
                    break;
                case 2:
                    config.setCompressionLevel(1);
                    break;
                case 3:
                    config.setCompressionLevel(5);
                    break;
                case 4:
                    config.setCompressionLevel(7);
                    break;
                case 5:
                    config.setCompressionLevel(9);
            }
            // Entries are encrypted only when a password is given; an empty password writes them
            // unencrypted.
            if (!TextUtils.isEmpty(password)) {
                config.setEncryptionMethod(99);
                config.setAesKeyStrength(3);
                config.setEncryptFiles(true);
                config.setPassword(password);
            }
            for (Object aFiles : files) {
                FileItem file = (FileItem) aFiles;
                // Reset for each top-level item because writeDirectoryTree leaves the shared
                // parameters pointing into the last folder it wrote.
                config.setRootFolderInZip(null);
                File source = new File(file.getPath2());
                // Sources that no longer exist on disk are skipped silently.
                if (source.exists()) {
                    if (source.isDirectory()) {
                        writeDirectoryTree(source, source.getName(), writer, config, totalListener, itemListener);
                    } else {
                        writeFileEntry(source, writer, config, totalListener, itemListener);
                    }
                }
            }
            // Writes the closing archive structure. Without it the output is not a complete zip.
            writer.finish();
            return true;
        } finally {
            IoUtils.closeQuietly(writer);
            AppImpl.runGarbageCollection();
        }
    }

    @Override
    @SneakyThrows
    public boolean copyToLocal(String pathToArchiveFile, String archiveDestination,
                               ProgressListener totalListener, ProgressListener itemListener) {
        try {
            toEntryPath(pathToArchiveFile);
            setPassword(password);
            Collection<FileHeader> entries = entries();
            long totalSize = 0;
            // The sum of all uncompressed sizes is the progress total for every file copied below.
            for (FileHeader entry : entries)
                totalSize += entry.getUncompressedSize();
            String rootPath = new File(archiveDestination).getCanonicalPath();
            // The added separator keeps a sibling such as "/out2" from passing the prefix test for
            // root "/out"; an entry like "/../x" resolves outside the root and is skipped.
            String rootPrefix = rootPath.endsWith(File.separator) ? rootPath : rootPath + File.separator;
            for (FileHeader entry : entries) {
                File dest = new File(archiveDestination + nameOf(entry));
                // Skip entries that would be written outside the destination
                String destPath = dest.getCanonicalPath();
                if (!destPath.equals(rootPath) && !destPath.startsWith(rootPrefix))
                    continue;
                if (entry.isDirectory())
                    makeDirectories(dest, itemListener);
                else {
                    // The file's parent folders are created first, so copyToFile can open the
                    // destination.
                    makeDirectories(dest.getParentFile(), itemListener);
                    IoUtils.copyToFile(archive.getInputStream(entry), dest, totalSize, 16384, totalListener, null);
                    if (itemListener != null)
                        itemListener.onEntry(dest.getAbsolutePath(), dest.isDirectory());
                    // Failing to restore file attributes does not stop extraction.
                    try {
                        UnzipUtil.applyFileAttributes(entry, dest, null);
                    } catch (Exception ignored) {
                    }
                }
            }
        } catch (ZipException e) {
            Throwable cause = e.getCause();
            if (cause instanceof InterruptedException)
                throw new InterruptedException();
            if (e.getCode() == 4)
                throw new Exception(AppStrings.getPlainString(R.string.not_archive_file));
            if (e.getCode() == 6)
                throw new Exception(AppStrings.getPlainString(R.string.corrupted_archive_file));
            throw e;
        } finally {
            AppImpl.runGarbageCollection();
        }
        return true;
    }

    @Override
    public boolean canHandle(String path) {
        boolean result = false;
        try {
            // For the archive itself this reports whether the archive is encrypted. For a path
            // inside it, the result is the entry's own flag, and a missing entry throws inside the
            // try and gives false.
            if (archive.getFile().getPath().equals(path)) {
                setPassword(password);
                result = archive.isEncrypted();
            } else {
                FileHeader entry = getEntry(toEntryPath(path));
                result = entry.isEncrypted();
            }
        } catch (Exception ignored) {
        }
        return result;
    }

    @Override
    @SneakyThrows
    public FileItem createFolder(String folderPath) {
        if (!available) throw createNotSupportedException();
        String entryPath = toEntryPath(folderPath);
        FileHeader entry = getEntry(entryPath);
        // Only adds a folder when no directory entry exists under that name. zip4j needs a real
        // directory, so an empty one with the same name is made in the temporary directory, added
        // and then deleted.
        if (entry == null || !entry.isDirectory()) {
            File folder = new File(PathUtils.getTempDir(), PathUtils.getFileName(folderPath));
            try {
                folder.mkdir();
                ZipParameters zip = createEntry(folderPath, false);
                archive.addFile(folder, zip);
                // Returns the item built from the header that zip4j has just written.
                return entryToFile(folderPath, getEntry(entryPath));
            } finally {
                IoUtils.delete(folder);
            }
        }
        return null;
    }

    @Override
    public InputStream openPreview(String path) {
        InputStream stream = null;
        try {
            // Null rather than an exception when opening fails.
            stream = openStream(toItem(path), 0);
        } catch (Exception ignored) {
        }
        return stream;
    }

    @Override
    public FileItem findItem(String path) {
        FileItem result = null;
        try {
            // Gives null for a missing entry, because entryToFile then throws and the exception is
            // caught.
            result = entryToFile(path, getEntry(toEntryPath(path)));
        } catch (Exception ignored) {
        }
        return result;
    }

    public void setPassword(String password) {
        // The value is always stored, but it reaches the ZipFile only when non-empty, so passing
        // null or "" leaves any earlier archive password in place.
        this.password = password;
        if (!TextUtils.isEmpty(password))
            try {
                archive.setPassword(password);
            } catch (Exception ignore) {
            }
    }
}
