/*
 * Drives the fade-out of the fast-scroll thumb. The first run puts the scroller into state 4 and
 * opens a 200 ms window. Any later run either ends the fade by setting state 0 or invalidates the
 * scroll view so it redraws. getAlpha maps elapsed time linearly from 208 down to 0, and the
 * scroller's draw reads it while fading.
 */
package com.android.miwidgets;

import android.os.SystemClock;

class FadeOutRunnable implements Runnable {
    long duration;
    final FastScroller scroller;
    long startTime;

    FadeOutRunnable(FastScroller scroller) {
        this.scroller = scroller;
    }

    private void startFade() {
        this.duration = 200;
        this.startTime = SystemClock.uptimeMillis();
        this.scroller.setState(4);
    }

    int getAlpha() {
        if (this.scroller.getState() != 4) {
            // Outside a fade the thumb is at its full alpha of 208.
            return 208;
        }
        long now = SystemClock.uptimeMillis();
        if (now > this.startTime + this.duration) {
            return 0;
        }
        // Example: 100 ms into the 200 ms window gives 208 - 100*208/200 = 104.
        return (int) (208 - ((now - this.startTime) * 208) / this.duration);
    }

    @Override
    public void run() {
        if (this.scroller.getState() != 4) {
            startFade();
        } else if (getAlpha() <= 0) {
            this.scroller.setState(0);
        } else {
            this.scroller.scrollView.invalidate();
        }
    }
}
