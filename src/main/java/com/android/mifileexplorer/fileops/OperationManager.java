/*
 * Runs file operations for a browse screen: copy, move, delete, rename, archive creation and
 * extraction, and app backup and restore. It binds to OperationService, whose shared task list
 * holds every OperationTask; public methods create, merge, look up and start those tasks. The
 * package-private workers take a task and walk folders through FileSystemRegistry listings,
 * checking task.isStopped between children. Copy and move send name clashes through
 * resolveConflict. Workers add finished items to task.sizeCounter, feed progress through
 * reportProgress, and push changes to the listener and the media store. Most methods use service
 * directly, so it must be assigned before they run.
 */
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
import com.android.mifileexplorer.TextType;
import com.android.mifileexplorer.FileItem;
import com.android.mifileexplorer.R;
import com.android.mifileexplorer.activities.BrowseActivity;
import com.android.mifileexplorer.dialog.MessageDialog;
import com.android.mifileexplorer.dialog.ListItem;
import com.android.mifileexplorer.dialog.OperationProgressDialog;
import com.android.mifileexplorer.archive.FileSystemRegistry;
import com.android.mifileexplorer.archive.BaseFileProvider;
import com.android.mifileexplorer.archive.FileSystem;
import com.android.mifileexplorer.archive.FtpSessionProvider;
import com.android.mifileexplorer.services.OperationService;
import com.android.mifileexplorer.settings.DeleteMode;
import com.android.mifileexplorer.settings.PathUtils;
import com.android.util.IoUtils;

import net.lingala.zip4j.io.SplitOutputStream;

import org.apache.commons.compress.archivers.ArchiveException;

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
 * Keeps no per-operation state itself. Each operation's progress, conflict choices and counters
 * live in the OperationTask passed to the worker methods.
 */
public class OperationManager {
    /**
     * Kept so that shutdown unbinds the same connection the constructor bound.
     */
    private final ServiceConnection connection;
    /**
     * Receives UI callbacks. Most call sites check it for null first, but notifyReplaced, the
     * KEEP_BOTH case of resolveConflict and the folder merge in moveItem use it directly.
     */
    TaskListener listener;
    /**
     * The constructor does not assign this. It holds the shared task list, the thread limit and
     * the notification logic; only closeIfIdle, isBeingMoved, refreshAll and getProgressDialog
     * check it for null.
     */
    OperationService service;

    public OperationManager(BrowseActivity browseActivity) {
        this.listener = new BrowseUpdateListener(browseActivity);
        this.connection = new ServiceConnector(this, browseActivity);
        // Binds through the application context, passing the ServiceConnector built from this
        // manager and the activity.
        AppImpl.appContext.bindService(new Intent(AppImpl.appContext, OperationService.class), this.connection, 1);
    }

    /**
     * Counts files into size.x and folders into size.y, and sums getModified() of each file into
     * timestamp. A folder with a non-empty alias counts as a file. With recursive set, each
     * folder's listing is counted the same way and added in. A stop request ends the loop and
     * returns the partial total. Example: a folder holding files of 10 and 20, beside a file of 5,
     * gives x=3, y=1, timestamp 35 when recursive, and x=1, y=1, timestamp 5 when not.
     */
    MediaSize countItems(List list, boolean recursive, OperationTask task) throws ProviderException,
            ArchiveException, IOException, InterruptedException {
        MediaSize total = new MediaSize();
        for (FileItem item : (List<FileItem>) list) {
            if (task.isStopped()) {
                break;
            }
            // Real folders (not links) count as folders, everything else as files
            if (item.isDirectory() && item.getAlias().length() <= 0) {
                if (recursive) {
                    MediaSize sub = countItems(FileSystemRegistry.get(item.getPath2(), true).addRecent(item.getPath2()),
                            true, task);
                    total.timestamp += sub.timestamp;
                    // The + 1 counts the folder itself, on top of the folders found inside it.
                    total.size.y += sub.size.y + 1;
                    total.size.x += sub.size.x;
                    continue;
                }
                total.size.y++;
                continue;
            }
            total.timestamp += item.getModified();
            total.size.x++;
        }
        return total;
    }

    /**
     * Builds one line per task path from its display form. With maxLength > 0 each line is
     * shortened by PathUtils.abbreviate using mode; otherwise it gets a "* " prefix.
     */
    public static CharSequence describePaths(OperationTask task, int maxLength, int mode) {
        String str = "";
        for (String path : (List<String>) task.paths) {
            String displayPath = BrowseController.getDisplayPath(path, false);
            str = new StringBuilder().append(str)
                    .append(maxLength > 0 ? PathUtils.abbreviate(displayPath, maxLength, mode) : "* " + displayPath)
                    .append("\n").toString();
        }
        // Cuts the newline left after the last path, so display paths A and B with maxLength 0
        // give "* A\n* B" rather than "* A\n* B\n".
        return str.substring(0, str.length() - 1);
    }

    /**
     * Asks the raw provider for a path next to the given one that does not clash. Used for
     * keep-both conflicts, new files and folders, and renames onto an existing name.
     */
    private String getUniquePath(String path) throws IOException {
        return FileSystemRegistry.getRaw(path).nextAvailablePath(path);
    }

