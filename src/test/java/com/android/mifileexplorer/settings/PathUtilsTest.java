/*
 * Checks PathUtils' string rules for local and URL-style remote paths, such as parent, name,
 * extension and joining. It also checks how archive files, paths inside archives and EncFS volumes
 * are told apart. The last test covers AppSettings' hidden-item list, including that it survives
 * into a new AppSettings instance. Robolectric is needed because the tests use the app context's
 * cache folder and settings.
 */
package com.android.mifileexplorer.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.mifileexplorer.AppImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The path rules the browser rests on, and the hidden-item list of the settings. */
@RunWith(RobolectricTestRunner.class)
public class PathUtilsTest {
	@Test
	public void localPathsSplitIntoParentNameAndExtensionWithDotsInFolders() {
		assertEquals("/sdcard/my.folder", PathUtils.getParentPath("/sdcard/my.folder/notes"));
		assertEquals("notes", PathUtils.getFileName("/sdcard/my.folder/notes"));
		assertEquals("", PathUtils.getFileExtension("/sdcard/my.folder/notes"));
		// Only the last extension is removed; dots in folder names stay, and the extension's case
		// does not matter.
		assertEquals("/sdcard/v1.2/Backup.tar", PathUtils.stripExtension("/sdcard/v1.2/Backup.tar.GZ"));
		assertEquals("/", PathUtils.getParentPath("/a"));
	}

	@Test
	public void remotePathsKeepTheirServer() {
		assertFalse(PathUtils.isLocalPath("ftp://127.0.0.1:2121/a"));
		// The remote root keeps the user and port and drops the whole path.
		assertEquals("ftp://me@127.0.0.1:2121", PathUtils.toRemoteRoot("ftp://me@127.0.0.1:2121/a/b"));
		assertEquals("ftp://127.0.0.1:2121/a", PathUtils.getParentPath("ftp://127.0.0.1:2121/a/b.d"));
		assertEquals("b.d", PathUtils.getFileName("ftp://127.0.0.1:2121/a/b.d"));
		// At a server's root the file name falls back to the host.
		assertEquals("127.0.0.1", PathUtils.getFileName("ftp://127.0.0.1:2121/"));
		// Joining drops duplicate and trailing slashes, and an empty base gives a path rooted at
		// "/".
		assertEquals("ftp://127.0.0.1:2121/a/b", PathUtils.joinPath("ftp://127.0.0.1:2121/a", "/b/"));
		assertEquals("/a/b", PathUtils.joinPath("/a/", "/b/"));
		assertEquals("/b", PathUtils.joinPath("", "b"));
	}

	@Test
	public void archivesAndEncfsContainersAreToldApart() {
		assertTrue(PathUtils.hasArchiveSuffix("/sdcard/v1.2/a.ZIP"));
		// hasArchiveSuffix is true for the archive file itself whatever its case, while
		// isArchiveName is true only for paths inside an archive.
		assertFalse(PathUtils.isArchiveName("/sdcard/v1.2/a.ZIP"));
		assertTrue(PathUtils.isArchiveName("/sdcard/v1.2/a.tar.gz/b/c.txt"));
		assertEquals("/sdcard/v1.2/a.tar.gz", PathUtils.getArchiveBaseName("/sdcard/v1.2/a.tar.gz/b/c.txt"));
		// The archive suffix must end the name: ".zip.bak" and a folder "a.zipped" do not count.
		assertFalse(PathUtils.hasArchiveSuffix("/sdcard/a.zip.bak"));
		assertFalse(PathUtils.isArchiveName("/sdcard/a.zipped/b"));
		// EncFS volumes are no archives, and the other way round.
		assertTrue(PathUtils.isEncfsPath("/sdcard/vault.encfs/x.zip"));
		assertFalse(PathUtils.isArchiveName("/sdcard/vault.encfs/x.zip"));
		assertTrue(PathUtils.isArchive("/sdcard/vault.encfs"));
		assertEquals("/sdcard/vault.encfs", PathUtils.stripEncfsSuffix("/sdcard/vault.encfs/d/f"));
		assertTrue(PathUtils.isVirtualPath("/sdcard/vault.encfs/d"));
		// A local folder named like an archive is a folder, not an archive file.
		java.io.File folder = new java.io.File(AppImpl.appContext.getCacheDir(), "x.zip");
		folder.mkdirs();
		// A real folder named x.zip is not a regular file, while a remote path is taken as a file
		// without any lookup.
		assertFalse(PathUtils.isRegularFile(folder.getPath()));
		assertTrue(PathUtils.isRegularFile("ftp://127.0.0.1/x.zip"));
	}

	@Test
	public void hiddenItemsMatchWholeEntriesOnly() {
		AppSettings settings = AppImpl.settings;
		// toggleHidden returns true when it adds an entry and false when it removes one.
		assertTrue(settings.toggleHidden(112));
		assertTrue(settings.isHidden(112));
		// 12 is not hidden just because 112 is, since entries match whole, and -12 is an entry
		// distinct from 12.
		assertFalse(settings.isHidden(12));
		assertTrue(settings.toggleHidden(-12));
		assertTrue(settings.toggleHidden(12));
		assertFalse(settings.toggleHidden(112));
		assertTrue(settings.isHidden(12) && settings.isHidden(-12));
		// Kept for the next start.
		assertTrue(new AppSettings().isHidden(12));
	}
}
