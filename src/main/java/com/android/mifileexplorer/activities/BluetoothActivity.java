/*
 * Sends files that arrive through a SEND or SEND_MULTIPLE intent to a Bluetooth device over an
 * OBEX session, and lists nearby devices in the screen's list. onCreate builds the list, toolbar
 * and spinner, then handleIntent collects the intent's streams as file URIs in pendingUris and
 * starts a background thread. registerMediaReceiver clears the device list and starts a scanner
 * thread that reports to a DeviceDiscoveryListener. sendFiles takes one scanned device, opens a
 * session, writes each pending file while updating one ongoing notification, and then posts a
 * summary. onDestroy, and a new intent for sendThread, interrupt the threads that are still
 * running.
 */
package com.android.mifileexplorer.activities;

import android.app.Notification;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.android.mifileexplorer.AppImpl;
import com.android.mifileexplorer.R;
import com.android.miwidgets.MiListView;
import com.android.miwidgets.MiSpinner;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BluetoothActivity extends BaseActivity {
   private TextView emptyView;
   /**
    * File URIs to send, rebuilt by each handleIntent call; content URIs are already turned into
    * file paths, and ones without a path are dropped.
    */
   private List pendingUris;
   /**
    * Background thread started by handleIntent; a new intent interrupts the old one before a fresh
    * thread starts.
    */
   private Thread sendThread;
   MiSpinner loadingSpinner;
   /**
    * Current discovery worker; at most one is kept, because registerMediaReceiver interrupts the
    * previous one before starting another.
    */
   com.android.mifileexplorer.scan.BluetoothScanner discoveryThread;
   MiListView deviceList;
   com.android.mifileexplorer.dialog.ResultAdapter deviceAdapter;
   com.android.mifileexplorer.dialog.PopupWindowHelper popupMenu;
   /**
    * Appended after the device URL and a colon to build the connection string in sendFiles.
    */
   protected static final d.a.g_2 serviceUuid = new d.a.g_2(4357L);
   /**
    * Only interrupted and cleared here, in onDestroy.
    */
   Thread workerThread;
   private View.OnLongClickListener longClickListener = new BluetoothLongClickListener(this);
   private View.OnClickListener clickListener = new BluetoothClickListener(this);
   private AdapterView.OnItemClickListener itemClickListener = new BluetoothScanItemListener(this);

   /**
    * Asks the content resolver for the URI's "_data" column and turns the first row's value into a
    * file URI. Returns null when the query gives no cursor, no rows or no such column, so callers
    * must check for null.
    */
   private Uri toFileUri(Uri uri) {
      Cursor cursor = this.getContentResolver().query(uri, (String[])null, null, null, null);
      Object result = null;
      if(cursor != null) {
         try {
            if(cursor.moveToFirst()) {
               int column = cursor.getColumnIndex("_data");
               if(column >= 0) {
                  result = com.android.util.UriUtils.fromPath(cursor.getString(column));
               }
            }
         } finally {
            // Runs even if reading the row throws, so the cursor is never left open.
            cursor.close();
         }
      }

      return (Uri)result;
   }

   /**
    * Starts adapter discovery and a fresh scanner thread. If Bluetooth is missing or discovery
    * cannot start, the error is ignored and the scanner thread still starts.
    */
   final void registerMediaReceiver() {
      try {
         BluetoothAdapter.getDefaultAdapter().startDiscovery();
      } catch (Exception e) {
         ;
      }

      // Stops the old scanner so two threads never report into the same adapter.
      if(this.discoveryThread != null && !this.discoveryThread.isInterrupted()) {
         this.discoveryThread.interrupt();
         this.discoveryThread = null;
      }

      // Clearing before setLoading(true) keeps the empty view hidden while the new scan runs.
      this.deviceAdapter.clear();
      this.setLoading(true);
      this.discoveryThread = new com.android.mifileexplorer.scan.BluetoothScanner(new DeviceDiscoveryListener(this));
      this.discoveryThread.start();
   }

   /**
    * Replaces pendingUris with the streams of a SEND_MULTIPLE or SEND intent. Any other action
    * leaves the list empty, but the background thread is still restarted.
    */
   private void handleIntent(Intent intent) {
      String action = intent.getAction();
      this.pendingUris = new ArrayList();
      if("android.intent.action.SEND_MULTIPLE".equals(action)) {
         List streams = intent.getParcelableArrayListExtra("android.intent.extra.STREAM");
         if(streams != null) {
            Iterator iterator = streams.iterator();

            while(iterator.hasNext()) {
               Uri uri = (Uri)iterator.next();
               // Content URIs have no usable path for File, so they are mapped through the "_data"
               // column; other schemes are kept as they are.
               if("content".equalsIgnoreCase(uri.getScheme())) {
                  uri = this.toFileUri(uri);
                  if(uri != null) {
                     this.pendingUris.add(uri);
                  }
               } else {
                  this.pendingUris.add(uri);
               }
            }
         }
      } else if("android.intent.action.SEND".equals(intent.getAction())) {
         Bundle extras = intent.getExtras();
         if(extras != null && extras.containsKey("android.intent.extra.STREAM")) {
            Uri stream = (Uri)extras.getParcelable("android.intent.extra.STREAM");
            if(stream != null) {
               if("content".equalsIgnoreCase(stream.getScheme())) {
                  stream = this.toFileUri(stream);
                  if(stream != null) {
                     this.pendingUris.add(stream);
                  }
               } else {
                  this.pendingUris.add(stream);
               }
            }
         }
      }

      // Interrupts any earlier run before starting a new one for the new list.
      if(this.sendThread != null && !this.sendThread.isInterrupted()) {
         this.sendThread.interrupt();
      }

      this.sendThread = new Thread(new ScanRunnable(this));
      this.sendThread.start();
   }

   /**
    * Connects to the device and streams every pending file, counting successes and failures. It
    * hands every UI change to runOnUiThread and does blocking I/O, so it runs off the main thread.
    * A failed connection shows a toast and returns before anything is sent.
    */
   void sendFiles(com.android.mifileexplorer.scan.ScanResult device) {
      int succeeded = 0;
      int failed = 0;
      Point point = new Point();
      d.d.b_2 session;
      try {
         this.runOnUiThread(new ShowProgressRunnable(this));
         // The connection string is the device URL, a colon, serviceUuid, and fixed parameters
         // that turn off authentication and encryption.
         session = (d.d.b_2) d.c.a.c_2.a(device.url + ":" + serviceUuid
               + ";authenticate=false;encrypt=false;android=true;master=false");
         // 160 is the OBEX "OK" response code
         if(session.a(null).b() != 160) {
            com.android.mifileexplorer.settings.PathUtils.showToast(Integer.valueOf(R.string.check_connection));
            closeSession(session);
            return;
         }
      } catch (IOException e) {
         // An interrupted thread usually means the screen is being left, so no toast is shown.
         if(Thread.currentThread().isInterrupted()) {
            return;
         }
         com.android.mifileexplorer.settings.PathUtils.showToast(Integer.valueOf(R.string.check_connection));
         Log.e("BluetoothActivity", e.toString());
         return;
      } finally {
         // Skipped when interrupted, so no UI work is queued for a screen that is going away.
         if(!Thread.currentThread().isInterrupted()) {
            this.runOnUiThread(new HideProgressRunnable(this));
         }
      }

      this.runOnUiThread(new FinishRunnable(this));
      try {
         // point.x carries the file count into describePoint for the "copying x files" text.
         point.x = this.pendingUris.size();
         String title = com.android.mifileexplorer.fileops.AppStrings.getFormattedString(R.string.copying_x_files,
               new Object[]{com.android.mifileexplorer.settings.PathUtils.describePoint(point)}) + " " + device.name;
         Notification notification = new Notification(R.drawable.icon, title, System.currentTimeMillis());
         // FLAG_ONGOING_EVENT keeps the progress notification from being swiped away while files
         // are sent.
         notification.flags |= Notification.FLAG_ONGOING_EVENT;
         notification.contentView = new RemoteViews(this.getPackageName(), R.layout.notification_progress);
         notification.contentView.setTextViewText(R.id.notification_title, title);
         notification.contentView.setProgressBar(R.id.notification_progress, 100, 0, false);
         notification.contentView.setTextViewText(R.id.notification_percent, "0 %");
         notification.contentView.setViewVisibility(R.id.notification_pause, View.GONE);
         notification.contentView.setImageViewBitmap(R.id.notification_stop,
               com.android.mifileexplorer.fileops.SkinResources.getBitmap(R.drawable.icon));
         // Every progress update reuses the same id, so it replaces this notification instead of
         // adding new ones.
         AppImpl.postNotification(12234556, notification);

         // Each file is sent in its own operation, so one failure only adds to the failed count
         // and the loop goes on to the next file.
         for(Uri uri : (List<Uri>) this.pendingUris) {
            File file = new File(uri.getPath());
            String name = file.getName();
            d.d.d_2 operation = null;
            OutputStream out = null;
            InputStream in = null;
            try {
               // OBEX headers: name (1), type (66) and length (195)
               d.d.c_2 headers = session.d();
               headers.a(1, name);
               headers.a(66, com.android.util.HashUtils.getMimeType(com.android.mifileexplorer.settings.PathUtils.getFileExtension(name)));
               headers.a(195, Long.valueOf(file.length()));
               operation = session.d(headers);
               out = operation.g();
               in = new FileInputStream(file);
               long length = file.length();
               // The buffer is about a hundredth of the file but never under 8192 bytes, so a
               // large file gives roughly one progress step per read. Example: a 1,000,000-byte
               // file uses a 10,000-byte buffer.
               byte[] buffer = new byte[Math.max((int) length / 100, 8192)];
               long sent = 0L;
               AppImpl.postNotification(12234556, notification);
               int read;
               while((read = in.read(buffer)) != -1) {
                  out.write(buffer, 0, read);
                  sent += (long) read;
                  // percent is progress after this read, previousPercent progress before it. With
                  // the 1,000,000-byte example, the first read gives 1 and 0, so the view updates
                  // and shows "1 %"; the second gives 2 and 1 and also shows "1 %". Files shorter
                  // than the buffer are read in one chunk, so the bar is touched once.
                  int percent = (int) (100L * sent / length);
                  int previousPercent = (int) ((sent - read) * 100L / length);
                  // Posts only when the whole-number percentage changes, which limits notification
                  // updates to about one per percent.
                  if(previousPercent < percent) {
                     notification.contentView.setTextViewText(R.id.notification_title, name);
                     notification.contentView.setProgressBar(R.id.notification_progress, 100, previousPercent, false);
                     notification.contentView.setTextViewText(R.id.notification_percent,
                           Math.max(1, previousPercent) + " %");
                     AppImpl.postNotification(12234556, notification);
                  }
               }
               succeeded++;
            } catch (Exception e) {
               failed++;
            } finally {
               // Streams and the operation are closed after each file, whether it was sent or not.
               com.android.util.IoUtils.closeQuietly((Closeable) in);
               com.android.util.IoUtils.closeQuietly(out);
               if(operation != null) {
                  try {
                     operation.b();
                  } catch (Exception e) {
                     ;
                  }
               }
            }
         }

         // The progress notification is removed before the summary, which reports the final
         // counts.
         AppImpl.cancelNotification(12234556);
         // point.x now holds only the successes, for the "copied x files" title.
         point.x = succeeded;
         Notification result = new Notification(R.drawable.icon, "", System.currentTimeMillis());
         if(failed > 0) {
            // Vibrates only when at least one file failed.
            result.defaults |= Notification.DEFAULT_VIBRATE;
         }
         // Older platforms get auto-cancel; Honeycomb and later use a different flag value.
         if(!com.android.mifileexplorer.settings.PathUtils.isHoneycombOrLater()) {
            result.flags = Notification.FLAG_AUTO_CANCEL;
         } else {
            result.flags = 536870912;
         }
         result.setLatestEventInfo(this,
               com.android.mifileexplorer.fileops.AppStrings.getFormattedString(R.string.copied_x_files,
                     new Object[]{com.android.mifileexplorer.settings.PathUtils.describePoint(point)}),
               com.android.mifileexplorer.fileops.AppStrings.getPlainString(R.string.success) + ": " + succeeded + ", "
                     + com.android.mifileexplorer.fileops.AppStrings.getPlainString(R.string.failed) + ": " + failed,
               PendingIntent.getActivity(this, 0, new Intent(this, BrowseActivity.class), 0));
         // On Honeycomb and later the summary reuses the progress notification id; older versions
         // post it under a separate id.
         if(com.android.mifileexplorer.settings.PathUtils.isHoneycombOrLater()) {
            AppImpl.postNotification(12234556, result);
         } else {
            AppImpl.postNotification(12234656, result);
         }
      } catch (Exception e) {
         com.android.mifileexplorer.settings.PathUtils.showToast(Integer.valueOf(R.string.failed));
         Log.e("BluetoothActivity", e.toString());
      } finally {
         // The session is closed on every exit from this point, including when the loop or the
         // summary fails.
         if(session != null) {
            closeSession(session);
         }
      }
   }

   /** Disconnects the OBEX session and closes it; failures of either step are ignored. */
   private static void closeSession(d.d.b_2 session) {
      try {
         session.b(null);
      } catch (Exception e) {
         ;
      }
      try {
         session.b();
      } catch (Exception e) {
         ;
      }
   }

   /**
    * Shows and spins the spinner while loading, and shows the empty view only when loading has
    * stopped and the list has no devices.
    */
   void setLoading(boolean loading) {
      this.loadingSpinner.setVisibility(loading ? View.VISIBLE : View.GONE);
      if(loading) {
         this.loadingSpinner.startSpinning();
      } else {
         this.loadingSpinner.reset();
      }

      this.emptyView.setVisibility(!loading && this.deviceAdapter.isEmpty() ? View.VISIBLE : View.GONE);
   }

   /**
    * Builds a one-entry popup list with a scan action and shows it anchored at the toolbar's menu
    * button. A new list and adapter are made on each call.
    */
   final void showPopupMenu() {
      ArrayList items = new ArrayList();
      items.add(new com.android.mifileexplorer.dialog.ListItem(R.string.scan, null, com.android.mifileexplorer.fileops.AppStrings.getPlainString(R.string.scan)));
      com.android.mifileexplorer.a.SimpleItemAdapter adapter = new com.android.mifileexplorer.a.SimpleItemAdapter(this, items, R.dimen.popup_item_height);
      MiListView list = new MiListView(this);
      list.setAdapter(adapter);
      list.setOnItemClickListener(this.itemClickListener);
      this.popupMenu.setContent(list);
      this.popupMenu.showAt((View)this.findViewById(R.id.menu));
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.page_bluetooth);
      this.setTitle(com.android.mifileexplorer.fileops.AppStrings.getPlainString(R.string.obex_bluetooth));

      // getDefaultAdapter returns null on devices without Bluetooth; the resulting exception is
      // ignored, and the screen still opens.
      try {
         if(!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            BluetoothAdapter.getDefaultAdapter().enable();
         }
      } catch (Exception e) {
         ;
      }

      try {
         d.b.d_2.a("bluecove.android.context", this);
      } catch (Exception e) {
         ;
      }

      this.popupMenu = new com.android.mifileexplorer.dialog.PopupWindowHelper(this);
      this.deviceList = (MiListView)this.findViewById(R.id.list);
      // Both toolbar buttons below get the same click and long-click listeners.
      com.android.mifileexplorer.settings.PathUtils.setBackground(this.deviceList, com.android.mifileexplorer.fileops.SkinResources.getListItemBackground());
      this.deviceList.setOnItemClickListener(new BluetoothDeviceClickListener(this));
      this.deviceAdapter = new com.android.mifileexplorer.dialog.ResultAdapter(this, R.layout.item_simple);
      this.deviceList.setAdapter(this.deviceAdapter);
      this.loadingSpinner = (MiSpinner)this.findViewById(R.id.loadingView);
      this.emptyView = (TextView)this.findViewById(R.id.dialog_empty_view);
      this.emptyView.setTextColor(com.android.mifileexplorer.fileops.SkinResources.getColorProperty("dialog_primary_text"));
      this.emptyView.setText(com.android.mifileexplorer.fileops.AppStrings.getPlainString(R.string.no_item));
      ImageView button = (ImageView)this.findViewById(R.id.exit);
      button.setTag(com.android.mifileexplorer.fileops.AppStrings.getPlainString(R.string.exit));
      button.setPadding(0, 0, 0, 0);
      button.setScaleType(ImageView.ScaleType.CENTER);
      com.android.mifileexplorer.settings.PathUtils.setBackground(button, com.android.mifileexplorer.fileops.SkinResources.getActionButtonBackground());
      button.setImageDrawable(com.android.mifileexplorer.fileops.SkinResources.loadDrawable(R.drawable.button_back, false));
      button.setOnClickListener(this.clickListener);
      button.setOnLongClickListener(this.longClickListener);
      button = (ImageView)this.findViewById(R.id.menu);
      button.setTag(com.android.mifileexplorer.fileops.AppStrings.getPlainString(R.string.menu));
      button.setPadding(0, 0, 0, 0);
      button.setScaleType(ImageView.ScaleType.CENTER);
      com.android.mifileexplorer.settings.PathUtils.setBackground(button, com.android.mifileexplorer.fileops.SkinResources.getActionButtonBackground());
      button.setImageDrawable(com.android.mifileexplorer.fileops.SkinResources.loadDrawable(R.drawable.button_more, false));
      button.setOnClickListener(this.clickListener);
      button.setOnLongClickListener(this.longClickListener);
      TextView title = (TextView)this.findViewById(R.id.title);
      title.setTextColor(com.android.mifileexplorer.fileops.SkinResources.getColorProperty("nav_primary_text"));
      title.setText(this.getTitle());
      // Has to come after deviceAdapter and emptyView are set, because setLoading reads both; it
      // starts the screen in the idle state.
      this.setLoading(false);
      // Processes the launching intent last, once every view it depends on exists.
      this.handleIntent(this.getIntent());
   }

   @Override
   protected void onDestroy() {
      // Stops discovery so the scanner does not report to a destroyed activity.
      if(this.discoveryThread != null) {
         this.discoveryThread.interrupt();
         this.discoveryThread = null;
      }

      this.loadingSpinner.reset();
      if(this.workerThread != null && !this.workerThread.isInterrupted()) {
         this.workerThread.interrupt();
         this.workerThread = null;
      }

      // sendThread is only interrupted, not cleared; an interrupted send skips its toast and its
      // progress hiding.
      if(this.sendThread != null && !this.sendThread.isInterrupted()) {
         this.sendThread.interrupt();
      }

      super.onDestroy();
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      // Key code 4 is BACK: onBackPressed runs, and the event still goes on to the superclass. Key
      // code 82 is MENU: it toggles the popup and returns false without calling the superclass.
      if(keyCode == 4) {
         this.onBackPressed();
      } else if(keyCode == 82) {
         if(this.popupMenu != null && this.popupMenu.isShowing()) {
            this.popupMenu.dismiss();
         } else {
            this.showPopupMenu();
         }

         return false;
      }

      return super.onKeyDown(keyCode, event);
   }

   @Override
   protected void onNewIntent(Intent intent) {
      super.onNewIntent(intent);
      // A new SEND intent replaces pendingUris and restarts the background thread, just as at
      // creation.
      this.handleIntent(intent);
   }
}
