/*
 * Receives the parts of a multipart upload from UploadParser. Non-file fields are read and
 * discarded, and each file part is written under its bare name into the target directory, after
 * which a broadcast reports the new file.
 */
package com.android.http.server.handler;

import com.android.mifileexplorer.ServerUpdateBroadcaster;
import com.android.mifileexplorer.settings.PathUtils;
import com.android.net.http.server.upload.UploadCallback;
import com.android.util.IoUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

class UploadWriter implements UploadCallback
{
    final FileHandler owner;
    final String targetDir;

    UploadWriter(FileHandler owner, String targetDir)
    {
        this.owner = owner;
        this.targetDir = targetDir;
    }

    @Override
    public void drainStream(String fieldName, InputStream in)
            throws IOException
    {
        IoUtils.readString(in, 4096);
    }

    @Override
    public void saveFile(String fieldName, InputStream inputStream, String fileName, String contentType, Map headers)
            throws IOException
    {
        // Strips any client-side directory, split at / or \, so "C:\pics\a.jpg" becomes "a.jpg"; a
        // name that ends in a separator becomes empty.
        final String baseName = fileName == null ? "" : fileName.substring(
                Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\')) + 1);
        if (baseName.length() == 0 || baseName.equals(".") || baseName.equals(".."))
        {
            // Empty, "." and ".." names are refused; the exception reaches FileHandler, which
            // answers with a 500.
            throw new FileNotFoundException(fileName);
        }

        final String outFilePath = PathUtils.joinPath(targetDir, baseName);

        IoUtils.copyToFile(inputStream, new File(outFilePath),16384, null);

        ServerUpdateBroadcaster.broadcastAdded(outFilePath);

    }
}
