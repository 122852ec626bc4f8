/*
 * Reads a RAR archive through junrar and presents its entries as FileItem objects, so the archive
 * can be browsed, searched, counted and extracted like a folder. Every incoming path starts with
 * the archive file's own path, and toArchivePath strips that prefix to get the key used by
 * getEntries, such as "/docs/a.txt". addRecent lists the direct children of a folder, folding
 * deeper entries into one folder item each. scanFolder counts files and folders below a folder,
 * runTask filters entries by name, time and size, and copyToLocal extracts a subtree to disk. The
 * shared archive field is opened lazily and closed after every copyToLocal, and every write
 * operation throws a not-supported exception.
 */
package com.android.mifileexplorer.archive;

import android.graphics.Point;
import android.text.TextUtils;

import com.android.progress.ProgressListener;
import com.android.mifileexplorer.AppImpl;
import com.android.mifileexplorer.FileItem;
import com.android.mifileexplorer.R;
import com.android.mifileexplorer.TextType;
import com.android.mifileexplorer.fileops.AppStrings;
import com.android.mifileexplorer.a.LoadListener;
import com.android.mifileexplorer.settings.DeleteMode;
import com.android.mifileexplorer.settings.PathUtils;
import com.android.miwidgets.MiItemLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Pattern;

import com.github.junrar.Archive;
import com.github.junrar.exception.RarException;
import com.github.junrar.exception.RarException.RarExceptionType;
import com.github.junrar.rarfile.FileHeader;

import org.apache.commons.compress.PasswordRequiredException;

public class RarFileSystem extends BaseFileProvider {
    /**
     * Null until first opened. copyToLocal closes it and sets it back to null, so each method that
     * reads it either goes through getEntries or opens it itself, as canHandle does.
     */
    private Archive archive;
    /**
     * Its path is the prefix that toArchivePath removes from every path passed in.
     */
    private File archiveFile;

    private String password;
    /**
     * Set only by setDelegate. addRecent and runTask dereference it without a check, so the
     * delegate must be set before either is called.
     */
    private FileSystem callback;

    protected RarFileSystem(String archivePath, String password) {
        archiveFile = new File(archivePath);
        try {
            archive = new Archive(archiveFile);
        } catch (Exception ignore) {
            // entries() opens it again and reports why it fails
        }
        setPassword(password);
    }

    /**
     * The entries by their path below the archive, "/docs/x.txt" for "docs\x.txt". The archive
     * is opened here when it is not open.
     */
    private Map<String, FileHeader> getEntries() throws RarException, IOException {
        if (archive == null) {
            archive = new Archive(archiveFile);
        }
        Map<String, FileHeader> entries = new LinkedHashMap<>();
        // The map is rebuilt from all headers on every call, so each lookup costs a full pass over
        // the archive's headers. If two headers share a name, the later one replaces the value but
        // the key keeps the position of the first.
        for (FileHeader header : archive.getFileHeaders()) {
            String name = header.isUnicode() ? header.getFileNameW() : header.getFileNameString();
            // Example: a header named "docs\sub\a.txt" becomes the key "/docs/sub/a.txt", with the
            // same form that toArchivePath produces from a full path.
            entries.put("/" + name.replace('\\', '/'), header);
        }
        return entries;
    }

    // counts the files and sub-directories below the given folder into the item
    private void countChildren(FileItem fileItem,
                               MiItemLayout layout,
                               String folder,
                               LoadListener loadListener,
                               Thread thread) throws InterruptedException, RarException, IOException {
        Set<String> seenFolders = new HashSet<>();
        Map<String, FileHeader> entries = getEntries();
        // Walks every entry in the archive, not just the folder's children, so the cost grows with
        // the archive's size rather than the folder's.
        for (String key : entries.keySet()) {
            // stop when the view has been bound to another item
            if (thread.isInterrupted() || fileItem.hashCode() != layout.itemHash) {
                throw new InterruptedException();
            }

            // The trailing "/" keeps sibling names apart: for folder "/docs", the key "/docs2/x"
            // is skipped while "/docs/x" and "/docs/a/b" both count, at any depth.
            if (key.startsWith(folder + "/")) {
                FileHeader header = entries.get(key);
                List<String> segments = PathUtils.splitString(key, '/', folder.length(), 2);
                FileItem child = FileItem.create(header.isDirectory());
                child.setSize(header.getFullPackSize());
                // thumbnailSize.x holds files and thumbnailSize.y holds folders. pixelCount sums the
                // entry sizes of files only.
                if (child.isDirectory()) {
                    // Folders are tracked by their full key in one set, both for folders with
                    // their own entry and for intermediate ones, so each is counted once. Example:
                    // for "/docs/a/b.txt" followed by the directory entry "/docs/a", the first
                    // adds "/docs/a" as a parent, and the second finds it already present, so y
                    // stays at 1.
                    if (seenFolders.add(key)) {
                        fileItem.thumbnailSize.y++;
                    }
                    loadListener.onLoaded(fileItem, layout);
                } else {
                    fileItem.thumbnailSize.x++;
                    fileItem.pixelCount += child.getSize();
                    loadListener.onLoaded(fileItem, layout);
                }

                if (segments.size() > 1) {
                    // count the intermediate folders that have no entry of their own
                    for (String parent = PathUtils.getParentPath(key); !parent.equals(folder); parent = PathUtils.getParentPath(parent)) {
                        if (!seenFolders.contains(parent)) {
                            seenFolders.add(parent);
                            fileItem.thumbnailSize.y++;
                            loadListener.onLoaded(fileItem, layout);
                        }
                    }
                }
            }
        }
    }

