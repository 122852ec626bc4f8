/*
 * Data holder tied to a MiPager that groups timing, distance, velocity and offset values with an
 * icon and a label; it has no behaviour.
 */
package com.android.miwidgets;

import android.graphics.drawable.Drawable;

class PagerState {
    long duration;
    long endTime;
    Drawable icon;
    String label;
    final MiPager pager;
    long scrollDistance;
    long startTime;
    long velocity;
    long offset;

    PagerState(MiPager miPager) {
        this.pager = miPager;
    }
}
