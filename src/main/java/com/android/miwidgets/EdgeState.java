package com.android.miwidgets;

/**
 * Direction ListEdgeScroller is auto-scrolling in; IDLE when it is not scrolling.
 */
public enum EdgeState {
    IDLE, UP, DOWN
}
