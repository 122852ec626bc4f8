/*
 * Application subclass that builds the shared singletons in onCreate and exposes them, with the
 * application context and the current activity, through static fields and helpers. Other code
 * reads these statics, so they hold values only after onCreate has run. The notification helpers
 * post and cancel using the id's decimal string as tag plus the id itself, so a post and a cancel
 * with the same id address the same notification. exitApp clears temporary state and then either
 * ends the process or only requests a garbage collection, as the settings choose.
 */
package com.android.mifileexplorer;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;

import com.android.mifileexplorer.activities.BaseActivity;
import com.android.mifileexplorer.activities.BrowseActivity;
import com.android.mifileexplorer.archive.FileSystemRegistry;
import com.android.mifileexplorer.fileops.AppStrings;
import com.android.mifileexplorer.fileops.FileIconCache;
import com.android.mifileexplorer.fileops.FileOperations;
import com.android.mifileexplorer.fileops.SkinResources;
import com.android.mifileexplorer.fileops.StorageVolumes;
import com.android.mifileexplorer.fileops.Uuid;
import com.android.mifileexplorer.services.OperationService;
import com.android.mifileexplorer.settings.AppSettings;
import com.android.mifileexplorer.settings.PathUtils;

/**
 * Application class
 */
public class AppImpl extends Application {
	/**
	 * Reset to false by exitApp, so it holds only until the next exit.
	 */
	public static boolean unlocked; // set once the startup password is passed
	public static FileOperations fileOps;
	public static Uuid bookmarks; // Bookmarks manager
	public static StorageVolumes cacheManager;
	public static AppSettings settings; // Application settings
	
	public static Context appContext; // Application context
	private static BaseActivity currentActivity; // Current activity
	
	public static void runGarbageCollection() {
		Runtime.getRuntime().gc();
	}
	
	public static void cancelNotification(int id) {
		// Tag and id must match those used in postNotification; both build the tag from the id,
		// e.g. id 7 gives tag "7" with id 7.
		getNotificationManager().cancel("" + id, id);
	}
	
	public static void postNotification(int id, Notification notification) {
		getNotificationManager().notify("" + id, id, notification);
	}
	
	/**
	 * Posts a notification that opens the given intent, or the
	 * browser if none is given
	 */
	public static void showNotification(Intent intent,
			String title, String text, int icon, int id) {
		Intent i = intent != null ? intent :
			new Intent(appContext, BrowseActivity.class);
		// Request code 0 with FLAG_ONE_SHOT means the pending intent can be sent only once.
		PendingIntent pendingIntent = PendingIntent.getActivity(
				appContext, 0, i, PendingIntent.FLAG_ONE_SHOT);
		Notification notification = new Notification(icon, text,
				System.currentTimeMillis());
		// Auto-cancel removes the notification when the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_LIGHTS;
		notification.tickerText = text;
		notification.setLatestEventInfo(appContext, title, text, pendingIntent);
		postNotification(id, notification);
	}
	
	public static void setCurrentActivity(BaseActivity activity) {
		currentActivity = activity;
	}
	
	/**
	 * Returns the system package manager service
	 */
	public static PackageManager getPkgManager() {
		return appContext.getPackageManager();
	}
	
	/**
	 * Returns the screen size in pixels
	 */
	public static Point getScreenSize() {
		return new Point(
				appContext.getResources().getDisplayMetrics().widthPixels,
				appContext.getResources().getDisplayMetrics().heightPixels);
	}
	
	public static BaseActivity getCurrentActivity() {
		return currentActivity;
	}
	
	public static void exitApp() {
		unlocked = false;
		PathUtils.clearTempDir();
		FileSystemRegistry.reset();
		// With kill enabled the process ends here and every static field is lost; otherwise the
		// statics stay set and only a collection is requested.
		if (settings.isKillApp()) {
			System.exit(0);
		}
		else runGarbageCollection();
	}
	
	/**
	 * Returns the memory the heap can still grow by
	 */
	public static long getFreeMemory() {
		long maxMemory = Runtime.getRuntime().maxMemory();
		long allocated = Runtime.getRuntime().totalMemory();
		// Counts only room left to grow, not free space inside the allocated heap; e.g. a 64 MB
		// maximum with 40 MB allocated gives 24 MB.
		return maxMemory - allocated;
	}

	/**
	 * Returns this application's notification manager
	 */
	public static NotificationManager getNotificationManager() {
		return (NotificationManager) appContext
				.getSystemService(AppImpl.NOTIFICATION_SERVICE);
	}
	
	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
	}

	@Override
	public void onCreate() {
		// Assigned before anything else so that the static helpers, which all read appContext,
		// work once the objects below are built.
		appContext = getApplicationContext();
		super.onCreate();
		fileOps = new FileOperations();
		cacheManager = new StorageVolumes();
		// settings must exist before the language and skin lookups below, and before any
		// FileComparator is created, since its constructor reads the sort order from it.
		settings = new AppSettings();
		bookmarks = new Uuid();
		PathUtils.ensureTempDirs();
		FileIconCache.getInstance();
		AppStrings.setPackageContext(settings.getLanguage());
		SkinResources.setSkinPackage(settings.getSkin());
		// Started last, after all static state is in place.
		startService(new Intent(this, OperationService.class));
	}
	
	@Override
	public void onLowMemory() {
		FileIconCache.getInstance().cancelLoading();
		runGarbageCollection(); // Force a cleanup
		super.onLowMemory();
	}
}
