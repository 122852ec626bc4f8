/*
 * Runs one shared loopback HTTP server that streams a single FileItem through a DownloadHandler
 * mapped to every path. The first call to getInstance builds, configures and starts the server,
 * taking the buffer size from the file system that holds the file. Later calls reuse the running
 * server and only register a new handler.
 */
package com.android.http.server;

import com.android.mifileexplorer.FileItem;
import com.android.mifileexplorer.archive.FileSystemRegistry;
import com.android.http.server.handler.DownloadHandler;

import org.apache.http.ConnectionReuseStrategy;
import org.apache.http.protocol.HttpProcessor;

public class FileServer extends LoopbackServer {

    private static FileServer instance = null;

    public FileServer(HttpProcessor httpproc, ConnectionReuseStrategy reuseStrategy) {
        super(httpproc, reuseStrategy, null, null, null, false);
    }

    public static FileServer getInstance(FileItem file) {
        if (null == instance) {

            try {
                instance = new FileServer(null, null);
                instance.setTimeout(30000);
                instance.setBufferSize(FileSystemRegistry.getRaw(file.getPath2()).getBufferSize());
                instance.register("/*", new DownloadHandler(file));
                instance.start();
            } catch (Exception e) {
                e.printStackTrace();
                // Reset so that a failed start is tried again on the next call; this call returns
                // null.
                instance = null;
            }
        } else {
            // Each media file opened later replaces the one streamed before
            instance.register("/*", new DownloadHandler(file));
        }

        return instance;
    }
}