    /**
     * While the task is paused, the calling worker thread waits here via waitIfPaused(500) before
     * adding anything. The amount is added to doneSize on every call; copies pass byte counts,
     * while delete, rename, backup and restore pass 1 per item. Listeners are told only after the
     * throttle interval has passed.
     */
    void reportProgress(long amount, OperationTask task) {
        if (task.paused) {
            task.waitIfPaused(500L);
        }
        task.doneSize += amount;
        long now = System.currentTimeMillis();
        // Throttle updates: slower for notifications than for the in-app listener
        if (now >= task.lastUpdate + (task.notification != null ? 1000 : 300)) {
            // Gives the units done since the last publish per millisecond, times 1000, i.e. per
            // second. The float cast makes the division fractional. Example: 600000 more done over
            // 300 ms gives 2,000,000 per second.
            float speed = (float) (task.doneSize - task.lastDoneSize) / (now - task.lastUpdate) * 1000.0F;
            // A task with a notification reports through the service. Otherwise the listener gets
            // total, done, speed and resultMessage.
            if (task.notification != null) {
                service.updateProgress(task, false);
            } else if (listener != null) {
                listener.onProgress(task.totalSize, task.doneSize, speed, task.resultMessage);
            }
            // Both marks move together so the next speed figure covers only the interval after
            // this publish.
            task.lastUpdate = now;
            task.lastDoneSize = task.doneSize;
        }
    }

    /**
     * Uses the same layout as countItems: x for files, y for folders.
     */
    void incrementCount(Point counts, boolean isDirectory) {
        if (isDirectory) {
            counts.y++;
        } else {
            counts.x++;
        }
    }

    /**
     * Deletes one item. If item.symlink is set and the item is a folder without an alias, its
     * children are deleted first, one by one, through the same method. A stop request returns
     * mid-way, without deleting the folder and without reporting its progress. Before any work,
     * the item's path is passed as both path arguments to listener.onTaskError.
     */
    void deleteItem(FileItem item, OperationTask task) throws ProviderException, ArchiveException, IOException,
            InterruptedException {
        if (listener != null) {
            listener.onTaskError(task, item.getPath2(), item.getPath2());
        }
        if (item.symlink && item.getAlias().length() <= 0 && item.isDirectory()) {
            FileSystem fileSystem = FileSystemRegistry.get(item.getPath2(), true);
            for (FileItem child : (List<FileItem>) fileSystem.addRecent(item.getPath2())) {
                if (task.isStopped()) {
                    return;
                }
                deleteItem(child, task);
            }
            // Removing the root of an EncFS volume also removes its configuration file
            if (item.symlink && fileSystem instanceof FtpSessionProvider
                    && item.getPath2().equals(((FtpSessionProvider) fileSystem).getDelegate().getRootPath())) {
                new File(item.getPath2(), ".encfs6.xml").delete();
            }
        }
        // Without properties the mode is NORMAL. Otherwise the value under DeleteMode.modeKey,
        // falling back to defaultMode, is parsed as an index into DeleteMode.values(). A
        // non-numeric or out-of-range value throws.
        DeleteMode mode = task.properties == null ? DeleteMode.NORMAL
                : DeleteMode.values()[Integer.parseInt(task.properties.getProperty(DeleteMode.modeKey,
                DeleteMode.defaultMode))];
        // The provider gets a CancelCheckCallback tied to this task. Everything inside the if runs
        // only when the provider reports success.
        if (FileSystemRegistry.getRaw(item.getPath2()).deleteItem(item, mode, new CancelCheckCallback(this, task))) {
            // Deletions done as part of a MOVE task are not added to the counter.
            if (task.operation != OperationType.MOVE) {
                incrementCount(task.sizeCounter, item.isDirectory());
            }
            if (listener != null) {
                listener.onFileRemoved(item);
            }
            MediaFileQuery.deleteFromMediaStore(item);
            // An item with the symlink flag and an archive suffix is also evicted from
            // FileSystemRegistry.
            if (item.symlink && PathUtils.hasArchiveSuffix(item.getPath2())) {
                FileSystemRegistry.evict(item.getPath2());
            }
            FileIconCache.getInstance().hasThumbnail(item.getPath2().hashCode());
            if (item.isDirectory()) {
                // Bookmarks under the deleted folder's path are removed.
                AppImpl.bookmarks.removePath(item.getPath2());
            }
        }
        // One unit of progress per item, whether the delete succeeded or not.
        reportProgress(1L, task);
    }

