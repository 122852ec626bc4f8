/*
 * ReaderHandler turns Message.what back into a direction through values(), so the order matters.
 */
package com.android.mifileexplorer.activities;

enum  PageDirection {
BACK, NEXT;
}
