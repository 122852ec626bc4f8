/*
 * Runs as the body of the loader thread: it polls queued requests one at a time, loads each
 * bitmap, caches it and shows it on its layout. The thread returns once the queue is empty or
 * stopped is set, and it leaves stopped true, which makes showThumbnail start a new thread. While
 * paused it waits on the queue's monitor until it is notified.
 */
package com.android.mifileexplorer.thumbnail;

import android.graphics.Bitmap;

class LoaderRunnable implements Runnable {
    final ThumbnailLoader loader;
    
    LoaderRunnable(final ThumbnailLoader loader) {
        this.loader = loader;
    }
    
    @Override
    public void run() {
        this.loader.stopped = false;
        while (this.loader.requests.size() != 0 && !this.loader.stopped) {
            if (this.loader.paused) {
                synchronized (this.loader.requests) {
                    try {
                        this.loader.requests.wait();
                    }
                    catch (InterruptedException ex) {
                        break;
                    }
                    // After waking, the loop condition is checked again, so a stop or an empty
                    // queue ends the thread.
                    continue;
                }
            }
            ThumbnailRequest thumbnailRequest = null;
            synchronized (this.loader.requests) {
                thumbnailRequest = (ThumbnailRequest)this.loader.requests.poll();
            }
            // Skip requests whose layout has meanwhile been bound to another item
            if (thumbnailRequest == null || thumbnailRequest.layout.itemHash != thumbnailRequest.id) {
                continue;
            }
            final Bitmap loadBitmap = this.loader.loadBitmap(thumbnailRequest);
            if (loadBitmap == null) {
                continue;
            }
            this.loader.memoryCache.putEntry(thumbnailRequest.id, new CachedBitmap(loadBitmap, thumbnailRequest.id));
            // Loading can be slow, so the binding is checked again here; the bitmap stays cached
            // either way.
            if (thumbnailRequest.layout.itemHash != thumbnailRequest.id) {
                continue;
            }
            thumbnailRequest.layout.setThumbnail(loadBitmap, true);
        }
        this.loader.stopped = true;
    }
}
