package com.android.mifileexplorer.dialog;

import android.widget.CompoundButton;

/**
 * 权限复选框变化监听器
 * 
 */
class PermissionCheckListener implements CompoundButton.OnCheckedChangeListener {
    final PermissionDialog dialog;
    
    /**
     * 构造函数
     * @param dialog PermissionDialog
     */
    PermissionCheckListener(PermissionDialog dialog) {
        this.dialog= dialog;
    }

    /**
     * 选中更改监听器
     * @param compoundbutton CompoundButton
     * @param flag boolean
     */
    public void onCheckedChanged(CompoundButton compoundbutton, boolean flag) {
        // Every checkbox change refreshes the footer's symbolic and octal mode text.
        dialog.updateFooterVisibility();
    }
}
