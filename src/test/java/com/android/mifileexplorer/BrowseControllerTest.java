/*
 * Drives a started browser through Robolectric the way a user would, then checks the current tab's
 * listing and the files on disk. The @Before step builds a folder "t9" with two subfolders and
 * four files under external storage before the browser starts, so every test begins at the storage
 * root and taps into t9. Each interaction goes through tap, click or pick and ends in settle,
 * which runs the main looper until the browse thread group has no live threads, so assertions read
 * a finished listing. waitFor adds a poll for files written by worker threads, and names()
 * rebuilds the visible listing from the tab's adapter on each call.
 */
package com.android.mifileexplorer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.android.mifileexplorer.a.ItemListController;
import com.android.mifileexplorer.activities.BrowseActivity;
import com.android.mifileexplorer.dialog.ListItem;
import com.android.mifileexplorer.fileops.MediaCategory;
import com.android.mifileexplorer.fileops.MediaFileQuery;
import com.android.mifileexplorer.fileops.StorageLocation;
import com.android.miwidgets.BrowseListView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

/** The browser driven as a user drives it: taps on the tab, Back, the bars, popups and dialogs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-mdpi")
public class BrowseControllerTest {
	private BrowseActivity activity;
	private BrowseController browser;
	/**
	 * The t9 folder made by start; openDir asserts the tab shows exactly this path.
	 */
	private File dir;

	@Before
	public void start() throws Exception {
		// Music, DCIM and Pictures sit beside t9 so the root listing has several entries whose
		// order startShowsStorageInOrder can check.
		File storage = Environment.getExternalStorageDirectory();
		for (String folder : new String[] {"Music", "DCIM", "Pictures"})
			new File(storage, folder).mkdirs();
		dir = new File(storage, "t9");
		new File(dir, "sub").mkdirs();
		new File(dir, "dest").mkdirs();
		// "sub/inner.txt" resolves under dir, so sub holds one file; the search test expects it to
		// be found together with a.txt and b.txt.
		for (String file : new String[] {"b.txt", "z.log", "a.txt", "sub/inner.txt"})
			new File(dir, file).createNewFile();
		// The tree is built before the browser starts, so its first load of the root already lists
		// t9.
		activity = Host.startBrowser();
		settle();
		browser = activity.getBrowseController();
	}

	/**
	 * Looked up on each call rather than kept, so it follows whichever tab is current after a
	 * navigation.
	 */
	private ItemListController adapter() {
		return (ItemListController) activity.getCurrentTab().getAdapter();
	}

	/**
	 * getPath of a folder entry yields the bare name here, as the asserts on "a.txt" and "dest"
	 * show.
	 */
	private List<String> names() {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < adapter().getCount(); i++)
			names.add(adapter().getItemAt(i).getPath());
		return names;
	}

	/** A tap (or long press) on the row's name, right of its icon. */
	private void tap(String name, boolean longPress) throws Exception {
		BrowseListView tab = activity.getCurrentTab();
		// indexOf gives -1 for a missing name, and the assertion then prints the whole listing.
		int position = names().indexOf(name);
		assertTrue(name + " in " + names(), position >= 0);
		// touchX is set before the click because the tab reads it for where on the row the touch
		// fell; 300 lies right of the icon on this 411 dp wide mdpi screen.
		tab.touchX = 300;
		// The row is built from the adapter at that position and handed to the listener as the
		// clicked view; the position doubles as the id argument.
		View row = tab.getAdapter().getView(position, null, tab);
		// A long press starts a selection; after tap("a.txt", true) a plain tap on b.txt adds it
		// instead of opening it, giving a selected count of 2.
		if (longPress)
			tab.getOnItemLongClickListener().onItemLongClick(tab, row, position, position);
		else
			tab.performItemClick(row, position, position);
		settle();
	}

	/** Runs the looper until the tabs' loaders are done (bounded). */
	private static void settle() throws Exception {
		// At most 300 ms, then 100 rounds of 100 ms while loaders run, then 100 ms more, so about
		// 10.4 s in the worst case; the last round lets results posted by finished loaders reach
		// the list.
		Host.settle(300);
		for (int i = 0; i < 100 && BrowseActivity.browseThreadGroup.activeCount() > 0; i++)
			Host.settle(100);
		Host.settle(100);
	}

	/** Waits (bounded) for a worker thread to make the file, then for the screen to follow. */
	private static void waitFor(File file) throws Exception {
		// Up to 100 polls of 100 ms; it returns quietly if the file never appears, leaving the
		// caller's assertion to report it.
		for (int i = 0; i < 100 && !file.exists(); i++)
			Host.settle(100);
		settle();
	}

	private void click(int id) throws Exception {
		activity.findViewById(id).performClick();
		settle();
	}

	/** Picks the entry with this id from the list shown last (popup or dialog). */
	private void pick(ListView list, int id) throws Exception {
		// Entries are matched by ListItem id, not by position, so the test does not depend on menu
		// order.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (((ListItem) list.getAdapter().getItem(i)).getId() == id) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				settle();
				return;
			}
		fail("no entry " + id);
	}

	private ListView popup() {
		// Robolectric's latest popup window; its content view is cast to ListView, so this throws
		// ClassCastException if the last popup holds something else.
		return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	private void openDir() throws Exception {
		tap("t9", false);
		assertEquals(dir.getPath(), adapter().getPath());
	}

	@Test
	public void startShowsStorageInOrder() {
		// The tab starts at the storage root, before any tap.
		assertEquals(Environment.getExternalStorageDirectory().getPath(), adapter().getPath());
		List<String> names = names();
		List<String> sorted = new ArrayList<>(names);
		sorted.sort(String.CASE_INSENSITIVE_ORDER);
		assertTrue(names.toString(), names.contains("t9"));
		// The listing must equal its own case-insensitive sort, e.g. DCIM, Music, Pictures, t9 in
		// that order.
		assertEquals(sorted, names);
	}

	@Test
	public void opensFolderAndSubfolderAndGoesBack() throws Exception {
		openDir();
		// folders first, then files by type and name
		assertEquals(Arrays.asList("dest", "sub", "z.log", "a.txt", "b.txt"), names());
		tap("sub", false);
		assertEquals(Arrays.asList("inner.txt"), names());
		// Back returns from sub to t9, which lists its five entries again.
		activity.onBackPressed();
		settle();
		assertEquals(dir.getPath(), adapter().getPath());
		assertEquals(5, names().size());
	}

	@Test
	public void copiesTwoSelectedFilesIntoAnotherFolder() throws Exception {
		openDir();
		tap("a.txt", true);
		tap("b.txt", false);
		assertEquals(2, adapter().getSelectedCount());
		// Copy queues the task and leaves selection mode; nothing is copied until the task is
		// started from the task list inside dest.
		click(R.id.menu_copy);
		assertFalse(browser.isSelectionMode());
		tap("dest", false);
		click(R.id.task_list);
		ListView tasks = popup();
		// The first row's own id is passed, so pick's lookup always finds it.
		pick(tasks, ((ListItem) tasks.getAdapter().getItem(0)).getId());
		// Waits on b.txt, then checks a.txt too; a.txt still in t9 shows a copy, not a move, and
		// names() shows the tab is still in dest.
		waitFor(new File(dir, "dest/b.txt"));
		assertTrue(new File(dir, "dest/a.txt").exists());
		assertTrue(new File(dir, "dest/b.txt").exists());
		assertTrue(new File(dir, "a.txt").exists());
		assertEquals(Arrays.asList("a.txt", "b.txt"), names());
	}

	@Test
	public void createsFolder() throws Exception {
		openDir();
		// Menu, then Add, then Folder in the dialog that Add opens.
		click(R.id.menu);
		pick(popup(), R.id.menu_add);
		pick((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list), R.id.menu_folder);
		Dialog name = ShadowDialog.getLatestDialog();
		((EditText) name.findViewById(R.string.enter_name)).setText("made");
		name.findViewById(R.id.ok).performClick();
		waitFor(new File(dir, "made"));
		assertTrue(new File(dir, "made").isDirectory());
		assertTrue(names().toString(), names().contains("made"));
	}

	@Test
	public void addsAndRemovesBookmarkInDrawer() throws Exception {
		openDir();
		// A long press on the path bar opens the popup that holds the bookmark toggle.
		activity.findViewById(R.id.navigation).performLongClick();
		pick(popup(), R.id.menu_toggle_bookmark_top);
		ListView drawer = (ListView) activity.findViewById(R.id.drawer_list);
		// -1 marks not found; the loop keeps the last row whose first extra is t9's path.
		int position = -1;
		for (int i = 0; i < drawer.getAdapter().getCount(); i++)
			if (dir.getPath().equals(((ListItem) drawer.getAdapter().getItem(i)).getExtra(0)))
				position = i;
		assertTrue("bookmark in the drawer", position >= 0);
		click(R.id.bookmarks);
		// The drawer is opened and lock_bookmarks pressed first; the edit button is then taken
		// from a row built afresh, after those clicks.
		click(R.id.lock_bookmarks);
		drawer.getAdapter().getView(position, null, drawer).findViewById(R.id.file_edit).performClick();
		// Remove in the edit dialog opens a confirmation, answered with OK.
		ShadowDialog.getLatestDialog().findViewById(R.string.remove).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		settle();
		for (int i = 0; i < drawer.getAdapter().getCount(); i++)
			assertNotEquals(dir.getPath(), ((ListItem) drawer.getAdapter().getItem(i)).getExtra(0));
		// Checks the stored bookmarks as well as the drawer rows.
		assertFalse(AppImpl.bookmarks.isBookmarked(dir.getPath(), com.android.mifileexplorer.fileops.LocationType.BOOKMARK));
	}

	@Test
	public void switchesViewModeAndSortOrder() throws Exception {
		openDir();
		click(R.id.button_view);
		pick(popup(), R.id.view_grid);
		// Grid mode shows more than one column.
		assertTrue(activity.getCurrentTab().getNumColumns() > 1);
		click(R.id.button_sort);
		pick(popup(), R.id.sort_name_desc);
		// Descending reverses names within each group: folders give sub before dest and the txt
		// files give b before a, while z.log stays ahead of the txt files.
		assertEquals(Arrays.asList("sub", "dest", "z.log", "b.txt", "a.txt"), names());
	}

	@Test
	public void filtersListByTyping() throws Exception {
		openDir();
		click(R.id.button_filter);
		EditText box = (EditText) activity.findViewById(R.id.search_box);
		// Filtering matches inside names: "s" keeps dest and sub, no file contains an s, and "su"
		// then leaves only sub.
		box.append("s");
		settle();
		assertEquals(Arrays.asList("dest", "sub"), names());
		box.append("u");
		settle();
		assertEquals(Arrays.asList("sub"), names());
		click(R.id.filter_cancel);
		// Cancelling the filter brings back all five entries.
		assertEquals(5, names().size());
	}

	@Test
	public void searchesFolderForNames() throws Exception {
		openDir();
		click(R.id.menu);
		pick(popup(), R.id.menu_search);
		Dialog search = ShadowDialog.getLatestDialog();
		((EditText) search.findViewById(R.id.input_text)).setText("txt");
		search.findViewById(R.id.ok).performClick();
		// An extra 500 ms before settle lets the search start after its dialog closes.
		Host.settle(500);
		settle();
		List<String> found = names();
		// Sorted because only the set of hits is asserted; inner.txt among them shows the search
		// descends into sub.
		found.sort(null);
		assertEquals(Arrays.asList("a.txt", "b.txt", "inner.txt"), found);
	}

	@Test
	public void changesPermissionsOfLocalFile() throws Exception {
		File file = new File(dir, "a.txt");
		// Starts from rw-r--r--; checking perm_all_w adds write for others only, giving rw-r--rw-.
		Files.setPosixFilePermissions(file.toPath(), PosixFilePermissions.fromString("rw-r--r--"));
		openDir();
		tap("a.txt", true);
		click(R.id.menu);
		pick(popup(), R.id.menu_permission);
		Dialog permissions = ShadowDialog.getLatestDialog();
		((CheckBox) permissions.findViewById(R.id.perm_all_w)).setChecked(true);
		permissions.findViewById(R.id.ok).performClick();
		settle();
		assertEquals("rw-r--rw-", PosixFilePermissions.toString(Files.getPosixFilePermissions(file.toPath())));
	}

	@Test
	public void runsCommandInFolder() throws Exception {
		openDir();
		click(R.id.menu);
		pick(popup(), R.id.menu_execute);
		Dialog execute = ShadowDialog.getLatestDialog();
		((EditText) execute.findViewById(R.string.enter_command)).setText("ls; echo done");
		execute.findViewById(R.id.ok).performClick();
		// the output is shown by toast and logged; the browser under test is already closing (licence), so no toast
		for (int i = 0; i < 50 && ShadowLog.getLogsForTag("CMD Executor").isEmpty(); i++)
			Host.settle(100);
		// Up to 50 polls of 100 ms wait for the log; the message holds ls's names in order, then
		// "done".
		assertEquals("a.txt\nb.txt\ndest\nsub\nz.log\ndone\n", ShadowLog.getLogsForTag("CMD Executor").get(0).msg);
		execute.dismiss();
	}

	@Test
	public void operationEndsWhileFilesAreSelected() throws Exception {
		// x.txt is placed in dest so there is a file to select there while the copy runs.
		new File(dir, "dest/x.txt").createNewFile();
		openDir();
		tap("a.txt", true);
		click(R.id.menu_copy);
		tap("dest", false);
		click(R.id.task_list);
		// Row 0 of the task list starts the pending copy; no row view is passed.
		popup().performItemClick(null, 0, 0);
		// A selection is begun in dest before the copied a.txt arrives; afterwards selection mode
		// must still be on and the listing refreshed with a.txt.
		tap("x.txt", true);
		waitFor(new File(dir, "dest/a.txt"));
		assertTrue(browser.isSelectionMode());
		assertTrue(names().contains("a.txt"));
	}

	@Test
	public void backsUpInstalledApp() throws Exception {
		// 1048576 blocks with 524288 free and available, so the backup's space check sees room.
		ShadowStatFs.registerStats("/", 1 << 20, 1 << 19, 1 << 19);
		File work = new File(RuntimeEnvironment.getApplication().getCacheDir(), "alpha");
		work.mkdirs();
		File manifest = new File(work, "AndroidManifest.xml");
		// A minimal manifest: package org.example.alpha, versionName 1 and label Alpha, which give
		// the backup name its "Alpha_1_" prefix.
		Files.write(manifest.toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"org.example.alpha\""
				+ " android:versionName=\"1\"><application android:label=\"Alpha\"/></manifest>").getBytes());
		File apk = new File(work, "alpha.apk");
		// Needs aapt on the PATH and framework-res.apk at that path; any exit code other than 0
		// fails the test.
		assertEquals(0, new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(), "-I",
				"/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath()).inheritIO().start().waitFor());
		PackageManager packages = RuntimeEnvironment.getApplication().getPackageManager();
		PackageInfo app = packages.getPackageArchiveInfo(apk.getPath(), 0);
		// The installed package's sourceDir points at the built apk, the file the backup reads.
		app.applicationInfo.sourceDir = apk.getPath();
		shadowOf(packages).installPackage(app);
		// Opens the package category of external media, where the installed app is listed as
		// alpha.apk.
		browser.openPath(MediaFileQuery.buildBaseUri(MediaCategory.PACKAGE, StorageLocation.EXTERNAL));
		settle();
		tap("alpha.apk", true);
		click(R.id.menu);
		pick(popup(), R.id.menu_backup);
		// The destination is opened before the task is started from the task list.
		browser.openPath(new File(dir, "dest").getPath());
		settle();
		click(R.id.task_list);
		popup().performItemClick(null, 0, 0);
		File[] backups = null;
		for (int i = 0; i < 100 && (backups == null || backups.length == 0); i++) {
			Host.settle(100);
			backups = new File(dir, "dest").listFiles();
		}
		assertEquals(1, backups.length);
		assertTrue(backups[0].getName(), backups[0].getName().startsWith("Alpha_1_") && backups[0].getName().endsWith(".mib"));
		try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(backups[0])) {
			// The backup is a zip whose app.apk entry has the built apk's exact length.
			assertEquals(apk.length(), zip.getEntry("app.apk").getSize());
		}
	}
}
