/*
 * Long-pressing the action button shows the adapter's actionLabel as a toast and returns true, so
 * the long press is consumed.
 */
package com.android.mifileexplorer.a;

import android.view.View;

import com.android.mifileexplorer.settings.PathUtils;

class ItemLongClickListener implements View.OnLongClickListener {
    final SimpleItemAdapter adapter;

    ItemLongClickListener(SimpleItemAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean onLongClick(final View v) {
        PathUtils.showToast((Object) adapter.actionLabel);
        return true;
    }
}
