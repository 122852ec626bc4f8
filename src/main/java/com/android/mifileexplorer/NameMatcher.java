/*
 * Single-method string test, implemented by NameMatchFilter, which acts on a match.
 */
package com.android.mifileexplorer;

public interface NameMatcher {
    boolean matches(String str);
}
