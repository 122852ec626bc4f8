/*
 * Runs an FTP server as an Android service that a home-screen widget and an ongoing notification
 * switch on and off. onStart accepts only intents that carry appWidgetId 132465. If the static
 * serverThread is already set, onStart stops the service instead of starting it. run(), the body
 * of serverThread, copies the saved FTP settings into ServerSettings, binds listenSocket and takes
 * Wi-Fi and wake locks. It then loops once a second, keeping a PackageUtils thread alive on that
 * socket until shouldStop is set. onDestroy sets shouldStop, interrupts and joins the thread and
 * closes the socket, while shutdown() resets the widget and notification and releases the locks.
 */
package com.android.mifileexplorer.services;

import android.app.Notification;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.android.net.server.FileServer;
import com.android.net.server.ftp.PackageUtils;
import com.android.net.server.ftp.ServerSettings;
import com.android.net.server.ftp.SessionThread;
import com.android.mifileexplorer.AppImpl;
import com.android.mifileexplorer.R;
import com.android.mifileexplorer.activities.FtpWidgetConfig;
import com.android.mifileexplorer.activities.ServerType;
import com.android.mifileexplorer.fileops.AppStrings;
import com.android.mifileexplorer.fileops.SkinResources;
import com.android.mifileexplorer.settings.PathUtils;
import com.android.mifileexplorer.widgets.FTPServerWidgetProvider;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The service is its own Runnable, so listenSocket, shouldStop and sessions are shared between the
 * main thread, which runs the lifecycle callbacks, and serverThread, which runs run().
 */
public class FTPServerService extends WakeLockService implements Runnable {

	private static final String TAG = FTPServerService.class.getSimpleName();
	/**
	 * Built with a reference to this service; it is registered in onCreate and unregistered on
	 * every path through onDestroy.
	 */
	private final BroadcastReceiver mediaReceiver = new FtpMediaReceiver(this);
	/**
	 * Set by onDestroy and polled by the run() loop after each one-second sleep; it is reset to
	 * false both before a new thread starts and when run() leaves the loop.
	 */
	private boolean shouldStop = false;

