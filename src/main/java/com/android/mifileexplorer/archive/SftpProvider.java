/*
 * Exposes a remote SSH server, found through a saved bookmark, as browsable storage: listing,
 * reading, writing, renaming, moving, deleting, creating folders and running a shell command. One
 * SSH session is opened and logged in lazily by connect, and SFTP clients opened on it are pooled
 * in a set and leased through their busy flag. Each pooled operation keeps the same order:
 * updateEntry leases a client, the SFTP call runs, a failure removes and disconnects that client
 * before rethrowing, and finally the lease is released. When the bookmark's scp property enables
 * it, reads and writes instead open a fresh client straight from the session and leave the pool
 * alone. Checked exceptions leave through sneakyThrow.
 */
package com.android.mifileexplorer.archive;

import android.text.TextUtils;
import android.util.Log;

import com.android.progress.ProgressInputStream;
import com.android.progress.ProgressListener;
import com.android.transfer.ConnectionException;
import com.android.mifileexplorer.AppImpl;
import com.android.mifileexplorer.Bookmark;
import com.android.mifileexplorer.FileItem;
import com.android.mifileexplorer.fileops.LocationType;
import com.android.mifileexplorer.settings.DeleteMode;
import com.android.mifileexplorer.settings.PathUtils;
import com.android.mifileexplorer.settings.SftpClient;
import com.android.mifileexplorer.settings.SftpClientImpl;
import com.android.mifileexplorer.settings.SshSession;
import com.android.util.IoUtils;

import ch.ethz.ssh2.SFTPv3DirectoryEntry;
import ch.ethz.ssh2.Session;
import ch.ethz.ssh2.StreamGobbler;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

public class SftpProvider extends CachedStorage {
    /**
     * Pool of clients opened on the current session; a client whose busy flag is set is leased to
     * a running operation and is not handed out again until the flag is cleared.
     */
    private Set clients = new HashSet();
    /**
     * Charset for the session and for remote command text; replaced by the bookmark's charset
     * whenever connect builds a new session.
     */
    private String encoding = "UTF-8";
    /**
     * Single SSH session shared by every pooled client; null until the first connect and again
     * after a failed build or a failed login.
     */
    private SshSession session;
    /**
     * Changed only when a new session is built from a bookmark with a non-empty scp property, so
     * otherwise the earlier value carries over to later sessions.
     */
    private boolean useScp;

    protected SftpProvider() {
    }

    /**
     * Disconnects and drops this exact instance, matched by identity; a null client or one no
     * longer in the pool is ignored. Synchronized so it cannot interleave with updateEntry
     * changing the set.
     */
    private synchronized void removeClient(SftpClient client) {
        if (client != null) {
            Iterator it = this.clients.iterator();
            while (it.hasNext()) {
                if (it.next() == client) {
                    ((SftpClientImpl) client).disconnect();
                    it.remove();
                    Log.d("SFTPExplorer", "SFTPClient removed. count: " + this.clients.size());
                    return;
                }
            }
        }
    }

    /**
     * Deletes depth first: every child of a folder, skipping the . and .. entries, before the
     * folder itself; if the listing is null the folder is removed directly. An interrupt on the
     * calling thread is checked before each entry and stops the walk at once, leaving the current
     * folder and its unvisited entries in place.
     */
    private void deleteRecursive(SftpClientImpl client, String path, boolean folder) {
        Thread th = Thread.currentThread();
        if (folder) {
            List files = client.listDirectory(path);
            if (files != null) {
                Iterator it = files.iterator();
                while (it.hasNext()) {
                    SFTPv3DirectoryEntry fileInfo = (SFTPv3DirectoryEntry) it.next();
                    if (th.isInterrupted()) {
                        return;
                    }
                    if (fileInfo.filename.equals(".") || fileInfo.filename.equals("..")) {
                        continue;
                    }
                    // The child's own attributes decide whether it is walked into or deleted as a
                    // file.
                    deleteRecursive(client, PathUtils.joinPath(path, fileInfo.filename), fileInfo.attributes.isDirectory());
                }
            }
            client.removeDirectory(path);
            return;
        }
        client.deleteFile(path);
    }

