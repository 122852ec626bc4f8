package com.android.miwidgets;

/**
 * Predicate that decides whether a string is accepted. MiPager hands it the path that dragged
 * items are dropped on.
 */
public interface StringFilter {
    boolean onFilter(String str);
}
