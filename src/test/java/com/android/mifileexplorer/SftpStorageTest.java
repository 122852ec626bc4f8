/*
 * Starts an Apache SSHD server on a random loopback port, with an SFTP subsystem rooted at a
 * temporary home folder and password login for one user. It then adds an SFTP bookmark through the
 * browser's dialog and waits for the new tab to list a.txt. Reading, uploading and a
 * wrong-password login then go through the registry's FileSystem for that root. The authenticator
 * reads the accepted password from a field on each login, so changing that field mid-test makes
 * the next login fail.
 */
package com.android.mifileexplorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import android.app.Dialog;
import android.net.Uri;
import android.widget.EditText;

import com.android.mifileexplorer.a.ItemListController;
import com.android.mifileexplorer.activities.BrowseActivity;
import com.android.mifileexplorer.archive.CloudService;
import com.android.mifileexplorer.archive.FileSystem;
import com.android.mifileexplorer.archive.FileSystemRegistry;
import com.android.transfer.ConnectionException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Collections;

import org.apache.commons.io.IOUtils;
import org.apache.sshd.common.NamedFactory;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.common.kex.BuiltinDHFactories;
import org.apache.sshd.server.ServerBuilder;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** An SFTP bookmark added through the drawer's dialog, browsed on an SSH server on loopback. */
@RunWith(RobolectricTestRunner.class)
public class SftpStorageTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Volatile because the authenticator reads it on server threads while the test thread changes
	 * it.
	 */
	private volatile String password = "secret";

	@Test
	public void sftpBookmarkOnLoopbackServer() throws Exception {
		BrowseActivity browser = Host.startBrowser();
		File home = tmp.newFolder("sftp");
		Files.write(new File(home, "a.txt").toPath(), "on server".getBytes("UTF-8"));
		SshServer server = SshServer.setUpDefaultServer();
		server.setHost("127.0.0.1");
		server.setPort(0);
		// The RSA host key is generated into the temporary folder, so nothing outside the test's
		// folder is touched.
		SimpleGeneratorHostKeyProvider hostKey = new SimpleGeneratorHostKeyProvider(new File(tmp.getRoot(), "host.key").toPath());
		hostKey.setAlgorithm("RSA");
		server.setKeyPairProvider(hostKey);
		// Ganymed SSH-2 knows only the SHA-1 key exchanges, which SSHD no longer offers by default.
		server.setKeyExchangeFactories(NamedFactory.setUpTransformedFactories(true,
				Collections.singletonList(BuiltinDHFactories.dhg14), ServerBuilder.DH2KEX));
		// Only the user named "user" with the current value of the password field gets in.
		server.setPasswordAuthenticator((user, pass, session) -> "user".equals(user) && password.equals(pass));
		server.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
		// Each session sees home as its root, so a.txt lists at / and up.txt lands in home.
		server.setFileSystemFactory(new VirtualFileSystemFactory(home.toPath()));
		server.start();
		try {
			String root = "sftp://127.0.0.1:" + server.getPort();
			browser.getBrowseController().showBookmarkDialog(null, CloudService.SFTP, null);
			Dialog dialog = ShadowDialog.getLatestDialog();
			((EditText) dialog.findViewById(R.id.network_server)).setText(root);
			((EditText) dialog.findViewById(R.id.network_display_name)).setText("ssh");
			((EditText) dialog.findViewById(R.id.network_username)).setText("user");
			((EditText) dialog.findViewById(R.id.network_password)).setText("secret");
			dialog.findViewById(R.id.ok).performClick();
			// The browser opens the new bookmark and lists the server's folder.
			FileItem listed = null;
			// Up to 100 rounds of about 100 ms. Each round rereads the current tab's adapter,
			// since it may be replaced while the bookmark opens.
			for (int i = 0; i < 100 && listed == null; i++) {
				Host.settle(100);
				ItemListController tab = (ItemListController) browser.getCurrentTab().getAdapter();
				for (int j = 0; j < tab.getCount(); j++)
					if (tab.getItemAt(j).getPath().equals("a.txt"))
						listed = tab.getItemAt(j);
			}
			assertNotNull("a.txt not listed", listed);
			FileSystem fs = FileSystemRegistry.get(root + "/", true);
			try (InputStream in = fs.openStream(listed, 0)) {
				assertEquals("on server", IOUtils.toString(in, "UTF-8"));
			}
			byte[] data = "uploaded".getBytes("UTF-8");
			fs.writeStream(new ByteArrayInputStream(data), data.length, root + "/up.txt", null, null);
			assertEquals("uploaded", new String(Files.readAllBytes(new File(home, "up.txt").toPath()), "UTF-8"));
			// The connection is closed before the password changes, and the registry entry is
			// removed below, so the next listing needs a fresh login.
			fs.disconnect();
			// A wrong password: the provider's connection error, which the browser shows.
			password = "changed";
			FileSystemRegistry.removeByUri(Uri.parse(root));
			try {
				FileSystemRegistry.get(root + "/", true).addRecent(root + "/");
				fail("listed with a wrong password");
			} catch (ConnectionException expected) {
			}
		} finally {
			// stop(true) stops the server at once; it runs in finally, so this also happens when
			// an assertion fails.
			server.stop(true);
		}
	}
}
