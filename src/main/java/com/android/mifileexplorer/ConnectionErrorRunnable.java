/*
 * Shows the result of a folder load that ended with an exception. On the main thread it refreshes
 * the tab's list, counts, progress indicator and empty view, then picks a dialog or message from
 * the exception type. Password, certificate, access, provider and login errors open a matching
 * dialog on the activity. Timeouts and unknown hosts show short messages, and anything else shows
 * the exception text.
 */
package com.android.mifileexplorer;

import android.widget.BaseAdapter;

import com.android.exceptions.AccessDeniedException;
import com.android.exceptions.ProviderException;
import com.android.exceptions.UntrustedCertificateException;
import com.android.mifileexplorer.a.ItemListController;
import com.android.mifileexplorer.archive.FtpSessionProvider;
import com.android.mifileexplorer.settings.PathUtils;
import com.android.miwidgets.BrowseListView;
import com.android.transfer.LoginRequiredException;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.commons.compress.PasswordRequiredException;
import org.apache.http.conn.ConnectTimeoutException;

class ConnectionErrorRunnable implements Runnable {
	final FolderLoader task;
	final ItemListController adapter;
	final BrowseListView view;
	final Exception exception;

	ConnectionErrorRunnable(FolderLoader task, ItemListController adapter, BrowseListView view, Exception exception) {
		this.task = task;
		this.adapter = adapter;
		this.view = view;
		this.exception = exception;
	}

	@Override
	public void run() {
		// If the loader's worker thread was interrupted, nothing at all is updated or shown.
		if (!this.task.worker.isInterrupted()) {
			((BaseAdapter) this.adapter).notifyDataSetChanged();
			this.task.activity.getBrowseController().updateCounts(this.view, this.task.itemCounts, true);
			this.task.activity.setProgressVisible(this.view, false);
			this.task.activity.updateEmptyState(this.view);
			// The checks run top to bottom, so only the first matching type is handled.
			if (this.exception instanceof PasswordRequiredException) {
				this.task.activity.showPasswordDialog(this.view, this.task.path);
			} else if (this.exception instanceof UntrustedCertificateException) {
				this.task.activity.showSslDialog(this.view, this.task.path);
			} else if (this.exception instanceof AccessDeniedException) {
				this.task.activity.showLockDialog(this.view, this.exception.getMessage());
			} else if (this.exception instanceof ProviderException) {
				// The reason carried by the exception is passed on as an FtpSessionProvider.
				this.task.activity.showEncfsDialog(this.view, (FtpSessionProvider) ((ProviderException) this.exception).reason);
			} else if (this.exception instanceof LoginRequiredException) {
				this.task.activity.showLoginDialog(this.view, this.task.path);
			} else if (this.exception instanceof SocketTimeoutException) {
				PathUtils.showMessage(Integer.valueOf(R.string.try_again));
			} else if (this.exception instanceof ConnectTimeoutException) {
				PathUtils.showMessage(Integer.valueOf(R.string.check_connection));
			} else if (exception.toString().startsWith("java.io.IOException: java.net.UnknownHostException")){
					PathUtils.showMessage(Integer.valueOf(R.string.check_connection));
			} else if (this.exception instanceof UnknownHostException){
				PathUtils.showMessage((Object)"Unknown Host");
			} else {
				String err = this.exception.toString();
				// Text after the last "Exception: " is shown, so "java.io.IOException: Disk full"
				// (index 10 plus 11 is 21) becomes "Disk full". Text without ": " is shown whole.
				PathUtils.showMessageWithDuration((Object) (err.contains(": ")?err.substring(err.lastIndexOf("Exception: ") + 11):err), 1);
			}
		}
	}
}
