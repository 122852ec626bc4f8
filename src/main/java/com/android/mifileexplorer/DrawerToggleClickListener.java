/*
 * Toggles edit mode of the draggable drawer list on each click. It flips the stored setting, shows
 * or hides the row actions, allows dragging only in edit mode, and redraws the list. While
 * open-drawer-anywhere is off, rapid clicks also count toward turning it on.
 */
package com.android.mifileexplorer;

import android.view.View;

import com.android.miwidgets.MiDraggableListView;
import android.widget.WrapperListAdapter;
import com.android.mifileexplorer.a.SimpleItemAdapter;
import com.android.mifileexplorer.settings.PathUtils;

class DrawerToggleClickListener implements View.OnClickListener {
    /**
     * Start of the current click burst; it is set only when a burst begins, not on each counted
     * click.
     */
    private long lastClickTime;
    private int clickCount;
    final BrowseController browser;
    final MiDraggableListView listView;

    DrawerToggleClickListener(BrowseController browseController, MiDraggableListView draggableListView) {
        this.browser = browseController;
        this.listView = draggableListView;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        if (!AppImpl.settings.isOpenDrawerAnywhere()) {
            // Example: the first click after a pause of 4 s or more starts a burst with count 1.
            // Clicks within 4 s of that start add one each, and the 21st turns the setting on.
            // Once the setting is on, this branch is skipped.
            if (System.currentTimeMillis() - this.lastClickTime < 4000) {
                this.clickCount++;
                if (this.clickCount > 20) {
                    AppImpl.settings.setOpenDrawerAnywhere(true);
                    PathUtils.showToastWithDuration(this.browser.activity, "Open drawer from anywhere!", 1);
                }
            } else {
                this.clickCount = 1;
                this.lastClickTime = System.currentTimeMillis();
            }
        }
        // Assumes the list adapter is a WrapperListAdapter around a SimpleItemAdapter. Any other
        // adapter makes this cast throw.
        SimpleItemAdapter adapter = (SimpleItemAdapter) ((WrapperListAdapter) this.listView.getAdapter()).getWrappedAdapter();
        // editMode holds the state before this click and the new state is its negation, so actions
        // and dragging follow the new state.
        boolean editMode = AppImpl.settings.isEditMode();
        AppImpl.settings.setEditMode(!editMode);
        adapter.setShowActions(!editMode);
        this.listView.setDraggable(editMode ? false : true);
        adapter.notifyDataSetChanged();
    }
}
