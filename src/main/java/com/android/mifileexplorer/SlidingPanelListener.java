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
    public void onDrawerOpened() {
        // Open, the bar shows the bookmarks title, which needs no view; the view and pager take
        // touches again, as after onDrawerClosed.
        browser.tabManager.setBookmarkMode(false, null);
        browser.getCurrentView().setInactive();
        browser.getPager().unlockInterception();
        return;
    }

    @Override
    public void onDrawerCancelled() {
        final BrowseListView currentView = browser.getCurrentView();
        
        // While the drawer moves, toward open or closed, the view and pager take no touches and
        // the bar shows that view's folder.
        currentView.setActive();
        
        browser.getPager().lockInterception();
        browser.tabManager.setBookmarkMode(true, currentView);
        return;
    }
}
