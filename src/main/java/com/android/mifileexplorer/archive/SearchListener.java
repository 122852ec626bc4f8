package com.android.mifileexplorer.archive;

import com.android.mifileexplorer.FileItem;

/** Hears each item a search finds. */
public interface SearchListener {
    void onItemProcessed(FileItem item);
}
