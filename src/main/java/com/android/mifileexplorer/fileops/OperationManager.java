package com.android.mifileexplorer.fileops;

import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.graphics.Point;
import android.text.TextUtils;

import com.android.exceptions.ProviderException;
import com.android.mifileexplorer.AppImpl;
import com.android.mifileexplorer.BrowseController;
import com.android.mifileexplorer.BrowseUpdateListener;
import com.android.mifileexplorer.CreateCallback;
import com.android.mifileexplorer.FileItem;
import com.android.mifileexplorer.R;
import com.android.mifileexplorer.activities.BrowseActivity;
import com.android.mifileexplorer.dialog.ChoiceDialog;
import com.android.mifileexplorer.dialog.ListItem;
import com.android.mifileexplorer.dialog.OperationProgressDialog;
import com.android.mifileexplorer.filesystem.EncFsFileSystem;
import com.android.mifileexplorer.filesystem.FileSystem;
import com.android.mifileexplorer.archive.FileSystemRegistry;
import com.android.mifileexplorer.archive.LocalFileProvider;
import com.android.mifileexplorer.services.OperationService;
import com.android.mifileexplorer.settings.DeleteMode;
import com.android.mifileexplorer.settings.PathUtils;
import com.android.util.IoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

/**
 * Runs file operations as OperationTask entries held by the bound OperationService and reports
 * progress to the browse listener or a notification. Most work methods run on task threads and may
 * block while a task is paused.
 */
public class OperationManager {
    private final ServiceConnection connection;
    TaskListener listener;
    OperationService service;

    public OperationManager(BrowseActivity browseActivity) {
        this.listener = new BrowseUpdateListener(browseActivity);
        this.connection = new ServiceConnector(this, browseActivity);
        // Flag 1 is Context.BIND_AUTO_CREATE. closeIfIdle, isBeingMoved, refreshAll and
        // getProgressDialog accept a null service; the other methods dereference it directly.
        AppImpl.appContext.bindService(new Intent(AppImpl.appContext, OperationService.class), this.connection, 1);
    }

    /**
     * counts.x holds files and counts.y holds folders; folder sizes are not added to bytes.
     * Example: a folder with files of 10 and 20 bytes gives bytes 30, x 2, y 1. A stop returns the
     * partial total.
     */
    private MediaSize countItems(List list, boolean recursive, OperationTask task) throws ProviderException,
            f.a.a.a.a.b_2, IOException, InterruptedException {
        MediaSize total = new MediaSize();
        for (FileItem item : (List<FileItem>) list) {
            if (task.isStopped()) {
                break;
            }
            // Real folders (not links) count as folders, everything else as files
            if (item.isDirectory() && item.getAlias().length() <= 0) {
                if (recursive) {
                    MediaSize sub = countItems(FileSystemRegistry.get(item.getPath(), true).listItems(item.getPath()),
                            true, task);
                    total.bytes += sub.bytes;
                    // The + 1 counts the subfolder itself on top of what it contains.
                    total.counts.y += sub.counts.y + 1;
                    total.counts.x += sub.counts.x;
                    continue;
                }
                total.counts.y++;
                continue;
            }
            total.bytes += item.getSize();
            total.counts.x++;
        }
        return total;
    }

    /**
     * Expects at least one path, since the trailing newline is cut with substring(0, length - 1).
     * maxLength 0 or below lists full paths with a "* " prefix.
     */
    public static CharSequence describePaths(OperationTask task, int maxLength, int mode) {
        String str = "";
        for (String path : (List<String>) task.paths) {
            String displayPath = BrowseController.getDisplayPath(path, false);
            str = new StringBuilder().append(str)
                    .append(maxLength > 0 ? PathUtils.abbreviate(displayPath, maxLength, mode) : "* " + displayPath)
                    .append("\n").toString();
        }
        return str.substring(0, str.length() - 1);
    }

    private String getUniquePath(String path) throws IOException {
        return FileSystemRegistry.getRaw(path).getUniquePath(path);
    }

    /**
     * amount is bytes for copy and move, and 1 per item for delete, rename, backup and restore. A
     * paused task blocks the worker thread here.
     */
    private void reportProgress(long amount, OperationTask task) {
        if (task.paused) {
            task.waitWhilePaused(500L);
        }
        task.processedSize += amount;
        long now = System.currentTimeMillis();
        // Throttle updates: slower for notifications than for the in-app listener
        if (now >= task.lastUpdateTime + (task.notification != null ? 1000 : 300)) {
            // The throttle keeps the elapsed time at least 300 ms, so there is no division by
            // zero. Example: 600000 units in 300 ms gives 2000000 per second.
            float speed = (float) (task.processedSize - task.lastProcessedSize) / (now - task.lastUpdateTime) * 1000.0F;
            if (task.notification != null) {
                service.updateNotification(task, false);
            } else if (listener != null) {
                listener.onProgress(task.totalSize, task.processedSize, speed, task.progressMode);
            }
            task.lastUpdateTime = now;
            task.lastProcessedSize = task.processedSize;
        }
    }

