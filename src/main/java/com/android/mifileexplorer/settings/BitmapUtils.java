/*
 * Decodes, scales, crops, saves and draws bitmaps used as file thumbnails, sized by
 * defaultThumbSize. decodeFile wraps a file in a buffered stream and passes it to decodeStream,
 * which closes the stream and turns decode failures into null. decodeSampled adds a bounds-only
 * pass, a sample size from computeSampleSize and up to three retries on top of decodeFile. Video
 * thumbnails come from ThumbnailUtils, looked up by reflection. saveAndReload writes a bitmap to a
 * file, recycles it and decodes the file again.
 */
package com.android.mifileexplorer.settings;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.android.mifileexplorer.AppImpl;
import com.android.mifileexplorer.R;
import com.android.util.IoUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BitmapUtils {
	/**
	 * Pixel size read once, at class load, from the app context's dimension resource.
	 */
	public static final int defaultThumbSize = AppImpl.appContext.getResources().getDimensionPixelSize(R.dimen.default_thumb);

	/**
	 * Returns null for an empty path, for SDK levels below 8, or when the reflective call throws;
	 * the exception is printed.
	 */
	public static Bitmap loadVideoThumbnail(String path) {
		Bitmap thumb = null;
		if (!TextUtils.isEmpty(path)) {
			try {
				if (PathUtils.getSdkInt() >= 8) {
					thumb = createVideoThumbnail(path, MediaStore.Video.Thumbnails.MICRO_KIND);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return thumb;
	}

	/**
	 * Stretches to a dstSize square without keeping the aspect ratio; a null source passes through
	 * as null, and the source is not recycled.
	 */
	public static Bitmap scaleToSquare(Bitmap src, int dstSize) {
		if (src == null)
			return null;

		Bitmap scaledBitmap = Bitmap.createScaledBitmap(src, dstSize, dstSize, true);
		return scaledBitmap;
	}

	/**
	 * Takes the centered square of the shorter side. For 400x300: size 300, x = 200 - 150 = 50, y
	 * = 0. When a new bitmap is returned, the source is recycled, so callers must not use it
	 * afterwards.
	 */
	public static Bitmap cropToSquare(Bitmap src) {

		if (src == null) {
			return null;
		}

		Bitmap dst;
		int x, y;
		int size;

		if (src.getWidth() >= src.getHeight()) {

			size = src.getHeight();
			x = src.getWidth() / 2 - src.getHeight() / 2;
			y = 0;

		} else {
			size = src.getWidth();
			x = 0;
			y = src.getHeight() / 2 - src.getWidth() / 2;
		}

		dst = Bitmap.createBitmap(src, x, y, size, size);
		if (!dst.equals(src)) {
			src.recycle();
		}

		return dst;
	}

	/**
	 * Decodes through a 16 KB buffer. OutOfMemoryError and other exceptions leave the result null,
	 * and the caller's stream is closed in every case, including success.
	 */
	public static Bitmap decodeStream(InputStream is, BitmapFactory.Options opts) {
		Bitmap b = null;
		try {
			if (opts != null) {
				b = BitmapFactory.decodeStream(new BufferedInputStream(is, 16 * 1024), null, opts);
			} else
				b = BitmapFactory.decodeStream(new BufferedInputStream(is, 16 * 1024));
		} catch (OutOfMemoryError e) {} catch (Exception e) {

		} finally {
			IoUtils.closeQuietly((Closeable) is);
		}
		return b;
	}

	public static Bitmap decodeThumbnailStream(InputStream is) {
		return scaleToSquare(decodeStream(is, defaultOptions()), defaultThumbSize);
	}

	public static Bitmap decodeFile(File file, BitmapFactory.Options opts) {
		// Rounds the length down to whole KB, caps it at 16 KB and floors it at 100 bytes: 5000
		// bytes gives 4096, 20000 gives 16384, and 500 gives 100.
		int size = (int) Math.max(Math.min(file.length() / 1024 * 1024, 16 * 1024), 100);
		FileInputStream fis = null;
		BufferedInputStream bis = null;
		Bitmap b = null;
		try {
			fis = new FileInputStream(file);
			bis = new BufferedInputStream(fis, size);
			// A null opts falls back to defaultOptions; a missing file leaves b null.
			b = decodeStream(bis, opts != null ? opts : defaultOptions());
		} catch (FileNotFoundException e) {} finally {
			IoUtils.closeQuietly((Closeable) fis);
			IoUtils.closeQuietly((Closeable) bis);
		}
		return b;
	}

	/**
	 * RGB_565 drops alpha and uses half the memory of ARGB_8888; inScaled false stops density
	 * scaling.
	 */
	public static BitmapFactory.Options defaultOptions() {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = false;
		opts.inScaled = false;
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		opts.inDither = false;
		opts.inPurgeable = false;
		return opts;
	}

	public static Bitmap decodeSampled(File imageFile) {
		// Decode image size
		BitmapFactory.Options opts = defaultOptions();
		opts.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, this pass only fills outWidth and outHeight, which
		// computeSampleSize reads.
		decodeFile(imageFile, opts);

		// Calculate inSampleSize
		opts.inSampleSize = computeSampleSize(opts, defaultThumbSize, defaultThumbSize);

		// Decode bitmap with inSampleSize set
		opts.inJustDecodeBounds = false;

		Bitmap decoded = null;

		int tries = 3;

		// At most three attempts. A null result or an OutOfMemoryError doubles inSampleSize (for
		// example 4, then 8, then 16) after requesting GC, while any other exception stops the
		// loop.
		while (tries-- > 0) {
			try {
				decoded = decodeFile(imageFile, opts);
				if (decoded != null)
					break;
				System.gc();
				opts.inSampleSize *= 2;
			} catch (OutOfMemoryError e) {
				System.gc();
				opts.inSampleSize *= 2;
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}
		}

		return decoded;
	}

	/**
	 * Returns 1 unless a side exceeds the target; otherwise it returns the smaller of the rounded
	 * ratios. For 1000x600 with a 100x100 target, the ratios are 10 and 6, so the result is 6. A
	 * side far below the target can round to 0.
	 */
	public static int computeSampleSize(BitmapFactory.Options options, int targetWidth, int targetHeight) {

		// Raw height and width of image
		int inSampleSize = 1;
		final int inHeight = options.outHeight;
		final int inWidth = options.outWidth;

		if (inHeight > targetHeight || inWidth > targetWidth) {

			int reqHeight = targetHeight;
			int reqWidth = targetWidth;

			// Calculate ratios of height and width to requested height and
			// width
			final int heightRatio = Math.round((float) inHeight / (float) reqHeight);
			final int widthRatio = Math.round((float) inWidth / (float) reqWidth);

			// Choose the smallest ratio as inSampleSize value
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}

		return inSampleSize;
	}

	/**
	 * Reflection exceptions propagate to the caller; loadVideoThumbnail catches them.
	 */
	public static Bitmap createVideoThumbnail(String filePath, int kind)
			throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		Class<?> clazz = Class.forName("android.media.ThumbnailUtils");
		Method createVideoThumbnail = clazz.getMethod("createVideoThumbnail", String.class, int.class);
		Bitmap bitmap = (Bitmap) createVideoThumbnail.invoke(null, filePath, kind);
		return bitmap;
	}

	public static Bitmap createLetterBitmap(String letter) {

		String word = letter;
		// Uppercases the first character. The pattern and the replacement are quoted, so regex
		// metacharacters are treated literally. An empty string throws at charAt(0).
		word = word.replaceFirst(Pattern.quote(String.valueOf(word.charAt(0))),
				Matcher.quoteReplacement(String.valueOf(Character.toUpperCase(word.charAt(0)))));

		Bitmap bitmap = Bitmap.createBitmap(defaultThumbSize, defaultThumbSize, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);

		int color = Color.LTGRAY;
		int width = canvas.getWidth();
		int x = width / 2;

		// background
		Paint paintBg = new Paint();
		paintBg.setAntiAlias(true);
		paintBg.setStyle(Paint.Style.FILL);
		paintBg.setColor(color);
		canvas.drawRect(new Rect(0, 0, width, canvas.getHeight()), paintBg);

		Paint paintFg = new Paint();
		paintFg.setAntiAlias(true);
		paintFg.setStyle(Paint.Style.FILL);
		paintFg.setColor(Color.WHITE);
		paintFg.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
		paintFg.setTextAlign(Paint.Align.CENTER);
		float textSize = 200;
		float textWidth = width;
		// shrink the text until it fits the width
		do {
			paintFg.setTextSize(textSize);
			textWidth = paintFg.measureText(word);
			textSize -= 5;
		} while (textWidth >= width);
		// baseline that centers the text vertically
		int y = (int) ((canvas.getHeight() / 2) - ((paintFg.descent() + paintFg.ascent()) / 2));

		// get text dimension
		Rect bounds = new Rect();
		paintFg.getTextBounds(word, 0, word.length(), bounds);

		// draw text in center (vertical and horizontal)
		canvas.drawText(word, x, y, paintFg);

		return bitmap;
	}

	/**
	 * Deletes any existing file, compresses PNG at quality 100 and other formats at 80, and
	 * recycles the source even if writing failed. It then always decodes dst, so the result
	 * reflects whatever the file holds.
	 */
	public static Bitmap saveAndReload(final Bitmap src, final File dst, final Bitmap.CompressFormat format) {
		if (src == null) {
			return null;
		}

		if (!src.isRecycled()) {
			BufferedOutputStream stream = null;
			try {
				// Create new file
				if (dst.exists()) {
					dst.delete();
				}

				stream = new BufferedOutputStream(new FileOutputStream(dst));
				// Compress and recycle bitmap, file is now saved
				src.compress(format, format == Bitmap.CompressFormat.PNG ? 100 : 80, stream);

			} catch (final Exception e) {
				e.printStackTrace();
			} finally {
				IoUtils.closeQuietly(stream);
				src.recycle();
			}
		}

		try {
			return decodeFile(dst, defaultOptions());
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * A 3x3 ARGB_8888 bitmap keeps transparency; setAlpha after setColor replaces the color's own
	 * alpha.
	 */
	public static Bitmap createColorBitmap(int color, int alpha) {
		Rect rect = new Rect(0, 0, 3, 3);
		Bitmap b = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(b);
		Paint paint = new Paint();
		paint.setColor(color);
		paint.setAlpha(alpha);
		canvas.drawRect(rect, paint);
		return b;
	}

	/**
	 * Returns null for a null or recycled bitmap; otherwise it copies with the same config and
	 * mutability.
	 */
	public static Bitmap copyBitmap(Bitmap bitmap) {
		return bitmap != null && !bitmap.isRecycled() ? bitmap.copy(bitmap.getConfig(), bitmap.isMutable()) : null;
	}
}
