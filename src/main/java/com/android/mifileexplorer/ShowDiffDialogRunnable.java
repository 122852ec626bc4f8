/*
 * Shows the file-exists dialog for a conflicting pair on the main thread, using the activity that
 * AppImpl reports as current. Both files are bound with their parent folders formatted for
 * display. The user's choice goes back through DiffResultCallback to the stored ResultCallback.
 */
package com.android.mifileexplorer;

import com.android.mifileexplorer.fileops.OperationType;
import com.android.mifileexplorer.fileops.ResultCallback;
import com.android.mifileexplorer.dialog.FileExistsDialog;

class ShowDiffDialogRunnable implements Runnable {
	ShowDiffDialogRunnable(final BrowseUpdateListener browseUpdateListener, OperationType operationType,
						   FileItem fileItem, FileItem fileItem2, ResultCallback resultCallback) {
		this.listener = browseUpdateListener;
		this.operationType = operationType;
		this.fileA = fileItem;
		this.fileB = fileItem2;
		this.callback = resultCallback;
	}

	@Override
	public void run() {
		FileExistsDialog dialog = new FileExistsDialog(AppImpl.getCurrentActivity(), this.operationType);
		// fileA is the source and fileB the destination, as passed by
		// BrowseUpdateListener.onOperation.
		dialog.bindFiles(this.fileA, this.fileB, BrowseController.getDisplayPath(this.fileA.getParentPath(), false), BrowseController.getDisplayPath(this.fileB.getParentPath(), false));
		dialog.setListener(new DiffResultCallback(this));
		dialog.show();
	}

	final BrowseUpdateListener listener;
	final OperationType operationType;
	final FileItem fileA;
	final FileItem fileB;
	final ResultCallback callback;
}