    /**
     * Copies one item into destDir. The target name is item.getPath(), changed by the "encrypt"
     * property when one is set, and then passed through resolveConflict. Folders accepted by
     * shouldCopyRecursively are recreated and filled child by child. Anything else is copied
     * inside one provider with copyItemWithOptions, or streamed from the source provider into the
     * destination provider. Callbacks add progress as bytes move; any shortfall against
     * getModified() is added afterwards, so each item contributes its full amount. copyListener,
     * when given, receives the source and result of each non-recursive copy.
     */
    final void copyItem(FileItem item, String destDir, OperationTask task, FileAction copyListener)
            throws ProviderException, ArchiveException, IOException, InterruptedException {
        String name = item.getPath();
        if (task.properties != null) {
            String fileName = PathUtils.getFileName(PathUtils.getNameWithoutExtension(item));
            String encrypt = task.properties.getProperty("encrypt");
            // With "true", ".aes" is appended. With "false", a trailing ".aes" is stripped;
            // failing that, a trailing ".enc" in the base name is removed and the extension added
            // back. Any other value keeps the name.
            if ("true".equals(encrypt)) {
                name = name + ".aes";
            } else if ("false".equals(encrypt)) {
                if (item.getPath().endsWith(".aes")) {
                    name = item.getPath().substring(0, item.getPath().length() - 4);
                } else {
                    int index = fileName.lastIndexOf(".enc");
                    // The index test passes only when ".enc" ends the base name. For "photo.enc"
                    // (length 9) the index is 5, which is at least 9 − 4, so the name becomes
                    // "photo" plus "." and item.extension when that is non-empty.
                    if (index >= 0 && index >= fileName.length() - 4) {
                        name = new StringBuilder().append(fileName.substring(0, index))
                                .append(!TextUtils.isEmpty(item.extension) ? "." + item.extension : "").toString();
                    }
                }
            }
        }
        String destPath = PathUtils.joinPath(destDir, name);
        if (listener != null) {
            listener.onTaskError(task, item.getPath2(), destPath);
        }
        // Gives the path to write, a unique path for keep-both, or null to skip. A cancelled
        // decision arrives as InterruptedException.
        String target = resolveConflict(item, destPath, task);
        // Skipped items still add their size, so doneSize can reach totalSize.
        if (TextUtils.isEmpty(target)) {
            reportProgress(item.getModified(), task);
        } else {
            List<String> paths = new ArrayList<>();
            paths.add(item.getPath2());
            // A folder that is not copied recursively falls through to the provider or stream
            // branch below as a single item.
            if (item.isDirectory() && shouldCopyRecursively(paths, destDir, OperationType.COPY)) {
                // keepName true skips the unique-name step, so the already resolved target is used
                // as is.
                FileItem folder = createFolder(PathUtils.getParentPath(target), PathUtils.getFileName(target), true);
                incrementCount(task.sizeCounter, folder.isDirectory());
                if (listener != null) {
                    listener.onFileChanged(folder);
                }
                for (FileItem child : (List<FileItem>) FileSystemRegistry.get(item.getPath2(), true)
                        .addRecent(item.getPath2())) {
                    // A stop request returns without adding the folder's own progress.
                    if (!task.isStopped()) {
                        copyItem(child, folder.getPath2(), task, copyListener);
                        continue;
                    }
                    return;
                }
                // Once all children are copied, the folder adds its own getModified() amount.
                reportProgress(item.getModified(), task);
                return;
            }
            // sourceLocal is taken from item.symlink as it stands.
            boolean sourceLocal = item.symlink;
            boolean destLocal = PathUtils.isLocalPath(destDir);
            boolean sourceInArchive = PathUtils.isArchiveName(item.getPath2());
            boolean destArchive;
            if (!PathUtils.hasArchiveSuffix(destDir) && !PathUtils.isArchiveName(destDir)) {
                destArchive = false;
            } else {
                destArchive = true;
            }
            boolean sourceRoot = PathUtils.isEncfsPath(item.getPath2());
            boolean destRoot;
            if (!PathUtils.isArchive(destDir) && !PathUtils.isEncfsPath(destDir)) {
                destRoot = false;
            } else {
                destRoot = true;
            }
            FileItem copied;
            // The provider-internal copy is used in two cases: both sides are plain local paths,
            // outside archives and outside archive or encfs roots; or isSameStorageWithFlags
            // accepts the pair. Every other pair is streamed.
            if (sourceLocal && destLocal && !sourceInArchive && !destArchive && !sourceRoot && !destRoot
                    || PathUtils.isSameStorageWithFlags(item, destDir, sourceLocal, destLocal, sourceInArchive, destArchive,
                    sourceRoot, destRoot)) {
                // Comparing doneSize before and after shows how much the callback reported during
                // the copy.
                long before = task.doneSize;
                copied = FileSystemRegistry.getRaw(item.getPath2()).copyItemWithOptions(item, target,
                        new CopyProgressCallback(this, task), task.properties);
                long copiedBytes = task.doneSize - before;
                if (copiedBytes < item.getModified()) {
                    reportProgress(item.getModified() - copiedBytes, task);
                }
            } else {
                long before = task.doneSize;
                // Resume from the existing length of a plain local target
                long offset = destLocal && !destRoot && !destArchive ? new File(target).length() : 0L;
                // The source is opened at that offset. Example: a local target already 4096 long
                // gives offset 4096, while remote, archive and special-root targets start at 0.
                // Both sides are resolved with the task's password.
                InputStream stream = FileSystemRegistry.resolve(item.getPath2(), false, task.password)
                        .openStream(item, offset);
                // A null stream leaves copied null, so only the local-target refresh further down
                // can run.
                if (stream != null) {
                    copied = FileSystemRegistry.resolve(destDir, true, task.password)
                            .writeStream(stream, item.getModified(), target, new MoveProgressCallback(this, task),
                            task.properties);
                    long copiedBytes = task.doneSize - before;
                    if (copiedBytes < item.getModified()) {
                        reportProgress(item.getModified() - copiedBytes, task);
                    }
                } else {
                    copied = null;
                }
            }
            if (copied != null) {
                incrementCount(task.sizeCounter, copied.isDirectory());
                // When the result has the same path as the source, the source entry is removed
                // from the listener and the media store before the result is published as changed.
                if (copied.getPath2().equals(item.getPath2())) {
                    if (listener != null) {
                        listener.onFileRemoved(item);
                    }
                    MediaFileQuery.deleteFromMediaStore(item);
                }
                if (listener != null) {
                    listener.onFileChanged(copied);
                }
                MediaFileQuery.notifyMediaScanner(copied, false);
                if (copyListener != null) {
                    copyListener.apply(item, copied);
                }
            } else if (destLocal) {
                FileItem partial = BaseFileProvider.fromFile(new File(target));
                if (partial != null) {
                    if (listener != null) {
                        listener.onFileChanged(partial);
                    }
                    MediaFileQuery.notifyMediaScanner(partial, false);
                }
            }
        }
    }

