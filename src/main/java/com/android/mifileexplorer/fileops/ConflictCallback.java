package com.android.mifileexplorer.fileops;

import com.android.exceptions.ProviderException;
import com.android.mifileexplorer.FileItem;

import org.apache.commons.compress.archivers.ArchiveException;

import java.io.IOException;

class ConflictCallback implements FileAction {
    final OperationTask task;
    
    ConflictCallback(OperationTask op) {
        this.task = op;
    }

	@Override
	public void apply(FileItem dest, FileItem src) throws 
            ProviderException, ArchiveException, IOException, 
            InterruptedException {
		// Deletes the existing destination only when a source is given and both have the same
		// modified time.
		if (src == null || dest.getModified() != src.getModified()) return;
		this.task.owner.deleteItem(dest, task);
	}
}
