package com.android.mifileexplorer;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

import com.android.util.IoUtils;
import com.android.mifileexplorer.archive.FileSystemRegistry;
import com.android.mifileexplorer.settings.BitmapUtils;
import com.android.mifileexplorer.settings.PathUtils;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.InputStream;

class WallpaperSetRunnable implements Runnable {
	final BrowseController owner;
	final FileItem item;

	WallpaperSetRunnable(BrowseController owner, FileItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public void run() {
		InputStream stream = null;
		try {
			WallpaperManager manager = WallpaperManager.getInstance(this.owner.activity);
			stream = FileSystemRegistry.getRaw(this.item.getPath2()).openStream(this.item, 0);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inScaled = false;
			// The first pass reads only the image bounds, which the sample size needs. That pass
			// uses up the stream, so a new one is opened for the real decode.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(new BufferedInputStream(stream), null, options);
			IoUtils.closeQuietly((Closeable) stream);
			stream = FileSystemRegistry.getRaw(this.item.getPath2()).openStream(this.item, 0);
			Point screenSize = AppImpl.getScreenSize();
			options.inSampleSize = BitmapUtils.computeSampleSize(options, screenSize.x, screenSize.y);
			options.inJustDecodeBounds = false;
			// RGB_565 stores 2 bytes per pixel instead of 4, so a 2000x1500 bitmap takes about 6
			// MB rather than 12 MB.
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inDither = false;
			manager.setBitmap(BitmapUtils.decodeStream(new BufferedInputStream(stream), options));
			PathUtils.showToast(R.string.done);
		} catch (Exception e) {
			PathUtils.showToast(R.string.failed);
		} finally {
			IoUtils.closeQuietly((Closeable) stream);
		}
	}
}