	/**
	 * Static, so isRunning() and stopServer() can be called without an instance; it is cleared
	 * only when onDestroy sees the thread finish within its join timeout.
	 */
	private static Thread serverThread = null;
	/**
	 * Holds SessionThread objects; every access that changes or walks it is made while holding
	 * this service's monitor.
	 */
	private final List sessions = new ArrayList();
	private ServerSocket listenSocket;
	/**
	 * Static and built on AAppImpl.appContext, so stopServer() can redraw the widget after the
	 * service instance is gone; it sets only the switch bitmap, on or off.
	 */
	private static void updateWidget(boolean running) {
		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// ARGB_4444 uses half the memory per pixel of ARGB_8888, which keeps the bitmap sent to
		// the widget small.
		options.inPreferredConfig = Bitmap.Config.ARGB_4444;
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(AppImpl.appContext);
		if (appWidgetManager != null) {
			ComponentName provider = new ComponentName(AppImpl.appContext, FTPServerWidgetProvider.class);
			RemoteViews views = new RemoteViews(AppImpl.appContext.getPackageName(), R.layout.widget_ftp);
			bitmap = running ? SkinResources.loadBitmap(R.drawable.icon_widget_ftp_on, options) : SkinResources.loadBitmap(R.drawable.icon_widget_ftp_off, options);
			views.setImageViewBitmap(R.id.widget_ftp_switch, bitmap);
			// A partial update keeps the toggle's click intent that FTPServerWidgetProvider set.
			appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(provider), views);
		}
	}

	public static void broadcastStatus(boolean running, String ip) {
	}

	/**
	 * Returns true whenever the serverThread reference is set, even if the thread has already
	 * died; the isAlive() check only chooses which line is logged.
	 */
	public static boolean isRunning() {
		if (serverThread != null) {
			if (serverThread.isAlive()) {
				FileServer.info("Server is alive");
			} else {
				FileServer.info("mServer non-null but !isAlive()");
			}
			return true;
		}
		return false;
	}

	/**
	 * The stop intent is sent only while serverThread is set, but the widget is switched off and
	 * notification 132465 is cancelled on every call.
	 */
	public static void stopServer() {
		if (isRunning()) {
			Intent intent = new Intent(AppImpl.appContext, FTPServerService.class);
			intent.putExtra("appWidgetId", 132465);
			AppImpl.appContext.stopService(intent);
		}
		updateWidget(false);
		AppImpl.cancelNotification(132465);
	}

	/**
	 * The size is logged before the monitor is taken. Each session is terminated and then closed,
	 * and null entries are skipped; the list itself is not cleared.
	 */
	private void terminateSessions() {
		FileServer.debug("Terminating " + sessions.size() + " session thread(s)");
		synchronized(this) {
			for (Iterator it = sessions.iterator(); it.hasNext(); ) {
				SessionThread sess = (SessionThread) it.next();
				if (sess != null) {
					sess.terminate();
					sess.close();
				}
			}
		}
	}

	/**
	 * Before adding the new session, finished sessions are joined, closed and dropped, so the list
	 * does not grow with dead threads. If a join is interrupted, that session stays in the list
	 * and is tried again on the next registration.
	 */
	public void registerSession(SessionThread sess) {
		synchronized(this) {
			List purgedThreads = new ArrayList();
			for (Iterator it = sessions.iterator(); it.hasNext(); ) {
				SessionThread otherSess = (SessionThread) it.next();
				if (!otherSess.isAlive()) {
					FileServer.info("Cleaning up finished session...");
					try {
						otherSess.join();
						FileServer.info("Thread joined");
						purgedThreads.add(otherSess);
						otherSess.close();
					} catch (InterruptedException e) {
						FileServer.info("Interrupted while joining");
					}
				}
			}
			// Removal happens in a second pass because removing from the ArrayList while its
			// iterator is still walking it would throw ConcurrentModificationException.
			for (Iterator it = purgedThreads.iterator(); it.hasNext(); ) {
				SessionThread t = (SessionThread) it.next();
				sessions.remove(t);
			}
			sessions.add(sess);
		}

		FileServer.info("Registered session thread");
	}



	
	
	private void showNotification(String serverAddress, int port, boolean secure)
	{
		String rootMessage = AppStrings.getFormattedString(R.string.x_started,AppStrings.getPlainString(R.string.ftp_server));
		Notification notification = new Notification(R.drawable.notification_ftp, rootMessage,System.currentTimeMillis());
		Intent intent = new Intent(this, FtpWidgetConfig.class);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 132465);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pi = PendingIntent.getActivity(this, 0, intent, 0);
		notification.setLatestEventInfo(getApplicationContext(),AppStrings.getPlainString(R.string.ftp_server), (secure?"ftps":"ftp")+"://" + serverAddress +(port==21? "":(":" + port)),pi);
		notification.flags|=Notification.FLAG_ONGOING_EVENT;
		// The priority field exists only from API level 16 onward.
		if(PathUtils.getSdkInt()>=16)notification.priority=Notification.PRIORITY_MAX;
		// On Honeycomb and later, startForeground ties the notification to this service and keeps
		// the service in the foreground. Older systems just post it.
		if(PathUtils.isHoneycombOrLater())startForeground(132465,notification);
		else AppImpl.postNotification(132465, notification);
		updateWidget(true);
	}

	/**
	 * stopServer() comes first, so the widget and notification are reset even if releasing a lock
	 * fails; the locks are those taken in run().
	 */
	public void shutdown() {
		stopServer();
		releaseIdleWifiLock();
		releaseWakeLock();
	}



	/**
	 * Binding is not supported; the service is controlled only through start and stop intents.
	 */
	public IBinder onBind(Intent arg0) {
		return null;
	}

	public void onCreate() {
		super.onCreate();

		IntentFilter intf = new IntentFilter();

		intf.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		// Media broadcasts carry a file: URI, and an IntentFilter without a data scheme does not
		// match intents that have data, so this scheme is needed for the receiver to fire.
		intf.addDataScheme("file");
		registerReceiver(mediaReceiver, intf);

	}

	
    public void onDestroy() {
        FileServer.debug("onDestroy() Stopping server");
        // Signal the thread to exit
        shouldStop = true;

        // Without a thread there is no socket to close; the receiver is unregistered and shutdown() runs.
        if (serverThread == null) {
        	FileServer.error("Stopping with null mServer");
            unregisterReceiver(mediaReceiver);
            shutdown();
            return;
        }

        // Interrupt the thread; it should terminate cleanly on interrupt.
        serverThread.interrupt();
        try {
            serverThread.join(10000);  // wait 10 sec for server thread to finish
        } catch (InterruptedException e) {
        }
        // If the thread is still alive, serverThread stays set, so isRunning() keeps returning
        // true and a later onStart will wait in its retry loop.
        if (serverThread.isAlive()) {
        	FileServer.error("Server thread failed to exit");
            // it may still exit eventually if we just leave the
            // shouldStop flag set
        } else {
        	FileServer.info("mServer join()ed ok");
            serverThread = null;
        }
        try {
            // Closing the socket releases the port whether or not the thread exited within the
            // timeout.
            if (listenSocket != null) {
            	FileServer.debug("Closing listenSocket");
                listenSocket.close();
            }
        } catch (IOException e) {
        }
        unregisterReceiver(mediaReceiver);

       FileServer.info("onDestroy() finished");
        shutdown();
    }

	/**
	 * The service acts as a toggle. An intent without appWidgetId 132465 is ignored. With no local
	 * IP address, a message is shown and the service shuts down. A start while serverThread is set
	 * calls shutdown() and returns.
	 */
	public void onStart(Intent intent, int startId) {
		if(intent!=null)	{
			int id = intent.getIntExtra("appWidgetId", 0);
			if(id == 132465) {
				if(PathUtils.getLocalIpAddress() == null) {
					PathUtils.showMessage(R.string.check_connection); 
					shutdown();
					return;
				}else{
					if(!isRunning())
					{
						super.onStart(intent, startId);
					}else{
						shutdown();
						return;
					}
				}
			}else return;
		}else return;
		// Cleared here in case an earlier stop left it true.
		shouldStop = false;
		// Waits for the previous thread reference to clear: up to 10 passes that each sleep one
		// second, and the 11th pass gives up without starting a thread.
		int attempts = 10;
		while (serverThread != null) {
			FileServer.error("Won't start, server thread exists");
			if (attempts > 0) {
				attempts--;
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
				continue;
			}
			FileServer.error("Server thread already exists");
			return;
		}

		FileServer.info("Creating server thread");
		serverThread = new Thread(this);
		serverThread.start();

	}

	private PackageUtils wifiListener = null;
	public void run() {
		FileServer.info("Server thread running");
		// The server runs only over Wi-Fi. Without it, the thread calls shutdown() and ends before
		// any setting is read.
		if(!PathUtils.isWifiConnected()){shutdown();return;}
		String home = FtpWidgetConfig.getServerSetting("home", ServerType.FTP);
		String ssid = FtpWidgetConfig.getServerSetting("username", ServerType.FTP);
		String password = FtpWidgetConfig.getServerSetting("password", ServerType.FTP);
		String port = FtpWidgetConfig.getServerSetting("port", ServerType.FTP);
		// Empty settings fall back to the external storage root and port 2121.
		if(TextUtils.isEmpty(home)) home = Environment.getExternalStorageDirectory().getAbsolutePath();
		if(TextUtils.isEmpty(port)) port = "2121";

		File home_file = new File(home);
		// When the home directory is not accepted, nothing is copied into ServerSettings and the
		// service shuts down.
		if(ServerSettings.isValidDirectory(home_file))
		{
			ServerSettings.rootDir = home_file;
			ServerSettings.username = ssid;
			ServerSettings.password = password;
			// A non-numeric saved port makes Integer.parseInt throw NumberFormatException out of
			// run().
			ServerSettings.port = Integer.parseInt(port);
			// anonymous is always false here and is passed as the secure flag below, so the
			// notification always shows the ftp scheme.
			ServerSettings.anonymous = false;
		}else{
			FileServer.warn("Chroot dir is invalid");shutdown(); return;
		}
		InetAddress addr = PathUtils.getLocalIpAddress();
		// With no address, run() only logs and returns, without calling shutdown(), so
		// serverThread stays set.
		if(addr==null)
		{
			FileServer.error("Unable to retreive the local ip address");
		}else{
			
			// The notification, which also switches the widget on, is shown before the port is
			// bound. A bind failure then calls shutdown(), which switches both off again.
			showNotification(addr.getHostAddress(), ServerSettings.port, ServerSettings.anonymous);
			
			
			try {
				listenSocket = new ServerSocket();
				// Reuse must be set before bind so the port can be bound again right after a
				// previous server socket on it has closed.
				listenSocket.setReuseAddress(true);
				listenSocket.bind(new InetSocketAddress(ServerSettings.port));
			} catch (IOException e) {
				FileServer.error("Error opening port, check your network connection.");
				shutdown();return;
			}

			// The locks are taken only after the bind succeeds, so the early-exit paths above have
			// nothing of their own to release.
			acquireWifiLock(TAG);
			acquireWakeLock(TAG, true);

			FileServer.debug("Ftp Server up and running, broadcasting ACTION_STARTED");
			while (!shouldStop) {
				// Keep a listener thread running on listenSocket,
				// replacing it if it has died.
				if (wifiListener != null) {
					if (!wifiListener.isAlive()) {
						FileServer.info("Joining crashed wifiListener thread");
						try {
							wifiListener.join();
						} catch (InterruptedException e) {
						}
						wifiListener = null;
					}
				}
				if (wifiListener == null) {
					wifiListener = new PackageUtils(listenSocket, this);
					wifiListener.start();
				}

					try {
						// An interrupt from onDestroy ends this sleep early. Because onDestroy
						// sets shouldStop before interrupting, the loop condition then ends the
						// loop.
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						FileServer.info("Thread interrupted");
					}




			}
			// Sessions are ended before the listener is quit. The socket itself is closed by
			// onDestroy, not here.
			terminateSessions();

			if (wifiListener != null) {
				wifiListener.quit();
				wifiListener = null;
			}
			shouldStop = false;
			FileServer.info("Exiting cleanly, returning from run()");
			shutdown();
		}
	}

}
