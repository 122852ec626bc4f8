package com.android.miwidgets;

/**
 * How MiDraggableListView takes a removed row away. TRASH drops it from the list at once.
 */
public enum RemoveMode {
    TRASH
}