    /**
     * Disconnects and removes every idle client, ignoring disconnect errors, so only leased ones
     * remain. Not synchronized itself; its only caller, updateEntry, already holds the provider
     * lock.
     */
    private void pruneClients() {
        Iterator it = this.clients.iterator();
        while (it.hasNext()) {
            SftpClientImpl client = (SftpClientImpl) it.next();
            // Busy clients stay because an operation is still using them.
            if (!(client == null || client.busy)) {
                try {
                    client.disconnect();
                } catch (Exception e) {
                }
                it.remove();
                Log.d("SFTPExplorer", "SFTPClient removed. count: " + this.clients.size());
            }
        }
    }

    // Returns an idle SFTP client marked busy, or opens a new one on the session.
    private synchronized SftpClientImpl updateEntry(String path) {
        try {
            SftpClientImpl client;
            Iterator it = this.clients.iterator();
            while (it.hasNext()) {
                client = (SftpClientImpl) it.next();
                // A null entry, or any entry while the session is missing, closed or not
                // connected, is discarded rather than reused.
                if (client == null || this.session == null || this.session.isClosed() || !this.session.isConnected()) {
                    it.remove();
                } else if (!client.busy) {
                    // The lease is marked before pruning so pruneClients keeps this client while
                    // it disconnects the other idle ones.
                    client.busy = true;
                    pruneClients();
                    // Returning at once matters: pruneClients has changed the set, so a further
                    // next() on this iterator would throw ConcurrentModificationException.
                    return client;
                }
            }
            // No idle client is left, so the session is checked and, if needed, rebuilt and logged
            // in from the bookmark before another client is opened on it.
            connect(path);
            try {
                SftpClientImpl newClient = new SftpClientImpl(this.session);
                newClient.busy = true;
                this.clients.add(newClient);
                Log.d("SFTPExplorer", "SFTPClient added. count: " + this.clients.size());
                client = newClient;
            } catch (Exception e) {
                // Any failure building the client surfaces as ConnectionException; the session is
                // left as it is.
                throw new ConnectionException();
            }
            return client;
        } catch (Throwable t) {
            // Lets connect's checked ConnectionException leave this method without a throws
            // clause.
            throw sneakyThrow(t);
        }
    }

