/*
 * Contract between the list screens and an item adapter, as FileListAdapter2 implements it. It
 * covers the current path and its search query, view and sort settings, reloading, per-position
 * selection and the bulk selection commands. Points carry file counts in x and folder counts in y.
 */
package com.android.mifileexplorer.a;

import android.graphics.Point;

import com.android.mifileexplorer.FileItem;
import com.android.mifileexplorer.archive.MatchMode;
import com.android.mifileexplorer.fileops.MediaCategory;
import com.android.mifileexplorer.settings.SortOrder;
import com.android.mifileexplorer.settings.ViewMode;

import java.util.List;

public interface ItemListController {
    int indexOfItem(final FileItem item);

    /**
     * In FileListAdapter2 the returned Point holds the matched count, as files in x or folders in
     * y, and is empty while a reload is pending.
     */
    Point queryItems(final String query, final MatchMode matchMode);

    String getPath();

    void onItemChecked(final FileItem item, final boolean allowNotify);

    void setItemUpdater(final MediaCategory itemUpdater);

    void setListInfo(final SortOrder columnInfo);

    void setSortOrder(final ViewMode viewMode);

    void setPath(final String path);

    void setSelectMode(final boolean selectMode);

    FileItem getItemAt(int arg);

    MediaCategory getItemUpdater();

    void onItemUnchecked(final FileItem item);

    void setPendingReload(final boolean pendingReload);

    ViewMode getSortOrder();

    boolean isSelected(final int offset);

    SortOrder getListInfo();

    void setHighlightPosition(final int position);

    boolean isSelectMode();

    void toggleSelection(int position);

    void clearItemUpdater();

    void setItemWidth(final int width);

    List getItems();

    int getCount();

    void onRefreshDone();

    void startSelectAll();

    void stopSelectAll();

    int getSelectedCount();

    /**
     * x is the number of chosen files and y the number of chosen folders.
     */
    Point getSelectionCounts();

    long getSelectedSize();

    List getSelectedItems();

    void selectEverything();

    void invertSelection();

    void selectEvenPositions();

    void selectRange();

    void selectFilesOnly();

    void shiftBack();

    void shiftForward();

    void clearSelection();

    Point getTotalCounts();

    String getSearchQuery();

    void clearSearchQueries();

    boolean isPendingReload();
}
