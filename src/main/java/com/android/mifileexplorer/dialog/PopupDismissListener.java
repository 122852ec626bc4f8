/*
 * Clears the selected state of the helper's anchor when its popup closes, only for ImageView
 * anchors, the only kind showAt selects.
 */
package com.android.mifileexplorer.dialog;

import android.widget.ImageView;
import android.widget.PopupWindow;

/**
 * 弹出窗口关闭监听器
 * 
 */
class PopupDismissListener implements PopupWindow.OnDismissListener {
    final PopupWindowHelper owner;
    
    /**
     * 构造函数
     * @param helper PopupWindowHelper
     */
    PopupDismissListener(PopupWindowHelper helper) {
        owner = helper;
    }

    /**
     * 监听移除方法
     */
    public void onDismiss() {
        if(owner.anchor instanceof ImageView)
            owner.anchor.setSelected(false);
    }
}
