package com.android.mifileexplorer;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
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
		FileItem first = FileSystemRegistry.getRaw(zip + "/first.mp3").findItem(zip + "/first.mp3");
		FileItem second = FileSystemRegistry.getRaw(zip + "/second.mp3").findItem(zip + "/second.mp3");
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		try {
			open(activity, first);
			assertEquals("first song", get(first, null, 200));
			assertEquals("song", get(first, "bytes=6-9", 206));
			open(activity, second);
			assertEquals("second song", get(second, null, 200));
		} finally {
			// The program keeps its one stream server for the app's life: close it and forget it.
			Field socket = LoopbackServer.class.getDeclaredField("serverSocket");
			socket.setAccessible(true);
			((ServerSocket) socket.get(FileServer.getInstance(second))).close();
			Field instance = FileServer.class.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
	}

	/** As the browser's open task does, off the main thread. */
	private static void open(Activity activity, FileItem item) throws InterruptedException {
		Thread task = new Thread(() -> IntentLauncher.openFileInBackground(activity, item, false, false));
		task.start();
		task.join(10000);
	}

	/** Fetches the address the program hands to the players for the item. */
	private static String get(FileItem item, String range, int status) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(PathUtils.encodeUri("http://127.0.0.1:8082/" + item.getPath())).openConnection();
		c.setConnectTimeout(5000);
		c.setReadTimeout(10000);
		if (range != null)
			c.setRequestProperty("Range", range);
		assertEquals(status, c.getResponseCode());
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), UTF_8);
		}
	}
}
