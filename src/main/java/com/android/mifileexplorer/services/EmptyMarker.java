/*
 * A package-private class with no state or behavior, only a no-argument constructor.
 */
package com.android.mifileexplorer.services;

class EmptyMarker {
    public EmptyMarker() {
        super();
    }
}
