package com.android.miwidgets;

/**
 * MiDrawer's callbacks: the shown fraction while it slides (0 closed, 1 open), the start of every
 * animation toward open or closed, and the end of it.
 */
public interface DrawerListener {
    void onDrawerSlide(float offset);

    void onDrawerCancelled();

    void onDrawerOpened();

    void onDrawerClosed();
}
