/*
 * Presents FTP servers saved as bookmarks as a CachedStorage file system, with a pool of client
 * objects shared by every operation. Each operation gets a client from updateEntry. updateEntry
 * either reuses a pooled client that passes its checks and has its a flag clear, or builds,
 * configures and logs in a new one from the bookmark's properties, then changes into the needed
 * folder. updateEntry sets the client's a flag, and each operation clears it in finally. On
 * failure, releaseClient calls e() on the client and removes it from the pool. pruneClients and
 * disconnect act on the whole pool.
 */
package com.android.mifileexplorer.archive;

import android.text.TextUtils;
import android.util.Log;

import com.android.mifileexplorer.AppImpl;
import com.android.mifileexplorer.Bookmark;
import com.android.mifileexplorer.FileItem;
import com.android.mifileexplorer.fileops.LocationType;
import com.android.mifileexplorer.settings.DeleteMode;
import com.android.mifileexplorer.settings.PathUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

public class FtpFileProvider extends CachedStorage {
    /**
     * Taken from h() of the first client built and passed to i() on every later client, so the
     * whole pool shares one value.
     */
    private String host;
    /**
     * The copy buffer for writeStream is 256 KiB by default. A bookmark's buffer property, given
     * in KiB, replaces it; for example, buffer=64 gives 65536 bytes.
     */
    private int bufferSize = 0x40000;
    /**
     * A raw Set shared by all operations, so each read casts the entry back to c.c_2.
     */
    private Set clients = new HashSet();

    protected FtpFileProvider() {
    }

    /**
     * Matches by identity rather than equals, calls e() on the match and removes it. A null
     * client, or one not in the pool, is ignored.
     */
    private void releaseClient(c.c_2 client) {
        if (client == null)
            return;
        Iterator i;
        c.c_2 current;
        for (i = clients.iterator(); i.hasNext();) {
            current = (c.c_2) i.next();
            if (current == client) {
                current.e();
                i.remove();
                Log.d("FTPExplorer", "FTPClient removed. count: " + clients.size());
                return;
            }
        }
    }

    /**
     * If the folder change fails, the client is removed from the pool before the exception
     * propagates, so it is never handed out again.
     */
    private void changeDirectory(c.c_2 client, String path) {
        try {
            client.c(PathUtils.getFullPath(path));
        } catch (final Exception e) {
            releaseClient(client);
            throw e;
        }
    }

    /**
     * Works depth first. Each call first changes into the parent of its path. For a directory, the
     * g() listing is walked, skipping '.' and '..', and each child is deleted recursively with the
     * child's b() as its directory flag; then e() is called on the directory itself. A plain file
     * goes to d().
     */
    private void deleteRecursive(c.c_2 client, String remotePath, boolean isDirectory) {
        changeDirectory(client, PathUtils.getParentPath(remotePath));
        Thread thread = Thread.currentThread();
        if (isDirectory) {
            c.q[] children = client.g(remotePath);
            if (children != null) {
                for (c.q child : children) {
                    // On interruption the walk returns normally, leaving the remaining children
                    // and the directory in place.
                    if (thread.isInterrupted()) {
                        return;
                    }
                    if (child.c().equals(".") || child.c().equals("..")) {
                        continue;
                    }
                    deleteRecursive(client, PathUtils.joinPath(remotePath, child.c()), child.b());
                }
            }
            client.e(remotePath);
            return;
        } else {
            client.d(remotePath);
            return;
        }
    }

    // closes the clients that are not in use
    private void pruneClients() {
        // Errors from e() are ignored so that one client cannot stop the sweep. Removal goes
        // through the iterator to avoid a ConcurrentModificationException.
        Iterator i = clients.iterator();
        do {
            if (!i.hasNext())
                break;
            c.c_2 client = (c.c_2) i.next();
            if (client != null) {
                if (!client.a) {
                    try {
                        client.e();
                    } catch (Exception e) { }
                    i.remove();
                    Log.d("FTPExplorer", "FTPClient removed. count: " + clients.size());
                }
            }
        } while (true);
    }

