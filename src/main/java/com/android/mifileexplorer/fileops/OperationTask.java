/*
 * Runs one queued file operation (copy, move, delete, rename, extract, compress, encrypt, decrypt,
 * app backup or restore) on a worker thread and reports how it ended. Items are added through
 * addItems before the task is scheduled. run then resets per-run state, counts sizes through the
 * owning OperationManager, checks free space on a local target, hands each item to the manager,
 * and finally posts notifications, calls the listener and releases the wake and Wi-Fi locks.
 * pause, resume and cancel come from other threads: paused is guarded by a lock and condition that
 * long steps can block on through waitIfPaused, while cancel sets a flag and interrupts the
 * worker.
 */
package com.android.mifileexplorer.fileops;

import android.app.Notification;
import android.graphics.Point;
import android.text.TextUtils;

import com.android.exceptions.AccessDeniedException;
import com.android.exceptions.ProviderException;
import com.android.mifileexplorer.AppImpl;
import com.android.mifileexplorer.FileItem;
import com.android.mifileexplorer.R;
import com.android.mifileexplorer.services.OperationService;
import com.android.mifileexplorer.settings.PathUtils;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class OperationTask implements Runnable {
    /**
     * Worker thread of the current run, set at the start of run and cleared in its finally block,
     * so null means no run is active and isStopped reports true.
     */
    private Thread thread;
    /**
     * Set by cancel and at the end of every run; only reset clears it, at the start of run.
     */
    private boolean cancelled;
    private ReentrantLock lock;
    /**
     * Signalled by resume so threads blocked in waitIfPaused recheck paused; it is only used while
     * holding lock.
     */
    private Condition resumeCondition;
    final OperationManager owner;

    public Notification notification;
    /**
     * totalSize is what the run must get through: an item count for delete, rename, backup and
     * restore, and a byte total otherwise; reset zeroes all three.
     */
    public long totalSize, lastDoneSize, doneSize;
    long startTime;
    
	public final List paths;
    /**
     * x counts selected files and y selected directories, as added by addItems; reset does not
     * clear it.
     */
    public final Point progress;
    /**
     * Zeroed by reset and described at the end of run as the done summary when no error text was
     * set.
     */
    final Point sizeCounter;
	public String sourcePath, targetPath, 
        sourceName, successMessage, 
        failureMessage, resultMessage;
    public ConflictAction defaultConflictAction,
        conflictAction;
    public int progressCount, id;
    public long lastUpdate;
    public Properties properties;
    public Future future;
    public final OperationType operation;
    public final Set selectedItems;
    public boolean paused, hasError, hasWarning;
    String password, archiveName;
    int compressionLevel;
    long volumeSize;

    OperationTask(OperationManager manager, OperationType operation) {
        this.lock = new ReentrantLock();
        this.resumeCondition = this.lock.newCondition();
        this.owner = manager;
        this.selectedItems = new HashSet();
        this.paths = new ArrayList<String>();
        this.progress = new Point();
        this.sizeCounter = new Point();
        this.conflictAction = ConflictAction.NONE;
        this.defaultConflictAction = ConflictAction.NONE;
        // Read from OperationService's thread-local at construction, so the id is whatever the
        // constructing thread holds there.
        this.id = OperationService.threadIdLocal.get();
        this.operation = operation;
    }
	
    void waitIfPaused(long timeout) {
        this.lock.lock();
        try {
            while (this.paused) { //await can wake up spuriously
                // Each wait lasts at most timeout milliseconds before paused is checked again, so
                // the loop also ends when paused is cleared without a signal.
                this.resumeCondition.await(timeout, TimeUnit.MILLISECONDS);
            }
        } catch (InterruptedException e) {
            // An interrupt while paused is taken as a cancel request: cancel sets the flag,
            // cancels the future and interrupts the worker thread if one is set.
            cancel();
        } finally {
            this.lock.unlock();
        }
    }

    // Clears the state left by a previous run
    private void reset() {
        this.cancelled = false;
        this.paused = false;
        this.notification = null;
        this.totalSize = 0;
        this.lastDoneSize = 0;
        this.doneSize = 0;
        this.hasError = false;
        this.hasWarning = false;
        this.defaultConflictAction = ConflictAction.NONE;
        this.conflictAction = ConflictAction.NONE;
        this.sizeCounter.x = this.sizeCounter.y = 0;
        this.startTime = 0;
    }

    public void pause() {
        this.lock.lock();
        try {
            this.paused = true;
        } finally {
            this.lock.unlock();
        }
    }
	
	/**
	 * Each item not yet selected is counted once, files in progress.x and directories in
	 * progress.y, so an item added again in a later call is not counted twice.
	 */
	public void addItems(Set items) {
        Iterator it = items.iterator();
        while (it.hasNext()) {
            FileItem item = (FileItem) it.next();
            if (!selectedItems.contains(item)) {
                selectedItems.add(item);
                if (item.isDirectory()) progress.y++;
                else progress.x++;
            }
        }
        // The set must not be empty, since its first element by iterator order supplies the parent
        // path; only that one parent is added to paths, and only if it is not already there.
        final String str = PathUtils.getParentPath(((FileItem) items.iterator().next()).getPath2());
        if (!paths.contains(str)) {
            paths.add(str);
        }
    }

    public void resume() {
        this.lock.lock();
        try {
            this.paused = false;
            // signalAll wakes every thread blocked in waitIfPaused, not just one.
            this.resumeCondition.signalAll();
        } finally {
            this.lock.unlock();
        }
    }
	
	boolean isCancelled() {
        return this.cancelled;
    }

	/**
	 * True after cancel, before run has set thread, after run has finished, or while the worker's
	 * interrupt flag is set.
	 */
	public boolean isStopped() {
        return this.cancelled || this.thread == null ||
    				this.thread.isInterrupted();
    }

    /**
     * Marks the task cancelled, cancels a still-running future with interruption, then interrupts
     * the worker thread if a run is active.
     */
    public void cancel() {
        this.cancelled = true;
        if (!this.future.isDone() &&
                !this.future.isCancelled()) {
            this.future.cancel(true);
            try {
                // After cancel, get throws CancellationException; it is swallowed here along with
                // any other failure.
                this.future.get();
            } catch (Exception ignore) { }
        }
        if (this.thread != null) {
            this.thread.interrupt();
        }
    }
	
	/**
	 * Scheduled means a future exists and the service still lists it among its pending futures.
	 */
	public boolean isScheduled() {
        return this.future != null && 
                this.owner.service
                    .getPendingFutures().contains(this.future);
    }
	
	@Override
	public void run() {
        final OperationTask task = this;
        reset();
        this.thread = Thread.currentThread();
		// The loop works on a snapshot, so later changes to selectedItems do not alter the items
		// of this run.
		List items = new ArrayList(this.selectedItems);
        // sameRoot is true when every source path is local and move when the target is; the Wi-Fi
        // lock is taken unless both are, and released at the end under the same test.
        final boolean sameRoot = PathUtils.allLocal(this.paths);
        final boolean move = PathUtils.isLocalPath(this.targetPath);
        MediaSize totalSize = null; boolean sameLocalVolume = false;
        String finalMsg = "", error = "";
        boolean failed = false;
                
        this.owner.invalidateCache(this.paths, this.targetPath);
	    this.owner.service.acquireWakeLock("OperationHelper", true);
        if (!sameRoot || !move) {
            this.owner.service.acquireWifiLock("OperationHelper");
        }
        if (notification == null && owner.listener != null) {
            owner.listener.onTaskStart(task);
        }
		try {
            try {
                sameLocalVolume = this.owner.shouldCopyRecursively(this.paths, this.targetPath, this.operation);
                totalSize = this.owner.countItems(items, sameLocalVolume, task);
                this.resultMessage = AppStrings.getOperationProgress(this.operation, PathUtils.describePoint(totalSize.size));
                // Example: if countItems reports size (3, 2), a delete gets totalSize 5, while a
                // copy takes the byte total in totalSize.timestamp.
                this.totalSize = (this.operation == OperationType.DELETE ||
                        this.operation == OperationType.RENAME ||
                        this.operation == OperationType.BACKUP ||
                        this.operation == OperationType.RESTORE) ? (
                        totalSize.size.x + totalSize.size.y) : totalSize.timestamp;
                // The free-space check runs only when the target is local and the operation is
                // neither delete nor rename; a move whose first source path is on the target's
                // volume skips it.
                if (move && this.operation != OperationType.DELETE &&
                        this.operation != OperationType.RENAME) {
                    if (this.operation != OperationType.MOVE ||
                            !AppImpl.cacheManager.sameVolume((String) this.paths.get(0), this.targetPath)) {
                        final long free = StorageVolumes.getSpace(
                            AppImpl.cacheManager.volumeContaining(this.targetPath).path)[0];
                        // Example: 500 MB to write with 200 MB free sets error to the
                        // not-enough-space text and throws; the catch turns the thrown text into
                        // finalMsg, and finally keeps this error because it is no longer empty.
                        if (free < totalSize.timestamp) {
                            error = AppStrings.getFormattedString(R.string.not_enough_free_space, PathUtils.formatSize(totalSize.timestamp),
                                PathUtils.formatSize(free));
                            throw new Exception(AppStrings.getPlainString(R.string.operation_failed));
                        }
                    }
                }
            } finally {
                // Runs even when counting or the space check throws, so every run that reaches the
                // try records its start time.
                this.startTime = System.currentTimeMillis();
            }
            // Compression takes the whole item list in one manager call rather than one call per
            // item.
            if (this.operation == OperationType.COMPRESS) {
                this.owner.compress(items, task);
                if (this.isStopped()) throw new InterruptedException();
            }
            else {
                for (final FileItem item : (List<FileItem>) items) {
                    // Checked before each item, so a cancel or interrupt stops the run between
                    // items.
                    if (this.isStopped()) throw new InterruptedException();
                    switch (this.operation) {
                        case COPY: case ENCRYPT: case DECRYPT:
                            this.owner.copyItem(item, this.targetPath, task, null);
                            break;
                        case MOVE:
                            // Within one storage the manager moves the item directly; across
                            // storages it copies it, and ConflictCallback deletes each source once
                            // its copy is made.
                            if (PathUtils.isSameStorage(item, this.targetPath)) {
                                this.owner.moveItem(item, this.targetPath, task);
                            }
                            else {
                                this.owner.copyItem(item, this.targetPath, task, 
                                        new ConflictCallback(task));
                            }
                            break;
                        case DELETE:
                            this.owner.deleteItem(item, task);
                            break;
                        case RENAME:
                            this.owner.renameItem(item, this.targetPath, task);
                            break;
                        case EXTRACT:
                            this.owner.extractItem(item, this.targetPath, task);
                            break;
                        case BACKUP:
                            this.owner.backupApp(item, this.targetPath, task);
                            break;
                        case RESTORE:
                            this.owner.restoreApp(item, task);
                            break;
                    }
                }
            }
            // A stop during the last item still ends as cancelled rather than finished.
            if (this.isStopped()) throw new InterruptedException();
            finalMsg = AppStrings.getPlainString(R.string.operation_finished);
            // A move leaves the service's task list only on success; delete, rename and restore
            // leave it in finally, whatever the outcome.
            if (this.operation == OperationType.MOVE) {
                synchronized (this.owner.service.tasks) {
                    this.owner.service.tasks.remove(task);
                }
            }
		}
		catch (final Exception e) {
            failed = true;
            // An IOException whose text contains "Interrupted" is also reported as cancelled;
            // failed is set to true for cancels as well.
            if (e instanceof InterruptedException || 
                    e instanceof InterruptedIOException ||
                    (e instanceof IOException && e.toString().contains(
                        "Interrupted"))) {
                finalMsg = AppStrings.getPlainString(R.string.operation_canceled);
            }
            else if ((e instanceof ProviderException ||
                        e instanceof AccessDeniedException)) {
                // Provider and access-denied errors both map to the lock string resource.
                finalMsg = AppStrings.getPlainString(R.string.lock);
            }
            else if (e instanceof SocketTimeoutException) {
                finalMsg = AppStrings.getPlainString(R.string.try_again);
            }
            else finalMsg = PathUtils.formatErrorMessage(e.toString());
		}
		finally {
            if (this.operation == OperationType.DELETE ||
                this.operation == OperationType.RENAME ||
                this.operation == OperationType.RESTORE) {
                synchronized (this.owner.service.tasks) {
                    this.owner.service.tasks.remove(task);
                }
            }
			if (TextUtils.isEmpty(error)) {
                //Without an error text, show the summary of processed items
                error = AppStrings.getOperationDone(this.operation, PathUtils.describePoint(sizeCounter));
            }
            // From here on isStopped is true, and with paused cleared, threads in waitIfPaused
            // leave within one timeout.
            this.cancelled = true;
            this.paused = false;
            this.thread = null;
            // A message notification is posted only if a notification was attached to the task
            // during the run.
            if (notification != null) {
                owner.service.showMessageNotification(
                    finalMsg, error, task, failed);
            }
            // The listener receives finalMsg only on failure; on success it gets an empty message.
            if (this.owner.listener != null) {
                this.owner.listener.onTaskFinished(task, !failed, failed ? finalMsg : "", 
                        error, this.operation, this.paths);
            }
            // The wake lock is released for every run, matching the unconditional acquire at the
            // start.
            this.owner.service.releaseWakeLock();
            if (!sameRoot || !move) {
                this.owner.service.releaseIdleWifiLock();
            }

            // A count of one or less means this task is the last one pending. The service is told,
            // then the app either exits or collects garbage, depending on browserClosed.
            if (this.owner.service.getPendingCount() <= 1) {
                this.owner.service.releaseWifiLock(true);
                if (this.owner.service.browserClosed) {
                    this.owner.shutdown();
                    AppImpl.exitApp();
                }
                else {
                    AppImpl.runGarbageCollection();
                }
            }
		}
	}
}
