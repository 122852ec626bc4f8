/*
 * Runnable that settles the number picker's wheel on an item after scrolling. With no offset left
 * it finishes the scroll and commits the current value. Otherwise it starts an 800 ms scroll that
 * covers the offset and redraws.
 */
package com.android.miwidgets;

class ScrollSnapper implements Runnable {
    final MiNumberPicker picker;

    ScrollSnapper(MiNumberPicker destination) {
        this.picker = destination;
    }

    @Override
    public void run() {
        int yDistance = 0;
        this.picker.pendingOffset = 0;
        int diff = this.picker.currentPosition - this.picker.targetPosition;
        if (diff == 0) {
            this.picker.finishScroll();
            MiNumberPicker.updateValue(this.picker, this.picker.value);
            return;
        }
        int offset = Math.abs(diff);
        // Example with itemHeight 40: diff 30 gives -40 + 30 = -10, and diff 15 gives just 15.
        if (offset > this.picker.itemHeight / 2) {
            // snap to the nearer neighbouring item
            yDistance = diff > 0 ? -this.picker.itemHeight : this.picker.itemHeight;
            yDistance += diff;
        } else {
            yDistance = diff;
        }
        this.picker.scroller.startScroll(0, 0, 0, yDistance, 800);
        this.picker.invalidate();
    }
}
