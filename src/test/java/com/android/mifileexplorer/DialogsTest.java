/*
 * Opens dialogs the way the browser does, from a selection and its bar or popup menu, then drives
 * their fields and buttons and checks the files on disk. Each test writes its files into the
 * storage root before start(), so the root listing the browser loads already holds them. select
 * long-presses a row by name and tapPopupItem picks a popup row by ListItem id; fixed Host.settle
 * waits give worker threads time before the asserts.
 */
package com.android.mifileexplorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.mifileexplorer.a.ItemListController;
import com.android.mifileexplorer.activities.BrowseActivity;
import com.android.mifileexplorer.dialog.FileExistsDialog;
import com.android.mifileexplorer.dialog.FileInfoDialog;
import com.android.mifileexplorer.dialog.ListItem;
import com.android.mifileexplorer.dialog.TextInputDialog;
import com.android.miwidgets.BrowseListView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

/** Dialogs opened by their real callers in the running browser. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-mdpi")
public class DialogsTest {
	private final File storage = Environment.getExternalStorageDirectory();
	private BrowseActivity activity;
	private BrowseController browser;

	/** Starts the browser as the launcher does and answers the first-start lock dialog "No". */
	private void start() throws Exception {
		activity = Host.startBrowser();
		// A fixed 500 ms for the first listing; if loading is slower, select fails with the path
		// of the listing it searched.
		Host.settle(500);
		browser = activity.getBrowseController();
	}

	/** Long-presses the item of the current tab with the given name, as a user selects it. */
	private void select(String name) {
		BrowseListView list = browser.getCurrentView();
		ItemListController adapter = (ItemListController) list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
			if (adapter.getItemAt(i).getPath().equals(name)) {
				// No row view is passed; the position identifies the item.
				list.getOnItemLongClickListener().onItemLongClick(list, null, i, i);
				return;
			}
		throw new AssertionError(name + " not listed in " + adapter.getPath());
	}

	/** Taps the row of the open popup menu whose item id is given. */
	private void tapPopupItem(int id) {
		ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		ListAdapter items = list.getAdapter();
		for (int i = 0; i < items.getCount(); i++)
			if (((ListItem) items.getItem(i)).getId() == id) {
				list.performItemClick(null, i, i);
				return;
			}
		throw new AssertionError("no popup item " + id);
	}

	@Test
	public void renamePromptRefusesEmptyAndInvalidNames() throws Exception {
		File note = new File(storage, "note.txt");
		Files.write(note.toPath(), "x".getBytes(StandardCharsets.UTF_8));
		start();
		select("note.txt");
		activity.findViewById(R.id.menu_rename).performClick();
		TextInputDialog prompt = (TextInputDialog) ShadowDialog.getLatestDialog();
		EditText input = (EditText) prompt.findViewById(R.id.input_text);
		// The prompt opens with the current name filled in.
		assertEquals("note.txt", input.getText().toString());

		input.setText("");
		prompt.findViewById(R.id.ok).performClick();
		// An empty name leaves the prompt up.
		assertTrue("prompt closed on an empty name", prompt.isShowing());
		input.setText("bad/name.txt");
		// The field drops the slash as it is set, and the OK that follows still leaves the prompt
		// up and note.txt in place; neither "bad" nor "name.txt" is created.
		assertFalse(input.getText().toString().contains("/"));
		prompt.findViewById(R.id.ok).performClick();
		Host.settle(1000);
		assertTrue("prompt closed on a refused name", prompt.isShowing());
		assertTrue(note.exists());
		assertFalse(new File(storage, "bad").exists() || new File(storage, "name.txt").exists());

		input.setText("renamed.txt");
		prompt.findViewById(R.id.ok).performClick();
		// A valid name closes the prompt and the file is renamed on disk within 2 s.
		Host.settle(2000);
		assertFalse(prompt.isShowing());
		assertTrue(new File(storage, "renamed.txt").exists());
		assertFalse(note.exists());
	}

	@Test
	public void fileExistsDialogOverwriteReplacesTarget() throws Exception {
		File src = new File(storage, "src"), dst = new File(storage, "dst");
		src.mkdirs();
		dst.mkdirs();
		Files.write(new File(src, "a.txt").toPath(), "new content".getBytes(StandardCharsets.UTF_8));
		// The source holds 11 bytes and the target 3, the size difference the resume check relies
		// on.
		Files.write(new File(dst, "a.txt").toPath(), "old".getBytes(StandardCharsets.UTF_8));
		// the host's disk: StatFs under Robolectric reports no space unless told
		ShadowStatFs.registerStats(storage, 100000, 50000, 50000);
		start();
		browser.openPath(src.getPath());
		Host.settle(1000);
		select("a.txt");
		// Copy only queues the task; it runs once started from the task list inside dst.
		activity.findViewById(R.id.menu_copy).performClick();
		browser.openPath(dst.getPath());
		Host.settle(1000);
		activity.findViewById(R.id.task_list).performClick();
		// the newest task is the first row
		ListView tasks = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		tasks.performItemClick(null, 0, 0);
		Host.settle(2000);

		Dialog shown = ShadowDialog.getLatestDialog();
		assertTrue("no file-exists dialog: " + shown, shown instanceof FileExistsDialog && shown.isShowing());
		// the incoming file is longer than the one there, so the rest of it can be appended
		assertEquals(View.VISIBLE, shown.findViewById(R.id.resume).getVisibility());
		shown.findViewById(R.id.overwrite).performClick();
		Host.settle(2000);
		assertFalse(shown.isShowing());
		assertEquals("new content", new String(Files.readAllBytes(new File(dst, "a.txt").toPath()), StandardCharsets.UTF_8));
		// Overwrite leaves a single file in dst, with no renamed second copy.
		assertEquals(1, dst.list().length);
	}

	@Test
	public void propertiesShowSizeAndHashesOfFile() throws Exception {
		byte[] data = new byte[3000];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) (i * 31);
		Files.write(new File(storage, "info.bin").toPath(), data);
		start();
		select("info.bin");
		activity.findViewById(R.id.menu).performClick();
		tapPopupItem(R.id.menu_properties);
		Dialog shown = ShadowDialog.getLatestDialog();
		assertTrue("no properties dialog: " + shown, shown instanceof FileInfoDialog);
		// The hashes are filled in after the dialog opens, hence the 1.5 s before reading them.
		Host.settle(1500);
		// The size line carries the exact byte count in parentheses.
		assertTrue(text(shown, R.id.info_size).contains("(3000 B)"));
		assertEquals(hex("MD5", data), text(shown, R.id.info_md5));
		assertEquals(hex("SHA-1", data), text(shown, R.id.info_sha1));
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/**
	 * Lower-case hex, two digits per byte, the form the dialog shows.
	 */
	private static String hex(String algorithm, byte[] data) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance(algorithm).digest(data))
			sb.append(String.format("%02x", b));
		return sb.toString();
	}
}