    private void ensureDirectory(File directory, ProgressListener listener) {
        if (!directory.exists()) {
            // Missing parents are created first by recursion, so a deep path is built from the top
            // down.
            if (!directory.getParentFile().exists()) {
                ensureDirectory(directory.getParentFile(), listener);
            }
            // The listener hears only about folders this call actually created, not about ones
            // that already existed.
            if (directory.mkdir() && listener != null) {
                listener.onEntry(directory.getAbsolutePath(), directory.isDirectory());
            }
        }
    }

    private static boolean isWithin(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        // The separator is added so that "/out2/x" is not taken as inside "/out". Canonical paths
        // resolve ".." parts first, so an entry key like "/../x" falls outside and returns false.
        String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
        return filePath.equals(dirPath) || filePath.startsWith(prefix);
    }

    private FileHeader findEntry(String path) throws RarException, IOException {
        String targetFile = toArchivePath(path);
        Map<String, FileHeader> entries = getEntries();
        return entries.get(targetFile);
    }

    private String toArchivePath(String path) {
        // Example: with the archive at "/sdcard/x.rar", "/sdcard/x.rar/docs/a.txt" gives
        // "/docs/a.txt", and the archive path itself gives "". A path shorter than the archive
        // path throws StringIndexOutOfBoundsException.
        return path.substring(archiveFile.getPath().length());
    }

    @Override
    public int getBufferSize() {
        // 32 KiB.
        return 32 * 1024;
    }

    @Override
    public FileItem renameItem(FileItem originalFile, String destPath) {
        // As with the other write operations below, sneakyThrow raises the not-supported exception
        // unchecked, and the throw statement makes the method end without a return value.
        throw sneakyThrow(createNotSupportedException());
    }

    @Override
    public FileItem moveItem(FileItem originalFile,
                             String destPath,
                             ProgressListener listener) {
        throw sneakyThrow(createNotSupportedException());
    }

    @Override
    public FileItem copyItemWithOptions(FileItem src, String targetPath, ProgressListener listener, Properties options) {
        throw sneakyThrow(createNotSupportedException());
    }

    @Override
    public FileItem writeStream(InputStream inStream,
                                long length,
                                String filePath,
                                ProgressListener listener,
                                Properties options) {
        throw sneakyThrow(createNotSupportedException());
    }


    @Override
    public FileItem uploadFile(String file, TextType type) {
        throw sneakyThrow(createNotSupportedException());
    }

    public FileItem toFileInfo(String path, FileHeader header) {
        // A null header throws NullPointerException here. findItem relies on this, and its catch
        // turns a missing entry into a null result.
        FileItem result = FileItem.create(header.isDirectory());
        result.setPath(path);
        result.setSize(header.getMTime().getTime());
        if (!result.isDirectory()) {
            result.setDate(header.getFullUnpackSize());
        }
        result.setChecked(header.isEncrypted());
        return result;
    }

    @Override
    public InputStream openStream(FileItem ref, long offset) {
        try {
            // findEntry goes through getEntries, which reopens the archive if it is closed, so
            // archive is not null at the getInputStream call.
            FileHeader header = findEntry(ref.getPath2());
            if (header != null) {
                setPassword(password);

                InputStream stream = archive.getInputStream(header);

                if (offset > 0) {
                    stream.skip(offset);
                }

                return stream;
            }
        } catch (Exception ignore) {
        }
        // Reached when no entry matches the path, or when any step above fails, since the catch
        // swallows every exception.
        return null;
    }

