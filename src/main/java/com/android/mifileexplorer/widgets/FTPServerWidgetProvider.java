/*
 * Builds the home-screen widget that starts the FTP server service when tapped and shows an on or
 * off icon matching FTPServerService.isRunning(). onUpdate redraws every widget id it is given
 * through updateWidget.
 */
package com.android.mifileexplorer.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.RemoteViews;

import com.android.mifileexplorer.R;
import com.android.mifileexplorer.fileops.SkinResources;
import com.android.mifileexplorer.services.FTPServerService;

public class FTPServerWidgetProvider extends AppWidgetProvider {

    public static void updateWidget(final Context context, final AppWidgetManager appWidgetManager, int appWidgetId) {
        final RemoteViews v = new RemoteViews(context.getPackageName(), R.layout.widget_ftp);
        // Launch ftp server
        final Intent serviceInt = new Intent(context, FTPServerService.class);
        serviceInt.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 132465);
        // PendingIntent.getService delivers the intent through startService. With request code
        // 132465 and flags 0, an equal existing PendingIntent is reused rather than replaced.
        final PendingIntent pending = PendingIntent.getService(context, 132465, serviceInt, 0);
        v.setOnClickPendingIntent(R.id.widget_ftp_toggle, pending);
        final BitmapFactory.Options opts = new BitmapFactory.Options();
        // ARGB_4444 stores two bytes per pixel instead of the default four, which halves the icon
        // bitmap's memory.
        opts.inPreferredConfig = Bitmap.Config.ARGB_4444;
        final Bitmap bmp = FTPServerService.isRunning() ? SkinResources.loadBitmap(R.drawable.icon_widget_ftp_on, opts) : SkinResources.loadBitmap(R.drawable.icon_widget_ftp_off,
                opts);
        v.setImageViewBitmap(R.id.widget_ftp_switch, bmp);
        // Replaces the widget's whole view, so the click intent and icon are set fresh on each
        // update.
        appWidgetManager.updateAppWidget(appWidgetId, v);
    }

    @Override
    public void onUpdate(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
        // Every id gets an identical view, because updateWidget reads only the server state and
        // not the id.
        for (int i : appWidgetIds) {
            updateWidget(context, appWidgetManager, i);
        }
    }
}
