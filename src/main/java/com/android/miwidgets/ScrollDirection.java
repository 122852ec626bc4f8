/*
 * Names four scroll-tracking states: IDLE, HORIZONTAL, VERTICAL and HEADER.
 */
package com.android.miwidgets;

public enum ScrollDirection {
    IDLE, HORIZONTAL, VERTICAL, HEADER
}
