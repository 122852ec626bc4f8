/*
 * Wraps one bitmap with its byte size and the ids of the layouts showing it; BitmapCache's
 * eviction skips it while that id list is non-empty.
 */
package com.android.mifileexplorer.thumbnail;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class CachedBitmap {
    private final List references;
    private int byteCount;
    private Bitmap bitmap;
    
    public CachedBitmap(final Bitmap bitmap, final int reference) {
        this.bitmap = bitmap;
        // Example: a 96-pixel-wide ARGB_8888 bitmap has 384 row bytes, and times 96 rows that
        // gives 36864.
        this.byteCount = this.bitmap.getRowBytes() * this.bitmap.getHeight();
        this.references = new ArrayList();
        this.references.add(reference);
    }
    
    public Bitmap acquire(final int reference) {
        this.references.add(reference);
        return this.bitmap;
    }
    
    public void recycle() {
        if (this.bitmap != null) {
            this.bitmap.recycle();
            this.bitmap = null;
            this.byteCount = 0;
        }
    }
    
    public int getSize() {
        return this.isRecycled() ? 0 : this.byteCount;
    }
    
    public void release(final int reference) {
        // The Object cast picks remove(Object), which removes one matching id rather than the
        // element at that index; an id acquired twice needs two releases.
        this.references.remove((Object)reference);
    }
    
    public boolean isRecycled() {
        // Notices a bitmap that was recycled elsewhere, so getSize then reports 0.
        if (this.bitmap != null && this.bitmap.isRecycled()) {
            this.bitmap = null;
        }
        return this.bitmap == null;
    }
    
    public boolean hasReferences() {
        return this.references.size() > 0;
    }

}
