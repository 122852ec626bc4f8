/*
 * Drives the HTTP and FTP server services end to end under Robolectric with real clients. setUp
 * fakes a connected Wi-Fi network and builds a shared folder holding a "docs" folder and a 13-byte
 * hello.txt. Each test fills the server's settings page with that folder, fixed credentials and a
 * free port. It then clicks the home-screen widget's toggle and starts the service from the intent
 * that click requested. The HTTP client (HttpURLConnection) and the FTP client (Apache Commons
 * Net) exercise login, listing, download and upload, and the test checks the uploaded files on
 * disk.
 */
package com.android.mifileexplorer.services;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.Base64;

import com.android.mifileexplorer.R;
import com.android.mifileexplorer.activities.FtpWidgetConfig;
import com.android.mifileexplorer.activities.HttpWidgetConfig;
import com.android.mifileexplorer.settings.PathUtils;
import com.android.mifileexplorer.widgets.FTPServerWidgetProvider;
import com.android.mifileexplorer.widgets.HTTPServerWidgetProvider;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The program's own HTTP and FTP servers, set up on their settings pages, toggled by their widgets
 * and talked to over loopback (Wi-Fi "connected" with this machine's address 127.0.0.1).
 */
@RunWith(RobolectricTestRunner.class)
public class ServerServicesTest {
	private Application app;
	/**
	 * The folder both servers are configured to serve; helpers and assertions read files under it.
	 */
	private File home;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		// Loopback, because every client in these tests connects to 127.0.0.1.
		shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"));
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		home = new File(Environment.getExternalStorageDirectory(), "shared");
		new File(home, "docs").mkdirs();
		// "hello, server" is 13 bytes in UTF-8; the listing size, the Content-Range totals and the
		// FTP download all depend on that length.
		Files.write(new File(home, "hello.txt").toPath(), "hello, server".getBytes(UTF_8));
	}

	@Test
	public void httpServerListsServesRangesTakesUploadsAndWantsThePassword() throws Exception {
		int port = configure(HttpWidgetConfig.class, 132466);
		View toggle = widgetToggle(HTTPServerWidgetProvider.class, R.layout.widget_http, R.id.widget_http_toggle);
		// The click sends the provider's PendingIntent, which the shadow application records as a
		// service start rather than running the service.
		toggle.performClick();
		// The service is built from the intent the widget requested, so it receives exactly what
		// the toggle sent; startCommand(0, 1) means flags 0 and start id 1.
		ServiceController<HTTPServerService> service = Robolectric.buildService(HTTPServerService.class, started(HTTPServerService.class)).create().startCommand(0, 1);
		try {
			assertTrue(HTTPServerService.isRunning());
			String base = "http://127.0.0.1:" + port + "/";
			String auth = "Basic " + Base64.getEncoder().encodeToString("tsrv:secret".getBytes(UTF_8));
			// Both a request with no Authorization header and one with the wrong password must be
			// refused with 401.
			assertEquals(401, open(base, null).getResponseCode());
			assertEquals(401, open(base, "Basic " + Base64.getEncoder().encodeToString("tsrv:wrong".getBytes(UTF_8))).getResponseCode());
			String listing = read(open(base, auth));
			// Folders appear with a trailing slash, and files appear with their size formatted as
			// PathUtils does for 13 bytes.
			assertTrue(listing, listing.contains("hello.txt") && listing.contains("docs/")
					&& listing.contains("(" + PathUtils.formatSize(13) + ")"));

			HttpURLConnection whole = open(base + "hello.txt", auth);
			assertEquals("hello, server", read(whole));
			HttpURLConnection same = open(base + "hello.txt", auth);
			// Sending back the ETag of the first response must yield 304 Not Modified.
			same.setRequestProperty("If-None-Match", whole.getHeaderField("ETag"));
			assertEquals(304, same.getResponseCode());
			HttpURLConnection part = open(base + "hello.txt", auth);
			// Byte ranges are inclusive, so 7-12 covers indices 7 to 12 of "hello, server", which
			// is "server", 6 bytes out of 13.
			part.setRequestProperty("Range", "bytes=7-12");
			assertEquals(206, part.getResponseCode());
			assertEquals("server", read(part));
			assertEquals("bytes 7-12/13", part.getHeaderField("Content-Range"));
			// The query string does not change which file is served, since the same content comes
			// back.
			HttpURLConnection past = open(base + "hello.txt?v=1", auth);
			// An end past the file's last byte is clamped to 12, as the Content-Range below shows.
			past.setRequestProperty("Range", "bytes=7-99");
			assertEquals("server", read(past));
			assertEquals("bytes 7-12/13", past.getHeaderField("Content-Range"));

			// setDoOutput makes HttpURLConnection send a POST with the multipart body to the
			// folder URL.
			HttpURLConnection upload = open(base + "docs/", auth);
			upload.setDoOutput(true);
			upload.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
			try (OutputStream out = upload.getOutputStream()) {
				// The CRLF before the closing boundary belongs to the multipart syntax, so the
				// stored file holds only "uploaded".
				out.write(("--XyZ\r\nContent-Disposition: form-data; name=\"file\"; filename=\"up.txt\"\r\nContent-Type: text/plain\r\n\r\n"
						+ "uploaded\r\n--XyZ--\r\n").getBytes(UTF_8));
			}
			assertEquals(200, upload.getResponseCode());
			assertEquals("uploaded", new String(Files.readAllBytes(new File(home, "docs/up.txt").toPath()), UTF_8));

			// The widget again: the running server asks to be stopped.
			toggle.performClick();
			// The second start, with start id 2, reaches the already running service, and it must
			// ask to stop itself; the shadow records that as a stopped service.
			service.withIntent(started(HTTPServerService.class)).startCommand(0, 2);
			assertEquals(HTTPServerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		} finally {
			// The service is destroyed in finally so it is torn down even when an assertion fails,
			// and isRunning() can then be checked as false.
			service.destroy();
		}
		assertFalse(HTTPServerService.isRunning());
	}

	@Test
	public void ftpServerLogsInListsStoresAndRetrieves() throws Exception {
		int port = configure(FtpWidgetConfig.class, 132465);
		widgetToggle(FTPServerWidgetProvider.class, R.layout.widget_ftp, R.id.widget_ftp_toggle).performClick();
		ServiceController<FTPServerService> service = Robolectric.buildService(FTPServerService.class, started(FTPServerService.class)).create().startCommand(0, 1);
		FTPClient ftp = new FTPClient();
		try {
			assertTrue(FTPServerService.isRunning());
			ftp.setConnectTimeout(2000);
			ftp.setDefaultTimeout(10000);
			ftp.setDataTimeout(java.time.Duration.ofSeconds(10));
			// Retries the connection every 100 ms for up to 10 s, in case the listener is not yet
			// accepting right after startCommand; after the deadline the last failure is rethrown.
			for (long end = System.currentTimeMillis() + 10000; ; Thread.sleep(100)) {
				try {
					ftp.connect("127.0.0.1", port);
					break;
				} catch (IOException notYet) {
					if (System.currentTimeMillis() > end)
						throw notYet;
				}
			}
			// A failed login leaves the control connection usable for the correct attempt that
			// follows.
			assertFalse(ftp.login("tsrv", "wrong"));
			assertTrue(ftp.login("tsrv", "secret"));
			// Passive mode makes the client open the data connections to the server, and binary
			// type keeps the transferred bytes unchanged.
			ftp.enterLocalPassiveMode();
			ftp.setFileType(FTP.BINARY_FILE_TYPE);
			StringBuilder names = new StringBuilder();
			for (FTPFile f : ftp.listFiles("/"))
				names.append(f.getName()).append(f.isDirectory() ? "/ " : " ");
			assertTrue(names.toString(), names.toString().contains("docs/") && names.toString().contains("hello.txt "));
			assertTrue(ftp.storeFile("/docs/up.txt", new ByteArrayInputStream("uploaded".getBytes(UTF_8))));
			assertEquals("uploaded", new String(Files.readAllBytes(new File(home, "docs/up.txt").toPath()), UTF_8));
			ByteArrayOutputStream got = new ByteArrayOutputStream();
			assertTrue(ftp.retrieveFile("/hello.txt", got));
			assertEquals("hello, server", got.toString("UTF-8"));
			ftp.logout();
		} finally {
			ftp.disconnect();
			service.destroy();
		}
		assertFalse(FTPServerService.isRunning());
	}

	/** Fills and saves the server's settings page as a user does: home, user, password, a free port. */
	private int configure(Class<? extends Activity> page, int widgetId) throws IOException {
		int port;
		// Binding to port 0 lets the OS pick an unused port; the probe socket closes before the
		// server is configured with that port.
		try (ServerSocket probe = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			port = probe.getLocalPort();
		}
		// setup() takes the activity through create, start and resume so its views exist; the
		// widget id travels as EXTRA_APPWIDGET_ID, as a widget configuration page receives it.
		Activity activity = Robolectric.buildActivity(page, new Intent(app, page).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)).setup().get();
		((EditText) activity.findViewById(R.id.home)).setText(home.getPath());
		((EditText) activity.findViewById(R.id.username)).setText("tsrv");
		((EditText) activity.findViewById(R.id.password)).setText("secret");
		((EditText) activity.findViewById(R.id.port)).setText(String.valueOf(port));
		activity.findViewById(R.id.save_button).performClick();
		return port;
	}

	/** The toggle of a widget placed on the home screen; its click sends the provider's PendingIntent. */
	private View widgetToggle(Class<? extends AppWidgetProvider> provider, int layout, int toggle) {
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		// createWidget places a widget of the provider with that layout and returns its id, and
		// getViewFor gives the view rendered for it, so the toggle carries the provider's click
		// intent.
		return widgets.getViewFor(widgets.createWidget(provider, layout)).findViewById(toggle);
	}

	/** The last start of the given service that the app asked for (the app also starts OperationService). */
	private Intent started(Class<?> service) {
		Intent found = null;
		// Drains the whole queue of started services and keeps the last match, so a later call
		// sees only newer starts; it returns null when no start for that service was queued.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; )
			if (i.getComponent().getClassName().equals(service.getName()))
				found = i;
		return found;
	}

	private static HttpURLConnection open(String url, String auth) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// The timeouts make a server that never answers fail the test instead of blocking it.
		c.setConnectTimeout(5000);
		c.setReadTimeout(10000);
		if (auth != null)
			c.setRequestProperty("Authorization", auth);
		return c;
	}

	private static String read(HttpURLConnection c) throws IOException {
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), UTF_8);
		}
	}
}
