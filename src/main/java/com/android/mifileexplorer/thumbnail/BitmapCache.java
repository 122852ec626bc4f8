/*
 * Keeps decoded thumbnails in memory keyed by id and tracks their total byte size against a budget
 * of one sixth of the maximum heap. The typed methods and the Map overrides all lead into
 * synchronized code that keeps size in step. LinkedHashMap's eviction hook frees unreferenced
 * bitmaps in insertion order once the total reaches the budget. Bitmaps that still have references
 * are skipped, so the total can stay over budget.
 */
package com.android.mifileexplorer.thumbnail;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class BitmapCache extends LinkedHashMap {
    private int size;
    private int maxSize;
    
    public BitmapCache() {
        this.size = 0;
        // The cast applies before dividing: a heap limit of 268435456 bytes gives a budget of
        // 44739242 bytes.
        this.maxSize = (int)Runtime.getRuntime().maxMemory() / 6;
    }
    
    public synchronized CachedBitmap getEntry(final Object o) {
        return (CachedBitmap)super.get(o);
    }
    
    public synchronized CachedBitmap putEntry(final Object o, final CachedBitmap cachedBitmap) {
        // Added before super.put so that removeEldestEntry, which LinkedHashMap calls during an
        // insert, already counts the new bitmap.
        this.size += cachedBitmap.getSize();
        final CachedBitmap previous = (CachedBitmap)super.put(o, cachedBitmap);
        if (previous != null) {
            this.size -= previous.getSize();
        }
        return previous;
    }
    
    public synchronized void trimToSize() {
    }
    
    public synchronized CachedBitmap removeEntry(final Object o) {
        final CachedBitmap value = (CachedBitmap)super.remove(o);
        if (value != null) {
            discard(value);
        }
        return value;
    }

    /** Takes the bitmap's bytes off the total and recycles it. */
    private void discard(final CachedBitmap cachedBitmap) {
        this.size -= cachedBitmap.getSize();
        if (!cachedBitmap.isRecycled()) {
            cachedBitmap.recycle();
        }
    }
    
    public synchronized void removeUnreferenced() {
        final Iterator<Map.Entry> iterator = this.entrySet().iterator();
        while (iterator.hasNext()) {
            final CachedBitmap value = (CachedBitmap)iterator.next().getValue();
            if (!value.hasReferences()) {
                // Removing through the iterator does not go through the overridden remove, so
                // discard is called here to lower size and recycle the bitmap.
                iterator.remove();
                discard(value);
            }
        }
    }
    
    public synchronized void clear() {
        final Iterator<Map.Entry> iterator = this.entrySet().iterator();
        while (iterator.hasNext()) {
            iterator.next();
            iterator.remove();
        }
        this.size = 0;
        super.clear();
    }
    
    @Override
    public Object get(final Object o) {
        return this.getEntry(o);
    }
    
    @Override
    public Object put(final Object o, final Object o2) {
        return this.putEntry(o, (CachedBitmap)o2);
    }
    
    @Override
    public Object remove(final Object o) {
        return this.removeEntry(o);
    }
    
    // Once over the memory budget, drops unreferenced bitmaps, the eldest first.
    @Override
    protected boolean removeEldestEntry(final Map.Entry entry) {
        boolean b = false;
        // Example with a budget of 100: size 120 and an unreferenced eldest of 30 drops to 90 and
        // returns true, so the map removes that entry. A referenced eldest leaves the scan below
        // to free later unreferenced entries until size is under 100.
        if (this.size >= this.maxSize) {
            final CachedBitmap cachedBitmap = (CachedBitmap)entry.getValue();
            if (b = !cachedBitmap.hasReferences()) {
                discard(cachedBitmap);
                if (this.size < this.maxSize) {
                    return b;
                }
            }
            final Iterator<Map.Entry> iterator = this.entrySet().iterator();
            while (iterator.hasNext() && this.size >= this.maxSize) {
                final CachedBitmap cachedBitmap2 = (CachedBitmap)iterator.next().getValue();
                // The eldest is skipped because, if unreferenced, it is already discarded and the
                // map removes it once this returns true.
                if (cachedBitmap != cachedBitmap2 && !cachedBitmap2.hasReferences()) {
                    iterator.remove();
                    discard(cachedBitmap2);
                }
            }
        }
        return b;
    }
}
