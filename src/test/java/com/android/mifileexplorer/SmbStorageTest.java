/*
 * Runs the system's smbd on a free loopback port, with its whole configuration, state and password
 * database in a temporary folder. It then adds an SMB bookmark through the browser's dialog and
 * waits for the share to be listed. Reading, uploading and a logon with wrong saved credentials
 * then go through the registry's FileSystem. run starts each samba tool with its output in a log
 * file, which the failure messages read back. The finally block stops smbd and its child
 * processes.
 */
package com.android.mifileexplorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Dialog;
import android.net.Uri;
import android.widget.EditText;

import com.android.mifileexplorer.a.ItemListController;
import com.android.mifileexplorer.activities.BrowseActivity;
import com.android.mifileexplorer.archive.CloudService;
import com.android.mifileexplorer.archive.FileSystem;
import com.android.mifileexplorer.archive.FileSystemRegistry;
import com.android.mifileexplorer.fileops.LocationType;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import jcifs.smb.SmbAuthException;

import org.apache.commons.io.IOUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** An SMB bookmark added through the drawer's dialog, browsed on Debian's samba on loopback. */
@RunWith(RobolectricTestRunner.class)
public class SmbStorageTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Starts a samba tool, its output to the log; the input, if given, is written and stdin closed. */
	private static Process run(File log, String input, String... command) throws Exception {
		// stderr is merged into stdout, and both go to the log file.
		Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log).start();
		// With input, the stream is closed right after writing, which ends the tool's stdin;
		// without input, stdin stays open.
		if (input != null)
			try (OutputStream in = process.getOutputStream()) {
				in.write(input.getBytes("UTF-8"));
			}
		return process;
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	@Test
	public void smbBookmarkOnLoopbackSamba() throws Exception {
		BrowseActivity browser = Host.startBrowser();
		File dir = tmp.newFolder("samba");
		File share = new File(dir, "share");
		share.mkdir();
		Files.write(new File(share, "a.txt").toPath(), "on server".getBytes("UTF-8"));
		int port;
		// Binding to port 0 and closing at once yields a free port number for samba; the port is
		// not held after the try.
		try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			port = free.getLocalPort();
		}
		// All of samba's state stays in the temp folder; jcifs 1.3 speaks SMB1 (NT1) with NTLM.
		StringBuilder conf = new StringBuilder("[global]\ninterfaces = 127.0.0.1\nbind interfaces only = yes\n"
				+ "smb ports = " + port + "\nserver min protocol = NT1\nntlm auth = yes\ndisable netbios = yes\n"
				+ "server role = standalone server\nload printers = no\nprinting = bsd\nprintcap name = /dev/null\n"
				+ "disable spoolss = yes\nlog file = " + dir + "/log\n");
		// Each directory option gets its own folder named with underscores; for example, lock
		// directory becomes lock_directory under dir.
		for (String option : new String[] {"lock directory", "state directory", "cache directory", "pid directory", "private dir", "ncalrpc dir"}) {
			File state = new File(dir, option.replace(' ', '_'));
			state.mkdir();
			conf.append(option).append(" = ").append(state).append('\n');
		}
		conf.append("[share]\npath = ").append(share).append("\nread only = no\n");
		File confFile = new File(dir, "smb.conf");
		Files.write(confFile.toPath(), conf.toString().getBytes("UTF-8"));
		// The share's user is root (the tests run as root), with a password in the private passdb only.
		Process passwd = run(new File(dir, "smbpasswd.out"), "secret\nsecret\n", "/usr/bin/smbpasswd", "-c", confFile.getPath(), "-s", "-a", "root");
		// The tool must end within 30 s with exit code 0; otherwise the assertion message shows
		// its log.
		boolean added = passwd.waitFor(30, TimeUnit.SECONDS) && passwd.exitValue() == 0;
		assertTrue(read(new File(dir, "smbpasswd.out")), added);
		// smbd in the foreground runs until its stdin closes: kept open while the test runs.
		Process smbd = run(new File(dir, "smbd.out"), null, "/usr/sbin/smbd", "--foreground", "--debug-stdout", "-s", confFile.getPath());
		try {
			// Polls the port every 100 ms until smbd accepts a connection. The test fails with
			// smbd's log after 101 tries, or as soon as smbd has exited.
			for (int i = 0; ; i++) {
				try (Socket probe = new Socket("127.0.0.1", port)) {
					break;
				} catch (java.io.IOException notYet) {
					if (i == 100 || !smbd.isAlive())
						throw new AssertionError("smbd did not start: " + read(new File(dir, "smbd.out")));
					Thread.sleep(100);
				}
			}
			String root = "smb://127.0.0.1:" + port;
			browser.getBrowseController().showBookmarkDialog(null, CloudService.SMB, null);
			Dialog dialog = ShadowDialog.getLatestDialog();
			((EditText) dialog.findViewById(R.id.network_server)).setText(root);
			((EditText) dialog.findViewById(R.id.network_display_name)).setText("samba");
			((EditText) dialog.findViewById(R.id.network_username)).setText("root");
			((EditText) dialog.findViewById(R.id.network_password)).setText("secret");
			dialog.findViewById(R.id.ok).performClick();
			// The browser opens the new bookmark and lists the server's shares.
			boolean listed = false;
			// Up to 100 rounds of about 100 ms, rereading the current tab each round. At the
			// server root the listing holds shares, so "share" must appear.
			for (int i = 0; i < 100 && !listed; i++) {
				Host.settle(100);
				ItemListController tab = (ItemListController) browser.getCurrentTab().getAdapter();
				for (int j = 0; j < tab.getCount(); j++)
					listed |= tab.getItemAt(j).getPath().equals("share");
			}
			assertTrue("share not listed", listed);
			// The share itself is then listed through its own root, root followed by /share/.
			FileSystem fs = FileSystemRegistry.get(root + "/share/", true);
			FileItem file = null;
			for (Object item : fs.addRecent(root + "/share/"))
				if (((FileItem) item).getPath().equals("a.txt"))
					file = (FileItem) item;
			assertNotNull("a.txt not listed", file);
			try (InputStream in = fs.openStream(file, 0)) {
				assertEquals("on server", IOUtils.toString(in, "UTF-8"));
			}
			byte[] data = "uploaded".getBytes("UTF-8");
			fs.writeStream(new ByteArrayInputStream(data), data.length, root + "/share/up.txt", null, null);
			assertEquals("uploaded", read(new File(share, "up.txt")));
			// A wrong password in the bookmark: the logon failure ConnectionErrorRunnable shows.
			Bookmark bookmark = AppImpl.bookmarks.findBookmark(root, LocationType.BOOKMARK);
			// The wrong credentials are saved to the bookmark store, and the registry entry is
			// dropped, before listing again.
			bookmark.setCredentials("root", "wrong");
			AppImpl.bookmarks.saveBookmark(bookmark);
			FileSystemRegistry.removeByUri(Uri.parse(root));
			try {
				FileSystemRegistry.get(root + "/share/", true).addRecent(root + "/share/");
				fail("listed with a wrong password");
			} catch (SmbAuthException expected) {
				// Only the end is checked, since toString starts with the exception's class name.
				assertTrue(expected.toString(), expected.toString().endsWith("Exception: Logon failure: unknown user name or bad password."));
			}
		} finally {
			// Child processes are destroyed first, then smbd itself; if smbd has not ended 10 s
			// later, it is killed forcibly.
			smbd.descendants().forEach(ProcessHandle::destroy);
			smbd.destroy();
			if (!smbd.waitFor(10, TimeUnit.SECONDS))
				smbd.destroyForcibly();
		}
	}
}
