/*
 * Orders FileItem objects for sorting by one SortOrder fixed at construction; the raw compare
 * casts both arguments to FileItem and hands them to compareItems.
 */
package com.android.mifileexplorer.fileops;

import java.util.Comparator;

import com.android.mifileexplorer.FileItem;
import com.android.mifileexplorer.settings.PathUtils;
import com.android.mifileexplorer.settings.SortOrder;

class FileComparator implements Comparator {
	final SortOrder sortOrder;
	final MediaFileQuery outer;

	FileComparator(MediaFileQuery this$0, SortOrder $sortOrder) {
		outer = this$0;
		sortOrder = $sortOrder;
	}

	/**
	 * Descending cases negate the ascending result. The date cases pass the operands in reverse
	 * order, so DATE_ASC puts the larger modified time first. Name cases compare full paths, and
	 * type cases compare extensions only.
	 */
	public int compareItems(FileItem lhs, FileItem rhs) {
		switch (sortOrder) {
		case NAME_ASC:
			return lhs.getPath().compareTo(rhs.getPath());
		case NAME_DESC:
			return -lhs.getPath().compareTo(rhs.getPath());
		case SIZE_ASC:
			return Long.valueOf(lhs.getSize()).compareTo(
					rhs.getSize());
		case SIZE_DESC:
			return -Long.valueOf(lhs.getSize()).compareTo(
					rhs.getSize());
		case DATE_ASC:
			return Long.valueOf(rhs.getModified()).compareTo(lhs.getModified());
		case DATE_DESC:
			return -Long.valueOf(rhs.getModified()).compareTo(lhs.getModified());
		case TYPE_ASC:
			return PathUtils.getFileExtension(lhs.getPath()).compareTo(
					PathUtils.getFileExtension(rhs.getPath()));
		case TYPE_DESC:
			return -PathUtils.getFileExtension(lhs.getPath()).compareTo(
					PathUtils.getFileExtension(rhs.getPath()));
		}
		// Reached only for a SortOrder with no case above, and such items count as equal.
		return 0;
	}

	@Override
	public int compare(Object object1, Object object2) {
		return compareItems((FileItem) object1, (FileItem) object2);
	}
}
