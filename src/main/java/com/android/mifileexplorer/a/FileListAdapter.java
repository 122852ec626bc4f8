/*
 * Backs a file list view with two lists of FileItem: allItems holds the full listing of
 * currentPath, and visibleItems holds the subset matching the current search. Each list has a
 * Point counting files in x and directories in y. Loaders feed items in through onItemChecked and
 * onItemUnchecked, onRefreshDone sorts with the FileComparator, and queryItems rebuilds the
 * visible list from a search; while dirty is set these calls change nothing and queryItems reports
 * zero counts. Selection is kept by position in visibleItems, with running counts and a summed
 * size, and getView binds each row through ItemBinder.
 */
package com.android.mifileexplorer.a;

import android.graphics.Point;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import com.android.mifileexplorer.AppImpl;
import com.android.mifileexplorer.FileComparator;
import com.android.mifileexplorer.FileItem;
import com.android.mifileexplorer.archive.MatchMode;
import com.android.mifileexplorer.fileops.MediaCategory;
import com.android.mifileexplorer.settings.PathUtils;
import com.android.mifileexplorer.settings.SortOrder;
import com.android.mifileexplorer.settings.ViewMode;
import com.android.miwidgets.MiItemLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class FileListAdapter extends BaseAdapter implements SectionIndexer,
		ItemListController {
	/**
	 * Set by setPath and setPendingReload; while true, item callbacks are ignored and queryItems
	 * returns empty counts, so a stale listing is not mixed with a new one.
	 */
	private boolean dirty;
	private final List allItems;
	/**
	 * Files in x and directories in y for allItems; visibleCounts does the same for visibleItems.
	 */
	private final Point totalCounts;
	private final List visibleItems;
	private final Point visibleCounts;
	/**
	 * Holds the view mode; getView rebuilds a cached row whose mode differs from it.
	 */
	private ViewMode sortOrder;
	private final FileComparator filter;
	/**
	 * Search text per directory, keyed by the value of currentPath when it was stored.
	 */
	private final Map searchTexts;
	private int columnWidth;
	/**
	 * Maps a position in visibleItems to the value recorded when it was selected, or -1 for a
	 * directory, so deselecting subtracts exactly what was added.
	 */
	private final Map selectedPositions;
	private final Point selectionCounts;
	private String currentPath;
	private boolean selectionMode;
	private long selectedSize;
	private MediaCategory viewConfig;
	private boolean selectable;
	private int focusedPosition;
	private LoadingListener listener;
	private MiItemLayout itemLayout;
	/**
	 * True only while onRefreshDone sorts the lists; onItemChecked does nothing while it is set.
	 */
	private boolean sorting;

	public FileListAdapter() {
		searchTexts = new HashMap();
		sortOrder = AppImpl.settings.getViewMode();
		sorting = false;
		currentPath = "/";
		dirty = true;
		focusedPosition = -1;
		filter = new FileComparator();
		selectedPositions = new HashMap();
		selectionCounts = new Point();
		allItems = new ArrayList();
		totalCounts = new Point();
		visibleItems = new ArrayList();
		visibleCounts = new Point();
	}

	/**
	 * When both lists have the same size they are taken to be in the same order, so the position
	 * is reused for allItems; otherwise the replaced item is located in allItems by indexOf.
	 */
	private void replaceItem(FileItem item, int position) {
		FileItem oldFileItem = (FileItem) visibleItems.set(position, item);
		if (allItems.size() != visibleItems.size()) {
			position = allItems.indexOf(oldFileItem);
		}

		allItems.set(position, item);
	}

	// A negative size marks a directory, counted in y instead of x
	private void setSelected(boolean selected, int position, long size) {
		// The flag means the position is currently selected, so true deselects it: a file recorded
		// with 100 raises x by one and selectedSize by 100 on selection, and passing the same
		// stored 100 back undoes both.
		if (selected) {
			selectedPositions.remove(position);
		} else {
			selectedPositions.put(position, size);
		}

		if (size >= 0L) {
			if (selected) {
				--selectionCounts.x;
				selectedSize -= size;
			} else {
				++selectionCounts.x;
				selectedSize += size;
			}
		} else if (selected) {
			--selectionCounts.y;
		} else {
			++selectionCounts.y;
		}

	}

	@Override
	public int indexOfItem(FileItem item) {
		return visibleItems.indexOf(item);
	}

	@Override
	public synchronized Point queryItems(String searchQuery, MatchMode mode) {
		Point counts;
		// A pending reload or an empty listing reports a fresh zero Point and leaves visibleItems
		// untouched.
		if (dirty || allItems.size() == 0) {
			counts = new Point();
		} else if (TextUtils.isEmpty(searchQuery)
				&& visibleCounts.x == totalCounts.x
				&& visibleCounts.y == totalCounts.y) {
			// With no query and nothing filtered out, the live visibleCounts object is returned
			// without rebuilding.
			counts = visibleCounts;
		} else {
			// The query is stored for currentPath before filtering so getSearchQuery returns it
			// later; a null query clears the entry.
			rememberSearch(searchQuery == null ? "" : searchQuery);
			List newVisibleItems = new ArrayList();
			if (TextUtils.isEmpty(searchQuery)) {
				newVisibleItems.addAll(this.allItems);
				visibleCounts.x = totalCounts.x;
				visibleCounts.y = totalCounts.y;
			} else {
				visibleCounts.x = 0;
				visibleCounts.y = 0;
				assert searchQuery != null;
				// Any exception here, such as a regex that fails to compile, ends the scan early,
				// and the items matched so far still become the visible list.
				try {
					Pattern pattern = null;
					if (mode == MatchMode.REGEX) {
						pattern = Pattern.compile(searchQuery, 0);
					}

					int len = allItems.size();
					for (int i = 0; i < len; ++i) {
						FileItem item = (FileItem) allItems.get(i);
						// Interruption abandons the scan and returns zero counts without replacing
						// visibleItems.
						if (Thread.currentThread().isInterrupted()) {
							return new Point(0, 0);
						}

						boolean matched = false;
						// Every mode tests getPath(), and the text modes ignore case, e.g.
						// CONTAINS with "LAB" matches "/sdcard/lab.txt".
						switch (mode) {
						case PREFIX:
							if (item.getPath().toLowerCase()
									.startsWith(searchQuery.toLowerCase())) {
								matched = true;
							}
							break;
						case SUFFIX:
							if (item.getPath().toLowerCase()
									.endsWith(searchQuery.toLowerCase())) {
								matched = true;
							}
							break;
						case WHOLE:
							if (item.getPath().equalsIgnoreCase(
									searchQuery.toLowerCase())) {
								matched = true;
							}
							break;
						case REGEX:
							if (PathUtils.matchesPattern(pattern, item.getPath())) {
								matched = true;
							}
							break;
						case CONTAINS:
						default:
							if (item.getPath().toLowerCase()
									.contains(searchQuery.toLowerCase())) {
								matched = true;
							}
						}

						if (matched) {
							if (item.isDirectory()) {
								visibleCounts.y++;
							} else {
								visibleCounts.x++;
							}

							newVisibleItems.add(item);
						}
					}
				} catch (Exception pe) {
				}
			}

			// The final list is refilled in place, so getCount and getView see the new contents.
			visibleItems.clear();
			visibleItems.addAll(newVisibleItems);
			// The listener hears true when the search left nothing visible.
			if (listener != null) {
				listener.onLoading(visibleItems.isEmpty());
			}

			counts = visibleCounts;
		}

		return counts;
	}

	/**
	 * Returns null for any position outside visibleItems instead of throwing.
	 */
	public synchronized FileItem itemAt(int position) {
		return position >= 0 && position < visibleItems.size() ? (FileItem) visibleItems
				.get(position) : null;
	}

	@Override
	public String getPath() {
		return currentPath;
	}

	@Override
	public synchronized void onItemChecked(FileItem item, boolean movedThird) {
		if (!dirty && !sorting) {
			// With movedThird set and the item already visible, it replaces the equal entry in
			// place and nothing is counted; otherwise it is appended to both lists and counted,
			// whether or not it matches the current search.
			if (movedThird) {
				int index = indexOfItem(item);
				if (index >= 0) {
					replaceItem(item, index);
					if (listener != null && !visibleItems.isEmpty()) {
						listener.onLoading(false);
					}

					return;
				}
			}

			if (visibleItems.add(item)) {
				if (item.isDirectory()) {
					visibleCounts.y++;
				} else {
					visibleCounts.x++;
				}
			}

			if (allItems.add(item)) {
				if (item.isDirectory()) {
					totalCounts.y++;
				} else {
					totalCounts.x++;
				}
			}

			if (listener != null && !visibleItems.isEmpty()) {
				listener.onLoading(false);
			}

		}
	}

	@Override
	public void setItemUpdater(MediaCategory switcher) {
		viewConfig = switcher;
	}

	@Override
	public void setListInfo(SortOrder switcher) {
		filter.setSortOrder(switcher);
	}

	@Override
	public void setSortOrder(ViewMode sortOrder) {
		this.sortOrder = sortOrder;
	}

	@Override
	public void setPath(String path) {
		// Marking dirty makes the adapter ignore callbacks for the old listing until
		// setPendingReload clears it.
		currentPath = path;
		dirty = true;
	}

	@Override
	public void setSelectMode(boolean selectMode) {
		selectable = selectMode;
	}

	@Override
	public FileItem getItemAt(int position) {
		return itemAt(position);
	}

	@Override
	public MediaCategory getItemUpdater() {
		return viewConfig;
	}

	@Override
	public synchronized void onItemUnchecked(FileItem item) {
		if (!dirty) {
			if (visibleItems.remove(item)) {
				if (item.isDirectory()) {
					visibleCounts.y--;
				} else {
					visibleCounts.x--;
				}
			}

			if (allItems.remove(item)) {
				if (item.isDirectory()) {
					totalCounts.y--;
				} else {
					totalCounts.x--;
				}
			}

			// Reports true to the listener once the last visible item is gone.
			if (listener != null && visibleItems.isEmpty()) {
				listener.onLoading(true);
			}

		}
	}

	public void rememberSearch(String text) {
		// Empty or null text removes the entry for currentPath rather than storing an empty
		// string.
		if (TextUtils.isEmpty(text)) {
			searchTexts.remove(currentPath);
		} else {
			searchTexts.put(currentPath, text);
		}

	}

	@Override
	public void setPendingReload(boolean pendingReload) {
		dirty = pendingReload;
	}

	@Override
	public ViewMode getSortOrder() {
		return sortOrder;
	}

	@Override
	public boolean isSelected(int position) {
		return selectedPositions.containsKey(position);
	}

	@Override
	public SortOrder getListInfo() {
		return filter.getSortOrder();
	}

	@Override
	public void setHighlightPosition(int position) {
		focusedPosition = position;
	}

	@Override
	public void toggleSelection(int position) {
		// A stored entry means the position is selected, so its recorded value is passed back to
		// be subtracted; otherwise the item at that position is looked up and its value recorded.
		Long size = (Long) selectedPositions.get(position);
		if (size != null) {
			setSelected(true, position, size.longValue());
		} else {
			FileItem item = getItemAt(position);
			setSelected(false, position,
					item.isDirectory() ? -1L : item.getModified());
		}

		notifyDataSetChanged();
	}

	@Override
	public boolean isSelectMode() {
		return selectable;
	}
	
	@Override
	public void clearItemUpdater() {
		// Empties both lists, their counts and the whole selection and drops the item updater;
		// searchTexts and dirty are left as they are.
		allItems.clear();
		totalCounts.y = totalCounts.x = 0;
		visibleItems.clear();
		visibleCounts.y = visibleCounts.x = 0;
		selectedPositions.clear();
		selectedSize = 0L;
		selectionCounts.y = selectionCounts.x = 0;
		viewConfig = null;
	}

	@Override
	public void setItemWidth(int wid) {
		columnWidth = wid;
	}

	@Override
	public List getItems() {
		// Returns the full backing list itself, not the filtered one and not a copy.
		return allItems;
	}

	@Override
	public final int getCount() {
		return visibleItems.size();
	}

	@Override
	public Object getItem(int position) {
		return itemAt(position);
	}

	@Override
	public final long getItemId(int position) {
		return (long) position;
	}

	/**
	 * No sections are provided: every position maps to section 0 and the section array is empty.
	 */
	@Override
	public int getPositionForSection(int section) {
		return 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

	@Override
	public Object[] getSections() {
		return new Object[0];
	}

	@Override
	public View getView(int position, View cachedView, ViewGroup parent) {
		itemLayout = (MiItemLayout) cachedView;
		// A recycled row is reused only if it was built for the current view mode and item
		// updater; otherwise a fresh layout is created and set up for them.
		if (itemLayout == null || itemLayout.viewMode != sortOrder
				|| itemLayout.itemUpdater != viewConfig) {
			itemLayout = new MiItemLayout(parent.getContext());
			itemLayout.setup(sortOrder, viewConfig);
		}

		itemLayout.highlighted = position == focusedPosition;
		itemLayout.setColumnWidth(columnWidth);
		// Rows are bound from visibleItems and marked selected by position, so highlight and
		// checks follow positions, not items.
		ItemBinder.bind(itemLayout, itemAt(position),
				selectedPositions.containsKey(position), viewConfig);
		itemLayout.update();
		return itemLayout;
	}

	@Override
	public synchronized void onRefreshDone() {
		try {
			// The flag is cleared in finally, so a throwing comparator cannot leave onItemChecked
			// blocked.
			sorting = true;
			Collections.sort(allItems, filter);
			// Equal sizes mean no filter is active, so the visible list becomes a copy of the
			// sorted full list; otherwise the filtered list is sorted on its own with the same
			// comparator.
			if (visibleItems.size() == allItems.size()) {
				visibleItems.clear();
				visibleItems.addAll(allItems);
				visibleCounts.x = totalCounts.x;
				visibleCounts.y = totalCounts.y;
			} else {
				Collections.sort(visibleItems, filter);
			}
		} finally {
			sorting = false;
		}

	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public void startSelectAll() {
		// Only turns selection mode on and redraws; no positions are selected here.
		if (!selectionMode) {
			selectionMode = true;
			notifyDataSetChanged();
		}
	}

	@Override
	public void stopSelectAll() {
		if (selectionMode) {
			selectionMode = false;
			// Leaving selection mode also discards the selection; calling this outside that mode
			// does nothing.
			selectedPositions.clear();
			selectedSize = 0L;
			selectionCounts.y = selectionCounts.x = 0;
			notifyDataSetChanged();
		}
	}

	@Override
	public final int getSelectedCount() {
		// Counts files and directories together; getSelectionCounts splits them.
		return selectedPositions.size();
	}

	@Override
	public final Point getSelectionCounts() {
		// Returns the live Point, which later selection changes keep updating.
		return selectionCounts;
	}

	@Override
	public long getSelectedSize() {
		return selectedSize;
	}

	@Override
	public List getSelectedItems() {
		List items = new ArrayList();

		// Items are looked up by position at call time, in HashMap key order rather than list
		// order.
		for (Integer pos : (Set<Integer>) selectedPositions.keySet()) {
			items.add(getItemAt(pos.intValue()));
		}

		return items;
	}

	@Override
	public void selectEverything() {
		// The selection is reset first so each setSelected call below only adds.
		selectedPositions.clear();
		selectedSize = 0L;
		selectionCounts.y = selectionCounts.x = 0;
		int counts = getCount();

		for (int position = 0; position < counts; ++position) {
			FileItem item = getItemAt(position);
			setSelected(false, position,
					item.isDirectory() ? -1L : item.getModified());
		}

		notifyDataSetChanged();
	}

	@Override
	public void invertSelection() {
		int counts = getCount();

		for (int i = 0; i < counts; ++i) {
			// Each position flips: stored entries are removed with their recorded value, and the
			// rest are added.
			Long size = (Long) selectedPositions.get(i);
			if (size != null) {
				setSelected(true, i, size.longValue());
			} else {
				FileItem item = getItemAt(i);
				setSelected(false, i,
						item.isDirectory() ? -1L : item.getModified());
			}
		}

		notifyDataSetChanged();
	}

	@Override
	public void selectEvenPositions() {
		selectedPositions.clear();
		selectedSize = 0L;
		selectionCounts.y = selectionCounts.x = 0;
		int len = getCount();

		for (int i = 0; i < len; ++i) {
			// Selects indices 0, 2, 4 and so on, e.g. five items give 0, 2 and 4.
			if (i % 2 == 0) {
				FileItem item = getItemAt(i);
				setSelected(false, i,
						item.isDirectory() ? -1L : item.getModified());
			}
		}

		notifyDataSetChanged();
	}

	@Override
	public void selectRange() {
		// Needs more than two items and at least one selection, then fills every position from the
		// lowest to the highest selected one, e.g. selections at 2 and 5 become 2, 3, 4 and 5.
		if (getCount() > 2 && !selectedPositions.isEmpty()) {
			Set positions = selectedPositions.keySet();
			int lowerLimit = ((Integer) Collections.min(positions)).intValue();
			int upperLimit = ((Integer) Collections.max(positions)).intValue();
			selectedPositions.clear();
			selectedSize = 0L;
			selectionCounts.y = selectionCounts.x = 0;

			for (int i = lowerLimit; i <= upperLimit; ++i) {
				FileItem item = getItemAt(i);
				setSelected(false, i,
						item.isDirectory() ? -1L : item.getModified());
			}

			notifyDataSetChanged();
		}
	}

	@Override
	public void selectFilesOnly() {
		selectedPositions.clear();
		selectedSize = 0L;
		selectionCounts.y = selectionCounts.x = 0;
		int counts = getCount();

		for (int position = 0; position < counts; ++position) {
			FileItem item = getItemAt(position);
			// Directories are skipped, so selectionCounts.y stays 0.
			if (!item.isDirectory()) {
				setSelected(false, position, item.getModified());
			}
		}

		notifyDataSetChanged();
	}

	@Override
	public void shiftBack() {
		// The old selection is copied before clearing so each position can be re-added one place
		// earlier, with 0 wrapping to the last; e.g. with four items {0, 2} becomes {3, 1}. Values
		// are recomputed from the items now at the new positions.
		Map selectedPositionsCopy = new HashMap(selectedPositions.size());
		selectedPositionsCopy.putAll(selectedPositions);
		selectedPositions.clear();
		selectedSize = 0L;
		selectionCounts.y = selectionCounts.x = 0;
		int len = getCount();

		for (Integer key : (Set<Integer>) selectedPositionsCopy.keySet()) {
			int pos = key.intValue();
			int shiftedPos;
			if (pos == 0) {
				shiftedPos = len - 1;
			} else {
				shiftedPos = pos - 1;
			}

			FileItem item = getItemAt(shiftedPos);
			setSelected(false, shiftedPos,
					item.isDirectory() ? -1L : item.getModified());
		}

		notifyDataSetChanged();
	}

	@Override
	public void shiftForward() {
		// Mirror of shiftBack: each selected position moves one later and the last wraps to 0,
		// e.g. with four items {3, 1} becomes {0, 2}.
		Map selectedPositionsCopy = new HashMap(selectedPositions.size());
		selectedPositionsCopy.putAll(selectedPositions);
		selectedPositions.clear();
		selectedSize = 0L;
		selectionCounts.y = selectionCounts.x = 0;
		int len = getCount();

		for (Integer key : (Set<Integer>) selectedPositionsCopy.keySet()) {
			int pos = key.intValue();
			int shiftedPos;
			if (pos == len - 1) {
				shiftedPos = 0;
			} else {
				shiftedPos = pos + 1;
			}

			FileItem item = getItemAt(shiftedPos);
			setSelected(false, shiftedPos,
					item.isDirectory() ? -1L : item.getModified());
		}

		notifyDataSetChanged();
	}

	@Override
	public void clearSelection() {
		selectedPositions.clear();
		selectedSize = 0L;
		selectionCounts.y = selectionCounts.x = 0;
		notifyDataSetChanged();
	}

	@Override
	public Point getTotalCounts() {
		// Returns the counts of the visible, search-filtered items.
		return visibleCounts;
	}

	@Override
	public String getSearchQuery() {
		// Null when no text was remembered for currentPath.
		return (String) searchTexts.get(currentPath);
	}

	@Override
	public void clearSearchQueries() {
		searchTexts.clear();
	}

	@Override
	public boolean isPendingReload() {
		return dirty;
	}

}
