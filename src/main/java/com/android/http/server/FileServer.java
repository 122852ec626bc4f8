package com.android.http.server;

import com.android.mifileexplorer.FileItem;
import com.android.mifileexplorer.archive.FileSystemRegistry;
import com.android.http.server.handler.DownloadHandler;

import f.a.b.n.h_2;

public class FileServer extends f.a.b.j.a_2 {

    private static FileServer instance = null;

    public FileServer(h_2 httpproc, f.a.b.b_2 reuseStrategy) {
        super(httpproc, reuseStrategy, null, null, null, false);
    }

    public static FileServer getInstance(FileItem file) {
        if (null == instance) {

            try {
                instance = new FileServer(null, null);
                instance.a(30000);
                instance.c(FileSystemRegistry.getRaw(file.getPath2()).getEndpoint());
                instance.a("/*", new DownloadHandler(file));
                instance.d();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return instance;
    }
}
