/*
 * Each SFTP operation is one call on the Ganymed client made in the constructor. An IOException
 * from that call is rethrown through sneakyThrow, so callers see it without a throws clause. The
 * charset is set right after the client opens, before any path is sent, so every later name uses
 * it. The streams from openRead and openWrite each sit on a file handle opened by that call.
 */
package com.android.mifileexplorer.settings;

import ch.ethz.ssh2.SFTPInputStream;
import ch.ethz.ssh2.SFTPOutputStream;
import ch.ethz.ssh2.SFTPv3Client;
import ch.ethz.ssh2.SFTPv3DirectoryEntry;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * An SFTP client on an SshSession, on Ganymed SSH-2's SFTPv3Client, with the busy flag of
 * SftpProvider's client pool. Ganymed's exceptions pass through undeclared.
 */
public class SftpClientImpl implements SftpClient {
    /**
     * The pool that hands out clients sets and clears this flag; nothing in this class reads it.
     */
    public boolean busy;
    private final SFTPv3Client client;

    public SftpClientImpl(SshSession session) {
        try {
            client = new SFTPv3Client(session.getConnection());
            // Without an encoding the client keeps its own default charset.
            if (session.getEncoding() != null)
                client.setCharset(session.getEncoding());
        } catch (IOException e) {
            // Construction fails with the original IOException, unwrapped.
            throw sneakyThrow(e);
        }
    }

    /** The entries of a folder, "." and ".." included. */
    public List<SFTPv3DirectoryEntry> listDirectory(String path) {
        try {
            return client.ls(path);
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    public void rename(String from, String to) {
        try {
            client.mv(from, to);
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    public void removeDirectory(String path) {
        try {
            client.rmdir(path);
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    public void deleteFile(String path) {
        try {
            client.rm(path);
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    /** Creates a folder with the given permission bits (448 = 0700). */
    public void mkdir(String path, int permissions) {
        try {
            client.mkdir(path, permissions);
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public InputStream openRead(String path, long offset) {
        try {
            // The file is opened read-only; only a positive offset is passed to skip, and zero or
            // a negative offset starts at the first byte.
            InputStream in = new SFTPInputStream(client.openFileRO(path));
            if (offset > 0)
                in.skip(offset);
            return in;
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public OutputStream openWrite(String path, long length) {
        try {
            // createFileTruncate empties an existing file, so the written bytes replace its old
            // contents.
            return new SFTPOutputStream(client.createFileTruncate(path));
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    public void disconnect() {
        client.close();
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased, so the checked exception leaves as it is; the RuntimeException
        // return type lets callers write throw sneakyThrow(e) and satisfy the compiler.
        throw (T) thrown;
    }
}
