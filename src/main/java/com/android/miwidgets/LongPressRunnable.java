/*
 * Delayed action for a held pager gesture. When a state listener is set, it calls
 * PathUtils.vibrate2(25), locks the pager vertically and calls onSecondaryGesture. Without a
 * listener it does nothing.
 */
package com.android.miwidgets;

import com.android.mifileexplorer.settings.PathUtils;

class LongPressRunnable implements Runnable {
    final MiPager pager;

    LongPressRunnable(MiPager destination) {
        this.pager = destination;
    }

    @Override
    public void run() {
        if (this.pager.stateListener != null) {
            PathUtils.vibrate2(25);
            this.pager.verticalLocked = true;
            this.pager.stateListener.onSecondaryGesture();
        }
    }
}