    private void incrementCount(Point counts, boolean isDirectory) {
        if (isDirectory) {
            counts.y++;
        } else {
            counts.x++;
        }
    }

    /**
     * Children are deleted first, so a directory is empty before its own delete. Links and
     * non-local folders are deleted as single items. A stop returns before the directory itself is
     * deleted or counted.
     */
    private void deleteItem(FileItem item, OperationTask task) throws ProviderException, f.a.a.a.a.b_2, IOException,
            InterruptedException {
        if (listener != null) {
            listener.onItemStarted(task, item.getPath(), item.getPath());
        }
        if (item.isLocal && item.getAlias().length() <= 0 && item.isDirectory()) {
            FileSystem fileSystem = FileSystemRegistry.get(item.getPath(), true);
            for (FileItem child : (List<FileItem>) fileSystem.listItems(item.getPath())) {
                if (task.isStopped()) {
                    return;
                }
                deleteItem(child, task);
            }
            // Removing the root of an EncFS volume also removes its configuration file
            if (item.isLocal && fileSystem instanceof EncFsFileSystem
                    && item.getPath().equals(((EncFsFileSystem) fileSystem).getVolume().getRootPath())) {
                new File(item.getPath(), ".encfs6.xml").delete();
            }
        }
        // The property holds a DeleteMode ordinal as text. A non-numeric or out-of-range value
        // throws.
        DeleteMode mode = task.properties == null ? DeleteMode.NORMAL
                : DeleteMode.values()[Integer.parseInt(task.properties.getProperty(DeleteMode.modeKey,
                DeleteMode.defaultMode))];
        if (FileSystemRegistry.getRaw(item.getPath()).deleteItem(item, mode, new DeleteCallback(this, task))) {
            // During a move, the delete is part of the move, so it is not counted a second time.
            if (task.operation != OperationType.MOVE) {
                incrementCount(task.doneCounts, item.isDirectory());
            }
            if (listener != null) {
                listener.onFileRemoved(item);
            }
            MediaStoreNotifier.notifyChange(item, true);
            if (item.isLocal && PathUtils.isArchive(item.getPath())) {
                FileSystemRegistry.release(item.getPath());
            }
            FileIconCache.getInstance().invalidate(item.getPath().hashCode());
            if (item.isDirectory()) {
                AppImpl.bookmarks.removePath(item.getPath());
            }
        }
        // One unit per item, whether or not the delete succeeded.
        reportProgress(1L, task);
    }

