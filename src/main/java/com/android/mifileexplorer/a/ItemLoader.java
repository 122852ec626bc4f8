/*
 * Runs item loads in the background: load pins an item, queues a LoadRequest for it and its
 * layout, and starts a below-normal-priority LoadWorker thread when none is active. The worker
 * drains the queue and waits on it while paused. resume and load wake it through notifyAll on the
 * queue, and release interrupts it and drops the shared instance.
 */
package com.android.mifileexplorer.a;

import com.android.mifileexplorer.FileItem;
import com.android.miwidgets.MiItemLayout;

import java.util.concurrent.ConcurrentLinkedQueue;

public class ItemLoader {
	final ConcurrentLinkedQueue queue = new ConcurrentLinkedQueue();
	boolean idle = true;
	private static ItemLoader instance;
	/**
	 * One listener serves all queued requests; each load call replaces it.
	 */
	LoadListener listener;
	private final Runnable worker = new LoadWorker(this);
	private Thread thread;
	boolean paused;

	private ItemLoader() {
	}

	public static ItemLoader getInstance() {
		if(instance == null) {
			instance = new ItemLoader();
		}

		return instance;
	}

	public static void release() {
		if(instance != null) {
			instance.stopLoading();
			instance = null;
		}
	}

	private void stopLoading() {
		if(thread != null && !idle) {
			thread.interrupt();
		}

		idle = true;
		notifyQueue();
	}

	private void notifyQueue() {
		synchronized(queue) {
			queue.notifyAll();
		}
	}

	public void load(FileItem item, MiItemLayout view, LoadListener loadListener) {
		listener = loadListener;
		item.pinned = true;
		synchronized(queue) {
			queue.add(new LoadRequest(this, item, view));
		}

		// Start a new worker when none is running
		if(thread == null || idle) {
			thread = new Thread(worker, "data_loader");
			thread.setPriority(Thread.NORM_PRIORITY - 1);
			idle = false;
			thread.start();
		}

		if(!paused) {
			notifyQueue();
		}

	}

	public void pause() {
		paused = true;
	}

	public void resume() {
		paused = false;
		notifyQueue();
	}
}
