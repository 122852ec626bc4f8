/*
 * Pairs ascending and descending sorts by name, size, date and type with a drawable icon resource,
 * which getIcon returns.
 */
package com.android.mifileexplorer.settings;

import com.android.mifileexplorer.R;

public enum SortOrder {
	NAME_ASC(R.drawable.button_sort_name_az), NAME_DESC(R.drawable.button_sort_name_za),

	SIZE_ASC(R.drawable.button_sort_size_smaller), SIZE_DESC(R.drawable.button_sort_size_bigger),

	DATE_ASC(R.drawable.button_sort_date_newer), DATE_DESC(R.drawable.button_sort_date_older),

	TYPE_ASC(R.drawable.button_sort_type_asc), TYPE_DESC(R.drawable.button_sort_type_desc);

	private int iconRes;
	/**
	 * Starts true for each constant; because enum constants are singletons, a change is seen
	 * everywhere the constant is used.
	 */
	public boolean enabled = true;

	private SortOrder(final int iconRes) {
		this.iconRes = iconRes;
	}

	public int getIcon() {
		return iconRes;
	}
}