    final void copyItem(FileItem item, String destDir, OperationTask task, CopyListener copyListener)
            throws ProviderException, f.a.a.a.a.b_2, IOException, InterruptedException {
        String name = item.getName();
        // An encrypt value of "true" adds ".aes". An encrypt value of "false" drops a trailing
        // ".aes" (4 chars), for example "photo.aes" becomes "photo". Otherwise it drops a trailing
        // ".enc" from fileName and appends item.extension.
        if (task.properties != null) {
            String fileName = PathUtils.fileNameOf(item);
            String encrypt = task.properties.getProperty("encrypt");
            if ("true".equals(encrypt)) {
                name = name + ".aes";
            } else if ("false".equals(encrypt)) {
                if (item.getName().endsWith(".aes")) {
                    name = item.getName().substring(0, item.getName().length() - 4);
                } else {
                    int index = fileName.lastIndexOf(".enc");
                    // lastIndexOf plus this bound accept ".enc" only at the very end. Example:
                    // "report.enc" has index 6 and length 10, and 6 >= 6.
                    if (index >= 0 && index >= fileName.length() - 4) {
                        name = new StringBuilder().append(fileName.substring(0, index))
                                .append(!TextUtils.isEmpty(item.extension) ? "." + item.extension : "").toString();
                    }
                }
            }
        }
        String destPath = PathUtils.joinPath(destDir, name);
        if (listener != null) {
            listener.onItemStarted(task, item.getPath(), destPath);
        }
        String target = resolveConflict(item, destPath, task);
        // Skipped items still add their size, so processedSize can reach totalSize.
        if (TextUtils.isEmpty(target)) {
            reportProgress(item.getSize(), task);
        } else {
            List<String> paths = new ArrayList<>();
            paths.add(item.getPath());
            if (item.isDirectory() && shouldCopyRecursively(paths, destDir, OperationType.COPY)) {
                // keepName is true because the target was already resolved; an existing folder is
                // reused and the copy merges into it.
                FileItem folder = createFolder(PathUtils.parentOf(target), PathUtils.nameOf(target), true);
                incrementCount(task.doneCounts, folder.isDirectory());
                if (listener != null) {
                    listener.onFileChanged(folder);
                }
                for (FileItem child : (List<FileItem>) FileSystemRegistry.get(item.getPath(), true)
                        .listItems(item.getPath())) {
                    if (!task.isStopped()) {
                        copyItem(child, folder.getPath(), task, copyListener);
                        continue;
                    }
                    return;
                }
                reportProgress(item.getSize(), task);
                return;
            }
            boolean sourceLocal = item.isLocal;
            boolean destLocal = PathUtils.isLocal(destDir);
            boolean sourceInArchive = PathUtils.isArchiveEntry(item.getPath());
            boolean destArchive;
            if (!PathUtils.isArchive(destDir) && !PathUtils.isArchiveEntry(destDir)) {
                destArchive = false;
            } else {
                destArchive = true;
            }
            boolean sourceRoot = PathUtils.isRootPath(item.getPath());
            boolean destRoot;
            if (!PathUtils.isSystemPath(destDir) && !PathUtils.isRootPath(destDir)) {
                destRoot = false;
            } else {
                destRoot = true;
            }
            FileItem copied;
            // Plain local paths, or whatever canCopyDirect allows, use the file system's own copy.
            // Everything else is streamed between providers.
            if (sourceLocal && destLocal && !sourceInArchive && !destArchive && !sourceRoot && !destRoot
                    || PathUtils.canCopyDirect(item, destDir, sourceLocal, destLocal, sourceInArchive, destArchive,
                    sourceRoot, destRoot)) {
                long before = task.processedSize;
                copied = FileSystemRegistry.getRaw(item.getPath()).copyItemWithOptions(item, target,
                        new CopyProgressCallback(this, task), task.properties);
                // Tops progress up to the item size when the callback reported less. Example: size
                // 100, 60 reported, adds 40.
                long copiedBytes = task.processedSize - before;
                if (copiedBytes < item.getSize()) {
                    reportProgress(item.getSize() - copiedBytes, task);
                }
            } else {
                long before = task.processedSize;
                // Resume from the existing length of a plain local target
                long offset = destLocal && !destRoot && !destArchive ? new File(target).length() : 0L;
                InputStream stream = FileSystemRegistry.getWithPassword(item.getPath(), false, task.password)
                        .openInputStream(item, offset);
                if (stream != null) {
                    copied = FileSystemRegistry.getWithPassword(destDir, true, task.password)
                            .writeStream(stream, item.getSize(), target, new StreamProgressCallback(this, task),
                            task.properties);
                    long copiedBytes = task.processedSize - before;
                    if (copiedBytes < item.getSize()) {
                        reportProgress(item.getSize() - copiedBytes, task);
                    }
                } else {
                    copied = null;
                }
            }
            if (copied != null) {
                incrementCount(task.doneCounts, copied.isDirectory());
                // The copy replaced the source path itself, so the old entry is dropped before the
                // new one is shown.
                if (copied.getPath().equals(item.getPath())) {
                    if (listener != null) {
                        listener.onFileRemoved(item);
                    }
                    MediaStoreNotifier.notifyChange(item, true);
                }
                if (listener != null) {
                    listener.onFileChanged(copied);
                }
                MediaStoreNotifier.notifyChange(copied, false);
                if (copyListener != null) {
                    copyListener.onCopied(item, copied);
                }
            } else if (destLocal) {
                FileItem partial = LocalFileProvider.fromFile(new File(target));
                if (partial != null) {
                    if (listener != null) {
                        listener.onFileChanged(partial);
                    }
                    MediaStoreNotifier.notifyChange(partial, false);
                }
            }
        }
    }

    private void configureAndSubmit(OperationTask task, String targetPath, String password, String archiveName,
            int compressionLevel, long volumeSize, Properties properties) {
        task.targetPath = targetPath;
        task.password = password;
        task.archiveName = archiveName;
        task.compressionLevel = compressionLevel;
        task.volumeSize = volumeSize;
        task.properties = properties;
        service.submitTask(task);
        // More pending tasks than threads means this one waits in the queue.
        if (service.getPendingCount() > service.maxThreads) {
            PathUtils.showToast(AppImpl.appContext, Integer.valueOf(R.string.added_to_queue));
        }
    }

