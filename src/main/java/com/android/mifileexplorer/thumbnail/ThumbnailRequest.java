/*
 * Holds one pending load: the target layout and the id that layout had when the load was queued,
 * which is compared with its itemHash to detect rebinding. It also holds the path, fallback path,
 * media type and extension that loadBitmap uses to find and build the bitmap.
 */
package com.android.mifileexplorer.thumbnail;

import com.android.mifileexplorer.fileops.MediaCategory;
import com.android.miwidgets.MiItemLayout;

public class ThumbnailRequest {
    MiItemLayout layout;
    String path;
    String fallbackPath;
    MediaCategory type;
    int id;
    String extension;
    
    public ThumbnailRequest(final MiItemLayout layout, final String path, final int id, final MediaCategory type, final String fallbackPath, final String extension) {
        this.path = path;
        this.id = id;
        this.layout = layout;
        this.type = type;
        this.fallbackPath = fallbackPath;
        this.extension = extension;
    }

}
