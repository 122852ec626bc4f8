/*
 * Builds a zip with two small mp3 entries, opens each entry as the browser would, and fetches it
 * back over HTTP from the loopback stream server, checking whole-file (200) and byte-range (206)
 * answers. The second test goes through a started browser instead: it lists the archive, registers
 * a fake player for the stream address, taps the track, and then checks both the started intent
 * and a mid-file range. Both tests share one server held in a static field, so each closes it in a
 * finally block through closeServer, which reaches it by reflection. open runs the opening on a
 * worker thread, and get does the HTTP request and the status check.
 */
package com.android.mifileexplorer;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.android.http.server.FileServer;
import com.android.http.server.LoopbackServer;
import com.android.mifileexplorer.a.ItemListController;
import com.android.mifileexplorer.activities.BrowseActivity;
import com.android.mifileexplorer.archive.FileSystemRegistry;
import com.android.mifileexplorer.settings.PathUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Opening a media file streams it to the players from this device's own loopback server, 127.0.0.1:8082. */
@RunWith(RobolectricTestRunner.class)
public class MediaStreamTest {
	@Test
	public void openedMediaFileIsStreamedWithRangesAndTheNextOneReplacesIt() throws Exception {
		File music = new File(Environment.getExternalStorageDirectory(), "Music");
		music.mkdirs();
		// Media inside an archive is not a plain local file: the players get it from the stream.
		File zip = new File(music, "songs.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			for (String name : new String[] {"first", "second"}) {
				out.putNextEntry(new ZipEntry(name + ".mp3"));
				out.write((name + " song").getBytes(UTF_8));
			}
		}
		// Each entry is looked up through the registry by its full path inside the zip, such as
		// the zip's path followed by /first.mp3. This gives the items that open and get take
		// below.
		FileItem first = FileSystemRegistry.getRaw(zip + "/first.mp3").findItem(zip + "/first.mp3");
		FileItem second = FileSystemRegistry.getRaw(zip + "/second.mp3").findItem(zip + "/second.mp3");
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		try {
			open(activity, first);
			assertEquals("first song", get(first, null, 200));
			// Range ends are inclusive: in "first song", bytes 6 to 9 are s, o, n, g. The suffix
			// range bytes=-4 asks for the last four of the 10 bytes, which is the same word.
			assertEquals("song", get(first, "bytes=6-9", 206));
			assertEquals("song", get(first, "bytes=-4", 206));
			// Opening the second entry moves the server on to it, and its full 11-byte body must
			// come back with 200.
			open(activity, second);
			assertEquals("second song", get(second, null, 200));
		} finally {
			// The second item only serves to reach the shared server. This runs even when an
			// assertion fails, so port 8082 is released for the next test.
			closeServer(second);
		}
	}

	@Test
	public void aRangeThatStopsBeforeTheEndOfAnArchivedTrackGetsItsBytes() throws Exception {
		File zip = new File(Environment.getExternalStorageDirectory(), "Music/album.zip");
		zip.getParentFile().mkdirs();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("track.mp3"));
			out.write("track: 0123456789".getBytes(UTF_8));
		}
		BrowseActivity activity = Host.startBrowser();
		BrowseController browser = activity.getBrowseController();
		browser.browseTo(browser.getCurrentView(), zip.getPath());
		ItemListController tab = (ItemListController) browser.getCurrentView().getAdapter();
		// The archive is listed off the main thread. This waits, in up to 50 rounds of about 100
		// ms, until the tab shows exactly one entry.
		for (int i = 0; i < 50 && tab.getItems().size() != 1; i++)
			Host.settle(100);
		FileItem track = (FileItem) tab.getItems().get(0);
		// A player for the stream, so the browser hands the track straight to it.
		Intent play = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("http://127.0.0.1:8082/track.mp3"), "audio/mpeg");
		ResolveInfo player = new ResolveInfo();
		player.activityInfo = new ActivityInfo();
		player.activityInfo.packageName = "player";
		player.activityInfo.name = "player.Play";
		// Registered for this exact intent, the player lets the tap below resolve to a started
		// activity, which is then read back.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(play, player);
		try {
			browser.onItemClick(browser.getCurrentView(), track);
			Host.settle(500);
			assertEquals("http://127.0.0.1:8082/track.mp3", shadowOf(activity).getNextStartedActivity().getDataString());
			// "track: " is 7 bytes, so bytes 7 to 11 of the 17-byte entry are "01234". That range
			// ends well before the last byte, at index 16.
			assertEquals("01234", get(track, "bytes=7-11", 206));
		} finally {
			closeServer(track);
		}
	}

	/** The program keeps its one stream server for the app's life: close it and forget it. */
	private static void closeServer(FileItem item) throws Exception {
		// The socket field is declared on LoopbackServer, so it is looked up there and read from
		// the FileServer instance.
		Field socket = LoopbackServer.class.getDeclaredField("serverSocket");
		socket.setAccessible(true);
		((ServerSocket) socket.get(FileServer.getInstance(item))).close();
		// Clearing the static instance field means the closed server is no longer held for later
		// callers.
		Field instance = FileServer.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	/** As the browser's open task does, off the main thread. */
	private static void open(Activity activity, FileItem item) throws InterruptedException {
		// join waits at most 10 s and does not fail on a timeout, so a slow open shows up as a
		// failed fetch instead.
		Thread task = new Thread(() -> IntentLauncher.openFileInBackground(activity, item, false, false));
		task.start();
		task.join(10000);
	}

	/** Fetches the address the program hands to the players for the item. */
	private static String get(FileItem item, String range, int status) throws Exception {
		// The item's path is appended after the host, and the whole address is percent-encoded by
		// encodeUri.
		HttpURLConnection c = (HttpURLConnection) new URL(PathUtils.encodeUri("http://127.0.0.1:8082/" + item.getPath())).openConnection();
		c.setConnectTimeout(5000);
		c.setReadTimeout(10000);
		// No kept-alive connection outlives the server a test closes.
		c.setRequestProperty("Connection", "close");
		if (range != null)
			c.setRequestProperty("Range", range);
		// The status is checked before the body, so a 200 where a 206 was expected fails here
		// rather than as a text mismatch.
		assertEquals(status, c.getResponseCode());
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), UTF_8);
		}
	}
}