    /**
     * Stores the start parameters on the task before the service runs it, so the worker reads them
     * from the task.
     */
    private void configureAndSubmit(OperationTask task, String targetPath, String password, String archiveName,
            int compressionLevel, long volumeSize, Properties properties) {
        task.targetPath = targetPath;
        task.password = password;
        task.archiveName = archiveName;
        task.compressionLevel = compressionLevel;
        task.volumeSize = volumeSize;
        task.properties = properties;
        service.submitTask(task);
        // The queue toast appears only when more tasks are pending than service.maxThreads.
        if (service.getPendingCount() > service.maxThreads) {
            PathUtils.showToast(AppImpl.appContext, Integer.valueOf(R.string.added_to_queue));
        }
    }

    /**
     * Writes one archive, named task.archiveName inside task.targetPath, from every item in list,
     * using the task's password, compression level and volume size. The source folder is the
     * parent of the first item, so list must hold at least one item. Any Throwable, checked or
     * not, leaves unchanged through sneakyThrow.
     */
    void compress(List list, OperationTask task) {
        try {
            long volumeSize = task.volumeSize;
            // A volume size with a non-local target fails with the not_supported message.
            if (volumeSize > 0L && !PathUtils.isLocalPath(task.targetPath)) {
                throw new Exception(AppStrings.getPlainString(R.string.not_supported));
            }
            String password = task.password;
            String archiveName = task.archiveName;
            int compressionLevel = task.compressionLevel;
            String sourceDir = PathUtils.getParentPath(((FileItem) list.get(0)).getPath2());
            String archivePath = PathUtils.joinPath(task.targetPath, archiveName);
            if (listener != null) {
                // sourceDir + "/fake" and archivePath + "/..." are passed here in place of a real
                // entry pair.
                listener.onTaskError(task, sourceDir + "/fake", archivePath + "/...");
            }
            // Split into volumes when a volume size is given
            OutputStream stream = volumeSize > 0L ? new SplitOutputStream(new File(archivePath), volumeSize)
                    : new FileOutputStream(new File(archivePath));
            FileSystemRegistry.get(archivePath, true)
                    .compressToStream(stream, list, compressionLevel, volumeSize, password,
                    new TransferProgressCallback(this, task),
                    new PathRemapCallback(this, task, sourceDir, archivePath));
            // After writing, the archive file is published as changed when it can be read back as
            // an item.
            if (listener != null) {
                FileItem archive = BaseFileProvider.fromFile(new File(archivePath));
                if (archive != null) {
                    listener.onFileChanged(archive);
                }
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Calls FileIconCache.hasThumbnail with the hash code of each listed path, and of path when it
     * is non-empty. The return values are not used.
     */
    void invalidateCache(List list, String path) {
        for (String item : (List<String>) list) {
            FileIconCache.getInstance().hasThumbnail(item.hashCode());
        }
        if (!TextUtils.isEmpty(path)) {
            FileIconCache.getInstance().hasThumbnail(path.hashCode());
        }
    }

    /**
     * RENAME, BACKUP and RESTORE give false. If every source is local, or list is empty, the
     * result is true. Otherwise it is true only if str is a non-empty local path whose parent
     * differs from the parent of every source. Example: one non-local source under parent P and a
     * local str also under P gives false.
     */
    boolean shouldCopyRecursively(List<String> list, String str, OperationType type) {
        if (type == OperationType.RENAME || type == OperationType.BACKUP || type == OperationType.RESTORE) {
            return false;
        }
        boolean z = true;
        for (String str2 : list) {
            z = !PathUtils.isLocalPath(str2) ? false : z;
        }
        if (z) {
            return true;
        }
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        boolean isLocal = PathUtils.isLocalPath(str);
        String parentDir = PathUtils.getParentPath(str);
        boolean z2 = false;
        for (String str3 : list) {
            z2 = PathUtils.getParentPath(str3).equals(parentDir) ? true : z2;
        }
        return isLocal && !z2;
    }

    /**
     * Creates a task for the set, appends it under the tasks lock, shows the toast when asked, and
     * returns the new id. It is not submitted here; startTask does that through
     * configureAndSubmit.
     */
    int addTask(Set set, OperationType type, boolean notify) {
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
     * Returns the path to write to, null to skip, or throws InterruptedException after cancelling
     * the task. Folders use hasWarning with defaultConflictAction and files use hasError with
     * conflictAction, so a choice made for all items is kept separately for each kind.
     */
    private String resolveConflict(FileItem item, String str, OperationTask task) throws IOException,
            InterruptedException {
        // A decision chosen "for all" is applied without asking again
        if (item.isDirectory() && task.hasWarning || !item.isDirectory() && task.hasError) {
            // In this preset branch the action applies without checking whether str exists.
            // KEEP_BOTH and any other value fall through to the existence check below.
            switch (item.isDirectory() ? task.defaultConflictAction : task.conflictAction) {
                case OVERWRITE:
                    // An existing file is deleted before an overwrite. Folders are left in place,
                    // so their contents merge.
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
        // findItem runs only when PathUtils.exists reports the path, so a missing target returns
        // str unchanged.
        if (PathUtils.exists(str)) {
            findItem = FileSystemRegistry.getRaw(str).findItem(str);
        } else {
            findItem = null;
        }
        if (findItem != null) {
            // Asks only when no preset applies. The service shows a notification for notified
            // tasks; otherwise the listener prompts through notifyReplaced.
            if ((!item.isDirectory() || !task.hasWarning) && (item.isDirectory() || !task.hasError)) {
                if (task.notification != null) {
                    this.service.showFileExistsNotification(findItem, item, task);
                } else if (this.listener != null) {
                    notifyReplaced(findItem, item, task);
                }
                // pause followed by waitIfPaused blocks this worker until the task resumes. The
                // action read below is whatever the task holds at that point.
                task.pause();
                task.waitIfPaused(500L);
            }
            switch (item.isDirectory() ? task.defaultConflictAction : task.conflictAction) {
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
                    // KEEP_BOTH switches to a free path and reports the new destination to the
                    // listener.
                    str = getUniquePath(str);
                    this.listener.onTaskError(task, item.getPath2(), str);
                    break;
                default:
                    // Any other action cancels the task and aborts the copy or move through
                    // InterruptedException.
                    task.cancel();
                    throw new InterruptedException();
            }
        }
        return str;
    }

    /**
     * Does nothing without root. Otherwise it copies the item's contents into a temp folder named
     * after its base name and passes the app.apk found there to installOrUninstall with true. It
     * then reads the package name and copies the folder named after that package into the app's
     * data directory. Each failed step returns early. The finally block deletes the temp folder
     * and reports one unit on every path.
     */
    final void restoreApp(FileItem item, OperationTask task) throws IOException {
        File folder = null;
        try {
            if (!AppImpl.fileOps.isRootAvailable()) {
                return;
            }
            if (listener != null) {
                listener.onTaskError(task, item.getPath2(), item.getPath2());
            }
            folder = new File(PathUtils.getTempPath(), PathUtils.getFileName(PathUtils.getNameWithoutExtension(item)));
            // A folder already at that path is deleted first, so its files do not mix with the new
            // ones.
            if (folder.exists()) {
                IoUtils.delete(folder);
            }
            folder.mkdirs();
            // A false result from copyToLocal ends the restore.
            if (!FileSystemRegistry.get(item.getPath2(), true).copyToLocal(item.getPath2(), folder.getPath(), null, null)) {
                return;
            }
            String apkPath = folder.getPath() + "/app.apk";
            if (!PackageUtils.installOrUninstall(apkPath, true)) {
                return;
            }
            String packageName = PackageUtils.getPackageName(apkPath, 1);
            if (TextUtils.isEmpty(packageName)) {
                return;
            }
            File dataDir = new File(PackageUtils.getDataDir(packageName));
            // makeAccessible runs on the data directory before anything is copied into it.
            AppImpl.fileOps.makeAccessible(dataDir);
            FileItem restored = FileSystemRegistry.getRaw(folder.getPath())
                    .copyItemWithOptions(BaseFileProvider.fromFile(new File(folder.getPath(), packageName)),
                    dataDir.getPath(), null, null);
            if (restored != null) {
                incrementCount(task.sizeCounter, false);
                if (listener != null) {
                    listener.onFileChanged(restored);
                }
            }
        } finally {
            IoUtils.delete(folder);
            reportProgress(1L, task);
        }
    }

    /**
     * RENAME, DELETE and RESTORE show no toast; every other type shows operation_added_to_list.
     */
    void showAddedToast(OperationType type) {
        if (type != OperationType.RENAME && type != OperationType.DELETE && type != OperationType.RESTORE) {
            PathUtils.showToast(AppImpl.appContext, Integer.valueOf(R.string.operation_added_to_list));
        }
    }

    /**
     * Moves one item into destDir under the name item.getPath(). A skipped item still adds its
     * progress and is refreshed in the listener. Moves touching an archive or encfs root, and
     * moves between two non-local paths, go through the source provider's moveItem. A move between
     * local and non-local storage throws not_supported. Any Throwable leaves unchanged through
     * sneakyThrow.
     */
    final void moveItem(FileItem item, String destDir, OperationTask task) {
        try {
            String destPath = PathUtils.joinPath(destDir, item.getPath());
            if (listener != null) {
                listener.onTaskError(task, item.getPath2(), destPath);
            }
            boolean sourceLocal = item.symlink;
            boolean destLocal = PathUtils.isLocalPath(destPath);
            String target = resolveConflict(item, destPath, task);
            if (TextUtils.isEmpty(target)) {
                reportProgress(item.getModified(), task);
                if (listener != null) {
                    listener.onFileChanged(item);
                }
            } else {
                boolean sourceRoot = PathUtils.isEncfsPath(item.getPath2());
                boolean destRoot = PathUtils.isArchive(destDir) || PathUtils.isEncfsPath(destDir);
                FileItem moved;
                // Only moves where neither side is an encfs or archive root reach the local and
                // non-local checks.
                if (!sourceRoot && !destRoot) {
                    if (sourceLocal && destLocal) {
                        File source = new File(item.getPath2());
                        File dest = new File(target);
                        // Folders merge instead of a plain move. With write access this happens
                        // only if a directory already exists at the target; without it, only if
                        // fileOps.mkdirs succeeds. Children move one by one, and the source folder
                        // is removed only once empty.
                        if (item.isDirectory() && (!(item.isWritable() && dest.getParentFile().canWrite())
                                ? AppImpl.fileOps.mkdirs(dest) : dest.isDirectory() && dest.exists())) {
                            FileSystemRegistry.getRaw(destDir).toItem(destDir);
                            for (FileItem child : (List<FileItem>) FileSystemRegistry.get(item.getPath2(), true)
                                    .addRecent(item.getPath2())) {
                                if (!task.isStopped()) {
                                    // Each child moves into joinPath(destDir, item.getPath()), the
                                    // folder's path under destDir.
                                    moveItem(child, PathUtils.joinPath(destDir, item.getPath()), task);
                                    continue;
                                }
                                return;
                            }
                            // The source folder is deleted only once empty, so a folder with
                            // skipped children stays. moved is left null, so the shared
                            // bookkeeping below does not run for a merged folder.
                            if (source.list().length <= 0) {
                                source.delete();
                                listener.onFileRemoved(item);
                            }
                            moved = null;
                        } else {
                            moved = FileSystemRegistry.getRaw(item.getPath2()).moveItem(item, dest.getPath(), null);
                        }
                        // The item adds its getModified() amount in both local branches.
                        reportProgress(item.getModified(), task);
                    } else {
                        // Both branches throw the same not_supported message.
                        if (sourceLocal || destLocal) {
                            if (!sourceLocal) {
                                throw new Exception(AppStrings.getPlainString(R.string.not_supported));
                            }
                            throw new Exception(AppStrings.getPlainString(R.string.not_supported));
                        }
                        moved = FileSystemRegistry.getRaw(item.getPath2()).moveItem(item, target, null);
                        reportProgress(item.getModified(), task);
                    }
                } else {
                    // Root cases rely entirely on the provider's moveItem.
                    moved = FileSystemRegistry.getRaw(item.getPath2()).moveItem(item, target, null);
                    reportProgress(item.getModified(), task);
                }
                if (moved != null) {
                    incrementCount(task.sizeCounter, moved.isDirectory());
                    if (listener != null) {
                        listener.onFileRemoved(item);
                        listener.onFileChanged(moved);
                    }
                    // Same cleanup as deleteItem: archive eviction, media store update and
                    // bookmark removal for folders.
                    if (item.symlink && PathUtils.hasArchiveSuffix(item.getPath2())) {
                        FileSystemRegistry.evict(item.getPath2());
                    }
                    MediaFileQuery.deleteFromMediaStore(item);
                    MediaFileQuery.notifyMediaScanner(moved, false);
                    if (item.isDirectory()) {
                        AppImpl.bookmarks.removePath(item.getPath2());
                    }
                }
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Requires item.symlink and an archive suffix; otherwise it throws with not_supported or
     * failed. Extracts into a folder under destDir named after the item with its last extension
     * cut, so "photos.zip" gives "photos". Any Throwable leaves unchanged through sneakyThrow.
     */
    final void extractItem(FileItem item, String destDir, OperationTask task) {
        try {
            if (!item.symlink) {
                throw new Exception(AppStrings.getPlainString(R.string.not_supported));
            }
            if (!PathUtils.hasArchiveSuffix(item.getPath2())) {
                throw new Exception(AppStrings.getPlainString(R.string.failed));
            }
            String baseName = item.getPath().substring(0, item.getPath().lastIndexOf("."));
            String destPath = PathUtils.joinPath(destDir, baseName);
            if (listener != null) {
                listener.onTaskError(task, PathUtils.joinPath(item.getPath2(), baseName), destPath);
            }
            String password = task.password;
            long totalSize = task.totalSize;
            // ProgressTracker gets the totalSize read before the call. ScanCallback gets destDir
            // and the item.
            FileSystemRegistry.resolve(item.getPath2(), true, password)
                    .copyToLocal(item.getPath2(), destPath, new ProgressTracker(this, task, totalSize, item),
                    new ScanCallback(this, task, destDir, item));
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Looks up the app info for the item's path; when none is found, only one unit of progress is
     * reported. Otherwise the apk, as app.apk, and the data folder when it exists are gathered in
     * a temp folder named after the app label. They are compressed to a ".mib" file next to that
     * folder, which is then copied into destDir as label.mib.
     */
    final void backupApp(FileItem item, String destDir, OperationTask task) throws IOException {
        ApplicationInfo info = PackageUtils.getApplicationInfo(item.getPath2(), 1);
        if (info == null) {
            reportProgress(1L, task);
        } else {
            String label = PackageUtils.getAppName(info, true);
            String destPath = PathUtils.joinPath(destDir, label + ".mib");
            if (listener != null) {
                listener.onTaskError(task, item.getPath2(), destPath);
            }
            FileItem apk = FileSystemRegistry.getRaw(info.sourceDir).toItem(info.sourceDir);
            FileItem data;
            // the data folder goes in where it exists
            if (!TextUtils.isEmpty(info.dataDir) && AppImpl.fileOps.exists(new File(info.dataDir))) {
                data = FileSystemRegistry.getRaw(info.dataDir).toItem(info.dataDir);
            } else {
                data = null;
            }
            // A folder already at that path is deleted first, so only this backup's files go into
            // the archive.
            File folder = new File(PathUtils.getTempPath(), label);
            if (folder.exists()) {
                IoUtils.delete(folder);
            }
            folder.mkdirs();
            File archive = new File(folder.getPath() + ".mib");
            File apkFile = null;
            try {
                // The archive entries are the apk first and the data folder second.
                List list = new ArrayList<>();
                apkFile = new File(PathUtils.joinPath(folder.getPath(), "app.apk"));
                FileSystemRegistry.getRaw(apk.getPath2()).copyItemWithOptions(apk, apkFile.getPath(), null, null);
                list.add(BaseFileProvider.fromFile(apkFile));
                // If the apk copy left no file, the method returns without an archive; the finally
                // block still cleans up and reports progress.
                if (!apkFile.exists()) {
                    return;
                }
                if (data != null) {
                    String dataPath = PathUtils.joinPath(folder.getPath(), data.getPath());
                    FileSystemRegistry.getRaw(data.getPath2()).copyItemWithOptions(data, dataPath, null, null);
                    list.add(BaseFileProvider.fromFile(new File(dataPath)));
                }
                FileSystemRegistry.get(archive.getPath(), true)
                        .compressToStream(new FileOutputStream(archive), list, 3, 0L, null, null, null);
                FileItem backup = FileSystemRegistry.getRaw(archive.getPath())
                        .copyItemWithOptions(BaseFileProvider.fromFile(archive), destPath, null, null);
                if (backup != null) {
                    incrementCount(task.sizeCounter, false);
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
     * Cancels all tasks and stops the service before unbinding.
     */
    final void shutdown() {
        service.cancelAll();
        service.stopSelf();
        try {
            // A failing unbind is only printed, so shutdown still completes.
            AppImpl.appContext.unbindService(connection);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For notified types other than DELETE, RENAME and RESTORE, when tasks of the same type
     * already exist, shows a dialog listing each one by id, start time and paths. Otherwise it
     * adds a new task at once and returns its id.
     */
    public int addOperation(Set set, OperationType type, boolean notify) {
        // Offer to merge into a running task of the same kind
        if (notify && type != OperationType.DELETE && type != OperationType.RENAME && type != OperationType.RESTORE) {
            List list = getTasks(type);
            if (list.size() > 0) {
                List items = new ArrayList<>(list.size());
                for (OperationTask task : (List<OperationTask>) list) {
                    items.add(new ListItem(task.id, null,
                            PathUtils.boldPrefix("#" + task.id, " " + PathUtils.formatDateTime(task.startTime, false)),
                            describePaths(task, 0, 0)));
                }
                MessageDialog dialog = new MessageDialog(AppImpl.getCurrentActivity(),
                        AppStrings.getPlainString(R.string.mix_task), null);
                // OK (labelled new_task) goes to OperationClickListener; choosing a listed task
                // goes to ItemSelectionListener.
                dialog.setOkListener(new OperationClickListener(this, set, type));
                dialog.setItems((ListItem[]) items.toArray(new ListItem[items.size()]),
                        new ItemSelectionListener(this, list, set, type));
                dialog.setOkText(PathUtils.boldPrefix(AppStrings.getPlainString(R.string.new_task), ""));
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                // -1 is returned because no task was created here; the dialog's listeners act on
                // the set later.
                return -1;
            }
        }
        return addTask(set, type, notify);
    }

    /**
     * Creates a file at dir/name through the provider's uploadFile. Any exception yields null, and
     * only a non-null item is published.
     */
    public FileItem createFile(String dir, String name, TextType callback) {
        String path = PathUtils.joinPath(dir, name);
        FileItem item;
        try {
            // Only local paths get a unique name on a clash; other paths go to uploadFile
            // unchanged.
            if (PathUtils.isLocalPath(path) && FileSystemRegistry.getRaw(path).findItem(path) != null) {
                path = getUniquePath(path);
            }
            item = FileSystemRegistry.getRaw(path).uploadFile(path, callback);
            if (item != null && listener != null) {
                listener.onFileChanged(item);
            }
        } catch (Exception e) {
            item = null;
        }
        return item;
    }

    /**
     * Creates a link at dir/name pointing at target through fileOps. Any exception yields null.
     */
    public FileItem createLink(String dir, String target, String name) {
        String path = PathUtils.joinPath(dir, name);
        FileItem item;
        try {
            // The attribute triple {"drwxrwxrwx", "root", "root"} is passed to createLink for the
            // new link.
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
     * Creates a folder at dir/name. Any exception yields null, and only a non-null item is
     * published.
     */
    public FileItem createFolder(String dir, String name, boolean keepName) {
        String path = PathUtils.joinPath(dir, name);
        FileItem item;
        try {
            // With keepName false, a local clash gets a unique name. copyItem passes true to use
            // its resolved target exactly.
            if (!keepName && PathUtils.isLocalPath(path) && FileSystemRegistry.getRaw(path).findItem(path) != null) {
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

    /**
     * Returns a new list of the tasks with that type, in service order. It reads the list without
     * the tasks lock.
     */
    public List getTasks(OperationType type) {
        List list = new ArrayList<>();
        for (OperationTask task : (List<OperationTask>) service.tasks) {
            if (task.operation == type) {
                list.add(task);
            }
        }
        return list;
    }

    /**
     * Removes the first task with that id under the lock. An unknown id changes nothing.
     */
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

    /**
     * Each call starts a new thread running TaskStarter; the synchronized modifier covers only
     * starting the thread.
     */
    public synchronized void startTaskAsync(int id, String first, String second) {
        new Thread(new TaskStarter(this, id, first, second)).start();
    }

    /**
     * Starts or restarts the task with that id for the given target and settings.
     */
    public void startTask(int id, String targetPath, String password, String archiveName, int compressionLevel,
            long volumeSize, Properties properties) {
        OperationTask task = findTask(id);
        // A task that is stopped but not cancelled is configured and submitted again as it is.
        if (task.isStopped() && !task.isCancelled()) {
            configureAndSubmit(task, targetPath, password, archiveName, compressionLevel, volumeSize, properties);
        } else if (!task.targetPath.equals(targetPath)) {
            OperationTask copy = new OperationTask(this, task.operation);
            copy.addItems(task.selectedItems);
            synchronized (service.tasks) {
                service.tasks.add(copy);
            }
            configureAndSubmit(copy, targetPath, password, archiveName, compressionLevel, volumeSize, properties);
        } else {
            PathUtils.showToast(AppImpl.appContext, Integer.valueOf(R.string.operation_running));
        }
    }

    /**
     * Delegates pausing and resuming to service.toggleTask.
     */
    public synchronized void setPaused(int id, boolean notify) {
        service.toggleTask(id, notify);
    }

    /**
     * Hands both items, the operation and a TaskResultHandler bound to the existing item and task
     * to listener.onOperation. listener must be non-null here.
     */
    public void notifyReplaced(FileItem existing, FileItem item, OperationTask task) {
        listener.onOperation(existing, item, task.operation, new TaskResultHandler(this, existing, task));
    }

    /**
     * Renames an item within its parent folder. Every call ends with one unit of progress.
     */
    public void renameItem(FileItem item, String newName, OperationTask task) throws IOException {
        // Special name: use the application label of the package
        if (newName.equalsIgnoreCase("auto2131230776")) {
            // For the marker name, the new name becomes the app label plus ".apk". Without app
            // info only progress is reported.
            ApplicationInfo info = PackageUtils.getApplicationInfo(item.getPath2(), 8192);
            if (info == null) {
                reportProgress(1L, task);
                return;
            }
            newName = PackageUtils.getAppName(info, false) + ".apk";
        }
        String destPath = PathUtils.joinPath(PathUtils.getParentPath(item.getPath2()), newName);
        if (listener != null) {
            listener.onTaskError(task, item.getPath2(), destPath);
        }
        FileItem renamed;
        // An unchanged path counts the item itself as the rename result.
        if (item.getPath2().equals(destPath)) {
            renamed = item;
        } else {
            // A clash is resolved with a unique path. An empty result is treated as failure and
            // only progress is reported.
            if (FileSystemRegistry.getRaw(destPath).findItem(destPath) != null) {
                destPath = getUniquePath(destPath);
            }
            if (TextUtils.isEmpty(destPath)) {
                reportProgress(1L, task);
                return;
            }
            // Local items outside encfs and archive paths are renamed on disk. Everything else
            // goes to the provider, which gets just the new file name.
            if (item.symlink && !PathUtils.isEncfsPath(item.getPath2()) && !PathUtils.isArchiveName(item.getPath2())) {
                File source = new File(item.getPath2());
                File dest = new File(destPath);
                // File.renameTo is used only without an alias and when both the source and the
                // target's parent are writable; otherwise fileOps.rename does the work.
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
                renamed = FileSystemRegistry.getRaw(item.getPath2()).renameItem(item, PathUtils.getFileName(destPath));
            }
        }
        if (renamed != null) {
            incrementCount(task.sizeCounter, renamed.isDirectory());
            if (listener != null) {
                listener.onFileRemoved(item);
                listener.onFileChanged(renamed);
            }
            if (item.symlink && PathUtils.hasArchiveSuffix(item.getPath2())) {
                FileSystemRegistry.evict(item.getPath2());
            }
            FileIconCache.getInstance().hasThumbnail(item.getPath2().hashCode());
            if (item.isDirectory()) {
                AppImpl.bookmarks.removePath(item.getPath2());
            }
        }
        reportProgress(1L, task);
    }

    /**
     * Forces a notification update for the task.
     */
    public synchronized void refreshNotification(OperationTask task) {
        service.updateProgress(task, true);
    }

    /**
     * Returns false when there is no service or tasks are still pending. Otherwise it shuts down
     * and returns true.
     */
    public boolean closeIfIdle() {
        if (service != null) {
            try {
                if (service.getPendingCount() > 0) {
                    return false;
                }
                shutdown();
            } finally {
                // Runs in finally, so browserClosed is set also when pending tasks made the method
                // return false.
                service.browserClosed = true;
            }
            return true;
        }
        return false;
    }

    /**
     * Returns true when path starts with the path of an item selected in any MOVE task. No service
     * means false.
     */
    public boolean isBeingMoved(String path, boolean directoriesOnly) {
        if (service != null) {
            for (OperationTask task : (List<OperationTask>) service.tasks) {
                if (task.operation == OperationType.MOVE) {
                    for (FileItem item : (Set<FileItem>) task.selectedItems) {
                        // directoriesOnly skips file items. The test is a plain prefix match, so
                        // "/a/b/c" matches an item at "/a/b".
                        if (directoriesOnly && !item.isDirectory() || !path.startsWith(item.getPath2())) {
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

    /**
     * Dereferences findTask's result, which is null for an unknown id.
     */
    public Set getItems(int id) {
        return findTask(id).selectedItems;
    }

    /**
     * Linear search without the lock; returns null when no task has that id.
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

    /**
     * Returns the service's own list, so changes made by callers affect the queue.
     */
    public List getAllTasks() {
        return service.tasks;
    }

    /**
     * Forces a progress update for every task. Does nothing without a service.
     */
    public void refreshAll() {
        if (service != null) {
            for (OperationTask task : (List<OperationTask>) service.tasks) {
                service.updateProgress(task, true);
            }
        }
    }

    /**
     * Each call starts a new thread running TaskUiUpdater for that id.
     */
    public synchronized void executeTask(int id) {
        new Thread(new TaskUiUpdater(this, id)).start();
    }

    /**
     * Returns the service's listener, or null when service is null.
     */
    public OperationProgressDialog getProgressDialog() {
        return service != null ? service.listener : null;
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At each call site T is inferred as RuntimeException, so no throws clause is needed
        // there. The cast is erased, so the original Throwable, checked or not, leaves as it is.
        // Nothing is ever returned; writing "throw sneakyThrow(e)" only satisfies the compiler's
        // flow checks.
        throw (T) thrown;
    }
}
