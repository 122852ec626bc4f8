/*
 * Queues file operations through the browser controller's own entry points, such as copyItems,
 * moveItems, runSelectionAction or compressItems, and checks the results on disk while the
 * operation service runs them on worker threads. Each test writes its own tree under t8 in
 * external storage with write(), and items() wraps files as the item set the controller takes.
 * Because the work is asynchronous, waitFor polls a condition for up to about 10 s and fails with
 * its label, answer fills and clicks the latest dialog, and clash waits for the file-exists dialog
 * before answering it.
 */
package com.android.mifileexplorer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import com.android.mifileexplorer.a.ItemListController;
import com.android.mifileexplorer.activities.BrowseActivity;
import com.android.mifileexplorer.activities.PreferenceActivity;
import com.android.mifileexplorer.archive.BaseFileProvider;
import com.android.mifileexplorer.dialog.FileExistsDialog;
import com.android.mifileexplorer.fileops.FileIconCache;
import com.android.mifileexplorer.fileops.OperationTask;
import com.android.mifileexplorer.fileops.OperationType;
import com.android.mifileexplorer.settings.PathUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

/** File operations queued as the browser queues them and run by the operation service. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-mdpi")
public class FileOperationsTest {
	private BrowseActivity activity;
	private BrowseController browser;
	private File dir;

	@Before
	public void start() throws Exception {
		// What the device reports as free space; Robolectric reports none unless told.
		ShadowStatFs.registerStats("/", 1 << 20, 1 << 19, 1 << 19);
		activity = Host.startBrowser();
		browser = activity.getBrowseController();
		// Not created here; write makes parent folders on demand.
		dir = new File(Environment.getExternalStorageDirectory(), "t8");
	}

	private File write(String path, String text) throws Exception {
		File file = new File(dir, path);
		file.getParentFile().mkdirs();
		// UTF-8, so byte lengths match the asserted ones, e.g. "new" is 3 bytes.
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	private static Set items(File... files) {
		// A raw set that keeps the files in the order given.
		Set set = new LinkedHashSet();
		for (File file : files)
			set.add(BaseFileProvider.fromFile(file));
		return set;
	}

	private static void waitFor(String what, BooleanSupplier done) throws Exception {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++)
			Host.settle(100);
		// The final check runs after the loop, so a timeout fails with the label.
		assertTrue(what, done.getAsBoolean());
	}

	/** Clicks a view of the latest dialog, after typing the text into its input when given. */
	private static void answer(int input, String text, int button) throws Exception {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (text != null)
			((EditText) dialog.findViewById(input)).setText(text);
		dialog.findViewById(button).performClick();
		Host.settle(500);
	}

	private void clash(int choice) throws Exception {
		// Both tests are needed: the latest dialog may be one from an earlier clash that is
		// already dismissed.
		waitFor("file exists dialog", () -> ShadowDialog.getLatestDialog() instanceof FileExistsDialog
				&& ShadowDialog.getLatestDialog().isShowing());
		// The input id is unused because no text is typed.
		answer(0, null, choice);
	}

	private boolean finished(int id) {
		// A task the thread manager no longer knows counts as finished, as does one that reports
		// stopped.
		return activity.getThreadManager().findTask(id) == null || activity.getThreadManager().findTask(id).isStopped();
	}

	@Test
	public void copyAndMoveObeyTheNameClashChoice() throws Exception {
		File a = write("src/a.txt", "new"), b = write("src/b.txt", "b");
		File old = write("dst/a.txt", "old");
		File dst = old.getParentFile();
		browser.handleOperation(browser.copyItems(items(a), true), dst.getPath(), null);
		// Keep both leaves old a.txt untouched and adds a second 3-byte file; the filter below
		// finds it by length while excluding old, which is also 3 bytes.
		clash(R.id.keep_both);
		waitFor("kept both", () -> dst.list().length == 2);
		assertEquals("old", read(old));
		assertTrue(a.exists());
		assertEquals(1, dst.listFiles(f -> f.length() == 3 && !f.equals(old)).length);
		// "Paste" from the task list into the folder the tab shows.
		int move = browser.moveItems(items(a, b), true);
		browser.browseTo(browser.getCurrentView(), dst.getPath());
		ItemListController tab = (ItemListController) browser.getCurrentView().getAdapter();
		// The paste waits until the tab shows dst with its two files.
		waitFor("tab shows dst", () -> dst.getPath().equals(tab.getPath()) && tab.getItems().size() == 2);
		// The queued move's id is given as the menu action, pasting it into the tab's folder.
		browser.performMenuAction(browser.getCurrentView(), move);
		// a.txt clashes with old and is overwritten with "new"; b.txt moves without a clash.
		clash(R.id.overwrite);
		waitFor("moved", () -> !a.exists() && !b.exists());
		assertEquals("new", read(old));
		assertEquals("b", read(new File(dst, "b.txt")));
		// A drop onto a folder: a copy queued without the offer to join the copy task above.
		write("src/b.txt", "b2");
		browser.runSelectionAction(items(new File(dir, "src/b.txt")), dst.getPath(), false);
		clash(R.id.skip);
		// Waits until every copy task reports stopped.
		waitFor("skipped", () -> activity.getThreadManager().getTasks(OperationType.COPY).stream().allMatch(t -> ((OperationTask) t).isStopped()));
		assertEquals("b", read(new File(dst, "b.txt")));
		// a.txt, the kept-both copy and b.txt.
		assertEquals(3, dst.list().length);
	}

	@Test
	public void aRememberedChoiceCoversTheRestAndCancelStopsTheTask() throws Exception {
		File c = write("s/c.txt", "new"), d = write("s/d.txt", "new");
		File t = write("t/c.txt", "old").getParentFile();
		write("t/d.txt", "old");
		browser.runSelectionAction(items(c, d), t.getPath(), false);
		waitFor("file exists dialog", () -> ShadowDialog.getLatestDialog() instanceof FileExistsDialog);
		((CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.remember)).setChecked(true);
		clash(R.id.overwrite);
		waitFor("both replaced", () -> new File(t, "d.txt").length() == 3);
		assertEquals("new", read(new File(t, "c.txt")));
		// The sources now hold "newer", 5 bytes; cancelling at the first clash must leave both
		// targets at "new".
		write("s/c.txt", "newer");
		write("s/d.txt", "newer");
		browser.runSelectionAction(items(c, d), t.getPath(), false);
		clash(R.id.cancel);
		Host.settle(1000);
		assertEquals("new", read(new File(t, "c.txt")));
		assertEquals("new", read(new File(t, "d.txt")));
		assertTrue(activity.getThreadManager().getTasks(OperationType.COPY).stream().allMatch(x -> ((OperationTask) x).isStopped()));
	}

	@Test
	public void aCopyBeyondTheFreeSpaceWritesNothing() throws Exception {
		// Zero free and available blocks, replacing the values from start.
		ShadowStatFs.registerStats("/", 1 << 20, 0, 0);
		File f = write("full/f.txt", "f"), to = new File(dir, "to");
		to.mkdirs();
		browser.runSelectionAction(items(f), to.getPath(), false);
		OperationTask task = (OperationTask) activity.getThreadManager().getTasks(OperationType.COPY).get(0);
		// The task must both set a result message and stop before the empty target is checked.
		waitFor("ran", () -> task.resultMessage != null && task.isStopped());
		assertEquals(0, to.list().length);
	}

	@Test
	public void renameAndDelete() throws Exception {
		File x = write("r/x.txt", "x"), y = write("r/sub/y.txt", "y");
		browser.renameItems(items(x));
		// renameItems opens the name prompt; z.txt is typed and confirmed.
		answer(R.id.input_text, "z.txt", R.id.ok);
		waitFor("renamed", () -> new File(dir, "r/z.txt").exists() && !x.exists());
		// Deleting the folder r/sub, confirmed with OK, removes it together with y.txt.
		browser.confirmDelete(items(y.getParentFile()));
		answer(0, null, R.id.ok);
		waitFor("deleted", () -> !y.getParentFile().exists());
	}

	@Test
	public void compressAndExtract() throws Exception {
		File p = write("c/p.txt", "pp"), q = write("c/d/q.txt", "qq");
		File out = new File(dir, "out");
		out.mkdirs();
		// Compresses a file and a folder together; the id is then run into out.
		int id = browser.compressItems(items(p, q.getParentFile()));
		browser.handleOperation(id, out.getPath(), null);
		// The archive name "pack" gives out/pack.zip.
		answer(R.id.archive_name, "pack", R.id.ok);
		File zip = new File(out, "pack.zip");
		// finished(id) is also required, so the zip is complete before it is extracted.
		waitFor("compressed", () -> zip.exists() && finished(id));
		File back = new File(dir, "back");
		back.mkdirs();
		browser.handleOperation(browser.extractItems(items(zip)), back.getPath(), null);
		// Extraction lands in a folder named after the archive, keeping d/q.txt below it.
		waitFor("extracted", () -> new File(back, "pack/d/q.txt").exists());
		// The wait covered only q.txt's existence; another 500 ms pass before both contents are
		// read.
		Host.settle(500);
		assertEquals("pp", read(new File(back, "pack/p.txt")));
		assertEquals("qq", read(new File(back, "pack/d/q.txt")));
	}

	@Test
	public void copyIntoAnOpenZip() throws Exception {
		File add = write("z/add.txt", "added"), zip = new File(dir, "z/t.zip");
		try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new java.util.zip.ZipEntry("t1.txt"));
			out.write("one".getBytes(StandardCharsets.UTF_8));
			out.putNextEntry(new java.util.zip.ZipEntry("sub/t2.txt"));
			// The zip holds t1.txt and sub/t2.txt, so the tab lists two entries for it: t1.txt and
			// sub.
			out.write("two".getBytes(StandardCharsets.UTF_8));
		}
		browser.browseTo(browser.getCurrentView(), add.getParent());
		ItemListController tab = (ItemListController) browser.getCurrentView().getAdapter();
		// z holds add.txt and t.zip, two entries.
		waitFor("tab shows z", () -> add.getParent().equals(tab.getPath()) && tab.getItems().size() == 2);
		// Queued before the zip is opened; it runs only when pasted.
		int copy = browser.copyItems(items(add), true);
		FileItem opened = null;
		for (Object item : tab.getItems())
			if (((FileItem) item).getPath2().equals(zip.getPath()))
				opened = (FileItem) item;
		// Opening the zip item shows its contents in the same tab.
		browser.onItemClick(browser.getCurrentView(), opened);
		waitFor("tab shows the zip", () -> zip.getPath().equals(tab.getPath()) && tab.getItems().size() == 2);
		// "Paste" from the task list into the zip the tab shows.
		browser.performMenuAction(browser.getCurrentView(), copy);
		// Three entries: t1.txt, sub and add.txt.
		waitFor("listed in the zip", () -> tab.getItems().size() == 3 && finished(copy));
		try (java.util.zip.ZipFile check = new java.util.zip.ZipFile(zip)) {
			assertEquals("added", new String(check.getInputStream(check.getEntry("add.txt")).readAllBytes(), StandardCharsets.UTF_8));
			// The existing entry survives the insertion.
			assertNotNull(check.getEntry("sub/t2.txt"));
		}
	}

	@Test
	public void encryptAndDecrypt() throws Exception {
		File s = write("e/s.txt", "secret text");
		File locked = new File(dir, "locked"), open = new File(dir, "open");
		locked.mkdirs();
		open.mkdirs();
		int id = browser.encryptItems(items(s));
		browser.handleOperation(id, locked.getPath(), null);
		answer(R.id.input_text, "passw0rd", R.id.ok);
		// The encrypted output is named with ".aes" appended.
		File aes = new File(locked, "s.txt.aes");
		waitFor("encrypted", () -> aes.exists() && finished(id));
		assertFalse(read(aes).contains("secret"));
		browser.handleOperation(browser.decryptItems(items(aes)), open.getPath(), null);
		answer(R.id.input_text, "passw0rd", R.id.ok);
		// 11 is the byte length of "secret text".
		waitFor("decrypted", () -> new File(open, "s.txt").length() == 11);
		assertEquals("secret text", read(new File(open, "s.txt")));
	}

	@Test
	public void imageGetsThumbnailAndClearCacheEmptiesIt() throws Exception {
		File image = new File(dir, "pic.png");
		image.getParentFile().mkdirs();
		// A 64×48 opaque bitmap written as PNG; the NATIVE graphics mode lets compress produce
		// real image data.
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff3366cc);
		try (FileOutputStream os = new FileOutputStream(image)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
		}
		assertNotNull(FileIconCache.getInstance().loadThumbnail(null, image.getPath(), false, "png"));
		File thumbs = new File(PathUtils.getThumbnailDir());
		// The cache folder holds one file, named by the decimal hashCode of the image path.
		assertArrayEquals(new String[] {"" + image.getPath().hashCode()}, thumbs.list());
		PreferenceActivity settings = Robolectric.buildActivity(PreferenceActivity.class).setup().get();
		// The settings screen's clear-thumbnails view empties that folder.
		settings.findViewById(R.id.settings_clear_thumb_cache).performClick();
		waitFor("cache cleared", () -> thumbs.list().length == 0);
	}
}
