/*
 * Runnable for held step buttons. Each run steps the picker's value by one in the direction set by
 * setIncrement, then posts itself on the picker again after repeatDelay, so it repeats until its
 * callbacks are removed.
 */
package com.android.miwidgets;

class RepeatIncrementer implements Runnable {
    final MiNumberPicker picker;

    private boolean increment;

    RepeatIncrementer(MiNumberPicker destination) {
        this.picker = destination;
    }

    final void setIncrement(boolean direction) {
        this.increment = direction;
    }

    @Override
    public void run() {
        MiNumberPicker.changeValueByOne(this.picker, this.increment);
        this.picker.postDelayed(this, this.picker.repeatDelay);
    }
}
