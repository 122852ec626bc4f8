/*
 * Serves a cursor of media rows as FileItem rows and keeps a position-keyed selection alongside
 * it. Each read turns the current cursor row into a new FileItem through cursorToItem, so lookups,
 * selection changes and view binding all walk the cursor. A query runs only after
 * setPendingReload(false), and setPath turns the pending flag back on. The selection map, the file
 * and folder counters and the summed size change together through updateSelection, and each bulk
 * selection method that rebuilds the selection resets all three first.
 */
package com.android.mifileexplorer.a;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.SectionIndexer;
import android.widget.SimpleCursorAdapter;

import com.android.mifileexplorer.AppImpl;
import com.android.mifileexplorer.FileItem;
import com.android.mifileexplorer.R;
import com.android.mifileexplorer.archive.MatchMode;
import com.android.mifileexplorer.fileops.AppStrings;
import com.android.mifileexplorer.fileops.MediaCategory;
import com.android.mifileexplorer.fileops.MediaFileQuery;
import com.android.mifileexplorer.settings.SortOrder;
import com.android.mifileexplorer.settings.ViewMode;
import com.android.miwidgets.MiItemLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FileListAdapter2 extends SimpleCursorAdapter implements ItemListController, SectionIndexer {
    /**
     * Last search text per path, so each path gets its own query back from getSearchQuery.
     */
    private final Map<String, String> searchQueries = new HashMap<String, String>();
    private SortOrder listInfo;
    /**
     * Holds the view mode; getView rebuilds any recycled layout whose mode differs from it.
     */
    private ViewMode sortOrder;
    /**
     * Maps a position to the value added into selectedSize, or to a negative value for folders;
     * positions refer to the current cursor order.
     */
    private final Map<Integer, Long> selected;
    private boolean selectMode;
    private String currentPath;
    /**
     * Set by setPath; passed to FileItem.create and decides whether queryItems reports its count
     * as folders or files.
     */
    public boolean foldersOnly;
    /**
     * While true, queryItems runs nothing and returns an empty Point.
     */
    private boolean pendingReload;
    private int itemWidth;
    private long selectedSize;
    /**
     * Last layout produced by getView.
     */
    private MiItemLayout itemLayout;
    /**
     * Counters kept by updateSelection and reset by the bulk selection methods.
     */
    private final Point selectionCounts;
    private LoadingListener loadingListener;
    /**
     * Rebuilt on column 1 by each non-null changeCursor.
     */
    private AlphabetIndexer indexer;
    /**
     * -1 highlights no row, since positions start at 0.
     */
    private int highlightPosition;
    private boolean selectAllActive;
    private MediaCategory itemUpdater;

    public FileListAdapter2() {
        // Starts with no cursor; the projection columns map to placeholder ids 0 to 3 because
        // getView binds rows itself.
        super(AppImpl.appContext, 0, null, MediaFileQuery.PROJECTION, new int[]{0, 1, 2, 3});
        sortOrder = AppImpl.settings.getViewMode();
        currentPath = "/";
        pendingReload = true;
        highlightPosition = -1;
        // Column 1 holds the path, so converting a row to a string yields its path.
        setStringConversionColumn(1);
        listInfo = AppImpl.settings.getSortOrder();
        selected = new HashMap<Integer, Long>();
        selectionCounts = new Point();
    }

    private FileItem cursorToItem(Cursor cursor) {
        // Any failure reading the row is printed and yields null instead of throwing.
        try {
            FileItem item = FileItem.create(foldersOnly);
            item.setIconCode(String.valueOf(cursor.getLong(0)));
            item.setPath(cursor.getString(1));
            item.setDate(cursor.getLong(2));
            // column 3 is stored in seconds
            item.setSize(cursor.getLong(3) * 1000L);
            return item;
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    // x counts files, y counts folders (negative size)
    private void updateSelection(boolean selected, int position, long size) {
        // The flag tells whether the position is currently chosen: true removes it and undoes its
        // counts, false adds it. Example: adding a file worth 500 stores 500, raises x by 1 and
        // selectedSize by 500; adding a folder passes -1, raises y only and leaves the size alone.
        if (selected) {
            this.selected.remove(position);
        } else {
            this.selected.put(position, size);
        }
        if (size >= 0L) {
            if (selected) {
                this.selectionCounts.x--;
                selectedSize -= size;
            } else {
                this.selectionCounts.x++;
                selectedSize += size;
            }
        } else if (selected) {
            this.selectionCounts.y--;
        } else {
            this.selectionCounts.y++;
        }
    }


    @Override
    public int indexOfItem(FileItem item) {
        // Linear scan that builds a FileItem per row and compares it with equals; it moves the
        // shared cursor and returns -1 when no row matches or the cursor is empty.
        int index = 0;
        Cursor cursor = getCursor();
        assert cursor != null;
        if (cursor.moveToFirst())
            do {
                if (item.equals(cursorToItem(cursor))) {
                    return index;
                }
                index++;
            } while (cursor.moveToNext());
        return -1;
    }

    @Override
    public synchronized Point queryItems(final String query, final MatchMode matchMode) {
        // Until a reload is allowed, no query runs and both counts are zero.
        if (pendingReload)
            return new Point();
        else {
            // Null is stored as empty text, which removes the path's entry, while the raw query,
            // null included, is what gets run.
            setSearchQuery(query == null ? "" : query);
            // runQueryOnBackgroundThread uses the adapter's filter query provider when one is set;
            // changeCursor then swaps in the result, notifies the loading listener and rebuilds
            // the indexer.
            changeCursor(runQueryOnBackgroundThread(query));
            // Every row counts as a folder when foldersOnly is set and as a file otherwise; for
            // example, 7 rows give (0, 7) or (7, 0).
            return foldersOnly ? new Point(0, getCount()) : new Point(getCount(), 0);
        }
    }

    @Override
    public ViewMode getSortOrder() {
        return sortOrder;
    }

    @Override
    public void setSortOrder(final ViewMode viewMode) {
        sortOrder = viewMode;
    }

    @Override
    public SortOrder getListInfo() {
        return listInfo;
    }

    @Override
    public String getPath() {
        return currentPath;
    }

    public void setSearchQuery(final String query) {
        // Empty or null text clears the entry for the current path instead of storing it.
        if (TextUtils.isEmpty(query))
            searchQueries.remove(currentPath);
        else
            searchQueries.put(currentPath, query);
    }

    @Override
    public boolean isPendingReload() {
        return pendingReload;
    }

    @Override
    public void onItemChecked(final FileItem item, final boolean allowNotify) {
    }

    @Override
    public void setListInfo(final SortOrder columnInfo) {
        listInfo = columnInfo;
    }

    @Override
    public void setItemUpdater(final MediaCategory itemUpdater) {
        this.itemUpdater = itemUpdater;
    }

    @Override
    public void setPath(final String path) {
        // After a path change, queryItems stays a no-op until setPendingReload(false) is called.
        currentPath = path;
        pendingReload = true;
        // For example, "/media/folders" sets it and "/media/folder" does not.
        foldersOnly = currentPath.endsWith("folders");
    }

    @Override
    public void setSelectMode(final boolean selectMode) {
        this.selectMode = selectMode;
    }

    @Override
    public FileItem getItemAt(final int position) {
        // CursorAdapter.getItem moves the cursor to the position and returns that cursor.
        Cursor cursor = (Cursor) getItem(position);
        // Null for a missing or empty cursor, and also when cursorToItem fails.
        return cursor == null || cursor.getCount() <= 0 ? null : cursorToItem(cursor);
    }

    @Override
    public MediaCategory getItemUpdater() {
        return itemUpdater;
    }

    @Override
    public void onItemUnchecked(final FileItem item) {
    }

    @Override
    public void setPendingReload(final boolean pendingReload) {
        this.pendingReload = pendingReload;
    }

    @Override
    public boolean isSelected(final int position) {
        return selected.containsKey(position);
    }

    @Override
    public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
        return null;
    }

    @Override
    public void bindView(final View view, final Context context, final Cursor cursor) {

    }

    @Override
    public void changeCursor(final Cursor cursor) {
        super.changeCursor(cursor);
        // The listener hears false only when a non-null cursor arrives.
        if (loadingListener != null && cursor != null)
            loadingListener.onLoading(false);
        // Sections come from the path column; the leading space adds a section for the space
        // character ahead of the localized alphabet.
        if (cursor != null)
            indexer = new AlphabetIndexer(cursor, 1, " " + AppStrings.getPlainString(R.string.scroll_alphabet));
    }

    @Override
    public void setHighlightPosition(final int position) {
        highlightPosition = position;
    }

    @Override
    public void toggleSelection(final int position) {
        // A stored value means the row is chosen, so that same value is subtracted back; otherwise
        // the row is read and counted with -1 for a folder or its getModified() value for a file.
        Long old = selected.get(position);
        if (old != null) {
            updateSelection(true, position, old);
        } else {
            FileItem item = getItemAt(position);
            updateSelection(false, position, item.isDirectory() ? -1 : item.getModified());
        }
        notifyDataSetChanged();
    }

    @Override
    public boolean isSelectMode() {
        return selectMode;
    }

    @Override
    public void clearItemUpdater() {
        itemUpdater = null;
    }

    @Override
    public void setItemWidth(final int width) {
        itemWidth = width;
    }

    @Override
    public List getItems() {
        List<FileItem> result = new ArrayList<FileItem>();
        Cursor cursor = getCursor();
        assert cursor != null;
        // Reads every row into a new list, which holds null for any row cursorToItem could not
        // read; it moves the cursor.
        if (cursor.moveToFirst())
            do {
                result.add(cursorToItem(cursor));
            } while (cursor.moveToNext());
        return result;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public int getPositionForSection(final int section) {
        // indexer exists only once a non-null cursor has been set.
        return indexer.getPositionForSection(section);
    }

    @Override
    public int getSectionForPosition(final int position) {
        return indexer.getSectionForPosition(position);
    }

    @Override
    public Object[] getSections() {
        return indexer.getSections();
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        itemLayout = (MiItemLayout) convertView;
        // A recycled layout is reused only when it was set up with the same view mode and the same
        // updater object; otherwise a new one is built.
        if (itemLayout == null || itemLayout.viewMode != sortOrder || itemLayout.itemUpdater != itemUpdater) {
            itemLayout = new MiItemLayout(parent.getContext());
            itemLayout.setup(sortOrder, itemUpdater);
        }
        // The highlight is recomputed on every bind, so a recycled layout drops a stale highlight.
        itemLayout.highlighted = position == highlightPosition;
        itemLayout.setColumnWidth(itemWidth);
        // A null item leaves the layout's content as it was, because ItemBinder.bind returns
        // early.
        ItemBinder.bind(itemLayout, getItemAt(position), selected.containsKey(position), itemUpdater);
        itemLayout.update();
        return itemLayout;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public void startSelectAll() {
        // Only the flag flips and the list refreshes; nothing is added to the selection.
        if (!selectAllActive) {
            selectAllActive = true;
            notifyDataSetChanged();
        }
    }

    @Override
    public void stopSelectAll() {
        // Stopping clears the whole selection, but only if select-all was started.
        if (selectAllActive) {
            selectAllActive = false;
            selected.clear();
            selectedSize = 0L;
            selectionCounts.x = selectionCounts.y = 0;
            notifyDataSetChanged();
        }
    }

    @Override
    public final int getSelectedCount() {
        // Counts files and folders together; getSelectionCounts splits them.
        return selected.size();
    }

    @Override
    public final Point getSelectionCounts() {
        return selectionCounts;
    }

    @Override
    public long getSelectedSize() {
        return selectedSize;
    }

    @Override
    public List getSelectedItems() {
        List<FileItem> result = new ArrayList<FileItem>();
        // The order follows HashMap iteration, not row order.
        for (int position : selected.keySet()) {
            result.add(getItemAt(position));
        }
        return result;
    }

    @Override
    public void selectEverything() {
        selected.clear();
        selectedSize = 0L;
        selectionCounts.x = selectionCounts.y = 0;
        int count = getCount();
        for (int i = 0; i < count; i++) {
            FileItem item = getItemAt(i);
            updateSelection(false, i, item.isDirectory() ? -1 : item.getModified());
        }
        notifyDataSetChanged();
    }

    @Override
    public void invertSelection() {
        int count = getCount();
        for (int i = 0; i < count; i++) {
            Long old = selected.get(i);
            if (old != null) {
                updateSelection(true, i, old);
            } else {
                FileItem item = getItemAt(i);
                updateSelection(false, i, item.isDirectory() ? -1 : item.getModified());
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void selectEvenPositions() {
        selected.clear();
        selectedSize = 0L;
        selectionCounts.x = selectionCounts.y = 0;
        int count = getCount();
        for (int i = 0; i < count; i++) {
            // Positions 0, 2, 4 and so on are chosen, so 5 rows select three.
            if ((i % 2) == 0) {
                FileItem item = getItemAt(i);
                updateSelection(false, i, item.isDirectory() ? -1 : item.getModified());
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void selectRange() {
        // Needs more than two rows and at least one chosen row; the span from the lowest to the
        // highest chosen position is then filled. Example: chosen {2, 6} becomes 2, 3, 4, 5, 6.
        if (getCount() > 2 && !selected.isEmpty()) {
            Set<Integer> keys = selected.keySet();
            int start = Collections.min(keys);
            int end = Collections.max(keys);
            selected.clear();
            selectedSize = 0L;
            selectionCounts.x = selectionCounts.y = 0;
            for (int i = start; i <= end; i++) {
                FileItem item = getItemAt(i);
                updateSelection(false, i, item.isDirectory() ? -1 : item.getModified());
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public void selectFilesOnly() {
        selected.clear();
        selectedSize = 0L;
        selectionCounts.x = selectionCounts.y = 0;
        int count = getCount();
        for (int i = 0; i < count; i++) {
            FileItem item = getItemAt(i);
            // Folders are skipped, so y stays 0 afterwards.
            if (!item.isDirectory())
                updateSelection(false, i, item.getModified());
        }
        notifyDataSetChanged();
    }

    @Override
    public void shiftBack() {
        // The old positions are copied before clearing so they can be moved and recounted.
        Map<Integer, Long> copy = new HashMap<Integer, Long>(selected.size());
        copy.putAll(selected);
        selected.clear();
        selectedSize = 0L;
        selectionCounts.x = selectionCounts.y = 0;
        int count = getCount();
        for (int old : copy.keySet()) {
            // Wraps around: with 5 rows, 0 moves to 4 and 3 moves to 2.
            int newPosition = old == 0 ? count - 1 : old - 1;
            FileItem item = getItemAt(newPosition);
            updateSelection(false, newPosition, item.isDirectory() ? -1 : item.getModified());
        }
        notifyDataSetChanged();
    }

    @Override
    public void shiftForward() {
        Map<Integer, Long> copy = new HashMap<Integer, Long>(selected.size());
        copy.putAll(selected);
        selected.clear();
        selectedSize = 0L;
        selectionCounts.x = selectionCounts.y = 0;
        int count = getCount();
        for (int old : copy.keySet()) {
            // Wraps the other way: with 5 rows, 4 moves to 0 and 1 moves to 2.
            int newPosition = old == count - 1 ? 0 : old + 1;
            FileItem item = getItemAt(newPosition);
            updateSelection(false, newPosition, item.isDirectory() ? -1 : item.getModified());
        }
        notifyDataSetChanged();
    }

    @Override
    public void clearSelection() {
        selected.clear();
        selectedSize = 0L;
        selectionCounts.x = selectionCounts.y = 0;
        notifyDataSetChanged();
    }

    @Override
    public Point getTotalCounts() {
        // All rows are reported as files, whatever foldersOnly says.
        return new Point(getCount(), 0);
    }

    @Override
    public void onRefreshDone() {
    }

    @Override
    public String getSearchQuery() {
        // Null when no query is stored for the current path.
        return searchQueries.get(currentPath);
    }

    @Override
    public void clearSearchQueries() {
        searchQueries.clear();
    }
}
