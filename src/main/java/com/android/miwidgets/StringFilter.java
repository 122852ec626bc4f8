package com.android.miwidgets;

/**
 * Predicate that decides whether a string is accepted.
 */
public interface StringFilter {
    boolean accept(String str);
}