    /**
     * Builds a new session when none exists or the current one is closed, then runs authentication
     * whenever the session reports it is not connected. Both steps look up the bookmark from the
     * remote root of path.
     */
    private void connect(String path) throws ConnectionException {
        boolean scpEnabled = true;
        if (this.session == null || this.session.isClosed()) {
            Bookmark bookmark = AppImpl.bookmarks.findBookmark(PathUtils.toRemoteRoot(path), LocationType.BOOKMARK);
            try {
                // A negative bookmark port selects the session constructor that takes only the
                // host.
                if (bookmark.getPort() >= 0) {
                    this.session = new SshSession(bookmark.getHost(), bookmark.getPort());
                } else {
                    this.session = new SshSession(bookmark.getHost());
                }
                this.session.setCompression(true);
                this.encoding = bookmark.getCharset();
                this.session.setEncoding(this.encoding);
                String scp = bookmark.getProperties().getProperty("scp");
                if (!TextUtils.isEmpty(scp)) {
                    // Only true in any letter case, or 1, after trimming enables scp; any other
                    // non-empty value disables it, and an empty value leaves useScp unchanged. For
                    // example " TRUE " enables it and "yes" disables it.
                    if (!(scp.trim().equalsIgnoreCase("true") || scp.trim().equals("1"))) {
                        scpEnabled = false;
                    }
                    this.useScp = scpEnabled;
                }
                String sPort = bookmark.getProperties().getProperty("port");
                // A port property overrides the bookmark port. Unlike the timeouts it is not
                // trimmed, so " 2222" fails to parse and the earlier port stays.
                if (!TextUtils.isEmpty(sPort)) {
                    try {
                        this.session.setPort(Integer.parseInt(sPort));
                    } catch (Exception e) {
                    }
                }
                // Defaults used when connect_timeout or read_timeout is absent or not an integer;
                // both are trimmed before parsing, so " 30" gives 30.
                int nConnectTimeout = 15;
                int nReadTimeout = 60;
                String sConnectTimeout = bookmark.getProperties().getProperty("connect_timeout");
                if (!TextUtils.isEmpty(sConnectTimeout)) {
                    try {
                        nConnectTimeout = Integer.parseInt(sConnectTimeout.trim());
                    } catch (Exception e) {
                    }
                }
                String sReadTimeout = bookmark.getProperties().getProperty("read_timeout");
                if (!TextUtils.isEmpty(sReadTimeout)) {
                    try {
                        nReadTimeout = Integer.parseInt(sReadTimeout.trim());
                    } catch (Exception e) {
                    }
                }
                this.session.connect(new TrustAllHostKeys(this), nConnectTimeout, nReadTimeout, 60);
            } catch (Exception e) {
                Log.e("SFTPExplorer", e.toString());
                // Clearing the field makes the next call start over with a new session instead of
                // reusing a half-built one.
                this.session = null;
                throw new ConnectionException();
            }
        }
        if (!this.session.isConnected()) {
            String keyFilePath;
            boolean authenticated;
            try {
                Bookmark bookmark2 = AppImpl.bookmarks.findBookmark(PathUtils.toRemoteRoot(path), LocationType.BOOKMARK);
                keyFilePath = bookmark2.getProperties().getProperty("key");
                authenticated = false;
                // With no username nothing is attempted, authenticated stays false and the login
                // fails below.
                if (!TextUtils.isEmpty(bookmark2.getUsername())) {
                    // A key property takes priority: only key-file login is tried, with the
                    // bookmark password passed alongside the key file, and no other method follows
                    // if it fails.
                    if (!TextUtils.isEmpty(keyFilePath)) {
                        authenticated = this.session.authenticateWithKey(bookmark2.getUsername(), new File(keyFilePath), bookmark2.getPassword());
                    } else if (TextUtils.isEmpty(bookmark2.getPassword())) {
                        authenticated = this.session.authenticateNone(bookmark2.getUsername());
                    } else {
                        // Methods are tried in the order the server lists them; only password and
                        // keyboard-interactive are used, and the loop stops at the first success.
                        for (String auth : this.session.getAuthMethods(bookmark2.getUsername())) {
                            if ("password".equals(auth)) {
                                authenticated = this.session.authenticatePassword(bookmark2.getUsername(), bookmark2.getPassword());
                            } else if ("keyboard-interactive".equals(auth)) {
                                authenticated = this.session.authenticateInteractive(bookmark2.getUsername(), new InteractiveAuthResponder(this, bookmark2));
                            }
                            if (authenticated) {
                                break;
                            }
                        }
                    }
                }
                // A failed login closes and clears the session; the ConnectionException thrown
                // here is caught just below and replaced by a new one, skipping disconnect because
                // the field is already null.
                if (!authenticated) {
                    this.session.disconnect();
                    this.session = null;
                    throw new ConnectionException();
                }
            } catch (Exception e) {
                // Any other error, including a failed lookup, disconnects a session still held, so
                // the caller sees only ConnectionException.
                if (this.session != null) {
                    this.session.disconnect();
                }
                Log.e("SFTPExplorer", e.toString());
                throw new ConnectionException();
            }
        }
    }

    @Override
    public int getBufferSize() {
        // Matches the chunk size writeStream passes to IoUtils.copy.
        return 32768;
    }

    @Override
    public FileItem renameItem(FileItem file, String newName) {
        SftpClientImpl client;
        String relativePath = PathUtils.getFullPath(file.getPath2());
        // The server-side rename stays in the same directory: the new full path joins newName to
        // the parent of the old full path.
        String newPath = PathUtils.joinPath(PathUtils.getParentPath(relativePath), newName);
        client = updateEntry(file.getParentPath());
        FileItem item;
        try {
            client.rename(relativePath, newPath);
            // The original item is left untouched; a copy carries the new path.
            item = file.copy();
            item.setPath(PathUtils.joinPath(file.getParentPath(), newName));
        } catch (Exception e) {
            removeClient(client);
            throw e;
        } finally {
            // Runs on success and failure alike; after a failure the client has already left the
            // pool, so this only clears a flag on a discarded object.
            if (client != null) {
                client.busy = false;
            }
        }
        return item;
    }

    @Override
    public FileItem moveItem(FileItem source, String targetPath, ProgressListener listener) {
        SftpClientImpl client;
        String oldRelativePath = PathUtils.getFullPath(source.getPath2());
        // A move is one SFTP rename from the source's full path to the target's, so no data is
        // copied; the returned copy takes targetPath as given.
        String newRelativePath = PathUtils.getFullPath(targetPath);
        client = updateEntry(source.getParentPath());
        FileItem item;
        try {
            client.rename(oldRelativePath, newRelativePath);
            item = source.copy();
            item.setPath(targetPath);
        } catch (Exception e) {
            removeClient(client);
            throw e;
        } finally {
            if (client != null) {
                client.busy = false;
            }
        }
        return item;
    }

