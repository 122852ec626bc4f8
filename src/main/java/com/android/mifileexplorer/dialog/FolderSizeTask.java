/*
 * Computes a folder's totals for FileInfoDialog on a background thread. It descends through each
 * provider's addRecent listing, counts folders in owner.screenSize.y and files in screenSize.x,
 * and sums getModified values into owner.startTime. Text updates are posted to owner.handler at
 * most once per 100 ms, with a final update when the walk ends. The walk stops once
 * owner.sizeThread no longer refers to this thread or the thread is interrupted.
 */
package com.android.mifileexplorer.dialog;

import android.graphics.Point;

import com.android.mifileexplorer.FileItem;
import com.android.mifileexplorer.R;
import com.android.mifileexplorer.archive.FileSystemRegistry;
import com.android.mifileexplorer.fileops.AppStrings;
import com.android.mifileexplorer.settings.PathUtils;

import java.util.List;

class FolderSizeTask implements Runnable {
	final FileInfoDialog owner;
	FileItem item;
	private long lastUpdate;
	Thread thread;
	
	public FolderSizeTask(FileInfoDialog owner, FileItem item) {
		this.owner = owner;
		this.lastUpdate = 0;
		this.item = item;
	}

	private void scan(FileItem entry) {
        // When a newer task replaces owner.sizeThread, this older one returns on its next step.
        if (!thread.equals(owner.sizeThread) || thread.isInterrupted()) {
            return;
        }
        
		if (entry.isDirectory()) {
			owner.screenSize.y ++;
			final String statusText = PathUtils.describePoint(owner.screenSize);
			final long now = System.currentTimeMillis();
			if (now - lastUpdate > 100) {
				lastUpdate = now;
				// Removing queued callbacks first leaves only the newest text pending.
				owner.handler.removeCallbacksAndMessages(null);
				owner.handler.post(new SetTextRunnable(this, statusText));
			}
			
			try {
				// A listing that throws is skipped silently, so its folder adds nothing more.
				List<FileItem> list = FileSystemRegistry.get(entry.getPath2(), true).addRecent(entry.getPath2());
				if (list != null) {
					for (FileItem item : list) {
                        if (!thread.equals(owner.sizeThread) || thread.isInterrupted()) {
                            return;
                        }
						scan(item);
					}
				}
			} catch (Exception e) {
				
			}
		} else {
			owner.startTime += entry.getModified();
			owner.screenSize.x ++;
			final String sizeText = owner.formatSize(owner.startTime);
			final String statusText = PathUtils.describePoint(owner.screenSize);
			final long now = System.currentTimeMillis();
			if (now - lastUpdate > 100) {
				lastUpdate = now;
				owner.handler.removeCallbacksAndMessages(null);
				owner.handler.post(new SetTextPairRunnableAlt(this, sizeText, statusText));
			}
		}
	}
	@Override
	public void run() {
		thread = Thread.currentThread();
		owner.startTime = 0;
		// y starts at -1 so the scanned folder itself is not counted; a folder with two subfolders
		// ends at y = 2.
		owner.screenSize = new Point(0, -1);
		scan(item);
		owner.handler.removeCallbacksAndMessages(null);
		owner.handler.post(new SetTextPairRunnable(this,
				owner.formatSize(owner.startTime), 
				(owner.screenSize.x <= 0 && owner.screenSize.y <= 0) ? AppStrings.getPlainString(R.string.no_item) : PathUtils.describePoint(owner.screenSize)));
	}
	
}
