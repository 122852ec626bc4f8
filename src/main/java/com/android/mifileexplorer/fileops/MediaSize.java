/*
 * Pairs a long timestamp with a Point that each instance creates up front.
 */
package com.android.mifileexplorer.fileops;

import android.graphics.Point;

class MediaSize {
    long timestamp;
    Point size = new Point();
}