    @Override
    public FileItem copyItemWithOptions(FileItem source, String target, ProgressListener listener, Properties props) {
        // Copies by reading the source from its start through openStream and feeding that stream
        // to writeStream.
        return writeStream(openStream(source, 0), source.getModified(), target, listener, props);
    }

    @Override
    public FileItem writeStream(InputStream in, long length, String target, ProgressListener listener, Properties props) {
        try {
            String relativePath = PathUtils.getFullPath(target);
            SftpClient client = null;
            FileItem item;
            try {
                // In scp mode a new client is opened straight from the session for this transfer
                // and never enters the pool; otherwise a pooled client is leased.
                if (this.useScp) {
                    connect(PathUtils.getParentPath(target));
                    client = this.session.openSftp();
                } else {
                    client = updateEntry(PathUtils.getParentPath(target));
                }
                // The input is wrapped with the listener in a ProgressInputStream and copied in
                // 32768-byte chunks to the remote file, with props passed on to IoUtils.copy.
                long copied = IoUtils.copy(new ProgressInputStream(in, listener), client.openWrite(relativePath, length), 32768, props);
                item = FileItem.create(false);
                item.setPath(target);
                item.setSize(System.currentTimeMillis());
                item.setDate(copied);
            } catch (Exception e) {
                // Only a pooled client is removed on failure; an scp-mode client was never in the
                // set.
                if (!this.useScp) {
                    removeClient(client);
                }
                throw e;
            } finally {
                if (!this.useScp && client != null) {
                    ((SftpClientImpl) client).busy = false;
                }
            }
            return item;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public FileItem createEntry(String path, SFTPv3DirectoryEntry entry) {
        // Only the parent part of path is kept; the entry's own filename is appended after a
        // slash.
        String fullPath = PathUtils.getParentPath(path) + "/" + entry.filename;
        FileItem item = FileItem.create(entry.attributes.isDirectory());
        item.setPath(fullPath);
        item.setSize(entry.attributes.mtime.longValue() * 1000L);
        item.setDate(entry.attributes.size.longValue());
        return item;
    }

    @Override
    public InputStream openStream(FileItem file, long seek) {
        String relativePath = PathUtils.getFullPath(file.getPath2());
        SftpClient client = null;
        try {
            if (this.useScp) {
                connect(file.getParentPath());
                client = this.session.openSftp();
            } else {
                client = updateEntry(file.getParentPath());
            }
            InputStream in = client.openRead(relativePath, seek);
            // In scp mode the stream is returned as it is; its client is not pooled, so no lease
            // needs releasing.
            if (this.useScp) {
                return in;
            }
            // A pooled lease has to outlive this method: the returned stream clears busy when
            // closed, and nulling client keeps the finally block below from releasing it early.
            // Until the caller closes the stream the client stays busy and is not reused.
            final SftpClientImpl held = (SftpClientImpl) client;
            client = null;
            return new FilterInputStream(in) {
                @Override
                public void close() throws IOException {
                    try {
                        super.close();
                    } finally {
                        held.busy = false;
                    }
                }
            };
        } catch (Exception e) {
            // A failure opening the stream discards the pooled client, prints the trace and
            // rethrows unchecked.
            if (!this.useScp) {
                removeClient(client);
            }
            e.printStackTrace();
            throw sneakyThrow(e);
        } finally {
            if (!this.useScp && client != null) {
                ((SftpClientImpl) client).busy = false;
            }
        }
    }

    @Override
    public String getCachePath(FileItem file) {
        // Uses the same full-path mapping as getCacheKey and resolveCachePath, so an item's cache
        // path equals its key.
        return PathUtils.getFullPath(file.getPath2());
    }

    @Override
    public String formatName(String path, String format) {
        // Runs format as a command on a new exec channel and returns its standard output followed
        // by its standard error, each line ending in a newline; stdout lines a and b plus stderr
        // line e give a, b and e each followed by a newline. path serves only to connect.
        try {
            Session channel = null;
            BufferedOutputStream output = null;
            BufferedReader reader = null;
            BufferedReader errorReader = null;
            try {
                connect(path);
                channel = this.session.openExec();
                output = new BufferedOutputStream(channel.getStdin());
                // StreamGobbler keeps consuming each stream on its own worker thread, so stderr
                // output can pile up while stdout is read to its end first.
                reader = new BufferedReader(new InputStreamReader(new StreamGobbler(channel.getStdout())));
                errorReader = new BufferedReader(new InputStreamReader(new StreamGobbler(channel.getStderr())));
                // The command text is sent in the session's charset.
                channel.execCommand(format, this.encoding);
                StringBuilder sb = new StringBuilder();
                while (true) {
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    sb.append(line).append('\n');
                }
                while (true) {
                    String line = errorReader.readLine();
                    if (line == null) {
                        break;
                    }
                    sb.append(line).append('\n');
                }
                return sb.toString();
            } catch (Exception e) {
                Log.e("SFTPExplorer", "Cannot execute command. " + e);
                throw e;
            } finally {
                // The channel and all three streams are closed whether the command succeeded or
                // not; stream close errors are ignored.
                if (channel != null) {
                    channel.close();
                }
                IoUtils.closeQuietly(output);
                IoUtils.closeQuietly(reader);
                IoUtils.closeQuietly(errorReader);
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public List addRecent(String path) {
        SftpClientImpl client;
        String relativePath = PathUtils.getFullPath(path);
        // The listing is read by the full remote path, while each item is named under path as
        // given, skipping the . and .. entries.
        client = updateEntry(path);
        List items = new ArrayList();
        try {
            List files = client.listDirectory(relativePath);
            if (files != null) {
                Iterator it = files.iterator();
                while (it.hasNext()) {
                    SFTPv3DirectoryEntry fileInfo = (SFTPv3DirectoryEntry) it.next();
                    if (!fileInfo.filename.equals(".") && !fileInfo.filename.equals(".."))
                        items.add(createEntry(PathUtils.joinPath(path, fileInfo.filename), fileInfo));
                }
            }
        } catch (Exception e) {
            removeClient(client);
            throw e;
        } finally {
            if (client != null) {
                client.busy = false;
            }
        }
        return items;
    }

    @Override
    public void runTask(String srcPath, String destPath, boolean includeHidden, MatchMode mode, List patterns, boolean recursive, long minSize, long maxSize, long minDate, long maxDate, SearchListener listener) {
        try {
            // Searching is not offered by this storage, so every call ends in this exception.
            throw createNotSupportedException();
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public boolean deleteItem(FileItem file, DeleteMode mode, ProgressListener listener) {
        SftpClientImpl client;
        String relativePath = PathUtils.getFullPath(file.getPath2());
        client = updateEntry(file.getParentPath());
        try {
            // Folders are deleted recursively; true is returned whenever no exception escapes,
            // including when an interrupt stopped the walk early.
            deleteRecursive(client, relativePath, file.isDirectory());
        } catch (Exception e) {
            removeClient(client);
            throw e;
        } finally {
            if (client != null) {
                client.busy = false;
            }
        }
        return true;
    }

    @Override
    public String getCacheKey(FileItem file) {
        return PathUtils.getFullPath(file.getPath2());
    }

    @Override
    public void disconnect() {
        try {
            // Any error closing the session, including when none was ever opened, is ignored so
            // the pool is still cleared.
            this.session.disconnect();
        } catch (Exception e) {
        }
        this.clients.clear();
    }

    @Override
    public FileItem createFolder(String path) {
        SftpClientImpl client;
        String relativePath = PathUtils.getFullPath(path);
        client = updateEntry(PathUtils.getParentPath(path));
        FileItem item;
        try {
            // 448 is octal 0700: the new folder can be read, written and searched only by its
            // owner.
            client.mkdir(relativePath, 448);
            item = FileItem.create(true);
            item.setPath(path);
            item.setSize(System.currentTimeMillis());
        } catch (Exception e) {
            removeClient(client);
            throw e;
        } finally {
            if (client != null) {
                client.busy = false;
            }
        }
        return item;
    }

    @Override
    public String resolveCachePath(String path) {
        return PathUtils.getFullPath(path);
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so nothing is checked at runtime and the original
        // throwable propagates unchanged; the RuntimeException return type lets callers write
        // throw sneakyThrow(t) so the compiler sees that path end.
        throw (T) thrown;
    }
}