    /**
     * Returns a client already moved to parentPath with its a flag set, and callers must clear
     * that flag when done. Checked exceptions leave through sneakyThrow.
     */
    private c.c_2 updateEntry(String parentPath) {
        try {
            Iterator i;
            c.c_2 currentClient;
            c.c_2 newClient;

            // reuse an idle connected client if there is one
            for (i = clients.iterator(); i.hasNext();) {
                currentClient = (c.c_2) i.next();
                // Null entries and clients failing the d(), c() or b() checks are removed from the
                // pool. Clients whose a flag is set are skipped but kept.
                if (currentClient == null || currentClient.d()) {
                    i.remove();
                    continue;
                }
                if (!currentClient.c()) {
                    i.remove();
                    continue;
                }
                if (!currentClient.b()) {
                    i.remove();
                    continue;
                }
                if (currentClient.a)
                    continue;
                // The flag is set before pruneClients runs, so the sweep keeps this client while
                // removing every other client whose flag is clear.
                currentClient.a = true;
                pruneClients();
                try {
                    changeDirectory(currentClient, parentPath);
                    return currentClient;
                } catch (Exception ex) {
                    // pruneClients, and releaseClient on failure, have both changed the set, so
                    // the old iterator must not advance again. The loop therefore ends here either
                    // way, and a new client is built below.
                    break;
                }
            }

            int port;
            // The bookmark is found by the remote root of the path. Its port is used unless a port
            // property overrides it.
            Bookmark bookmark = AppImpl.bookmarks.findBookmark(PathUtils.toRemoteRoot(parentPath), LocationType.BOOKMARK);
            port = bookmark.getPort();
            try {
                newClient = new c.c_2();
                String forceShowHidden = bookmark.getProperties().getProperty("force_show_hidden");
                if (!TextUtils.isEmpty(forceShowHidden)) {
                    try {
                        // A boolean property counts as true only for 'true' or '1' in any case;
                        // any other text counts as false.
                        newClient.a(forceShowHidden.trim().equalsIgnoreCase("true") || forceShowHidden.trim().equalsIgnoreCase("1"));
                    } catch (Exception ignored) {
                        newClient.a(false);
                    }
                }

                // Timeout properties are parsed as integers. An unparsable value falls back to 15,
                // 10 and 60 respectively, while an absent property leaves the client's own setting
                // untouched.
                String connectionTimeout = bookmark.getProperties().getProperty("connect_timeout");
                if (!TextUtils.isEmpty(connectionTimeout)) {
                    try {
                        newClient.a().a(Integer.parseInt(connectionTimeout.trim()));
                    } catch (Exception ignored) {
                        newClient.a().a(15);
                    }
                }

                String readTimeout = bookmark.getProperties().getProperty("read_timeout");
                if (!TextUtils.isEmpty(readTimeout)) {
                    try {
                        newClient.a().b(Integer.parseInt(readTimeout.trim()));
                    } catch (Exception ignored) {
                        newClient.a().b(10);
                    }
                }

                String readDataTimeout = bookmark.getProperties().getProperty("read_data_timeout");
                if (!TextUtils.isEmpty(readDataTimeout)) {
                    try {
                        newClient.a().c(Integer.parseInt(readDataTimeout.trim()));
                    } catch (Exception ignored) {
                        newClient.a().c(60);
                    }
                }

                newClient.a().d(7);
                newClient.a(bookmark.getCharset());
                // This is a JVM-wide system property, so it applies to every ftp4j client in the
                // process, not only this one.
                System.setProperty("ftp4j.activeDataTransfer.acceptTimeout", "10");
                String protocol = bookmark.getUri().getScheme().toString();
                String explicit = bookmark.getProperties().getProperty("explicit");
                // d(true) is applied for the ftpes scheme, or when the explicit property is 'true'
                // or '1'.
                if (protocol.equals("ftpes") || (!TextUtils.isEmpty(explicit) && (explicit.equalsIgnoreCase("true") || explicit.equalsIgnoreCase("1")))) {
                    newClient.d(true);
                }

                String ssl = bookmark.getProperties().getProperty("ssl");
                // Any scheme other than plain ftp forces c(true). For ftp, the ssl property
                // decides, and it defaults to false when absent.
                if (!protocol.equals("ftp"))
                    newClient.c(true);
                else if (!TextUtils.isEmpty(ssl)) {
                    newClient.c(ssl.equalsIgnoreCase("true") || ssl.equalsIgnoreCase("1"));
                } else {
                    newClient.c(false);
                }

                String proxyPort = bookmark.getProperties().getProperty("port");
                if (!TextUtils.isEmpty(proxyPort)) {
                    try {
                        // A port value that fails to parse keeps the bookmark's port.
                        port = Integer.parseInt(proxyPort.trim());
                    } catch (Exception ignored) {
                    }
                }

                String buffer = bookmark.getProperties().getProperty("buffer");
                if (!TextUtils.isEmpty(buffer)) {
                    try {
                        // The value may be fractional and the cast truncates, so 1.5 gives 1536
                        // bytes. This writes the shared field, so the most recently built client's
                        // bookmark sets the size for every later writeStream.
                        bufferSize = (int) (Double.parseDouble(buffer.trim()) * 1024.0);
                    } catch (Exception error) {
                        bufferSize = 0x40000;
                    }
                }

                newClient.a(new CommandLogger(this));
                newClient.a(2);
                newClient.a(bookmark.getHost(), port);
                // The three-argument login is used when an account property exists. Otherwise the
                // bookmark's username is used if present, and failing that 'anonymous' with the
                // bookmark password or an empty string.
                String account = bookmark.getProperties().getProperty("account");
                if (!TextUtils.isEmpty(account))
                    newClient.a(bookmark.getUsername(), bookmark.getPassword(), account);
                else if (!TextUtils.isEmpty(bookmark.getUsername()))
                    newClient.a(bookmark.getUsername(), bookmark.getPassword());
                else
                    newClient.a("anonymous", !TextUtils.isEmpty(bookmark.getPassword()) ? bookmark.getPassword() : "");

                String mode = bookmark.getProperties().getProperty("passive");
                boolean passive;
                // A passive property counts as true only for 'true' or '1'; any other value, such
                // as 'yes', gives passive false.
                if (!TextUtils.isEmpty(mode)) {
                    passive = true;
                    if ((!mode.equalsIgnoreCase("true") && !mode.equalsIgnoreCase("1")) || mode.equalsIgnoreCase("false") || mode.equalsIgnoreCase("0"))
                        passive = false;
                } else {
                    // Without a passive property, the active property is read and inverted, so
                    // active=1 gives passive false. When neither property is set, passive is true.
                    mode = bookmark.getProperties().getProperty("active");
                    if (!TextUtils.isEmpty(mode)) {
                        passive = true;
                        if ((!mode.equalsIgnoreCase("true") && !mode.equalsIgnoreCase("1")) || mode.equalsIgnoreCase("false") || mode.equalsIgnoreCase("0"))
                            passive = false;

                        passive = !passive;
                    } else {
                        passive = true;
                    }
                }

                // mode is empty only when neither property is set, and passive is true in that
                // case, so the argument is true. Otherwise the argument equals passive.
                newClient.b(TextUtils.isEmpty(mode) || passive);
                if (host == null) {
                    host = newClient.h();
                } else {
                    newClient.i(host);
                }
                // The flag is set before the client joins the pool so that later pruneClients
                // sweeps keep it. If the following folder change fails, changeDirectory removes
                // the client again.
                newClient.a = true;
                clients.add(newClient);
                Log.d("FTPExplorer", "FTPClient added. count: " + clients.size());
                changeDirectory(newClient, parentPath);
                return newClient;
            } catch (Exception ex) {
                Log.d("FTPExplorer", "Error for: " + bookmark.getUri().toString());
                ex.printStackTrace();
                throw new com.android.transfer.ConnectionException();
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    @Override
    public int getBufferSize() {
        return 0x40000;
    }

    /**
     * The target is the new name joined to the item's remote parent. The returned copy keeps the
     * item's own parent path with the new name.
     */
    @Override
    public FileItem renameItem(FileItem item, String name) {
        String remotePath = PathUtils.getFullPath(item.getPath2());
        String targetPath = PathUtils.joinPath(PathUtils.getParentPath(remotePath), name);

        c.c_2 client = updateEntry(item.getParentPath());
        FileItem renamed;
        try {
            // moveItem below calls the same client.b with source and target paths.
            client.b(remotePath, targetPath);
            renamed = item.copy();
            renamed.setPath(PathUtils.joinPath(item.getParentPath(), name));
        } catch (final Exception e) {
            releaseClient(client);
            throw e;
        } finally {
            if (client != null) {
                client.a = false;
            }
        }
        return renamed;
    }

    /**
     * Issues the same b() call as renameItem, but with a full target path. The returned copy
     * carries targetPath unchanged.
     */
    @Override
    public FileItem moveItem(FileItem source, String targetPath, com.android.progress.ProgressListener listener) {
        String sourcePath = PathUtils.getFullPath(source.getPath2());
        String targetRemotePath = PathUtils.getFullPath(targetPath);

        c.c_2 client = updateEntry(source.getParentPath());
        FileItem copied;
        try {
            client.b(sourcePath, targetRemotePath);
            copied = source.copy();
            copied.setPath(targetPath);
        } catch (final Exception e) {
            releaseClient(client);
            throw e;
        } finally {
            if (client != null) {
                client.a = false;
            }
        }
        return copied;
    }

    /**
     * Copies by piping this provider's openStream, read from offset 0, into writeStream at the
     * target path.
     */
    @Override
    public FileItem copyItemWithOptions(FileItem source, String targetDirectory, com.android.progress.ProgressListener listener, Properties properties) {
        return writeStream(openStream(source, 0L), source.getModified(), targetDirectory, listener, properties);
    }

    @Override
    public FileItem writeStream(InputStream inputStream, long length, String targetPath, com.android.progress.ProgressListener listener, Properties properties) {
        String remotePath = PathUtils.getFullPath(targetPath);
        c.c_2 client = updateEntry(PathUtils.getParentPath(targetPath));
        FileItem written;
        try {
            // The input is wrapped in a ProgressInputStream so the listener sees bytes as they are
            // read. The returned item records the current time and the number of bytes copied.
            long copied = com.android.util.IoUtils.copy(new com.android.progress.ProgressInputStream(inputStream, listener), client.h(remotePath), bufferSize, properties);
            written = FileItem.create(false);
            written.setPath(targetPath);
            written.setSize(System.currentTimeMillis());
            written.setDate(copied);
        } catch (final Exception e) {
            releaseClient(client);
            throw sneakyThrow(e);
        } finally {
            if (client != null) {
                client.a = false;
            }
        }
        return written;
    }

    /**
     * Converts one listing entry to a FileItem, using its b() as the directory flag.
     */
    public FileItem toEntry(String parentPath, c.q entry) {
        String childPath = PathUtils.getParentPath(parentPath) + "/" + entry.c();
        FileItem fileItem = FileItem.create(entry.b());
        fileItem.setPath(childPath);
        fileItem.setSize(entry.e());
        fileItem.setDate(entry.d());
        return fileItem;
    }


    /**
     * Returns null instead of throwing when getting a client or opening the stream fails.
     * releaseClient ignores the null client left when updateEntry itself failed.
     */
    @Override
    public InputStream openStream(FileItem item, long offset) {
        c.s stream = null;
        String remotePath = PathUtils.getFullPath(item.getPath2());
        c.c_2 client = null;
        try {
            client = updateEntry(item.getParentPath());
            stream = client.a(remotePath, offset);
        } catch (Exception error) {
            releaseClient(client);
            error.printStackTrace();
        }
        return stream;
    }

    /**
     * The cache path, cache key and resolved cache path are all the full remote path, so an item
     * maps to the same string for each.
     */
    @Override
    public String getCachePath(FileItem item) {
        return PathUtils.getFullPath(item.getPath2());
    }

    /**
     * Passes the second argument to b() on a client positioned at the first argument's folder.
     * When the result's b() is false, its toString text is logged and returned; otherwise its d()
     * is returned.
     */
    @Override
    public String formatName(String label, String error) {
        c.c_2 client = updateEntry(label);
        try {
            c.w result = client.b(error);
            if (!result.b()) {
                String output = result.toString();
                Log.i("FTPExplorer", output);
                return output;
            }
            return result.d();
        } catch (Exception e) {
            Log.e("FTPExplorer", (new StringBuilder()).append("Cannot execute command. ").append(e).toString());
            releaseClient(client);
            throw e;
        } finally {
            if (client != null) {
                client.a = false;
            }
        }
    }

    @Override
    public List addRecent(String path) {
        List results = new ArrayList();

        // The client is positioned at the parent of path, and the listing is then taken for the
        // normalized full path itself.
        c.c_2 client = updateEntry(PathUtils.getParentPath(path));
        String remotePath = PathUtils.getFullPath(path);
        try {
            c.q[] children = client.g(PathUtils.normalizeRootPath(remotePath));
            // A null listing gives an empty list, and the '.' and '..' entries are never returned.
            if (children != null) {
                for (c.q entry : children) {
                    if (!entry.c().equals(".") && !entry.c().equals(".."))
                        results.add(toEntry(PathUtils.joinPath(path, entry.c()), entry));
                }
            }
        } catch (final Exception e) {
            releaseClient(client);
            throw e;
        } finally {
            if (client != null) {
                client.a = false;
            }
        }
        return results;
    }

    /**
     * Always throws the localized not-supported exception through sneakyThrow.
     */
    @Override
    public void runTask(String sourcePath, String destinationPath, boolean deleteAfter, MatchMode matchMode, List patterns, boolean skipExisting, long minSize, long maxSize, long minModified, long maxModified, SearchListener listener) {
        try {
            throw createNotSupportedException();
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Returns true whenever deleteRecursive returns. Failures propagate after the client has been
     * removed from the pool.
     */
    @Override
    public boolean deleteItem(FileItem item, DeleteMode mode, com.android.progress.ProgressListener listener) {
        String remotePath = PathUtils.getFullPath(item.getPath2());
        c.c_2 client = updateEntry(item.getParentPath());
        try {
            deleteRecursive(client, remotePath, item.isDirectory());
        } catch (final Exception e) {
            releaseClient(client);
            throw e;
        } finally {
            if (client != null) {
                client.a = false;
            }
        }
        return true;
    }

    @Override
    public String getCacheKey(FileItem item) {
        return PathUtils.getFullPath(item.getPath2());
    }

    /**
     * Calls f() and then e() on each pooled client, passing true only to clients whose a flag is
     * clear, and ignores errors. The set itself is not emptied here.
     */
    @Override
    public void disconnect() {
        Iterator iter;
        c.c_2 client;
        iter = this.clients.iterator();

        while (iter.hasNext()) {
            client = (c.c_2) iter.next();
            if (client != null)
                try {
                    client.f();
                    client.e(!client.a);
                } catch (Exception ex) { }
        }
    }

    /**
     * Calls f() with the full path and returns a directory item holding the path as given plus the
     * current time.
     */
    @Override
    public FileItem createFolder(String path) {
        String remotePath = PathUtils.getFullPath(path);

        c.c_2 client = updateEntry(PathUtils.getParentPath(path));
        FileItem created;
        try {
            client.f(remotePath);
            created = FileItem.create(true);
            created.setPath(path);
            created.setSize(System.currentTimeMillis());
        } catch (final Exception e) {
            releaseClient(client);
            throw e;
        } finally {
            if (client != null) {
                client.a = false;
            }
        }
        return created;
    }

    @Override
    public String resolveCachePath(String path) {
        return PathUtils.getFullPath(path);
    }

    // rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
