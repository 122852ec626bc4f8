/*
 * Checks the store kept in AppImpl.bookmarks, which holds bookmarks and per-folder settings as
 * typed entries keyed by path. Entries are added with addEntry and read back as Bookmark objects
 * or as decoded settings through getEntry. They are reordered by order numbers and removed either
 * one at a time or by path. The tests work on the application's shared store and reset the one
 * shared enum field they change.
 */
package com.android.mifileexplorer.fileops;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.mifileexplorer.AppImpl;
import com.android.mifileexplorer.Bookmark;
import com.android.mifileexplorer.settings.SortOrder;
import com.android.mifileexplorer.settings.ViewMode;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The store of bookmarks and folder settings (AppImpl.bookmarks). */
@RunWith(RobolectricTestRunner.class)
public class UuidTest {
	/**
	 * The application's own instance, not a fresh one.
	 */
	private final Uuid store = AppImpl.bookmarks;
	private static final int BOOKMARK = LocationType.BOOKMARK.ordinal();

	private List<String> bookmarkPaths() {
		// Paths in the store's bookmark order, with FTP addresses kept as full URIs.
		return store.getBookmarks().stream().map(b -> b.getUri().toString()).collect(Collectors.toList());
	}

	@Test
	public void bookmarksAreFoundListedInOrderSwappedAndRemoved() {
		store.addEntry(BOOKMARK, "/sdcard/Music", "Music", "", "", "");
		store.addEntry(BOOKMARK, "ftp://127.0.0.1:2121", "Ftp", "me", "pw", "");
		store.addEntry(LocationType.VIEW.ordinal(), "/sdcard/DCIM", "", "", "", "view=3");
		// A VIEW entry at a path does not make that path a bookmark.
		assertFalse(store.isBookmarked("/sdcard/DCIM", LocationType.BOOKMARK));
		Bookmark ftp = store.findBookmark("ftp://127.0.0.1:2121", LocationType.BOOKMARK);
		assertEquals(asList("/sdcard/Music", "ftp://127.0.0.1:2121"), bookmarkPaths());
		// The drawer's drag and drop swaps the two places (BookmarkReorderListener).
		store.swapBookmarkOrder(store.findBookmark("/sdcard/Music", LocationType.BOOKMARK).getOrder(), ftp.getOrder());
		assertEquals(asList("ftp://127.0.0.1:2121", "/sdcard/Music"), bookmarkPaths());
		assertTrue(store.removeEntry("/sdcard/Music", BOOKMARK));
		// Removing the same path a second time returns false.
		assertFalse(store.removeEntry("/sdcard/Music", BOOKMARK));
	}

	@Test
	public void folderSettingsComeBackAsStoredOrAsTheDefaults() {
		String path = "/sdcard/DCIM";
		// A path with no stored entry falls back to the global view mode and sort order, and
		// hidden defaults to false.
		assertEquals(AppImpl.settings.getViewMode(), store.getEntry(path, LocationType.VIEW));
		assertEquals(AppImpl.settings.getSortOrder(), store.getEntry(path, LocationType.SORT));
		assertEquals(false, store.getEntry(path, LocationType.HIDDEN));
		// As BrowseController writes them.
		store.addEntry(LocationType.VIEW.ordinal(), path, "", "", "", "view=" + ViewMode.GRID.ordinal());
		// The SORT value holds two lines; sort_folders_first=false comes back as the returned
		// SortOrder's enabled field.
		store.addEntry(LocationType.SORT.ordinal(), path, "", "", "", "sort=" + SortOrder.DATE_DESC.ordinal() + "\nsort_folders_first=false");
		store.addEntry(LocationType.HIDDEN.ordinal(), path, "", "", "", "hidden=true");
		assertEquals(ViewMode.GRID, store.getEntry(path, LocationType.VIEW));
		SortOrder sort = (SortOrder) store.getEntry(path, LocationType.SORT);
		assertEquals(SortOrder.DATE_DESC, sort);
		assertFalse(sort.enabled);
		// getEntry hands back the enum constant itself, so the field is reset for any later code
		// reading it.
		sort.enabled = true; // the shared constant's
		assertEquals(true, store.getEntry(path, LocationType.HIDDEN));
	}

	@Test
	public void removingAPathRemovesWhatIsBelowItButNotItsNamesakes() {
		store.addEntry(BOOKMARK, "/sdcard/a", "a", "", "", "");
		store.addEntry(BOOKMARK, "/sdcard/a/b", "b", "", "", "");
		store.addEntry(LocationType.HIDDEN.ordinal(), "/sdcard/a/b/c", "", "", "", "hidden=true");
		store.addEntry(BOOKMARK, "/sdcard/ab", "ab", "", "", "");
		// Removes "/sdcard/a" and everything below it, here the bookmark /sdcard/a/b and the
		// hidden entry of /sdcard/a/b/c. It keeps /sdcard/ab, which only shares the text prefix.
		store.removePath("/sdcard/a");
		assertEquals(asList("/sdcard/ab"), bookmarkPaths());
		// The hidden entry is gone, so the default false comes back.
		assertEquals(false, store.getEntry("/sdcard/a/b/c", LocationType.HIDDEN));
	}
}