    private void compress(List list, OperationTask task) {
        try {
            long volumeSize = task.volumeSize;
            // Split volumes are written only to local files.
            if (volumeSize > 0L && !PathUtils.isLocal(task.targetPath)) {
                throw new Exception(AppResources.getPlainString(R.string.not_supported));
            }
            String password = task.password;
            String archiveName = task.archiveName;
            int compressionLevel = task.compressionLevel;
            // Expects a non-empty list. The progress display uses the first item's parent folder
            // as source.
            String sourceDir = PathUtils.parentOf(((FileItem) list.get(0)).getPath());
            String archivePath = PathUtils.joinPath(task.targetPath, archiveName);
            if (listener != null) {
                // These two paths are only shown to the listener; neither names a real entry.
                listener.onItemStarted(task, sourceDir + "/fake", archivePath + "/...");
            }
            // Split into volumes when a volume size is given
            OutputStream stream = volumeSize > 0L ? new i.b.g_2(new File(archivePath), volumeSize)
                    : new FileOutputStream(new File(archivePath));
            FileSystemRegistry.get(archivePath, true)
                    .compressToStream(stream, list, compressionLevel, volumeSize, password,
                    new CompressProgressCallback(this, task),
                    new CompressEntryCallback(this, task, sourceDir, archivePath));
            if (listener != null) {
                FileItem archive = LocalFileProvider.fromFile(new File(archivePath));
                if (archive != null) {
                    listener.onFileChanged(archive);
                }
            }
        } catch (Throwable e) {
            // Rethrows checked errors unchecked, so callers still see them although none are
            // declared.
            throw sneakyThrow(e);
        }
    }

    private void invalidateCache(List list, String path) {
        for (String item : (List<String>) list) {
            FileIconCache.getInstance().invalidate(item.hashCode());
        }
        if (!TextUtils.isEmpty(path)) {
            FileIconCache.getInstance().invalidate(path.hashCode());
        }
    }

    /**
     * Rename, backup and restore never recurse. All-local sources always do, and so does an empty
     * list. Otherwise the destination must be local and share no parent with any source.
     */
    private boolean shouldCopyRecursively(List<String> list, String str, OperationType type) {
        if (type == OperationType.RENAME || type == OperationType.BACKUP || type == OperationType.RESTORE) {
            return false;
        }
        boolean z = true;
        for (String str2 : list) {
            z = !PathUtils.isLocal(str2) ? false : z;
        }
        if (z) {
            return true;
        }
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        boolean isLocal = PathUtils.isLocal(str);
        String parentDir = PathUtils.parentDir(str);
        boolean z2 = false;
        for (String str3 : list) {
            z2 = PathUtils.parentDir(str3).equals(parentDir) ? true : z2;
        }
        return isLocal && !z2;
    }

    /**
     * The list is changed under its own lock, matching removeTask and startTask.
     */
    private int addTask(Set set, OperationType type, boolean notify) {
        OperationTask task = new OperationTask(this, type);
        task.addItems(set);
        synchronized (service.tasks) {
            service.tasks.add(task);
        }
        if (notify) {
            showAddedToast(type);
        }
        return task.id;
    }

    /**
     * Returns the path to write to, a unique variant of it for keep-both, or null to skip. When a
     * file or folder action was chosen "for all", it is applied with no check that the target
     * exists. KEEP_BOTH falls through to the existence check below.
     */
    private String resolveConflict(FileItem item, String str, OperationTask task) throws IOException,
            InterruptedException {
        // A decision chosen "for all" is applied without asking again
        if (item.isDirectory() && task.applyToAllFolders || !item.isDirectory() && task.applyToAllFiles) {
            switch (item.isDirectory() ? task.folderConflictAction : task.fileConflictAction) {
                case OVERWRITE:
                    // Overwrite deletes only files and ignores the result; folders are kept so
                    // their contents merge.
                    if (!item.isDirectory()) {
                        FileSystemRegistry.getRaw(str)
                                .deleteItem(FileSystemRegistry.getRaw(str).toItem(str), DeleteMode.NORMAL, null);
                    }
                    return str;
                case RESUME:
                    return str;
                case SKIP:
                    return null;
                default:
                    break;
            }
        }
        FileItem findItem;
        if (PathUtils.exists(str)) {
            findItem = FileSystemRegistry.getRaw(str).findItem(str);
        } else {
            findItem = null;
        }
        if (findItem != null) {
            // True unless a "for all" choice covers this kind of item. The task is paused, and the
            // thread blocks until the dialog or notification resumes it with an action.
            if ((!item.isDirectory() || !task.applyToAllFolders) && (item.isDirectory() || !task.applyToAllFiles)) {
                if (task.notification != null) {
                    this.service.showFileExistsNotification(findItem, item, task);
                } else if (this.listener != null) {
                    notifyReplaced(findItem, item, task);
                }
                task.pause();
                task.waitWhilePaused(500L);
            }
            switch (item.isDirectory() ? task.folderConflictAction : task.fileConflictAction) {
                case OVERWRITE:
                    if (!item.isDirectory()) {
                        FileSystemRegistry.getRaw(str)
                                .deleteItem(FileSystemRegistry.getRaw(str).toItem(str), DeleteMode.NORMAL, null);
                    }
                    break;
                case RESUME:
                    break;
                case SKIP:
                    str = null;
                    break;
                case KEEP_BOTH:
                    str = getUniquePath(str);
                    this.listener.onItemStarted(task, item.getPath(), str);
                    break;
                // No usable action chosen: the whole task is cancelled and unwinds through
                // InterruptedException.
                default:
                    task.cancel();
                    throw new InterruptedException();
            }
        }
        return str;
    }

