/*
 * Each test starts the browser with the stubs.dir system property pointing at a fresh temporary
 * folder, and most add a network bookmark through the bookmark dialog. The tests then take the
 * matching FileSystem from the registry and list, read and write through it. The FTP case runs the
 * app's own FTP server on a loopback port. The cloud, Drive and Bluetooth cases check their
 * results against folders under the stubs folder, while the encfs case works on a local folder
 * with a key. Small helpers drive the dialogs (clickIfShown, fill) and wrap listing (addRecent),
 * opening and writing; the property is cleared after each test.
 */
package com.android.mifileexplorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;
import android.widget.EditText;

import com.android.mifileexplorer.a.ItemListController;
import com.android.mifileexplorer.activities.BrowseActivity;
import com.android.mifileexplorer.archive.CloudService;
import com.android.mifileexplorer.archive.FileSystem;
import com.android.mifileexplorer.archive.FileSystemRegistry;
import com.android.mifileexplorer.archive.FtpSessionProvider;
import com.android.mifileexplorer.services.FTPServerService;
import com.android.net.server.ftp.PackageUtils;
import com.android.net.server.ftp.ServerSettings;
import com.android.util.HashUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.junit.Before;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Issues 11 and 12: network bookmarks added through the drawer's dialog, browsed through the registry. */
@RunWith(RobolectricTestRunner.class)
public class NetworkStorageTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File stubs;
	private BrowseController controller;

	@Before
	public void startBrowser() throws Exception {
		// The property is set before startBrowser, so it is already in place from the browser's
		// first start.
		stubs = tmp.newFolder("stubs");
		System.setProperty("stubs.dir", stubs.getPath());
		controller = Host.startBrowser().getBrowseController();
	}

	@After
	public void clearStubsDir() {
		System.clearProperty("stubs.dir");
	}

	/**
	 * Taps the given button only if the newest dialog is on screen, and settles for 300 ms either
	 * way. It returns that dialog, which may be null.
	 */
	private static Dialog clickIfShown(int button) throws InterruptedException {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing())
			dialog.findViewById(button).performClick();
		Host.settle(300);
		return dialog;
	}

	/** Fills the fields of the dialog on screen that are given (id, text, ...) and taps OK. */
	private static void fill(Object... fields) throws InterruptedException {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Fields come in pairs: fields[i] must be an Integer id of an EditText and fields[i + 1]
		// its String. An odd count runs past the end of the array.
		for (int i = 0; i < fields.length; i += 2)
			((EditText) dialog.findViewById((Integer) fields[i])).setText((String) fields[i + 1]);
		clickIfShown(R.id.ok);
	}

	/**
	 * addRecent is what lists a folder here: it returns the items at path, and only their paths
	 * are kept.
	 */
	private static List<String> names(FileSystem fs, String path) throws Exception {
		List<String> names = new ArrayList<String>();
		for (Object item : fs.addRecent(path))
			names.add(((FileItem) item).getPath());
		return names;
	}

	/**
	 * Returns the first listed item whose path equals name. A missing name fails the test, with
	 * the folder in the message.
	 */
	private static FileItem find(FileSystem fs, String path, String name) throws Exception {
		for (Object item : fs.addRecent(path))
			if (((FileItem) item).getPath().equals(name))
				return (FileItem) item;
		throw new AssertionError(name + " not listed in " + path);
	}

	private static String read(FileSystem fs, FileItem item) throws Exception {
		// Streams from offset 0, so the whole file is read and decoded as UTF-8.
		try (InputStream in = fs.openStream(item, 0)) {
			return IOUtils.toString(in, "UTF-8");
		}
	}

	private static void write(FileSystem fs, String path, String text) throws Exception {
		byte[] data = text.getBytes("UTF-8");
		// The length passed is the UTF-8 byte count, not the character count; for "uploaded" that
		// is 8.
		fs.writeStream(new ByteArrayInputStream(data), data.length, path, null, null);
	}

	@Test
	public void ftpBookmarkOnOwnServer() throws Exception {
		File home = tmp.newFolder("ftp");
		Files.write(new File(home, "a.txt").toPath(), "on server".getBytes("UTF-8"));
		// The app's FTP server takes its settings from these static fields: home as the root, one
		// user whose password is stored as a hash, and no anonymous login.
		ServerSettings.rootDir = home;
		ServerSettings.username = "user";
		ServerSettings.password = HashUtils.hash("secret".getBytes());
		ServerSettings.anonymous = false;
		ServerSocket socket = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		PackageUtils listener = new PackageUtils(socket, Robolectric.buildService(FTPServerService.class).get());
		listener.start();
		try {
			String root = "ftp://127.0.0.1:" + socket.getLocalPort();
			controller.showBookmarkDialog(null, CloudService.FTP, null);
			fill(R.id.network_server, root, R.id.network_display_name, "own", R.id.network_username, "user", R.id.network_password, "secret");
			FileSystem fs = FileSystemRegistry.get(root + "/", true);
			assertEquals("on server", read(fs, find(fs, root + "/", "a.txt")));
			write(fs, root + "/up.txt", "uploaded");
			// The upload is checked directly in the server's home folder.
			assertEquals("uploaded", new String(Files.readAllBytes(new File(home, "up.txt").toPath()), "UTF-8"));
			fs.disconnect();
			// A wrong password: the provider's connection error, which the browser shows.
			ServerSettings.password = HashUtils.hash("changed".getBytes());
			// The root's entry is dropped from the registry before the next get, so the listing
			// has to log in again, now against the changed hash.
			FileSystemRegistry.removeByUri(android.net.Uri.parse(root));
			try {
				FileSystemRegistry.get(root + "/", true).addRecent(root + "/");
				fail("listed with a wrong password");
			} catch (com.android.transfer.ConnectionException expected) {
			}
		} finally {
			// Quit and join run in finally, so the listener stops even when an assertion fails;
			// join waits at most 5 s.
			listener.quit();
			listener.join(5000);
		}
	}

	@Test
	public void cloudBookmarkSignsInAndStoresInAccountFolder() throws Exception {
		// Only the display name is filled for a cloud bookmark; the account comes from the login
		// dialog that follows.
		controller.showBookmarkDialog(null, CloudService.MEGA, null);
		fill(R.id.network_display_name, "cloud");
		// The load asks to sign in: confirm, then enter the account in the login dialog.
		for (int i = 0; i < 20 && !(ShadowDialog.getLatestDialog() instanceof com.android.mifileexplorer.dialog.MessageDialog); i++)
			Host.settle(100);
		clickIfShown(R.id.ok);
		fill(R.id.username, "alice", R.id.password, "pw");
		Host.settle(500);
		// Files.write below fails if this folder is missing, so it also checks that signing in as
		// alice made the account folder under stubs.
		File account = new File(stubs, "cloud/charset/alice");
		Files.write(new File(account, "put.txt").toPath(), "put there".getBytes("UTF-8"));
		String root = "mega://mega.co.nz/";
		FileSystem fs = FileSystemRegistry.get(root, true);
		assertEquals("put there", read(fs, find(fs, root, "put.txt")));
		write(fs, root + "up.txt", "uploaded");
		assertEquals("uploaded", read(fs, find(fs, root, "up.txt")));
		// The rename is checked on both sides: the new name exists in the account folder, and the
		// old one is no longer listed.
		fs.renameItem(find(fs, root, "up.txt"), "renamed.txt");
		assertTrue(new File(account, "renamed.txt").isFile());
		assertFalse(names(fs, root).contains("up.txt"));
		// Used space is the sum of the account's file sizes: 9 bytes for "put there" plus 8 for
		// "uploaded" gives 17.
		assertEquals(new File(account, "put.txt").length() + new File(account, "renamed.txt").length(), fs.getFileInfo(root).used);
	}

	@Test
	public void driveSignsInOnItsPageAndStoresInAccountFolder() throws Exception {
		// The account folder and its file exist before signing in, so the first listing after
		// sign-in can already show put.txt.
		File account = new File(stubs, "cloud/drive/alice");
		account.mkdirs();
		Files.write(new File(account, "put.txt").toPath(), "put there".getBytes("UTF-8"));
		controller.showBookmarkDialog(null, CloudService.DRIVE, null);
		fill(R.id.network_display_name, "drive");
		for (int i = 0; i < 20 && !(ShadowDialog.getLatestDialog() instanceof com.android.mifileexplorer.dialog.MessageDialog); i++)
			Host.settle(100);
		clickIfShown(R.id.ok);
		// The sign-in page: the account typed into its form and sent to the form's address.
		WebView page = ShadowDialog.getLatestDialog().findViewById(R.id.webView);
		for (int i = 0; i < 20 && shadowOf(page).getLastLoadedUrl() == null; i++)
			Host.settle(100);
		// The last loaded URL holds the sign-in page. Once decoded, the action attribute of its
		// form gives the address the account is sent to.
		Matcher form = Pattern.compile("action=\"([^\"]+)\"").matcher(URLDecoder.decode(shadowOf(page).getLastLoadedUrl(), "UTF-8"));
		assertTrue(form.find());
		// Its pages load as in a browser: the one the form sends to ends the sign-in.
		shadowOf(page).performSuccessfulPageLoadClientCallbacks();
		// The account and secret go as query parameters to the form's address, as a submitted form
		// would send them.
		page.loadUrl(form.group(1) + "?account=alice&secret=pw");
		Host.settle(500);
		String root = "drive://drive.google.com/";
		ItemListController tab = (ItemListController) controller.getCurrentView().getAdapter();
		// The browser opens the new bookmark by itself; this waits up to 20 rounds of 100 ms for
		// its tab to fill.
		for (int i = 0; i < 20 && tab.getItems().isEmpty(); i++)
			Host.settle(100);
		// getPath2 gives the full address under the drive root, while find compares the bare names
		// from getPath.
		assertEquals(root + "put.txt", ((FileItem) tab.getItems().get(0)).getPath2());
		FileSystem fs = FileSystemRegistry.get(root, true);
		assertEquals("put there", read(fs, find(fs, root, "put.txt")));
		write(fs, root + "up.txt", "uploaded");
		assertEquals("uploaded", new String(Files.readAllBytes(new File(account, "up.txt").toPath()), "UTF-8"));
	}

	@Test
	public void encfsFolderEncryptsAndRefusesWrongKey() throws Exception {
		File vault = tmp.newFolder("vault.encfs");
		String path = vault.getPath();
		// The registry must return an FtpSessionProvider for this folder, or the cast fails;
		// reconnect then opens the folder with the key.
		FtpSessionProvider fs = (FtpSessionProvider) FileSystemRegistry.get(path, true);
		fs.reconnect("right key");
		write(fs, path + "/secret.txt", "plain text");
		String stored = null;
		// Takes the name of a non-hidden file in the vault. With one file written, that is the
		// stored form of secret.txt.
		for (File f : vault.listFiles())
			if (f.isFile() && !f.getName().startsWith("."))
				stored = f.getName();
		assertFalse("secret.txt".equals(stored));
		// ISO-8859-1 maps each byte to one char, so any bytes decode and the plain text is
		// searched for in the raw content.
		assertFalse(new String(Files.readAllBytes(new File(vault, stored).toPath()), "ISO-8859-1").contains("plain text"));
		// The key is cleared first; setting a wrong one must then throw IOException. The right key
		// set afterwards must read the text back.
		fs.setRootPath(null);
		try {
			fs.setRootPath("wrong key");
			fail("a wrong key opened the volume");
		} catch (java.io.IOException expected) {
		}
		fs.setRootPath("right key");
		assertEquals("plain text", read(fs, find(fs, path, "secret.txt")));
	}

	@Test
	public void bluetoothBookmarkBrowsesDeviceFolder() throws Exception {
		File device = new File(stubs, "bluetooth/001122334455");
		device.mkdirs();
		Files.write(new File(device, "photo.jpg").toPath(), "jpeg".getBytes("UTF-8"));
		// The default adapter is switched on through its shadow before the bookmark is added.
		org.robolectric.Shadows.shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		controller.showBookmarkDialog(null, CloudService.BLUETOOTH, null);
		fill(R.id.network_server, "btgoep://001122334455", R.id.network_display_name, "phone");
		FileSystem fs = FileSystemRegistry.get("btgoep://001122334455/", true);
		assertEquals("jpeg", read(fs, find(fs, "btgoep://001122334455/", "photo.jpg")));
	}
}
