/*
 * Touch handler that dismisses the combo's popup when the popup reports a touch outside it, and
 * consumes that event.
 */
package com.android.miwidgets;

import android.view.MotionEvent;
import android.view.View;

class ComboTouchListener implements View.OnTouchListener {
    final MiCombo combo;

    ComboTouchListener(MiCombo destination) {
        this.combo = destination;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // 4 is MotionEvent.ACTION_OUTSIDE. Any other action returns false, so normal handling
        // continues.
        if (event.getAction() == 4) {
            this.combo.popupWindow.dismiss();
            return true;
        }
        return false;
    }
}
