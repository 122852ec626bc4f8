package com.android.mifileexplorer;

import com.android.miwidgets.BrowseListView;
import com.android.miwidgets.DrawerListener;

final class SlidingPanelListener implements DrawerListener {
    final BrowseController browser;
    
    SlidingPanelListener(BrowseController bc) {
        browser = bc;
    }
    
    @Override
    public void onDrawerClosed() {
        // Closing resets exitPressed and deactivates both the current view and the pager.
        browser.exitPressed = false;
        browser.getCurrentView().setInactive();
        browser.getPager().unlockInterception();
        return;
    }

    @Override
    public void onDrawerSlide(float f) {
        browser.tabManager.onDrawerSlide(f);
        return;
    }

    @Override
    public void onDrawerCancelled() {
        // Cancelling also marks the panel closed in the tab manager, which onDrawerClosed does
        // not.
        browser.tabManager.setBookmarkMode(false, null);
        browser.getCurrentView().setInactive();
        browser.getPager().unlockInterception();
        return;
    }

    @Override
    public void onDrawerOpened() {
        final BrowseListView currentView = browser.getCurrentView();
        
        // Opening activates the view and pager before the tab manager is told the panel is open
        // with that view.
        currentView.setActive();
        
        browser.getPager().lockInterception();
        browser.tabManager.setBookmarkMode(true, currentView);
        return;
    }
}
