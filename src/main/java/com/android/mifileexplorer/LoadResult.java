/*
 * Carries results back to a BrowseController: either a cursor, or a position, a count and an item
 * list. The one-argument constructor leaves all four unset, as null or 0.
 */
package com.android.mifileexplorer;

import android.database.Cursor;

import java.util.List;

public class LoadResult {
    public Cursor cursor;
    final BrowseController browser;
    public Integer position;
    public int count;
    public List items;

    public LoadResult(BrowseController BrowseController) {
        this.browser = BrowseController;
    }

    public LoadResult(BrowseController BrowseController, Integer num, int i, List list) {
        this.browser = BrowseController;
        this.position = num;
        this.count = i;
        this.items = list;
    }
}
