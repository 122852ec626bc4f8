/*
 * Orders FileItem objects for listing under a SortOrder read from settings at construction and
 * changeable through setSortOrder. compare casts both arguments to FileItem and delegates to
 * compareFiles. That method may first split directories from files, then applies the order's key
 * through a NumericCollator, so digit runs compare by value. The cases comparing getSize or
 * getModified fall back to the lowercased getPath values on ties.
 */
package com.android.mifileexplorer;

import com.android.mifileexplorer.settings.PathUtils;
import com.android.mifileexplorer.settings.SortOrder;

import java.util.Comparator;
import java.util.Locale;

/**
 * Compares <code>FileItem</code> attributes.
 */
public class FileComparator implements Comparator {
	private SortOrder sortOrder;
	private NumericCollator collator;
	
	/**
	 * Creates a new instance of this class
	 */
	public FileComparator() {
		// Read once; a later change in settings does not reach an existing comparator unless
		// setSortOrder is called.
		sortOrder = AppImpl.settings.getSortOrder();
		// English collation at primary strength, so case and accents do not separate names; digit
		// runs compare by value, e.g. "file9" sorts before "file10".
		collator = NumericCollator.forLocale(Locale.ENGLISH);
	}
	
	/**
	 * @return 1 if number is positive, -1 if negative, 0 otherwise
	 */
	private int signum(long number) {
		// Collapses a long difference into -1, 0 or 1, since narrowing it to int could flip its
		// sign.
		return (number > 0 ? 1 : (number < 0 ? -1 : 0));
	}
	
	/**
	 * Compare two <code>FileItem</code> objects
	 * @param f1 file #1
	 * @param f2 file #2
	 * @return integer result of the comparison
	 */
	public int compareFiles(FileItem f1, FileItem f2) {
		int result = 0;
		// When enabled is set, directories come before files in every sort order.
		if (f1.isDirectory() != f2.isDirectory() && sortOrder.enabled) {
			// Example: a directory against a file gives -1, so the directory sorts first; two
			// directories or two files fall through to the chosen order.
			result = f1.isDirectory() ? -1 : 1;
		} else {
			switch (sortOrder) {
			case NAME_ASC:
				result = collator.compareStrings(f1.getPath().toLowerCase(),
						f2.getPath().toLowerCase());
				break;
			// Arguments swapped to reverse the name order.
			case NAME_DESC:
				result = collator.compareStrings(f2.getPath().toLowerCase(),
						f1.getPath().toLowerCase());
				break;
			case DATE_ASC:
				result = signum(f2.getSize() - f1.getSize());
				if (result == 0) {
					result = collator.compareStrings(f1.getPath().toLowerCase(),
							f2.getPath().toLowerCase());
				}
				break;
			case DATE_DESC:
				result = signum(f1.getSize() - f2.getSize());
				if (result == 0) {
					result = collator.compareStrings(f1.getPath().toLowerCase(),
							f2.getPath().toLowerCase());
				}
				break;
			case SIZE_ASC:
				result = signum(f1.getModified() - f2.getModified());
				if (result == 0) {
					result = collator.compareStrings(f1.getPath().toLowerCase(),
							f2.getPath().toLowerCase());
				}
				break;
			case SIZE_DESC:
				result = signum(f2.getModified() - f1.getModified());
				if (result == 0) {
					result = collator.compareStrings(f1.getPath().toLowerCase(),
							f2.getPath().toLowerCase());
				}
				break;
			case TYPE_ASC:
				// Extensions compare first; equal extensions fall back to the lowercased type
				// labels from PathUtils.
				result = collator.compareStrings(f1.extension, f2.extension);
				if (result == 0) {
					result = collator.compareStrings(
							PathUtils.typeLabelOf(f1).toLowerCase(),
							PathUtils.typeLabelOf(f2).toLowerCase());
				}
				break;
			case TYPE_DESC:
				// Only the extension comparison is reversed; the label tie-break keeps ascending
				// order.
				result = collator.compareStrings(f2.extension, f1.extension);
				if (result == 0) {
					result = collator.compareStrings(
							PathUtils.typeLabelOf(f1).toLowerCase(),
							PathUtils.typeLabelOf(f2).toLowerCase());
				}
				break;
			}
		}
		// An order matched by no case leaves 0, so the two items count as equal.
		return result;
	}
	
	public SortOrder getSortOrder() {
		return sortOrder;
	}
	
	public void setSortOrder(SortOrder order) {
		sortOrder = order;
	}
	
	@Override
	public int compare(Object f1, Object f2) {
		return compareFiles((FileItem) f1, (FileItem) f2);
	}

}
