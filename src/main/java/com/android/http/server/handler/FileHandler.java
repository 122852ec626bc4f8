package com.android.http.server.handler;

import android.text.TextUtils;

import com.android.mifileexplorer.AppImpl;
import com.android.mifileexplorer.FileComparator;
import com.android.mifileexplorer.FileItem;
import com.android.mifileexplorer.R;
import com.android.mifileexplorer.StorageInfo;
import com.android.mifileexplorer.archive.FileSystemRegistry;
import com.android.mifileexplorer.fileops.AppStrings;
import com.android.mifileexplorer.fileops.SkinResources;
import com.android.mifileexplorer.settings.PathUtils;
import com.android.net.http.server.upload.UploadParser;
import com.android.exceptions.ProviderException;
import com.android.util.IoUtils;

import f.a.b.e_2;
import f.a.b.g.d_2;
import f.a.b.g.h_2;
import f.a.b.m_2;
import f.a.b.n.k;
import f.a.b.r;
import f.a.b.u;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

public class FileHandler implements k
{
    private final String rootPath;
    private String indexTemplate;
    private String authHeader;

    private FileComparator sorter = new FileComparator();

    public FileHandler(String directory, String basicAuthHeader)
    {
        this.rootPath = directory;
        this.authHeader = basicAuthHeader;
    }

    private String loadIndexTemplate()
    {
        if (this.indexTemplate == null)
        {
            InputStream in = null;
            try
            {
                in = SkinResources.openAsset("server" + "/index.htm");
                indexTemplate = IoUtils.readString(in, 16384);

                indexTemplate = indexTemplate.replace("$lang:directory"
                        , AppStrings.getPlainString(R.string.directory))
                        .replace("$lang:done"
                                , AppStrings.getPlainString(R.string.done))
                        .replace("$lang:failed"
                                , AppStrings.getPlainString(R.string.failed))
                        .replace("$lang:upload"
                                , AppStrings.getPlainString(R.string.upload));

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                IoUtils.closeQuietly((Closeable) in);
            }
        }
        return this.indexTemplate;
    }


    private static boolean hasParentSegment(String p)
    {
        for (String segment : p.split("[/\\\\]"))
        {
            if (segment.equals(".."))
                return true;
        }
        return false;
    }

    private String encodeUrl(String url)
    {
        String newUrl = "";
        StringTokenizer st = new StringTokenizer(url, "/ ", true);
        while (st.hasMoreTokens())
        {
            String tok = st.nextToken();
            if (tok.equals("/"))
                newUrl += "/";
            else if (tok.equals(" "))
                newUrl += "%20";
            else
            {
                try
                {
                    newUrl += URLEncoder.encode(tok, "UTF-8");
                }
                catch (UnsupportedEncodingException uee)
                {
                }
            }
        }
        return newUrl;
    }

    private String renderDirectory(String directoryName, FileItem file)
            throws ProviderException, f.a.a.a.a.b_2, IOException, InterruptedException
    {

        String parentDirectory = null;
        if (directoryName.length() > 1)
        {
            String parentDirName = directoryName.substring(0,
                    directoryName.length() - 1);
            int slashIndex = parentDirName.lastIndexOf('/');
            if (slashIndex >= 0 && slashIndex < parentDirName.length())
            {
                parentDirectory = directoryName
                        .substring(0, slashIndex + 1);
            }

        }
        List<FileItem> files = FileSystemRegistry.getRaw(file.getDisplayPath()).listFiles(file.getDisplayPath());

        Collections.sort(files, sorter);

        StringBuilder buf = new StringBuilder();

        if (null != parentDirectory || files.size() > 0)
        {
            if (null != parentDirectory)
            {
                buf.append("<li><a rel=\"directory\" href=\"")
                        .append(parentDirectory)
                        .append("\"><span class=\"dirname\">..</span></a></b></li>");
            }
            for (FileItem currentFile : files)
            {
                String path = directoryName + currentFile.getPath();

                if (currentFile.isDirectory())
                {
                    path += "/";
                    buf.append("<li><a rel=\"directory\" href=\"")
                            .append(encodeUrl(path))
                            .append("\"><span class=\"dirname\">")
                            .append(TextUtils.htmlEncode(currentFile.getPath())).append("/")
                            .append("</span></a></b></li>");
                }
                else
                {
                    buf.append("<li><a href=\"").append(encodeUrl(path))
                            .append("\"><span class=\"filename\">")
                            .append(TextUtils.htmlEncode(currentFile.getPath()))
                            .append("</span></a>");
                    buf.append("&nbsp;<span class=\"filesize\">(");
                    buf.append(PathUtils.formatSize(currentFile.getModified()));
                    buf.append(")</span></li>");
                }
            }
        }

        StorageInfo cs = AppImpl.cacheManager.getStorageInfo(file.getPath2());
        long total = cs.available;
        String totalStr = PathUtils.formatSize(total);

        String title = PathUtils.getDisplayTitle();
        return String.format(loadIndexTemplate(), directoryName, directoryName, title +
                "<br/>" + totalStr + " / " + PathUtils.formatSize(cs.total), buf.toString());
    }

