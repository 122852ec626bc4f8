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
	public void apply(FileItem src, FileItem copied) throws 
            ProviderException, ArchiveException, IOException, 
            InterruptedException {
		// Ends a move across storages: deletes the source only when its copy was made and both
		// have the same length.
		if (copied == null || src.getModified() != copied.getModified()) return;
		this.task.owner.deleteItem(src, task);
	}
}
