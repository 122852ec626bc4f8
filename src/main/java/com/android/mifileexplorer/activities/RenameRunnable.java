/*
 * Worker-thread body for ThreadedRenameCallback: it sets the item's root path to the entered text
 * and marks success in the view's input_text tag, which the caller reads after join.
 */
package com.android.mifileexplorer.activities;

import android.view.View;

import com.android.mifileexplorer.R;
import com.android.mifileexplorer.settings.PathUtils;

class RenameRunnable implements Runnable {

    final String text;
    final View view;
    final ThreadedRenameCallback owner;

    RenameRunnable(ThreadedRenameCallback owner, String text, View view) {
        this.owner = owner;
        this.text = text;
        this.view = view;
    }

    @Override
    public void run() {
        try {
            owner.item.setRootPath(text);
            view.setTag(R.id.input_text, true);
        } catch (Exception e) {
            try {
                owner.item.setRootPath(null);
            } catch (Exception ignored) {
                /* ignored */
            }
            PathUtils.showToast(Integer.valueOf(R.string.failed));
        }
    }
}
