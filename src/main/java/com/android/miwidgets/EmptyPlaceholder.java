/*
 * Empty package-private class with no members and no behaviour.
 */
package com.android.miwidgets;

class EmptyPlaceholder {
}
