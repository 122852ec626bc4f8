/*
 * Drains the loader's queue on the worker thread until it is empty or the loader is marked idle,
 * blocking on the queue while paused. Each request whose layout still shows its item is reset and
 * scanned through FileSystemRegistry. onLoaded fires only if the layout is still bound afterwards,
 * failures reset the item, and every polled item is unpinned.
 */
package com.android.mifileexplorer.a;

import com.android.mifileexplorer.archive.FileSystemRegistry;

class LoadWorker implements Runnable {
	final ItemLoader loader;

	LoadWorker(ItemLoader itemLoader) {
		loader = itemLoader;
	}

	@Override
	public void run() {
		loader.idle = false;

		while(!loader.queue.isEmpty() && !loader.idle) {
			if(loader.paused) {
				synchronized(loader.queue) {
					try {
						loader.queue.wait();
					}
					catch(InterruptedException e) {
						// An interrupt while paused ends the loop, and the worker then marks
						// itself idle.
						break;
					}
				}

				continue;
			}

			LoadRequest request;

			synchronized(loader.queue) {
				request = (LoadRequest) loader.queue.poll();
			}

			if(request != null) {
				// Skip requests whose layout has since been bound to another item
				if(request.item.hashCode() == request.layout.itemHash) {
					try {
						request.item.reset();

						FileSystemRegistry.getRaw(request.item.getPath2()).scanFolder(request.item, request.layout, loader.listener);

						request.item.loaded = true;
						// Checked again because the layout may be rebound while the scan runs.
						if(request.item.hashCode() == request.layout.itemHash) {
							loader.listener.onLoaded(request.item, request.layout);
						}
					}
					catch(Exception e) {
						request.item.reset();
					}
				}

				request.item.pinned = false;
			}
		}

		loader.idle = true;
	}
}
