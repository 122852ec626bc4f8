/*
 * Declares one operation step that acts on a source item and a destination item and may fail with
 * provider, archive, I/O or interrupt errors.
 */
package com.android.mifileexplorer.fileops;

import com.android.mifileexplorer.FileItem;
import com.android.exceptions.ProviderException;

import org.apache.commons.compress.archivers.ArchiveException;

import java.io.IOException;

interface FileAction {
    void apply(FileItem src, FileItem dst) throws ProviderException, ArchiveException,
            IOException, InterruptedException;
}
