package com.android.mifileexplorer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.mifileexplorer.activities.BrowseActivity;
import com.android.mifileexplorer.fileops.UpdateServer;
import com.android.mifileexplorer.services.OperationService;

import java.time.Duration;

import javax.net.ssl.HttpsURLConnection;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * What Android does for the app and Robolectric leaves to the test: it creates the service that
 * AppImpl starts and hands its binder to those that bind to it. Also starts the browser as the
 * launcher does.
 */
public final class Host {
	private static UpdateServer updates;

	private Host() {
	}

	public static OperationService startOperationService() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, OperationService.class);
		OperationService service = Robolectric.buildService(OperationService.class, intent).create().startCommand(0, 1).get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, OperationService.class), service.onBind(intent));
		return service;
	}

	/** The browser from the launcher's intent; the first start's lock question answered "No". */
	public static BrowseActivity startBrowser() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		return startBrowser(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).get();
	}

	/** The browser from the given intent (the launcher's, or one a user opens in it). */
	public static ActivityController<BrowseActivity> startBrowser(Intent intent) throws Exception {
		startOperationService();
		startUpdateServer();
		if (intent.getComponent() == null)
			intent.setClassName(RuntimeEnvironment.getApplication(), BrowseActivity.class.getName());
		Class<? extends BrowseActivity> resolved = Class.forName(intent.getComponent().getClassName()).asSubclass(BrowseActivity.class);
		@SuppressWarnings("unchecked")
		ActivityController<BrowseActivity> browser = (ActivityController<BrowseActivity>) Robolectric.buildActivity(resolved, intent).setup().visible();
		settle(1000);
		Dialog lock = ShadowDialog.getLatestDialog();
		if (lock != null && lock.isShowing()) {
			lock.findViewById(R.id.cancel).performClick();
			settle(500);
		}
		return browser;
	}

	/**
	 * The browser checks for an update at its start: the stand-in update server answers on this
	 * machine, offering the installed version (no update), with the site the settings hold.
	 */
	private static void startUpdateServer() throws Exception {
		if (updates == null) {
			updates = new UpdateServer(UpdateServer.xml("", AppImpl.settings.getWebsite(), 1, "1.0", "", "", "", false));
			System.setProperty("update.url", updates.start());
			HttpsURLConnection.setDefaultSSLSocketFactory(UpdateServer.trustingSocketFactory());
		}
	}

	/** Runs the main looper and its clock while worker threads post to it, for the given time. */
	public static void settle(long millis) throws InterruptedException {
		for (long waited = 0; waited < millis; waited += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
