package com.android.http.server.handler;

import com.android.mifileexplorer.FileItem;
import com.android.mifileexplorer.archive.FileSystemRegistry;
import com.android.mifileexplorer.settings.PathUtils;

import f.a.b.e_2;
import f.a.b.g.h_2;
import f.a.b.n.k;
import f.a.b.r;
import f.a.b.u;

public class DownloadHandler implements k {

    private FileItem file;

    public DownloadHandler(FileItem file) {
        this.file = file;
    }

    @Override
    public void a(r request, u response, f.a.b.n.d_2 context) {

        try {

            String filePath = PathUtils.getName(file.getPath2());

            if (!file.getPath().equals(filePath)) {
                response.a(404);
            } else {
                e_2 range;

                range = request.d("Range");

                if (range == null) {
                    response.a(200);
                    response.a(new h_2(
                            FileSystemRegistry.getRaw(file.getPath2()).openInputStream(file, 0L),
                            file.getModified()));
                } else {

                    long start = 0;
                    long end = -1;
                    if (!range.d().startsWith("bytes=")) {
                        throw new Exception();
                    }

                    final String rangeValue = range.d().substring(6);
                    final int dashPos = rangeValue.indexOf('-');

                    if (dashPos > 0) {

                        try {
                            start = Long.parseLong(rangeValue.substring(0, dashPos));

							if (start >= file.getModified()) {
								response.a(416);
								return;
							}

                            end = Long.parseLong(rangeValue.substring(dashPos + 1));
                        } catch (NumberFormatException e) {
                        }
                    }

                    if (end < 0) {
                        end = file.getModified() - 1;

                    }

                    response.b("Content-Range", "bytes " + start + "-" + end + "/" + file.getModified());
                    long newLen = Math.max(0, end - start + 1);

                    response.a(206);
                    response.a(new h_2(FileSystemRegistry.getRaw(file.getPath2()).openInputStream(file, start), (int) newLen));

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            response.a(403);
        }
    }
}
