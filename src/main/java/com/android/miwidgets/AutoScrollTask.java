/*
 * Timer task whose run, on each tick, asks the pager it was given to advance its animation.
 */
package com.android.miwidgets;

import java.util.TimerTask;

class AutoScrollTask extends TimerTask {
    final MiPager pager;

    AutoScrollTask(MiPager destination) {
        this.pager = destination;
    }

    @Override
    public void run() {
        this.pager.advanceAnimation();
    }
}
