package com.android.mifileexplorer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import com.android.mifileexplorer.services.OperationService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What Android does for the app and Robolectric leaves to the test: it creates the service that
 * AppImpl starts and hands its binder to those that bind to it.
 */
final class Host {
	private Host() {
	}

	static OperationService startOperationService() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, OperationService.class);
		OperationService service = Robolectric.buildService(OperationService.class, intent).create().startCommand(0, 1).get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, OperationService.class), service.onBind(intent));
		return service;
	}

	/** Runs the main looper and its clock while worker threads post to it, for the given time. */
	static void settle(long millis) throws InterruptedException {
		for (long waited = 0; waited < millis; waited += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
