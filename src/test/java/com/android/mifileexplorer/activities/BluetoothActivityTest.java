/*
 * Sends two files through BluetoothActivity the way a share would and checks that they arrive on
 * the one bonded device. The test fakes a bonded phone in the shadow adapter and launches the
 * activity with an ACTION_SEND_MULTIPLE intent carrying both file URIs. It then waits for the
 * device list to fill, taps the device and waits for the activity's worker thread. Results are
 * read back from the folder under the stubs.dir property and from the finished notification; the
 * property is set first and cleared after each test.
 */
package com.android.mifileexplorer.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import com.android.mifileexplorer.Host;

import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

/** Files shared with the app are pushed to a paired device over OBEX (stand-in device). */
@RunWith(RobolectricTestRunner.class)
public class BluetoothActivityTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void sharesTwoFilesToPairedDevice() throws Exception {
		// Set before the activity is built; the received files are looked for under this folder
		// further down.
		System.setProperty("stubs.dir", tmp.newFolder("stubs").getPath());
		BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(device).setName("Phone");
		// A phone offering object transfer (service bit 20, major class PHONE).
		shadowOf(device).setBluetoothClass(new BluetoothClass(0x100000 | BluetoothClass.Device.Major.PHONE));
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));
		ArrayList<Uri> streams = new ArrayList<Uri>();
		for (String name : new String[] {"a.txt", "b.jpg"}) {
			File file = tmp.newFile(name);
			Files.write(file.toPath(), ("content of " + name).getBytes("UTF-8"));
			streams.add(Uri.fromFile(file));
		}
		Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE).setClass(RuntimeEnvironment.getApplication(), BluetoothActivity.class)
				.putParcelableArrayListExtra(Intent.EXTRA_STREAM, streams);
		BluetoothActivity activity = Robolectric.buildActivity(BluetoothActivity.class, send).setup().get();
		ListView list = activity.deviceList;
		// Polls up to 40 times with 50 ms settles, about 2 s, for the list to fill; a timeout is
		// caught by the count assertion that follows.
		for (int i = 0; i < 40 && list.getAdapter().getCount() == 0; i++)
			Host.settle(50);
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		// Waits at most 10 s for the transfer thread; the settle after it leaves time for what the
		// thread posts back.
		activity.workerThread.join(10000);
		Host.settle(200);

		// The folder is named by the device address with its colons dropped: "00:11:22:33:44:55"
		// becomes "001122334455".
		File folder = new File(System.getProperty("stubs.dir"), "bluetooth/001122334455");
		for (String name : new String[] {"a.txt", "b.jpg"})
			assertArrayEquals(name, ("content of " + name).getBytes("UTF-8"), Files.readAllBytes(new File(folder, name).toPath()));
		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification done = shadowOf(nm).getNotification("12234556", 12234556);
		assertNotNull("no finished notification", done);
		// Both streams count as succeeded, none as failed.
		assertEquals("Succeeded: 2, Failed: 0", String.valueOf(done.extras.getCharSequence(Notification.EXTRA_TEXT)));
	}

	@After
	public void clearStubsDir() {
		// Cleared so that later tests in the same JVM don't point at this test's temporary folder,
		// which is deleted once the test ends.
		System.clearProperty("stubs.dir");
	}
}
