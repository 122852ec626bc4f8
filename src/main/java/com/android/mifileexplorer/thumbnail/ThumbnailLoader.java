/*
 * Serves thumbnails to list item layouts from a memory cache, then from an id-named file on disk,
 * then from a bitmap built from the source file according to its media type. showThumbnail either
 * shows a cached bitmap at once or queues a request and starts or wakes the loader thread, which
 * calls loadBitmap and fills the memory cache. Each cached bitmap records the ids of the layouts
 * showing it, and showThumbnail releases a layout's old id, so bitmaps no longer shown can be
 * evicted. pause, resume and stop control the loader through the paused and stopped flags and the
 * queue's monitor.
 */
package com.android.mifileexplorer.thumbnail;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.mifileexplorer.archive.CloudService;
import com.android.mifileexplorer.archive.FileSystem;
import com.android.mifileexplorer.archive.FileSystemRegistry;
import com.android.mifileexplorer.fileops.MediaCategory;
import com.android.mifileexplorer.fileops.PackageUtils;
import com.android.mifileexplorer.settings.BitmapUtils;
import com.android.mifileexplorer.settings.PathUtils;
import com.android.miwidgets.MiItemLayout;
import com.android.util.UriUtils;
import com.mpatric.mp3agic.Mp3File;

import java.io.File;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ThumbnailLoader {
    final BitmapCache memoryCache;
    private final ThumbnailFiles fileCache;
    /**
     * Holds pending requests; the queue object is also the monitor the loader waits on while
     * paused.
     */
    final Queue requests;
    private Thread worker;
    boolean stopped;
    boolean paused;
    private final Runnable loaderRunnable;

    public ThumbnailLoader() {
        this.requests = new ConcurrentLinkedQueue();
        this.fileCache = new ThumbnailFiles();
        this.memoryCache = new BitmapCache();
        this.loaderRunnable = new LoaderRunnable(this);
    }

    private void wakeLoader() {
        synchronized (this.requests) {
            this.requests.notifyAll();
        }
    }

    public Bitmap loadBitmap(final ThumbnailRequest thumbnailRequest) {
        final String path = thumbnailRequest.path;
        final MediaCategory type = thumbnailRequest.type;
        final String fallbackPath = thumbnailRequest.fallbackPath;
        final String extension = thumbnailRequest.extension;
        // The file is named by id, so a later request for the same id finds it; a file that fails
        // to decode falls through and is rebuilt below.
        final File file = new File(PathUtils.getThumbnailDir(), thumbnailRequest.id + "");
        if (ThumbnailFiles.fileExists(file)) {
            final Bitmap decodeFile = BitmapUtils.decodeFile(file, null);
            if (decodeFile != null) {
                return decodeFile;
            }
        }
        final boolean local = PathUtils.isLocalPath(path);
        // zip: the path is an entry inside an archive.
        final boolean zip = PathUtils.isArchiveName(path);
        // Entries of archives other than .zip give no thumbnail.
        if (zip && !PathUtils.getArchiveBaseName(path).toLowerCase().endsWith(".zip")) {
            return null;
        }
        final boolean restricted = PathUtils.isRestrictedPath(path);
        Bitmap letterBitmap = null;
        // JPEG is the default; png images and APK icons switch it to PNG.
        Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
        switch (type) {
            case IMAGE:
                if (extension.equals("png")) {
                    compressFormat = Bitmap.CompressFormat.PNG;
                }
                // Local images are read from disk or, for zip entries, extracted through the
                // archive's file system first; restricted paths give no bitmap.
                if (local) {
                    final File file2 = new File(path);
                    if (!restricted) {
                        if (zip) {
                            FileSystem fileSystem = FileSystemRegistry.get(path, true);
                            letterBitmap = BitmapUtils.decodeSampled(fileSystem.downloadToFile(fileSystem.findItem(path), null));
                        }
                        else if (file2.canRead()) {
                            letterBitmap = BitmapUtils.decodeSampled(file2);
                        }
                    }
                }
                else {
                    // SMB, NFS and Bluetooth are read by path, others by their local copy or the fallback path
                    final CloudService fromPath = CloudService.fromPath(path);
                    final String readPath = fromPath != CloudService.SMB && fromPath != CloudService.NFS && fromPath != CloudService.BLUETOOTH
                            ? fromPath.requiresCopy ? UriUtils.toFile(path).getPath() : fallbackPath : path;
                    final FileSystem fileSystem = FileSystemRegistry.getRaw(path);
                    letterBitmap = BitmapUtils.decodeSampled(fileSystem.downloadToFile(fileSystem.findItem(readPath), null));
                }
                letterBitmap = BitmapUtils.cropToSquare(letterBitmap);
                break;
            case VIDEO:
                // Video and audio thumbnails come only from local files outside archives and
                // outside restricted paths.
                if (!local || zip || restricted) {
                    break;
                }
                letterBitmap = BitmapUtils.loadVideoThumbnail(path);
                break;
            case AUDIO:
                if (!local || zip || restricted) {
                    break;
                }
                // Album art is read from the ID3v2 tag only; any error leaves the bitmap null.
                try {
                    final Mp3File mp3File = new Mp3File(path);
                    if (mp3File.hasId3v2Tag()) {
                        final byte[] imageData = mp3File.getId3v2Tag().getAlbumImage();
                        if (imageData != null) {
                            letterBitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
                        }
                    }
                }
                catch (Exception ex) {
                }
                break;
            case APK:
                compressFormat = Bitmap.CompressFormat.PNG;
                if (!local || restricted) {
                    break;
                }
                if (zip) {
                    letterBitmap = FileSystemRegistry.get(path, true).loadThumbnail(path);
                    break;
                }
                letterBitmap = PackageUtils.getIconBitmap(path);
                break;
            // Other types get a bitmap generated from the path.
            default:
                letterBitmap = BitmapUtils.createLetterBitmap(path);
                break;
        }
        return BitmapUtils.saveAndReload(letterBitmap, file, compressFormat);
    }

    public void stop() {
        // stopped ends the loader loop at its next check, the interrupt breaks a pending wait, and
        // the notify wakes a paused thread. resetLoading then leaves paused true, so a worker
        // started later waits until resume is called.
        this.stopped = true;
        if (this.worker != null) {
            this.worker.interrupt();
        }
        this.wakeLoader();
        this.resetLoading();
    }

    public void startCleanup(final Activity activity) {
        // Loading is paused and memory thumbnails are dropped before the disk files are deleted.
        this.resetLoading();
        this.fileCache.cleanCache(activity);
    }

    public boolean removeThumbnail(final int i) {
        // Drops and recycles the memory copy; only the file deletion decides the result.
        this.memoryCache.removeEntry(i);
        return ThumbnailFiles.deleteThumbnail(i);
    }

    public boolean showThumbnail(final MiItemLayout layout, final String path, final MediaCategory type, final String fallbackPath, final String extension) {
        final int n = layout.itemHash;
        // -1 marks a layout with no thumbnail yet. Otherwise its old id is released: a view moving
        // from item 42 to item 57 drops its reference on bitmap 42, so the cache may evict that
        // bitmap.
        if (layout.thumbnailId != -1) {
            final CachedBitmap entry = this.memoryCache.getEntry(layout.thumbnailId);
            if (entry != null) {
                entry.release(layout.thumbnailId);
            }
        }
        layout.thumbnailId = n;
        final CachedBitmap entry2 = this.memoryCache.getEntry(n);
        // A recycled entry counts as a miss; the loader's putEntry later replaces it.
        if (entry2 == null || entry2.isRecycled()) {
            synchronized (this.requests) {
                this.requests.add(new ThumbnailRequest(layout, path, n, type, fallbackPath, extension));
            }
            // The loader thread exits when the queue empties, so a new one is started if none
            // exists or the last one has set stopped.
            if (this.worker == null || this.stopped) {
                (this.worker = new Thread(this.loaderRunnable, "thumb_loader")).start();
            }
            // While paused, the request only waits in the queue until resume wakes the loader.
            if (!this.paused) {
                this.wakeLoader();
            }
            return false;
        }
        // acquire adds the id as a reference, so eviction skips this bitmap; true marks a hit
        // served at once, false a queued load.
        layout.setThumbnail(entry2.acquire(n), false);
        return true;
    }

    public void resetLoading() {
        this.pause();
        this.memoryCache.clear();
    }

    public void pause() {
        this.paused = true;
    }

    public void resume() {
        this.paused = false;
        this.wakeLoader();
    }

    public void trimMemory() {
        this.memoryCache.trimToSize();
    }

    public void removeUnreferenced() {
        this.memoryCache.removeUnreferenced();
    }
}
