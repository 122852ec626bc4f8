/*
 * Exercises FileSystemRegistry on a local folder and on zip, tar.gz and rar archives built inside
 * the temporary folder. Each path is resolved through the registry, listed through addRecent, and
 * read through findItem and openStream. Zips are also extracted, edited and opened with passwords.
 * Listings become sorted name strings with folders marked by a trailing "/", so each assertion
 * compares a whole folder at once. The rar helper assembles a minimal archive byte by byte, with a
 * header CRC for each block.
 */
package com.android.mifileexplorer.archive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.android.mifileexplorer.FileItem;
import com.android.mifileexplorer.settings.DeleteMode;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The storage layer as FolderLoader, OperationManager and IntentLauncher call it: through the registry. */
@RunWith(RobolectricTestRunner.class)
public class FileSystemRegistryTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void listsAndReadsALocalFolder() throws Exception {
		File dir = tmp.newFolder("d");
		new File(dir, "sub").mkdir();
		Files.write(new File(dir, "a.txt").toPath(), "hello".getBytes());
		// Folders are marked with "/", and names come back relative to the listed folder.
		assertEquals("[a.txt, sub/]", list(dir.getPath()));
		assertEquals("hello", read(dir.getPath() + "/a.txt"));
	}

	@Test
	public void listsReadsAndExtractsAZip() throws Exception {
		String zip = zip();
		// The zip holds no entry for docs itself; the folder appears because an entry path lies
		// under it.
		assertEquals("[b.txt, docs/]", list(zip));
		assertEquals("[a.txt]", list(zip + "/docs"));
		assertEquals("alpha", read(zip + "/docs/a.txt"));
		File out = tmp.newFolder("out");
		// Copying the archive path extracts its whole tree, keeping docs/a.txt under the target
		// folder.
		assertTrue(FileSystemRegistry.get(zip, true).copyToLocal(zip, out.getPath(), null, null));
		assertEquals("alpha", new String(Files.readAllBytes(new File(out, "docs/a.txt").toPath())));
	}

	@Test
	public void addsAndDeletesZipEntries() throws Exception {
		String zip = zip();
		FileSystem fs = FileSystemRegistry.get(zip, true);
		// The length 5 matches the bytes of "gamma".
		fs.writeStream(new ByteArrayInputStream("gamma".getBytes()), 5, zip + "/docs/c.txt", null, null);
		assertTrue(fs.deleteItem(fs.findItem(zip + "/b.txt"), DeleteMode.NORMAL, null));
		assertEquals("[docs/]", list(zip));
		assertEquals("[a.txt, c.txt]", list(zip + "/docs"));
		// A separate java.util.zip reader checks that the changes reached the file on disk, not
		// only the registry's view.
		try (java.util.zip.ZipFile check = new java.util.zip.ZipFile(zip)) {
			assertNull(check.getEntry("b.txt"));
			assertEquals("gamma", new String(check.getInputStream(check.getEntry("docs/c.txt")).readAllBytes()));
		}
	}

	@Test
	public void listsAndReadsATarGz() throws Exception {
		File tgz = tmp.newFile("t.tar.gz");
		try (TarArchiveOutputStream out = new TarArchiveOutputStream(new GzipCompressorOutputStream(new FileOutputStream(tgz)))) {
			TarArchiveEntry entry = new TarArchiveEntry("t/x.txt");
			// The tar entry's size must be set before writing and must equal the bytes written,
			// three for "tar".
			entry.setSize(3);
			out.putArchiveEntry(entry);
			out.write("tar".getBytes());
			out.closeArchiveEntry();
		}
		assertEquals("[t/]", list(tgz.getPath()));
		assertEquals("[x.txt]", list(tgz.getPath() + "/t"));
		assertEquals("tar", read(tgz.getPath() + "/t/x.txt"));
	}

	@Test
	public void listsAndReadsARar() throws Exception {
		File rar = tmp.newFile("r.rar");
		// The name is stored with a backslash, yet the listing shows a "d/" folder, so the
		// backslash is read as a path separator.
		Files.write(rar.toPath(), rar("d\\r.txt", "rar data".getBytes()));
		assertEquals("[d/]", list(rar.getPath()));
		assertEquals("[r.txt]", list(rar.getPath() + "/d"));
		assertEquals("rar data", read(rar.getPath() + "/d/r.txt"));
	}

	@Test
	public void refusesAWrongZipPassword() throws Exception {
		String zip = new File(tmp.getRoot(), "s.zip").getPath();
		ZipParameters p = new ZipParameters();
		p.setEncryptFiles(true);
		p.setEncryptionMethod(99);
		p.setAesKeyStrength(3);
		p.setPassword("right");
		p.setFileNameInZip("s.txt");
		p.setSourceExternalStream(true);
		new ZipFile(zip).addStream(new ByteArrayInputStream("secret".getBytes()), p);
		assertTrue(FileSystemRegistry.get(zip, true).canHandle(zip));
		File out = tmp.newFolder("o");
		// With the wrong password the entry is still found, but openStream returns null and
		// extraction throws.
		FileSystem fs = FileSystemRegistry.resolve(zip, true, "wrong");
		FileItem item = fs.findItem(zip + "/s.txt");
		assertNotNull(item);
		assertNull(fs.openStream(item, 0));
		try {
			fs.copyToLocal(zip, out.getPath(), null, null);
			fail("extracted with a wrong password");
		} catch (Exception expected) {
		}
		// The right password extracts s.txt with its text.
		assertTrue(FileSystemRegistry.resolve(zip, true, "right").copyToLocal(zip, out.getPath(), null, null));
		assertEquals("secret", new String(Files.readAllBytes(new File(out, "s.txt").toPath())));
	}

	/**
	 * Writes z.zip with docs/a.txt ("alpha") and b.txt ("beta"), overwriting any earlier z.zip,
	 * and returns its path.
	 */
	private String zip() throws Exception {
		File zip = new File(tmp.getRoot(), "z.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			for (String[] e : new String[][] {{"docs/a.txt", "alpha"}, {"b.txt", "beta"}}) {
				out.putNextEntry(new ZipEntry(e[0]));
				out.write(e[1].getBytes());
				out.closeEntry();
			}
		}
		return zip.getPath();
	}

	/** Names in a folder as FolderLoader gets them, folders with a trailing "/", sorted. */
	private static String list(String path) throws Exception {
		List<String> names = new ArrayList<String>();
		// addRecent returns the folder's items as plain objects; each is cast to FileItem.
		for (Object o : FileSystemRegistry.get(path, true).addRecent(path)) {
			FileItem item = (FileItem) o;
			names.add(item.getPath() + (item.isDirectory() ? "/" : ""));
		}
		// Sorting removes any dependence on the order the storage layer returns.
		Collections.sort(names);
		return names.toString();
	}

	private static String read(String path) throws Exception {
		// Unlike list, which goes through get(path, true), reading resolves the path with getRaw
		// and opens the item found at it.
		FileSystem fs = FileSystemRegistry.getRaw(path);
		try (InputStream in = fs.openStream(fs.findItem(path), 0)) {
			return new String(in.readAllBytes());
		}
	}

	/** A RAR 1.5-4.x archive with one stored file: marker, main header, file header + data, end block. */
	private static byte[] rar(String name, byte[] data) {
		// Capacity is the 7-byte marker, plus the three headers of 13, 32 plus the name, and 7
		// bytes, plus the stored data. For "d\\r.txt" (7 chars) and "rar data" (8 bytes) that is
		// 7+13+39+8+7 = 74 bytes.
		ByteBuffer b = ByteBuffer.allocate(7 + 13 + 32 + name.length() + data.length + 7).order(ByteOrder.LITTLE_ENDIAN);
		b.put(new byte[] {0x52, 0x61, 0x72, 0x21, 0x1A, 0x07, 0x00});
		int at = b.position();
		// Each header starts with a two-byte CRC placeholder, filled in by headCrc once the header
		// is complete.
		b.putShort((short) 0).put((byte) 0x73).putShort((short) 0).putShort((short) 13).putShort((short) 0).putInt(0);
		headCrc(b, at);
		at = b.position();
		CRC32 crc = new CRC32();
		// The data's own CRC32 goes into the file header; the data is appended only after the
		// header CRC is set, so it stays outside HEAD_CRC.
		crc.update(data);
		// The header size field, 32 plus the name length, equals the bytes put for this header.
		b.putShort((short) 0).put((byte) 0x74).putShort((short) 0x8000).putShort((short) (32 + name.length()))
			.putInt(data.length).putInt(data.length).put((byte) 0).putInt((int) crc.getValue())
			.putInt(0x50210000).put((byte) 29).put((byte) 0x30).putShort((short) name.length()).putInt(0x20)
			.put(name.getBytes(StandardCharsets.US_ASCII));
		headCrc(b, at);
		b.put(data);
		at = b.position();
		b.putShort((short) 0).put((byte) 0x7B).putShort((short) 0x4000).putShort((short) 7);
		headCrc(b, at);
		// array() returns the whole backing array; the allocation is exact, so there is no unused
		// tail.
		return b.array();
	}

	/** HEAD_CRC: the low 16 bits of the CRC32 of the header after its CRC field. */
	private static void headCrc(ByteBuffer b, int at) {
		CRC32 crc = new CRC32();
		// Covers the bytes from two past the header start up to the current position, so it must
		// run right after that header is written. For the main header at offset 7 that is bytes 9
		// to 19, 11 bytes.
		crc.update(b.array(), at + 2, b.position() - at - 2);
		// Writes the low 16 bits at the header start without moving the position.
		b.putShort(at, (short) crc.getValue());
	}
}
