/*
 * Builds the storage usage display for a path on a background task and hands it to the pager. A
 * special URI maps to one media category with a single entry. The internal or external media root
 * gets one entry per default category, and any other path gets one MISC entry with its used size.
 * The task is polled for interruption between steps so it can stop early, and the animation starts
 * only when forced or when the pager shows a different path.
 */
package com.android.mifileexplorer.activities;

import com.android.util.CancellableTask;
import com.android.util.UriUtils;
import com.android.mifileexplorer.AppImpl;
import com.android.mifileexplorer.StorageInfo;
import com.android.mifileexplorer.StorageType;
import com.android.mifileexplorer.fileops.AppStrings;
import com.android.mifileexplorer.fileops.MediaCategory;
import com.android.mifileexplorer.fileops.MediaFileQuery;
import com.android.mifileexplorer.fileops.MediaQuery;
import com.android.mifileexplorer.fileops.SkinResources;
import com.android.mifileexplorer.fileops.StorageLocation;
import com.android.mifileexplorer.archive.FileSystemRegistry;
import com.android.mifileexplorer.settings.PathUtils;

class StorageStatsRunnable implements Runnable {
	final BrowseActivity activity;
	final String path;
	final boolean force;

	StorageStatsRunnable(final BrowseActivity activity, final String path, final boolean force) {
		this.activity = activity;
		this.path = path;
		this.force = force;
	}

	@Override
	public void run() {
		final CancellableTask task = CancellableTask.currentTask();
		final boolean isFile = PathUtils.isSpecialUri(path);
		StorageInfo storageInfo;
		MediaCategory category = null;
		if (isFile) {
			category = MediaFileQuery.categoryOf(UriUtils.parse(path));
			final String categoryLabel = AppStrings.getPlainString(category.getLabelRes());
			storageInfo = new StorageInfo(path, categoryLabel, StorageType.SD_CARD);
		} else
			storageInfo = FileSystemRegistry.getRaw(path).getFileInfo(path);
		// The pager's tag is compared with the path's hash, so the same path is not redrawn unless
		// force is set; startAnimation below receives that same hash.
		if (force || activity.pager.getTagPath() != storageInfo.path.hashCode()) {
			activity.pager.cancelAnimation();
			if (storageInfo.path.equals(MediaFileQuery.getInternalRoot()) || storageInfo.path.equals(MediaFileQuery.getExternalRoot())) {
				final MediaFileQuery mediaCached = activity.browseController.getNavigator();
				long used = 0;
				for (final MediaCategory item : MediaCategory.getDefaultCategories()) {
					if (task.isInterrupted())
						return;
					// When none of the three checks passes, the DOCUMENT, ARCHIVE and APK
					// categories are left out.
					if (PathUtils.isOtherFileSupported() || PathUtils.isHoneycombOrLater() || (item != MediaCategory.DOCUMENT && item != MediaCategory.ARCHIVE && item != MediaCategory.APK)) {
						long usedCat;
						long totalCat;
						if (item == MediaCategory.MISC) {
							// MISC takes the storage's used size minus the sum of the categories
							// added before it, never below 0. For example, 10 GB used with 7 GB
							// counted gives 3 GB, and 12 GB counted gives 0. Its total is passed
							// as -1.
							usedCat = Math.max(0, storageInfo.used - used);
							totalCat = -1;
						} else {
							final MediaQuery query = mediaCached
									.getStats(item, storageInfo.path.equals(MediaFileQuery.getInternalRoot()) ? StorageLocation.INTERNAL : StorageLocation.EXTERNAL);
							usedCat = query.maxSize;
							totalCat = query.minSize;
							used += usedCat;
						}
						if (task.isInterrupted())
							return;
						activity.pager.addEntry(SkinResources.loadDrawable(item.getIconRes(), false), AppStrings.getPlainString(item.getLabelRes()), usedCat, totalCat);
					}
				}
			} else if (isFile) {
				final MediaQuery mu = activity.browseController.getNavigator().getStats(category, StorageLocation.EXTERNAL);
				activity.pager.addEntry(SkinResources.loadDrawable(MediaFileQuery.categoryOf(UriUtils.parse(path)).getIconRes(), false), storageInfo.label, mu.maxSize, mu.minSize);
				StorageInfo ss;
				// Package stats are sized against the volume containing "/", all other categories
				// against the primary volume. The storage info then takes that volume's total and
				// available space, with the category's maxSize as the used size.
				if (category == MediaCategory.PACKAGE)
					ss = AppImpl.cacheManager.volumeContaining("/");
				else
					ss = AppImpl.cacheManager.getPrimaryVolume();
				storageInfo.setSizes(ss.total, mu.maxSize);
				storageInfo.available = ss.available;
			} else
				activity.pager.addEntry(SkinResources.loadDrawable(MediaCategory.MISC.getIconRes(), false), AppStrings.getPlainString(MediaCategory.MISC.getLabelRes()), storageInfo.used, -1);
			if (task.isInterrupted())
				return;
			activity.pager.startAnimation(storageInfo.path.hashCode(), storageInfo.total, storageInfo.available, task);
		}
	}
}
