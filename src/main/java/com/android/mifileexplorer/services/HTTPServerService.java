/*
 * Runs an HTTP or HTTPS file server as a service that a home-screen widget switches on and off,
 * with a ServerController doing the serving. onStart accepts only intents that carry appWidgetId
 * 132466. It either stops a running server or reads the saved HTTP settings, then starts the
 * controller on the device's local address, takes Wi-Fi and wake locks and posts an ongoing
 * notification. The static httpServer and running fields back isRunning(), so stopServer() and the
 * widget can be driven without an instance. onDestroy stops the controller and releases everything
 * through shutdown().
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
import com.android.http.server.ServerController;
import com.android.mifileexplorer.AppImpl;
import com.android.mifileexplorer.R;
import com.android.mifileexplorer.activities.HttpWidgetConfig;
import com.android.mifileexplorer.activities.ServerType;
import com.android.mifileexplorer.fileops.AppStrings;
import com.android.mifileexplorer.fileops.SkinResources;
import com.android.mifileexplorer.settings.PathUtils;
import com.android.mifileexplorer.widgets.HTTPServerWidgetProvider;
import com.android.util.Base64Utils;

import java.io.File;
import java.net.InetAddress;

public class HTTPServerService extends WakeLockService{
	
	protected static final String TAG = HTTPServerService.class.getSimpleName();
	private static  ServerController httpServer;
	/**
	 * Reset to false in onCreate and set to true only after the controller, the locks and the
	 * notification are all in place.
	 */
	private static boolean running;
	private final BroadcastReceiver mediaReceiver = new HttpMediaReceiver(this);
	



	/**
	 * Static so stopServer() can call it without an instance. updateAppWidget sets these views,
	 * which hold only the switch bitmap, on every instance of the provider.
	 */
	private static void updateWidget(boolean running) {
		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_4444;
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(AppImpl.appContext);
		if (appWidgetManager != null) {
			ComponentName provider = new ComponentName(AppImpl.appContext, HTTPServerWidgetProvider.class);
			
			RemoteViews views = new RemoteViews(AppImpl.appContext.getPackageName(), R.layout.widget_http);
			
			bitmap = running ? SkinResources.loadBitmap(R.drawable.icon_widget_http_on, options) : SkinResources.loadBitmap(R.drawable.icon_widget_http_off, options);
			views.setImageViewBitmap(R.id.widget_http_switch, bitmap);
			
			appWidgetManager.updateAppWidget(provider, views);
		}
	}

	
	
	/**
	 * Both the controller reference and the running flag are needed, because httpServer is
	 * assigned before start() can fail.
	 */
	public static boolean isRunning() 
	{
		return httpServer != null && running;
	}
	
	
	/**
	 * The stop intent goes out only while the server counts as running; the widget and
	 * notification 132466 are reset on every call.
	 */
	public static void stopServer() {
		if (isRunning()) {
			Intent intent = new Intent(AppImpl.appContext, HTTPServerService.class);
			intent.putExtra("appWidgetId", 132466);
			AppImpl.appContext.stopService(intent);
		}
		updateWidget(false);
		AppImpl.cancelNotification(132466);
	}
	
	
	private void showNotification(String serverAddress, int port, boolean secure)
	{
		String rootMessage = AppStrings.getFormattedString(R.string.x_started,AppStrings.getPlainString(R.string.http_server));
		Notification notification = new Notification(R.drawable.notification_http, rootMessage,System.currentTimeMillis());
		Intent intent = new Intent(this, HttpWidgetConfig.class);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 132466);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pi = PendingIntent.getActivity(this, 0, intent, 0);
		notification.setLatestEventInfo(getApplicationContext(),AppStrings.getPlainString(R.string.http_server), (secure?"https":"http")+"://" + serverAddress +(port==21? "":(":" + port)),pi);
		notification.flags|=Notification.FLAG_ONGOING_EVENT;
		if(PathUtils.getSdkInt()>=16)notification.priority=Notification.PRIORITY_MAX;
		// On Honeycomb and later, startForeground ties the notification to this service; older
		// systems only post it.
		if(PathUtils.isHoneycombOrLater())startForeground(132466,notification);
		else AppImpl.postNotification(132466, notification);
		updateWidget(true);
	}
	

	/**
	 * Called both on failure paths in onStart and from onDestroy; the locks it releases are the
	 * ones taken after the controller starts.
	 */
	public void shutdown() {
		stopServer();
		releaseIdleWifiLock();
		releaseWakeLock();
	}



	public IBinder onBind(Intent arg0) {
		return null;
	}

	public void onCreate() {
		super.onCreate();
		running = false;
		IntentFilter intf = new IntentFilter();

		intf.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		// Media broadcasts carry a file: URI, and a filter without a data scheme would not match
		// them.
		intf.addDataScheme("file");
		registerReceiver(mediaReceiver, intf);
	}


	@Override
    public void onDestroy() {
          super.onDestroy();
          // Any exception, including one raised when httpServer is null, skips the rest of the
          // block, so the receiver stays registered and shutdown() does not run.
          try {
        	  httpServer.stop();
        	  running = false;
        	  unregisterReceiver(mediaReceiver);
        	  shutdown();
		}catch (Exception e) {
		}
    }

	/**
	 * Works as a toggle. An intent without appWidgetId 132466 is ignored. With no local address, a
	 * message is shown and the service stops. If the server is running, shutdown() stops it;
	 * otherwise the saved settings are read and the server starts.
	 */
	public void onStart(Intent intent, int startId) {
		if(intent!=null)	{
			int id = intent.getIntExtra("appWidgetId", 0);
			if(id == 132466) {
				InetAddress addr = PathUtils.getLocalIpAddress();
				if(addr == null) 
				{
					PathUtils.showMessage(R.string.check_connection); 
					shutdown();
					return;
				}else{
					String localIp = addr.getHostAddress();
    				if(isRunning())
					{
    					shutdown();
					}else{
							String home = HttpWidgetConfig.getServerSetting("home", ServerType.HTTP);
							if(TextUtils.isEmpty(home)) home = Environment.getExternalStorageDirectory().getAbsolutePath();
							
							
							String username = HttpWidgetConfig.getServerSetting("username", ServerType.HTTP);
							String password = HttpWidgetConfig.getServerSetting("password", ServerType.HTTP);
							// The password is stored Base64-encoded and decoded back to text here
							// before it is used.
							if(!TextUtils.isEmpty(password)) password = new String(Base64Utils.decode(password));
							
							String port = HttpWidgetConfig.getServerSetting("port", ServerType.HTTP);
							boolean isSSL = HttpWidgetConfig.getServerSetting("ssl", ServerType.HTTP).equals("true");
							// Empty port settings fall back to 8181 when SSL is on and to 8080
							// when it is off. A non-numeric saved port makes parseInt throw before
							// any server is created.
							if(TextUtils.isEmpty(port)) port = (isSSL)?"8181":"8080";
							
							int portNumber = Integer.parseInt(port);

							File home_file = new File(home);
							// Only an existing directory is accepted as the root; otherwise the
							// service shuts down without starting anything.
							if(!home_file.isDirectory())
							{
								shutdown(); return;
							}else{
								super.onStart(intent, startId);
								 try {
									     String clearAuthorization = null;
									     // HTTP Basic credentials are Base64 of
									     // "username:password". With an empty username, no
									     // authorization string is passed.
									     if(!TextUtils.isEmpty(username)) clearAuthorization = "Basic "+Base64Utils.encode((username+":"+password).getBytes());
									     httpServer = new ServerController(localIp, portNumber, home, clearAuthorization, isSSL);
									     // If start() or any later step throws, running stays
									     // false and shutdown() undoes the widget and notification
									     // state.
									     httpServer.start();
									     
									     acquireWifiLock(TAG);
										 acquireWakeLock(TAG, true);
									     
							        	FileServer.debug("HTTP server ready");
							        	showNotification(localIp,portNumber,isSSL);
							        	running = true;
							        } catch (Exception e) {
							          shutdown();
							        }
								
							}
					}
				}
			}
		}	
	}


}
