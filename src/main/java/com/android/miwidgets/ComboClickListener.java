/*
 * Click handler for a combo: it moves the dropdown list to the combo's selected index first, then
 * shows the popup anchored below the combo, so the current choice is in view when the list opens.
 */
package com.android.miwidgets;

import android.view.View;

class ComboClickListener implements View.OnClickListener {
    final MiCombo combo;

    ComboClickListener(MiCombo destination) {
        this.combo = destination;
    }

    @Override
    public void onClick(View view) {
        this.combo.listView.setSelection(this.combo.selectedIndex);
        this.combo.popupWindow.showAsDropDown(this.combo);
    }
}