    /**
     * Works only with root. The backup is unpacked to a temp folder that must hold "app.apk" and a
     * folder named after the package, whose contents go into the app's data directory. The finally
     * block always removes the temp folder and reports one unit, also on each early return.
     */
    final void restoreApp(FileItem item, OperationTask task) throws IOException {
        File folder = null;
        try {
            if (!AppImpl.fileOps.isRootAvailable()) {
                return;
            }
            if (listener != null) {
                listener.onItemStarted(task, item.getPath(), item.getPath());
            }
            folder = new File(PathUtils.tempDir(), PathUtils.fileNameOf(item));
            if (folder.exists()) {
                IoUtils.delete(folder);
            }
            folder.mkdirs();
            if (!FileSystemRegistry.get(item.getPath(), true).extract(item.getPath(), folder.getPath(), null, null)) {
                return;
            }
            String apkPath = folder.getPath() + "/app.apk";
            if (!PackageUtils.installPackage(apkPath, true)) {
                return;
            }
            String packageName = PackageUtils.getPackageName(apkPath, 1);
            if (TextUtils.isEmpty(packageName)) {
                return;
            }
            File dataDir = new File(PackageUtils.getDataDir(packageName));
            // The data directory is made accessible before the copy into it.
            AppImpl.fileOps.makeAccessible(dataDir);
            FileItem restored = FileSystemRegistry.getRaw(folder.getPath())
                    .copyItemWithOptions(LocalFileProvider.fromFile(new File(folder.getPath(), packageName)),
                    dataDir.getPath(), null, null);
            if (restored != null) {
                incrementCount(task.doneCounts, false);
                if (listener != null) {
                    listener.onFileChanged(restored);
                }
            }
        } finally {
            IoUtils.delete(folder);
            reportProgress(1L, task);
        }
    }

    private void showAddedToast(OperationType type) {
        if (type != OperationType.RENAME && type != OperationType.DELETE && type != OperationType.RESTORE) {
            PathUtils.showToast(AppImpl.appContext, Integer.valueOf(R.string.operation_added_to_list));
        }
    }

