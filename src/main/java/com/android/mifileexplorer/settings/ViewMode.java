/*
 * Lists file-list layouts, each tied to a drawable icon, and answers layout questions with fixed
 * membership tests instead of stored flags. defaultMode is LIST, the value AppSettings.getViewMode
 * returns.
 */
package com.android.mifileexplorer.settings;

import com.android.mifileexplorer.R;
import com.android.mifileexplorer.fileops.MediaCategory;

public enum ViewMode {
	/* Views */
	LIST(R.drawable.button_view_list),
	LIST_DETAILED(R.drawable.button_view_list_detailed),
	GRID_DETAILED(R.drawable.button_view_grid_detailed),
	GRID(R.drawable.button_view_grid),
	GRID_LARGE(R.drawable.button_view_grid_large),

	/* Special Views */
	LIST_ANALYZED(R.drawable.button_view_list_analyzed),
	GRID_ANALYZED(R.drawable.button_view_grid_analyzed), LIST_CLEAR(R.drawable.button_view_list_cleared);

	public static final ViewMode defaultMode = LIST;
	private int iconRes;

	private ViewMode(final int iconRes) {
		this.iconRes = iconRes;
	}

	public int getIcon() {
		return iconRes;
	}

	/**
	 * Images are refused only by GRID and GRID_LARGE; every other type is allowed in every mode.
	 */
	public boolean allowsFileType(MediaCategory type) {
		return type != MediaCategory.IMAGE || (this != GRID && this != GRID_LARGE);
	}

	public boolean isList() {
		return this == LIST_CLEAR || this == LIST || this == LIST_DETAILED || this == LIST_ANALYZED;
	}

	public boolean isNotCleared() {
		return this != LIST_CLEAR;
	}

	/**
	 * False only for GRID and GRID_LARGE.
	 */
	public boolean isRowLayout() {
		return this == LIST_CLEAR || this == LIST || this == LIST_DETAILED || this == LIST_ANALYZED
				|| this == GRID_DETAILED || this == GRID_ANALYZED;
	}

	/**
	 * LIST is not compact, while LIST_DETAILED and the two plain grids are.
	 */
	public boolean isCompact() {
		return this == LIST_DETAILED || this == LIST_ANALYZED || this == GRID || this == GRID_LARGE;
	}

	/**
	 * True for every mode except LIST_CLEAR, GRID and GRID_LARGE.
	 */
	public boolean isDetailed() {
		return this == LIST || this == LIST_DETAILED || this == LIST_ANALYZED || this == GRID_DETAILED
				|| this == GRID_ANALYZED;
	}

	/**
	 * Always false, for every constant.
	 */
	public boolean isSearchLayout() {
		return false;
	}

	public boolean isAnalyzed() {
		return this == LIST_ANALYZED || this == GRID_ANALYZED;
	}

	public boolean isListDetailed() {
		return this == LIST_DETAILED || this == LIST_ANALYZED;
	}

	public boolean isGridDetailed() {
		return this == GRID_DETAILED || this == GRID_ANALYZED;
	}
}