    @Override
    public void a(r request, u response, f.a.b.n.d_2 context)
            throws UnsupportedEncodingException
    {
        String method = request.h().a()
                .toUpperCase(Locale.ENGLISH);

        final String requestUri = request.h().c();

        final String decodedPath = URLDecoder.decode(requestUri, "UTF-8");

        final String fileToServe = PathUtils.join(rootPath, decodedPath);

        if (!TextUtils.isEmpty(authHeader))
        {
            e_2 authMatch = request.d("Authorization");

            if (authMatch == null || !(authMatch.d().equals(authHeader)))
            {
                response.a(401);
                response.a(new d_2("<html><body>UNAUTHORIZED</body></html>".getBytes("UTF-8")));
                response.b("WWW-Authenticate", "Basic");
                return;
            }
        }

        if ("PUT".equals(method) || "POST".equals(method))
        {
            if (hasParentSegment(decodedPath))
            {
                response.a(403);
                response.a(new d_2(("FORBIDDEN: Won't write to ../.").getBytes("UTF-8")));
                return;
            }
            if (request instanceof m_2)
            {
                try
                {
                    final UploadParser upload = new UploadParser();
                    upload.parse(request, new UploadWriter(this, fileToServe));

                    response.a(200);

                    response.a(new d_2(AppStrings.getPlainString(R.string.operation_finished).getBytes("UTF-8")));

                }
                catch (final Exception e)
                {
                    response.a(500);
                    response.a(new d_2(("SERVER INTERNAL ERROR: IOException: " + e.getMessage()).getBytes("UTF-8")));
                }

            }
            return;
        }

        String path = requestUri.trim().replace(File.separatorChar, '/');
        if (path.indexOf('?') >= 0)
        {
            path = path.substring(0, path.indexOf('?'));
        }

        if (path.startsWith("src/main") || path.endsWith("src/main") || path.contains("../") || hasParentSegment(decodedPath))
        {
            response.a(403);
            response.a(new d_2(("FORBIDDEN: Won't serve ../ for security reasons.").getBytes("UTF-8")));
        }
        else
        {

            FileItem file = FileSystemRegistry.getRaw(fileToServe).getFile(fileToServe);
            if (file == null)
            {
                response.a(404);
                response.a(new d_2(("Error 404, file not found.").getBytes("UTF-8")));
            }
            else if (file.isDirectory() && !path.endsWith("/"))
            {
                path += "/";

                response.a(307);
                response.b("Location", path);
                byte[] msg = ("<html><body>Redirected: <a href=\"" + path + "\">" + path
                        + "</a></body></html>").getBytes("UTF-8");
                response.a(new d_2(msg));
            }
            else
            {

                try
                {
                    // Directory?
                    if (file.isDirectory())
                    {
                        // Is index file.
                        String indexFileName = null;
                        for (Object entry : new IndexFileList(this))
                        {
                            String indexFile = (String) entry;
                            String indexPath = PathUtils.join(file.getDisplayPath(), indexFile);

                            if (FileSystemRegistry.getRaw(indexPath).getFile(indexPath) != null)
                            {
                                indexFileName = indexFile;
                                break;
                            }
                        }

                        // Index file present; otherwise list the directory if it is readable
                        if (indexFileName != null)
                        {

                            response.a(200);
                            response.a(new d_2("aaaaaaa".getBytes("UTF-8")));
                            return;
                        }
                        else
                        {
                            if (file.isReadable())
                            {
                                response.a(200);

                                response.b("Content-Type", "text/html");

                                response.a(new d_2(renderDirectory(path, file).getBytes("UTF-8")));

                                return;
                            }
                            else
                            {
                                response.a(403);
                                response.a(new d_2(("FORBIDDEN: No directory listing.").getBytes("UTF-8")));
                                return;
                            }
                        }
                    }

                    // File; check if accessible/unmodified
                    String etag = Integer.toHexString((file.getDisplayPath() + file.getSize() + file.getModified()).hashCode());

                    long start = -1;
                    long end = -1;
                    e_2 range;

                    range = request.d("Range");

                    if (range != null)
                    {
                        start = 0;
                        final String rangeValue = range.d();

                        if (rangeValue.startsWith("bytes="))
                        {
                            final String rangeValue_2 = rangeValue.substring("bytes=".length());
                            final int dashPos = rangeValue_2.indexOf('-');

                            if (dashPos > 0)
                            {
                                try
                                {
                                    start = Long.parseLong(rangeValue_2.substring(0, dashPos));
                                    end = Long.parseLong(rangeValue_2.substring(dashPos + 1));
                                }
                                catch (final NumberFormatException e)
                                {
                                }

                            }

                        }
                    }

                    long size = file.getModified();
                    if (range == null || start < 0)
                    {

                        // Check if file is unmodified
                        final e_2 ifNoneMatch = request.d("if-none-match");

                        if (ifNoneMatch != null && etag.equals(ifNoneMatch.d()))
                        {
                            response.a(304);
                            return;
                        }

                        //Serve whole file
                        response.b("ETag", etag);
                        response.a(200);
                        response.a(new h_2(FileSystemRegistry.getRaw(file.getPath2()).openInputStream(file, 0L), size));
                    }
                    else
                    {
                        if (start >= size)
                        {
                            // Range not satisfiable
                            response.a(416);
                            response.b("Content-Range", "bytes 0-0/" + size);
                            response.b("ETag", etag);
                        }
                        else
                        {
                            if (end < 0)
                            {
                                end = size - 1;
                            }

                            long newLen = end - start + 1;
                            if (newLen < 0)
                            {
                                newLen = 0;
                            }

                            InputStream dataIn = FileSystemRegistry.getRaw(file.getPath2()).openInputStream(file, start);

                            response.a(206);
                            response.b("Content-Range", "bytes " + start + "-" + end + "/" + size);
                            response.b("ETag", etag);
                            response.a(new h_2(dataIn, newLen));
                        }
                    }
                }
                catch (Exception e)
                {
                    response.a(403);
                    response.a(new d_2(("FORBIDDEN: Reading file failed.").getBytes("UTF-8")));
                }
            }
        }
    }
}
