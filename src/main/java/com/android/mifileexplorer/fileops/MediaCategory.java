/*
 * Media categories, each pairing a drawable for its colour marker with a string label; some share
 * a drawable, as ALL does with MISC and APK does with PACKAGE.
 */
package com.android.mifileexplorer.fileops;

import com.android.mifileexplorer.R;

public enum MediaCategory {
	ALL(R.drawable.category_color_other, R.string.media_all), 
	AUDIO(R.drawable.category_color_audio, R.string.media_audio),
	VIDEO(R.drawable.category_color_video, R.string.media_video),
	IMAGE(R.drawable.category_color_image, R.string.media_image),
	DOCUMENT(R.drawable.category_color_doc, R.string.media_document),
	ARCHIVE(R.drawable.category_color_archive, R.string.media_archive),
	APK(R.drawable.category_color_apk, R.string.media_apk),
	MISC(R.drawable.category_color_other, R.string.media_misc),
	PACKAGE(R.drawable.category_color_apk, R.string.media_package);

	private int iconRes;
	private int labelRes;

	private MediaCategory(int iconRes, int labelRes) {
		this.iconRes = iconRes;
		this.labelRes = labelRes;
	}

	public int getIconRes() {
		return iconRes;
	}

	public int getLabelRes() {
		return labelRes;
	}

	/**
	 * Leaves out ALL and PACKAGE and builds a fresh array on each call, so a caller may change it
	 * freely.
	 */
	public static MediaCategory[] getDefaultCategories() {
		return new MediaCategory[] { AUDIO, VIDEO, IMAGE, DOCUMENT, ARCHIVE,
				APK, MISC };
	}
}
