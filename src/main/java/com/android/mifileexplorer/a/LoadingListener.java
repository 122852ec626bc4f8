/*
 * Notified of loading state; FileListAdapter2 reports false when a cursor arrives.
 */
package com.android.mifileexplorer.a;

public interface LoadingListener {
    void onLoading(final boolean loading);
}