    @Override
    public List addRecent(String path) {
        try {
            FileItem rootFile = callback.findItem(archiveFile.getAbsolutePath());
            if (rootFile != null && rootFile.isDirectory()) {
                return new ArrayList(0);
            }

            // Example: for the archive root the result is "", so the prefix test below becomes "/"
            // and matches every entry.
            String rootFolder = toArchivePath(path);

            Map<String, FileItem> result = new HashMap<>();

            // holds folder's children seen so far
            Set<String> seenFolderChildren = new HashSet<>();

            Thread thread = Thread.currentThread();
            try {
                Map<String, FileHeader> entries = getEntries();

                for (String key : entries.keySet()) {
                    if (thread.isInterrupted()) {
                        break;
                    }

                    if (key.startsWith(rootFolder + "/")) {
                        FileHeader header = entries.get(key);
                        // The first segment is the name of the direct child under rootFolder. A
                        // second segment exists only when the entry lies deeper than that child.
                        List<String> segments = PathUtils.splitString(key, '/', rootFolder.length(), 2);
                        String topFile = segments.get(0);
                        FileItem topFileItem = null;
                        // A single segment means the entry is itself a direct child, so its own
                        // header supplies the item's details below. A folder item made earlier
                        // from a deeper entry is reused and updated.
                        if ((segments.size() == 1)) {
                            topFileItem = result.get(topFile);
                            if (topFileItem == null) {
                                topFileItem = FileItem.create(header.isDirectory());
                                topFileItem.loaded = true;
                                result.put(topFile, topFileItem);
                            }
                        } else {
                            topFileItem = result.get(topFile);
                            if (topFileItem == null) {
                                // Top level folders are always directories
                                topFileItem = FileItem.create(true);
                                topFileItem.loaded = true;
                                result.put(topFile, topFileItem);

                                // the size of the folder holds the number of its direct children
                                topFileItem.setDate(1);

                                // The first deeper entry already names one direct child of the
                                // folder, so that child is recorded to keep it from being counted
                                // again.
                                String folderChild = topFile + "/" + segments.get(1);
                                seenFolderChildren.add(folderChild);
                            } else {
                                if (key.startsWith(rootFolder + "/" + topFile + "/")) {
                                    // count each direct child of the folder only once
                                    String folderChild = topFile + "/" + segments.get(1);
                                    if (!seenFolderChildren.contains(folderChild)) {
                                        topFileItem.setDate(topFileItem.getModified() + 1);

                                        seenFolderChildren.add(folderChild);
                                    }
                                }

                                // Later deeper entries only add to the child count. Clearing the
                                // item keeps their headers from overwriting the details set by the
                                // folder's own entry or its first entry.
                                topFileItem = null;
                            }
                        }

                        // Entries come in archive order, so for a folder the header seen last
                        // among its own entry and its first deeper entry decides the details.
                        if (topFileItem != null) {
                            topFileItem.setSize(header.getMTime().getTime());
                            topFileItem.setPath(path + "/" + topFile);
                            if (!topFileItem.isDirectory()) {
                                topFileItem.setDate(header.getFullUnpackSize());
                            }
                            topFileItem.setChecked(header.isEncrypted());
                        }
                    }
                }
            } catch (RarException re) {
                // Both interruption forms become InterruptedException, so callers see a
                // single cancellation type. Known archive errors become user-facing messages, and
                // any other RarException is rethrown unchanged.
                if (re.getCause() instanceof InterruptedException
                        || re.getCause() instanceof InterruptedIOException) {
                    throw new InterruptedException();
                } else if (re.getType().equals(RarExceptionType.rarEncryptedException)) {
                    throw new PasswordRequiredException(archiveFile.getPath());
                } else if (re.getType().equals(RarExceptionType.notRarArchive)) {
                    throw new Exception(AppStrings.getPlainString(R.string.not_archive_file));
                } else if (re.getType().equals(RarExceptionType.badRarArchive)) {
                    throw new Exception(AppStrings.getPlainString(R.string.corrupted_archive_file));
                } else {
                    throw re;
                }
            }

            // Taken from a HashMap, so the order of the list is not the archive order.
            return new ArrayList(result.values());
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // given filePath will be an absolute path
    // this method is responsible to update given FileItem's
    // directoryCount and fileCount
    @Override
    public void scanFolder(FileItem fileItem,
                           MiItemLayout recyclerView,
                           LoadListener loadListener)
            throws InterruptedException, IOException {
        String path = null;

        try {
            // A path shorter than the archive path throws here and leaves path null, which is
            // treated like the root below.
            path = toArchivePath(fileItem.getPath2());
        } catch (Exception ignore) {
        }

        // An empty path means the archive itself, which gets an empty count and no scan.
        if (TextUtils.isEmpty(path)) {
            fileItem.thumbnailSize = new Point();
            fileItem.loaded = true;
        } else {
            if (recyclerView.viewMode.isAnalyzed() && fileItem.thumbnailSize == null) {
                fileItem.thumbnailSize = new Point();
            }
            // countChildren writes thumbnailSize without a null check, so it must already be set
            // when this is reached.
            try {
                countChildren(fileItem, recyclerView, path, loadListener, Thread.currentThread());
            } catch (RarException e) {
                throw sneakyThrow(e);
            }
        }
    }

    @Override
    public void setDelegate(FileSystem fileSystem) {
        callback = fileSystem;
    }

    @Override
    public void runTask(String path, String query, boolean ignoreCase,
                        MatchMode matchMode, List excludes, boolean showHidden,
                        long maximumModified, long minimumModified,
                        long minimumSize, long maximumSize,
                        SearchListener progressListener) {
        try {
            FileItem rootFile = callback.findItem(archiveFile.getAbsolutePath());
            if (rootFile != null && rootFile.isDirectory()) {
                return;
            }

            String rootFolder = toArchivePath(path);

            Pattern pattern = null;
            // The pattern is compiled once before the loop. An invalid expression ends the search
            // silently with no results.
            if (matchMode == MatchMode.REGEX) {
                try {
                    pattern = Pattern.compile(query, 0);
                } catch (Exception ignore) {
                    return;
                }
            }

            Thread thread = Thread.currentThread();
            try {
                Map<String, FileHeader> entries = getEntries();
                for (String key : entries.keySet()) {
                    // On interruption the search stops quietly, and items already passed to the
                    // listener stay delivered.
                    if (thread.isInterrupted()) {
                        break;
                    }

                    // Matches entries at every depth below rootFolder, not just direct children.
                    if (key.startsWith(rootFolder + "/")) {
                        FileHeader header = entries.get(key);
                        String fileName = PathUtils.getFileName(key);

                        // An empty query lets every name through, and only the time and size
                        // bounds below then filter.
                        if (!TextUtils.isEmpty(query)) {
                            switch (matchMode) {
                                case PREFIX:
                                    if (!fileName.toLowerCase().startsWith(query.toLowerCase())) {
                                        continue;
                                    }
                                    break;
                                case SUFFIX:
                                    if (!fileName.toLowerCase().endsWith(query.toLowerCase())) {
                                        continue;
                                    }
                                    break;
                                case WHOLE:
                                    if (!fileName.equalsIgnoreCase(query.toLowerCase())) {
                                        continue;
                                    }
                                    break;
                                case REGEX:
                                    if (!PathUtils.matchesPattern(pattern, fileName)) {
                                        continue;
                                    }
                                    break;
                                default:
                                    if (!fileName.toLowerCase().contains(query.toLowerCase())) {
                                        continue;
                                    }
                                    break;
                            }
                        }

                        // A maximum of 0 means no upper bound, while the minimums always apply.
                        // Example: with minimumSize 0 and maximumSize 0, every size passes. With
                        // maximumModified 0 and minimumModified 1000, only entries modified at
                        // 1000 or later pass.
                        if ((maximumModified > 0 && header.getMTime().getTime() > maximumModified)
                                || (header.getMTime().getTime() < minimumModified)
                                || (maximumSize > 0 && header.getFullUnpackSize() > maximumSize)
                                || (header.getFullUnpackSize() < minimumSize)) {

                            continue;
                        }

                        FileItem fileItem = FileItem.create(false);
                        fileItem.setSize(header.getMTime().getTime());
                        // Example: path "/sdcard/x.rar/docs", rootFolder "/docs" and key
                        // "/docs/a/b.txt" give "/sdcard/x.rar/docs/a/b.txt".
                        fileItem.setPath(path + key.substring(rootFolder.length()));
                        fileItem.setDate(header.getFullUnpackSize());
                        fileItem.setChecked(header.isEncrypted());

                        if (progressListener != null) {
                            progressListener.onItemProcessed(fileItem);
                        }
                    }
                }
            } catch (RarException re) {
                // Same mapping of RarException to cancellation, password prompt and messages as in
                // addRecent.
                if (re.getCause() instanceof InterruptedException
                        || re.getCause() instanceof InterruptedIOException) {
                    throw new InterruptedException();
                } else if (re.getType().equals(RarExceptionType.rarEncryptedException)) {
                    throw new PasswordRequiredException(archiveFile.getPath());
                } else if (re.getType().equals(RarExceptionType.notRarArchive)) {
                    throw new Exception(AppStrings.getPlainString(R.string.not_archive_file));
                } else if (re.getType().equals(RarExceptionType.badRarArchive)) {
                    throw new Exception(AppStrings.getPlainString(R.string.corrupted_archive_file));
                } else {
                    throw re;
                }
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public boolean deleteItem(FileItem item, DeleteMode deleteMode, ProgressListener listener) {
        throw sneakyThrow(createNotSupportedException());
    }

    @Override
    public boolean copyToLocal(String sourcePath,
                               String destinationPath,
                               ProgressListener itemListener,
                               ProgressListener pathListener) {
        try {
            try {
                String source = toArchivePath(sourcePath);

                setPassword(password);

                Map<String, FileHeader> entries = getEntries();
                File destinationDir = new File(destinationPath);
                // now extract the files
                for (String key : entries.keySet()) {
                    // PathUtils.isSameOrInside chooses the source entry and the entries below it,
                    // and all others are skipped.
                    if (!PathUtils.isSameOrInside(key, source)) {
                        continue;
                    }
                    FileHeader header = entries.get(key);
                    // The whole archive key is appended, not just the part below source. Example:
                    // destination "/sdcard/out" and key "/docs/a.txt" give
                    // "/sdcard/out/docs/a.txt".
                    final String fileDest = destinationPath + key;
                    File file = new File(fileDest);
                    // An entry whose resolved path leaves the destination folder is skipped
                    // without being written.
                    if (!isWithin(destinationDir, file)) {
                        continue;
                    }

                    // Directory entries only create folders. File entries first create their
                    // parent folders, since entries can come in any order.
                    if (header.isDirectory()) {
                        ensureDirectory(file, pathListener);
                    } else {
                        ensureDirectory(file.getParentFile(), pathListener);

                        // now extract the files
                        FileOutputStream output = new FileOutputStream(file);
                        try {
                            archive.extractFile(header, output);
                        } finally {
                            output.close();
                        }
                        if (itemListener != null) {
                            itemListener.onProgress(header.getFullUnpackSize(), -1);
                        }
                        if (pathListener != null) {
                            pathListener.onEntry(file.getAbsolutePath(), file.isDirectory());
                        }
                    }
                }
            } catch (RarException re) {
                if (re.getCause() instanceof InterruptedException
                        || re.getCause() instanceof InterruptedIOException) {
                    throw new InterruptedException();
                } else if (re.getType().equals(RarExceptionType.rarEncryptedException)) {
                    throw new PasswordRequiredException(archiveFile.getPath());
                } else if (re.getType().equals(RarExceptionType.notRarArchive)) {
                    throw new Exception(AppStrings.getPlainString(R.string.not_archive_file));
                } else if (re.getType().equals(RarExceptionType.badRarArchive)) {
                    throw new Exception(AppStrings.getPlainString(R.string.corrupted_archive_file));
                } else {
                    throw re;
                }
            } finally {
                // The archive is closed whether extraction finishes, is interrupted or fails;
                // getEntries opens it again for later calls.
                if (archive != null) {
                    archive.close();
                    archive = null;
                }

                AppImpl.runGarbageCollection();
            }
            return true;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public boolean canHandle(String path) {
        boolean result;
        try {
            if (archive == null) {
                archive = new Archive(archiveFile);
            }
            // For a path with no entry, findEntry returns null and the call on it throws, which
            // the catch turns into false, as it does for any failure to open the archive.
            result = archive.isEncrypted() || findEntry(path).isEncrypted();
        } catch (Exception ignore) {
            result = false;
        }

        return result;
    }

    @Override
    public FileItem createFolder(String folderPath) {
        throw sneakyThrow(createNotSupportedException());
    }

    @Override
    public InputStream openPreview(String path) {
        InputStream stream = null;
        try {
            // toItem comes from the base class. Any failure, or a missing entry in openStream,
            // gives a null stream.
            stream = openStream(toItem(path), 0);
        } catch (Exception ignore) {
        }
        return stream;
    }

    @Override
    public FileItem findItem(String path) {
        FileItem item = null;
        try {
            item = toFileInfo(path, findEntry(path));
        } catch (Exception ignore) {
        }
        return item;
    }

    /**
     * Only stored: junrar reads no encrypted entries, it reports them as rarEncryptedException,
     * which becomes the password prompt.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    // rethrows any throwable, checked or not, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased at runtime, so the original throwable propagates
        // unchanged. The RuntimeException return type is never produced and only lets callers
        // write "throw sneakyThrow(e)".
        throw (T) thrown;
    }

}
