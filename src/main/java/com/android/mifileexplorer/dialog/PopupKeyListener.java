package com.android.mifileexplorer.dialog;

import android.view.KeyEvent;
import android.view.View;

/**
 * 弹出窗口按键监听器
 * 
 */
class PopupKeyListener implements android.view.View.OnKeyListener {
    final PopupWindowHelper owner;
    
    /**
     * 构造函数
     * @param helper PopupWindowHelper
     */
    PopupKeyListener(PopupWindowHelper helper) {
        owner = helper;
    }
    
    /**
     * 键盘监听
     * @param view View
     * @param i keyCode 键盘码
     * @param keyevent KeyEvent 键盘事件
     * @return boolean
     */
    public boolean onKey(View view, int i, KeyEvent keyevent) {
        boolean flag;
        // Only the first key-down of menu, back, search or camera closes the popup. Repeats and
        // key-ups pass through, and the dismissing key is consumed.
        if((i == KeyEvent.KEYCODE_MENU
                || i == KeyEvent.KEYCODE_BACK
                || i == KeyEvent.KEYCODE_SEARCH
                || i == KeyEvent.KEYCODE_CAMERA)
                && keyevent.getRepeatCount() == 0 && keyevent.getAction() == KeyEvent.ACTION_DOWN) {
            owner.dismiss();
            flag = true;
        } else {
            flag = false;
        }
        
        return flag;
    }
}
