/*
 * Answers every request that no more specific handler claims, mapping the decoded URI onto
 * rootPath. A request passes, in order: an optional exact Authorization check; PUT/POST uploads
 * handled by UploadParser with an UploadWriter; parent-segment rejection; lookup through
 * FileSystemRegistry; a trailing-slash redirect for directories; an index file or an HTML listing
 * for directories; and finally file streaming with ETag, If-None-Match and single-range support.
 * The listing template is loaded once and cached on the handler, and one FileComparator is shared
 * across requests.
 */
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

import org.apache.commons.compress.archivers.ArchiveException;
import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;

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

public class FileHandler implements HttpRequestHandler
{
    /**
     * Every decoded request path is joined with this root to reach the item to serve or the upload
     * target.
     */
    private final String rootPath;
    /**
     * Stays null until loaded; if loading fails it stays null and the next listing tries again.
     */
    private String indexTemplate;
    /**
     * Null or empty turns authentication off; otherwise the Authorization header must equal this
     * string exactly, scheme included.
     */
    private String authHeader;

    private FileComparator sorter = new FileComparator();

    public FileHandler(String directory, String basicAuthHeader)
    {
        this.rootPath = directory;
        this.authHeader = basicAuthHeader;
    }

    /**
     * Reads server/index.htm and replaces its $lang: tokens with localized strings before caching
     * it. The result is used as a String.format pattern, so any literal percent sign in it must be
     * written as %%.
     */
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
                // Closes the asset stream on success and on failure alike.
                IoUtils.closeQuietly((Closeable) in);
            }
        }
        return this.indexTemplate;
    }


    /**
     * Splits on both kinds of slash, so a segment of exactly ".." is found either way: "a/../b"
     * and "a\..\b" match, while "a..b" does not.
     */
    private static boolean hasParentSegment(String p)
    {
        for (String segment : p.split("[/\\\\]"))
        {
            if (segment.equals(".."))
                return true;
        }
        return false;
    }

    /**
     * Encodes each path segment for an href while keeping the slashes. Spaces become %20 rather
     * than URLEncoder's "+", and other tokens go through URLEncoder, so "/My Docs/a&b.txt" becomes
     * "/My%20Docs/a%26b.txt".
     */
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

    /**
     * Builds the HTML listing for a directory whose decoded URI path, ending in "/", is
     * directoryName. The link list, the device name with the available and total space of the
     * containing volume, and the name itself fill the index template.
     */
    private String renderDirectory(String directoryName, FileItem file)
            throws ProviderException, ArchiveException, IOException, InterruptedException
    {

        String parentDirectory = null;
        if (directoryName.length() > 1)
        {
            // Drops the trailing slash to find the parent: "/a/b/" gives "/a/", "/a/" gives "/",
            // and "/" alone gets no parent link.
            String parentDirName = directoryName.substring(0,
                    directoryName.length() - 1);
            int slashIndex = parentDirName.lastIndexOf('/');
            if (slashIndex >= 0 && slashIndex < parentDirName.length())
            {
                parentDirectory = directoryName
                        .substring(0, slashIndex + 1);
            }

        }
        // Gets the directory's entries through addRecent on its display path and sorts that list
        // in place.
        List<FileItem> files = FileSystemRegistry.getRaw(file.getDisplayPath()).addRecent(file.getDisplayPath());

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
                // directoryName already ends in "/", so the entry name is appended directly, and
                // every link is an absolute path.
                String path = directoryName + currentFile.getPath();

                if (currentFile.isDirectory())
                {
                    path += "/";
                    // Names are HTML-escaped for display, while hrefs are percent-encoded by
                    // encodeUrl.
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
                    // The value from getModified() is shown here as the entry's size.
                    buf.append(PathUtils.formatSize(currentFile.getModified()));
                    buf.append(")</span></li>");
                }
            }
        }

        // The header line shows the available space of the volume holding this directory, then its
        // total space.
        StorageInfo cs = AppImpl.cacheManager.volumeContaining(file.getPath2());
        long total = cs.available;
        String totalStr = PathUtils.formatSize(total);

        String title = PathUtils.getDeviceName();
        String safeDirectoryName = TextUtils.htmlEncode(directoryName);
        // The arguments fill the template in order: the escaped name twice, the device name with
        // the space line, then the list items.
        return String.format(loadIndexTemplate(), safeDirectoryName, safeDirectoryName, title +
                "<br/>" + totalStr + " / " + PathUtils.formatSize(cs.total), buf.toString());
    }

    @Override
    public void handle(HttpRequest request, HttpResponse response, HttpContext context)
            throws UnsupportedEncodingException
    {
        // Uppercased with a fixed locale so the comparisons below do not depend on the device
        // language.
        String method = request.getRequestLine().getMethod()
                .toUpperCase(Locale.ENGLISH);

        final String requestUri = request.getRequestLine().getUri();

        // The query string is cut off before decoding, so an encoded "?" in a name stays part of
        // the path; URLDecoder also turns "+" into a space.
        final String decodedPath = URLDecoder.decode(requestUri.indexOf('?') >= 0
                ? requestUri.substring(0, requestUri.indexOf('?')) : requestUri, "UTF-8");

        final String fileToServe = PathUtils.joinPath(rootPath, decodedPath);

        // This check runs before every other branch, so uploads need the header too.
        if (!TextUtils.isEmpty(authHeader))
        {
            Header authMatch = request.getFirstHeader("Authorization");

            if (authMatch == null || !(authMatch.getValue().equals(authHeader)))
            {
                response.setStatusCode(401);
                response.setEntity(new ByteArrayEntity("<html><body>UNAUTHORIZED</body></html>".getBytes("UTF-8")));
                response.addHeader("WWW-Authenticate", "Basic");
                return;
            }
        }

        if ("PUT".equals(method) || "POST".equals(method))
        {
            // The upload target directory is fileToServe itself, so the decoded path must contain
            // no ".." segment.
            if (hasParentSegment(decodedPath))
            {
                response.setStatusCode(403);
                response.setEntity(new ByteArrayEntity(("FORBIDDEN: Won't write to ../.").getBytes("UTF-8")));
                return;
            }
            // A PUT or POST without an enclosed entity returns below without a status or body
            // being set here.
            if (request instanceof HttpEntityEnclosingRequest)
            {
                try
                {
                    final UploadParser upload = new UploadParser();
                    // UploadWriter saves each file part into fileToServe; any exception from
                    // parsing or writing gives a 500 that carries its message.
                    upload.parse(request, new UploadWriter(this, fileToServe));

                    response.setStatusCode(200);

                    response.setEntity(new ByteArrayEntity(AppStrings.getPlainString(R.string.operation_finished).getBytes("UTF-8")));

                }
                catch (final Exception e)
                {
                    response.setStatusCode(500);
                    response.setEntity(new ByteArrayEntity(("SERVER INTERNAL ERROR: IOException: " + e.getMessage()).getBytes("UTF-8")));
                }

            }
            return;
        }

        // The raw, still-encoded URI is kept for the redirect Location and for the listing; only
        // the query is removed.
        String path = requestUri.trim().replace(File.separatorChar, '/');
        if (path.indexOf('?') >= 0)
        {
            path = path.substring(0, path.indexOf('?'));
        }

        // Both forms are tested: "/%2e%2e/x" has no "../" in raw form, but it decodes to "/../x",
        // which hasParentSegment catches.
        if (path.startsWith("src/main") || path.endsWith("src/main") || path.contains("../") || hasParentSegment(decodedPath))
        {
            response.setStatusCode(403);
            response.setEntity(new ByteArrayEntity(("FORBIDDEN: Won't serve ../ for security reasons.").getBytes("UTF-8")));
        }
        else
        {

            // The registry picks the file system for the joined path, then findItem resolves it;
            // null means nothing exists there.
            FileItem file = FileSystemRegistry.getRaw(fileToServe).findItem(fileToServe);
            if (file == null)
            {
                response.setStatusCode(404);
                response.setEntity(new ByteArrayEntity(("Error 404, file not found.").getBytes("UTF-8")));
            }
            else if (file.isDirectory() && !path.endsWith("/"))
            {
                // renderDirectory and its parent link assume a trailing slash, so "/music" is sent
                // on to "/music/" first; a 307 keeps the request method.
                path += "/";

                response.setStatusCode(307);
                response.addHeader("Location", path);
                byte[] msg = ("<html><body>Redirected: <a href=\"" + path + "\">" + path
                        + "</a></body></html>").getBytes("UTF-8");
                response.setEntity(new ByteArrayEntity(msg));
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
                        // Candidates are tried in list order, index.html before index.htm, and the
                        // first one that exists wins.
                        for (Object entry : new IndexFileList(this))
                        {
                            String indexFile = (String) entry;
                            String indexPath = PathUtils.joinPath(file.getDisplayPath(), indexFile);

                            if (FileSystemRegistry.getRaw(indexPath).findItem(indexPath) != null)
                            {
                                indexFileName = indexFile;
                                break;
                            }
                        }

                        // Index file present; otherwise list the directory if it is readable
                        if (indexFileName != null)
                        {
                            // The index file is served below like any other file
                            String indexPath = PathUtils.joinPath(file.getDisplayPath(), indexFileName);
                            // file now points to the index page, so the ETag and range logic below
                            // applies to that page.
                            file = FileSystemRegistry.getRaw(indexPath).findItem(indexPath);
                        }
                        else
                        {
                            // Without an index file, only a readable directory is listed; any
                            // other directory gets a 403.
                            if (file.isReadable())
                            {
                                response.setStatusCode(200);

                                response.addHeader("Content-Type", "text/html");

                                // Decoded: the links are encoded again by encodeUrl
                                response.setEntity(new ByteArrayEntity(renderDirectory(URLDecoder.decode(path, "UTF-8"), file).getBytes("UTF-8")));

                                return;
                            }
                            else
                            {
                                response.setStatusCode(403);
                                response.setEntity(new ByteArrayEntity(("FORBIDDEN: No directory listing.").getBytes("UTF-8")));
                                return;
                            }
                        }
                    }

                    // File; check if accessible/unmodified
                    String etag = Integer.toHexString((file.getDisplayPath() + file.getSize() + file.getModified()).hashCode());

                    // start stays -1 when there is no Range header, which selects the whole-file
                    // branch below. The tag above hashes the display path, size and modified
                    // value, so changing any of them usually changes the tag.
                    long start = -1;
                    long end = -1;
                    Header range;

                    range = request.getFirstHeader("Range");

                    if (range != null)
                    {
                        // Once a Range header is present start is 0, so any Range yields a 206. A
                        // header that is not "bytes=" followed by a leading number, such as
                        // "bytes=-500", serves the whole file as a 206 from byte 0.
                        start = 0;
                        final String rangeValue = range.getValue();

                        if (rangeValue.startsWith("bytes="))
                        {
                            final String rangeValue_2 = rangeValue.substring("bytes=".length());
                            final int dashPos = rangeValue_2.indexOf('-');

                            if (dashPos > 0)
                            {
                                try
                                {
                                    start = Long.parseLong(rangeValue_2.substring(0, dashPos));
                                    // With "bytes=100-" the end parse fails after start is set,
                                    // which leaves start at 100 and end at -1, read below as "to
                                    // the end".
                                    end = Long.parseLong(rangeValue_2.substring(dashPos + 1));
                                }
                                catch (final NumberFormatException e)
                                {
                                }

                            }

                        }
                    }

                    // The value from getModified() serves as the file length for the body and for
                    // every Content-Range.
                    long size = file.getModified();
                    if (range == null || start < 0)
                    {

                        // Check if file is unmodified
                        final Header ifNoneMatch = request.getFirstHeader("if-none-match");

                        // The header value is matched as an exact string, with no quotes, against
                        // the tag this handler sends.
                        if (ifNoneMatch != null && etag.equals(ifNoneMatch.getValue()))
                        {
                            response.setStatusCode(304);
                            return;
                        }

                        //Serve whole file
                        response.addHeader("ETag", etag);
                        response.setStatusCode(200);
                        response.setEntity(new InputStreamEntity(FileSystemRegistry.getRaw(file.getPath2()).openStream(file, 0L), size));
                    }
                    else
                    {
                        // With size 1000, "bytes=1000-" or any later start gets a 416 with
                        // Content-Range "bytes 0-0/1000" and no body.
                        if (start >= size)
                        {
                            // Range not satisfiable
                            response.setStatusCode(416);
                            response.addHeader("Content-Range", "bytes 0-0/" + size);
                            response.addHeader("ETag", etag);
                        }
                        else
                        {
                            // A missing end, or one past the file, is clamped: "bytes=200-5000" on
                            // 1000 bytes becomes 200-999, so newLen is 800.
                            if (end < 0 || end >= size)
                            {
                                end = size - 1;
                            }

                            long newLen = end - start + 1;
                            // A reversed range such as "bytes=500-100" gives a negative length,
                            // which is clamped here to an empty body.
                            if (newLen < 0)
                            {
                                newLen = 0;
                            }

                            // openStream starts at the byte offset, and the entity then sends
                            // exactly newLen bytes.
                            InputStream dataIn = FileSystemRegistry.getRaw(file.getPath2()).openStream(file, start);

                            response.setStatusCode(206);
                            response.addHeader("Content-Range", "bytes " + start + "-" + end + "/" + size);
                            response.addHeader("ETag", etag);
                            response.setEntity(new InputStreamEntity(dataIn, newLen));
                        }
                    }
                }
                catch (Exception e)
                {
                    // Any failure while choosing or opening the content becomes a 403.
                    response.setStatusCode(403);
                    response.setEntity(new ByteArrayEntity(("FORBIDDEN: Reading file failed.").getBytes("UTF-8")));
                }
            }
        }
    }
}
