package com.android.mifileexplorer;

import android.content.pm.PackageManager;

import com.android.util.UriUtils;
import com.android.mifileexplorer.a.FileListAdapter2;
import com.android.mifileexplorer.a.ItemListController;
import com.android.mifileexplorer.fileops.AppStrings;
import com.android.mifileexplorer.fileops.MediaCategory;
import com.android.mifileexplorer.fileops.MediaFileQuery;
import com.android.mifileexplorer.fileops.PackageUtils;
import com.android.mifileexplorer.fileops.TaskListener;
import com.android.mifileexplorer.settings.PathUtils;
import com.android.miwidgets.BrowseListView;

import java.util.Iterator;
import java.util.Set;

class InstallStateRunnable implements Runnable {
	final BrowseController owner;
	final Set items;
	final boolean installing;
	final ItemListController adapter;
	final BrowseListView listView;

	InstallStateRunnable(BrowseController owner, Set items,
			boolean installing, ItemListController adapter,
			BrowseListView listView) {
		this.owner = owner;
		this.items = items;
		this.installing = installing;
		this.adapter = adapter;
		this.listView = listView;
	}

	@Override
	public void run() {
		Thread thread = Thread.currentThread();
		boolean success;
		boolean installAllowed = AppImpl.fileOps.isRootAvailable();
		int total = this.items.size();
		Iterator iterator = this.items.iterator();
		int failed = 0;
		int done = 0;
		while (iterator.hasNext()) {
			FileItem fileItem = (FileItem) iterator.next();
			// Checked before each file, so an interrupted run stops between files and still posts
			// the summary for the files handled so far.
			if (thread.isInterrupted()) {
				break;
			}
			if (installAllowed || this.installing) {
				PackageUtils.showInstallNotification(PackageUtils.getAppLabel(fileItem.getPath2(), PackageManager.GET_UNINSTALLED_PACKAGES), this.installing, 1111);
			}
			success = PackageUtils.installOrUninstall(fileItem.getPath2(), this.installing);
			done++;
			if (installAllowed) {
				if (success) {
					// A successful uninstall is reported as a removed file only when the list
					// shows an app path, /data/app or /system/app; an install never removes a row.
					if (!(this.installing || (!PathUtils.isAppPath(this.adapter.getPath()) && !this.adapter.getPath().equals("/data/app") && !this.adapter.getPath().equals("/system/app")))) {
						TaskListener taskListener = this.owner.activity.getThreadManager().getListener();
						if (taskListener != null) {
							taskListener.onFileRemoved(fileItem);
						}
					}
				} else {
					failed++;
				}
			}
		}
		if (this.installing || installAllowed) {
			// The summary shows successes out of the set size: 5 files with 1 failure and no
			// interruption give 4 of 5. When isRootAvailable was false, failures are not counted,
			// so every attempted file counts as a success.
			AppImpl.showNotification(null, AppStrings.getPlainString(this.installing ? R.string.installation_completed : R.string.uninstallation_completed), AppStrings.getFormattedString(this.installing ? R.string.installation_completed_desc : R.string.uninstallation_completed_desc, new Object[]{Integer.valueOf(done - failed), Integer.valueOf(total)}), R.drawable.icon, 1111);
			if (this.adapter instanceof FileListAdapter2) {
				MediaCategory category = MediaFileQuery.categoryOf(UriUtils.toUri(this.adapter.getPath()));
				// The reload is posted to the list's handler, and only for media lists in the
				// package or APK category.
				if (category == MediaCategory.PACKAGE || category == MediaCategory.APK) {
					this.listView.handler.post(new ReloadRunnable(this));
				}
			}
		}
	}
}
