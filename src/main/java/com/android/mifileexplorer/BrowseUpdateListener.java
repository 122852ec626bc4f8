/*
 * Receives callbacks from background file operations and hands each one to the main thread by
 * posting a runnable on its Handler. Progress, conflict prompts, task start, errors and completion
 * each get their own runnable, which works on the activity's progress dialog or tabs. File change
 * and removal first update the folder cache and the adapters of tabs that show the file's parent
 * folder on the calling thread. Only the list redraw is posted.
 */
package com.android.mifileexplorer;

import android.os.Handler;

import com.android.mifileexplorer.activities.BrowseActivity;
import com.android.mifileexplorer.a.ItemListController;
import com.android.mifileexplorer.fileops.OperationTask;
import com.android.mifileexplorer.fileops.OperationType;
import com.android.mifileexplorer.fileops.ResultCallback;
import com.android.mifileexplorer.fileops.TaskListener;
import com.android.mifileexplorer.settings.PathUtils;
import com.android.miwidgets.BrowseListView;

import java.util.List;

public class BrowseUpdateListener implements TaskListener {
	/**
	 * The no-argument Handler binds to the looper of the constructing thread, so this listener
	 * must be built on the main thread for the posted UI work to run there.
	 */
	private final Handler handler = new Handler();
	final BrowseActivity browseActivity;
	public BrowseUpdateListener(BrowseActivity browseActivity) {
		this.browseActivity = browseActivity;
	}
	@Override
	public void onProgress(long totalSize, long doneSize, float speed, String message) {
		// Each report posts its own runnable, and the runnables run in the order they were posted.
		this.handler.post(new ProgressUpdateRunnable2(this, totalSize, doneSize, speed, message));
	}

	@Override
	public void onFileChanged(FileItem file) {
		if (file != null) {
			this.browseActivity.getBrowseController().updateFolderCache(file, false);
			int tabCount = this.browseActivity.getPager().getChildCount();
			// Every pager page is checked. Only tabs whose path equals the file's parent folder
			// mark the file and get a refresh posted.
			for (int i = 0; i < tabCount; i++) {
				BrowseListView browseListView = (BrowseListView) this.browseActivity.getPager().getPageView(i);
				ItemListController itemListController = (ItemListController) browseListView.getAdapter();
				if (itemListController.getPath().equals(file.getParentPath())) {
					itemListController.onItemChecked(file, true);
					handler.post(new RefreshAdapterRunnable(this, itemListController, browseListView));
				}
			}
		}
	}

	@Override
	public void onOperation(FileItem sourceFile, FileItem destFile, OperationType operation, ResultCallback callback) {
		// The user's choice from the conflict dialog later reaches the callback through
		// DiffResultCallback.
		handler.post(new ShowDiffDialogRunnable(this, operation, sourceFile, destFile, callback));
	}

	@Override
	public void onTaskStart(OperationTask operation) {
		// With neither a notification nor a progress dialog there is nowhere to show the task, so
		// only a message is shown.
		if (operation.notification == null && this.browseActivity.getThreadManager().getProgressDialog() == null) {
			PathUtils.showMessage((Object)"Problem! Notification & Operation Dialog >> null");
		} else {
			boolean paused = operation.paused;
			// The task's paused flag is read here, at start time, and handed to the dialog
			// runnable.
			handler.post(new OperationDialogRunnable(this, paused, operation));
		}
	}

	@Override
	public void onTaskError(OperationTask operation, String sourcePath, String destPath) {
		operation.sourceName = sourcePath;
		operation.sourcePath = destPath;
		handler.post(new UpdateStatusRunnable(this, sourcePath, destPath));
	}

	@Override
	public void onTaskFinished(OperationTask operation, boolean success, String sourcePath,
							   String destPath, OperationType operationType, List selectedPaths) {
		handler.post(new OperationFinishedRunnable(this, sourcePath, destPath, success, operationType, selectedPaths, operation));
	}

	@Override
	public void onFileRemoved(FileItem file) {
		if (file != null) {
			this.browseActivity.getBrowseController().updateFolderCache(file, true);
			int tabCount = this.browseActivity.getPager().getChildCount();
			for (int i = 0; i < tabCount; i++) {
				BrowseListView browseListView = (BrowseListView) this.browseActivity.getPager().getPageView(i);
				ItemListController itemListController = (ItemListController) browseListView.getAdapter();
				if (itemListController.getPath().equals(file.getParentPath())) {
					// Unlike onFileChanged, the file is unchecked here and a
					// RefreshAdapterRunnable2 is posted.
					itemListController.onItemUnchecked(file);
					handler.post(new RefreshAdapterRunnable2(this, itemListController, browseListView));
				}
			}
		}
	}
}