    final void moveItem(FileItem item, String destDir, OperationTask task) {
        try {
            String destPath = PathUtils.joinPath(destDir, item.getName());
            if (listener != null) {
                listener.onItemStarted(task, item.getPath(), destPath);
            }
            boolean sourceLocal = item.isLocal;
            boolean destLocal = PathUtils.isLocal(destPath);
            String target = resolveConflict(item, destPath, task);
            if (TextUtils.isEmpty(target)) {
                reportProgress(item.getSize(), task);
                if (listener != null) {
                    listener.onFileChanged(item);
                }
            } else {
                boolean sourceRoot = PathUtils.isRootPath(item.getPath());
                boolean destRoot = PathUtils.isSystemPath(destDir) || PathUtils.isRootPath(destDir);
                FileItem moved;
                if (!sourceRoot && !destRoot) {
                    if (sourceLocal && destLocal) {
                        File source = new File(item.getPath());
                        File dest = new File(target);
                        // Merge instead of a plain move. With write access this happens only if a
                        // directory already exists at the target; without it, only if
                        // fileOps.mkdirs succeeds. Children move one by one, and the source folder
                        // is removed only once empty.
                        if (!(item.isWritable() && dest.getParentFile().canWrite()) ? AppImpl.fileOps.mkdirs(dest)
                                : dest.isDirectory() && dest.exists()) {
                            FileSystemRegistry.getRaw(destDir).toItem(destDir);
                            for (FileItem child : (List<FileItem>) FileSystemRegistry.get(item.getPath(), true)
                                    .listItems(item.getPath())) {
                                if (!task.isStopped()) {
                                    moveItem(child, PathUtils.joinPath(destDir, item.getName()), task);
                                    continue;
                                }
                                return;
                            }
                            if (source.list().length <= 0) {
                                source.delete();
                                listener.onFileRemoved(item);
                            }
                            moved = null;
                        } else {
                            moved = FileSystemRegistry.getRaw(item.getPath()).move(item, dest.getPath(), null);
                        }
                        reportProgress(item.getSize(), task);
                    } else {
                        // Moving between local and non-local storage is not supported in either
                        // direction.
                        if (sourceLocal || destLocal) {
                            if (!sourceLocal) {
                                throw new Exception(AppResources.getPlainString(R.string.not_supported));
                            }
                            throw new Exception(AppResources.getPlainString(R.string.not_supported));
                        }
                        moved = FileSystemRegistry.getRaw(item.getPath()).move(item, target, null);
                        reportProgress(item.getSize(), task);
                    }
                } else {
                    moved = FileSystemRegistry.getRaw(item.getPath()).move(item, target, null);
                    reportProgress(item.getSize(), task);
                }
                if (moved != null) {
                    incrementCount(task.doneCounts, moved.isDirectory());
                    if (listener != null) {
                        listener.onFileRemoved(item);
                        listener.onFileChanged(moved);
                    }
                    if (item.isLocal && PathUtils.isArchive(item.getPath())) {
                        FileSystemRegistry.release(item.getPath());
                    }
                    MediaStoreNotifier.notifyChange(item, true);
                    MediaStoreNotifier.notifyChange(moved, false);
                    if (item.isDirectory()) {
                        AppImpl.bookmarks.removePath(item.getPath());
                    }
                }
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    final void extractItem(FileItem item, String destDir, OperationTask task) {
        try {
            if (!item.isLocal) {
                throw new Exception(AppResources.getPlainString(R.string.not_supported));
            }
            if (!PathUtils.isArchive(item.getPath())) {
                throw new Exception(AppResources.getPlainString(R.string.failed));
            }
            // The archive name up to its last dot names the extraction folder, for example
            // "photos.zip" becomes destDir/photos.
            String baseName = item.getName().substring(0, item.getName().lastIndexOf("."));
            String destPath = PathUtils.joinPath(destDir, baseName);
            if (listener != null) {
                listener.onItemStarted(task, PathUtils.joinPath(item.getPath(), baseName), destPath);
            }
            String password = task.password;
            long totalSize = task.totalSize;
            FileSystemRegistry.getWithPassword(item.getPath(), true, password)
                    .extract(item.getPath(), destPath, new ExtractProgressCallback(this, task, totalSize, item),
                    new ExtractEntryCallback(this, task, destDir, item));
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * A backup is a ".mib" archive at compression level 3, with no volumes or password. It holds
     * "app.apk" and the data folder under its own name, is built in the temp dir, then copied to
     * destDir.
     */
    final void backupApp(FileItem item, String destDir, OperationTask task) throws IOException {
        ApplicationInfo info = PackageUtils.getApplicationInfo(item.getPath(), 1);
        if (info == null) {
            reportProgress(1L, task);
        } else {
            String label = PackageUtils.getLabel(info, true);
            String destPath = PathUtils.joinPath(destDir, label + ".mib");
            if (listener != null) {
                listener.onItemStarted(task, item.getPath(), destPath);
            }
            FileItem apk = FileSystemRegistry.getRaw(info.sourceDir).toItem(info.sourceDir);
            FileItem data;
            if (!TextUtils.isEmpty(info.dataDir)) {
                data = FileSystemRegistry.getRaw(info.dataDir).toItem(info.dataDir);
            } else {
                data = null;
            }
            File folder = new File(PathUtils.tempDir(), label);
            if (folder.exists()) {
                IoUtils.delete(folder);
            }
            folder.mkdirs();
            // The archive sits beside the temp folder, not inside it, so it is not part of what it
            // compresses.
            File archive = new File(folder.getPath() + ".mib");
            File apkFile = null;
            try {
                List list = new ArrayList<>();
                apkFile = new File(PathUtils.joinPath(folder.getPath(), "app.apk"));
                FileSystemRegistry.getRaw(apk.getPath()).copyItemWithOptions(apk, apkFile.getPath(), null, null);
                list.add(LocalFileProvider.fromFile(apkFile));
                // The apk is required; without it nothing is archived, and cleanup still runs in
                // finally.
                if (!apkFile.exists()) {
                    reportProgress(1L, task);
                    return;
                }
                if (data != null) {
                    String dataPath = PathUtils.joinPath(folder.getPath(), data.getName());
                    FileSystemRegistry.getRaw(data.getPath()).copyItemWithOptions(data, dataPath, null, null);
                    list.add(LocalFileProvider.fromFile(new File(dataPath)));
                }
                FileSystemRegistry.get(archive.getPath(), true)
                        .compressToStream(new FileOutputStream(archive), list, 3, 0L, null, null, null);
                FileItem backup = FileSystemRegistry.getRaw(archive.getPath())
                        .copyItemWithOptions(LocalFileProvider.fromFile(archive), destPath, null, null);
                if (backup != null) {
                    incrementCount(task.doneCounts, false);
                    if (listener != null) {
                        listener.onFileChanged(backup);
                    }
                }
            } finally {
                IoUtils.delete(apkFile);
                IoUtils.delete(archive);
                IoUtils.delete(folder);
                reportProgress(1L, task);
            }
        }
    }

    /**
     * Unbinding can throw when the connection is already gone; that is only logged.
     */
    final void shutdown() {
        service.cancelAll();
        service.stopSelf();
        try {
            AppImpl.appContext.unbindService(connection);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns -1 when a dialog offers to merge into a running task of the same type. The task is
     * then created by the dialog's listeners. The dialog cannot be dismissed without a choice.
     */
    public int addOperation(Set set, OperationType type, boolean notify) {
        // Offer to merge into a running task of the same kind
        if (notify && type != OperationType.DELETE && type != OperationType.RENAME && type != OperationType.RESTORE) {
            List list = getTasks(type);
            if (list.size() > 0) {
                List items = new ArrayList<>(list.size());
                for (OperationTask task : (List<OperationTask>) list) {
                    items.add(new ListItem(task.id, null,
                            PathUtils.formatTitle("#" + task.id, " " + PathUtils.formatDate(task.startTime)),
                            describePaths(task, 0, 0)));
                }
                ChoiceDialog dialog = new ChoiceDialog(AppImpl.getCurrentActivity(),
                        AppResources.getPlainString(R.string.mix_task), null);
                dialog.setOnNewTaskListener(new NewTaskClickListener(this, set, type));
                dialog.setItems((ListItem[]) items.toArray(new ListItem[items.size()]),
                        new MixTaskClickListener(this, list, set, type));
                dialog.setNewTaskText(PathUtils.formatTitle(AppResources.getPlainString(R.string.new_task), ""));
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setDismissOnSelect(false);
                dialog.show();
                return -1;
            }
        }
        return addTask(set, type, notify);
    }

    /**
     * An existing local name is made unique first. Any exception yields null.
     */
    public FileItem createFile(String dir, String name, CreateCallback callback) {
        String path = PathUtils.joinPath(dir, name);
        FileItem item;
        try {
            if (PathUtils.isLocal(path) && FileSystemRegistry.getRaw(path).findItem(path) != null) {
                path = getUniquePath(path);
            }
            item = FileSystemRegistry.getRaw(path).createFile(path, callback);
            if (item != null && listener != null) {
                listener.onFileChanged(item);
            }
        } catch (Exception e) {
            item = null;
        }
        return item;
    }

    public FileItem createLink(String dir, String target, String name) {
        String path = PathUtils.joinPath(dir, name);
        FileItem item;
        try {
            // The link is created with fixed permission and owner values.
            item = AppImpl.fileOps.createLink(path, target, new String[]{"drwxrwxrwx", "root", "root"});
            if (item != null && listener != null) {
                listener.onFileChanged(item);
            }
        } catch (Exception e) {
            item = null;
        }
        return item;
    }

    /**
     * keepName false picks a unique name when a local item already exists; non-local paths are
     * passed unchanged. Any exception yields null.
     */
    public FileItem createFolder(String dir, String name, boolean keepName) {
        String path = PathUtils.joinPath(dir, name);
        FileItem item;
        try {
            if (!keepName && PathUtils.isLocal(path) && FileSystemRegistry.getRaw(path).findItem(path) != null) {
                path = getUniquePath(path);
            }
            item = FileSystemRegistry.getRaw(path).createFolder(path);
            if (item != null && listener != null) {
                listener.onFileChanged(item);
            }
        } catch (Exception e) {
            item = null;
        }
        return item;
    }

    public List getTasks(OperationType type) {
        List list = new ArrayList<>();
        for (OperationTask task : (List<OperationTask>) service.tasks) {
            if (task.operation == type) {
                list.add(task);
            }
        }
        return list;
    }

    public void removeTask(int id) {
        synchronized (service.tasks) {
            Iterator iterator = service.tasks.iterator();
            while (iterator.hasNext()) {
                if (((OperationTask) iterator.next()).id == id) {
                    iterator.remove();
                    break;
                }
            }
        }
    }

    public synchronized void startTaskAsync(int id, String first, String second) {
        new Thread(new TaskLauncher(this, id, first, second)).start();
    }

    /**
     * A task that is stopped but not cancelled is configured and submitted as is. A running task
     * with another target is cloned into a new task. The same target while running only shows a
     * toast.
     */
    public void startTask(int id, String targetPath, String password, String archiveName, int compressionLevel,
            long volumeSize, Properties properties) {
        OperationTask task = findTask(id);
        if (task.isStopped() && !task.isCancelled()) {
            configureAndSubmit(task, targetPath, password, archiveName, compressionLevel, volumeSize, properties);
        } else if (!task.targetPath.equals(targetPath)) {
            OperationTask copy = new OperationTask(this, task.operation);
            copy.addItems(task.items);
            synchronized (service.tasks) {
                service.tasks.add(copy);
            }
            configureAndSubmit(copy, targetPath, password, archiveName, compressionLevel, volumeSize, properties);
        } else {
            PathUtils.showToast(AppImpl.appContext, Integer.valueOf(R.string.operation_running));
        }
    }

    public synchronized void setPaused(int id, boolean paused) {
        service.setTaskPaused(id, paused);
    }

    public void notifyReplaced(FileItem existing, FileItem item, OperationTask task) {
        listener.showConflictDialog(existing, item, task.operation, new ConflictResultListener(this, existing, task));
    }

    public void renameItem(FileItem item, String newName, OperationTask task) throws IOException {
        // Special name: use the application label of the package
        if (newName.equalsIgnoreCase("auto2131230776")) {
            ApplicationInfo info = PackageUtils.getApplicationInfo(item.getPath(), 8192);
            if (info == null) {
                reportProgress(1L, task);
                return;
            }
            newName = PackageUtils.getLabel(info, false) + ".apk";
        }
        String destPath = PathUtils.joinPath(PathUtils.parentOf(item.getPath()), newName);
        if (listener != null) {
            listener.onItemStarted(task, item.getPath(), destPath);
        }
        FileItem renamed;
        // Renaming to the same path still counts as done.
        if (item.getPath().equals(destPath)) {
            renamed = item;
        } else {
            // An existing target gets a unique name; an empty result skips the item.
            if (FileSystemRegistry.getRaw(destPath).findItem(destPath) != null) {
                destPath = getUniquePath(destPath);
            }
            if (TextUtils.isEmpty(destPath)) {
                reportProgress(1L, task);
                return;
            }
            if (item.isLocal && !PathUtils.isRootPath(item.getPath()) && !PathUtils.isArchiveEntry(item.getPath())) {
                File source = new File(item.getPath());
                File dest = new File(destPath);
                // A direct File.renameTo is used only for real local items when both parent
                // folders are writable. Links and read-only cases go through fileOps.
                if (item.getAlias().length() <= 0 && source.canWrite() && dest.getParentFile().canWrite()) {
                    if (source.renameTo(dest)) {
                        renamed = FileSystemRegistry.getRaw(destPath).toItem(destPath);
                    } else {
                        renamed = null;
                    }
                } else {
                    renamed = AppImpl.fileOps.rename(source, dest);
                }
            } else {
                // Non-local, root and archive items are renamed by name through their provider.
                renamed = FileSystemRegistry.getRaw(item.getPath()).rename(item, newName);
            }
        }
        if (renamed != null) {
            incrementCount(task.doneCounts, renamed.isDirectory());
            if (listener != null) {
                listener.onFileRemoved(item);
                listener.onFileChanged(renamed);
            }
            if (item.isLocal && PathUtils.isArchive(item.getPath())) {
                FileSystemRegistry.release(item.getPath());
            }
            FileIconCache.getInstance().invalidate(item.getPath().hashCode());
            if (item.isDirectory()) {
                AppImpl.bookmarks.removePath(item.getPath());
            }
        }
        reportProgress(1L, task);
    }

    public synchronized void refreshNotification(OperationTask task) {
        service.updateNotification(task, true);
    }

    public boolean closeIfIdle() {
        if (service != null) {
            try {
                if (service.getPendingCount() > 0) {
                    return false;
                }
                shutdown();
            } finally {
                service.closing = true;
            }
            return true;
        }
        return false;
    }

    /**
     * True when path starts with the path of an item in a MOVE task. directoriesOnly ignores file
     * items.
     */
    public boolean isBeingMoved(String path, boolean directoriesOnly) {
        if (service != null) {
            for (OperationTask task : (List<OperationTask>) service.tasks) {
                if (task.operation == OperationType.MOVE) {
                    for (FileItem item : (Set<FileItem>) task.items) {
                        if (directoriesOnly && !item.isDirectory() || !path.startsWith(item.getPath())) {
                            continue;
                        }
                        return true;
                    }
                }
            }
            return false;
        }
        return false;
    }

    public TaskListener getListener() {
        return listener;
    }

    public Set getItems(int id) {
        return findTask(id).items;
    }

    /**
     * Returns null when no task has this id.
     */
    public OperationTask findTask(int id) {
        Iterator iterator = service.tasks.iterator();
        OperationTask task;
        while (iterator.hasNext()) {
            task = (OperationTask) iterator.next();
            if (task.id == id) {
                return task;
            }
        }
        task = null;
        return task;
    }

    public List getAllTasks() {
        return service.tasks;
    }

    public void refreshAll() {
        if (service != null) {
            for (OperationTask task : (List<OperationTask>) service.tasks) {
                service.updateNotification(task, true);
            }
        }
    }

    public synchronized void executeTask(int id) {
        new Thread(new TaskRunner(this, id)).start();
    }

    public OperationProgressDialog getProgressDialog() {
        return service != null ? service.progressDialog : null;
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
