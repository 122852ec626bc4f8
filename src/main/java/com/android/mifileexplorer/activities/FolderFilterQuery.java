/*
 * Builds the cursor used to filter a folder's list: the folder path becomes a Uri, which yields
 * the media category and the search text parameter, and the navigator runs the query with the
 * folder's saved sort order.
 */
package com.android.mifileexplorer.activities;

import android.database.Cursor;
import android.net.Uri;
import android.widget.FilterQueryProvider;

import com.android.mifileexplorer.AppImpl;
import com.android.mifileexplorer.a.ItemListController;
import com.android.mifileexplorer.archive.SearchKey;
import com.android.mifileexplorer.fileops.LocationType;
import com.android.mifileexplorer.fileops.MediaCategory;
import com.android.mifileexplorer.fileops.MediaFileQuery;
import com.android.mifileexplorer.settings.SortOrder;
import com.android.util.UriUtils;

/* FilterQueryProvider */
class FolderFilterQuery implements FilterQueryProvider {

    final BrowseActivity activity;
    final ItemListController folder;

    FolderFilterQuery(BrowseActivity activity, ItemListController folder) {
        this.activity = activity;
        this.folder = folder;
    }

    @Override
    public Cursor runQuery(CharSequence constraint) {
        Uri baseUri = UriUtils.toUri(folder.getPath());
        // The sort order is looked up per path in the bookmarks under LocationType.SORT; the cast
        // needs that entry to be a SortOrder or null.
        SortOrder order = (SortOrder) AppImpl.bookmarks.getEntry(folder.getPath(), LocationType.SORT);
        MediaCategory category = MediaFileQuery.categoryOf(baseUri);
        return activity.browseController.getNavigator().query(
                category,
                order,
                constraint != null ? constraint.toString() : null,
                AppImpl.settings.getSearchAlign(),
                0, 0, 0, 0,
                baseUri.toString(),
                baseUri.getQueryParameter(SearchKey.TEXT.toString()));
    }
}
