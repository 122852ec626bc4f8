package com.android.mifileexplorer.settings;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * The file streams of an SFTP client, as SftpProvider's "scp" mode uses them. SftpClientImpl is
 * the client.
 */
public interface SftpClient {
    /** Reads a file from the given byte offset. */
    InputStream openRead(String path, long offset);

    /** Creates or replaces a file; length is the number of bytes that will be written. */
    OutputStream openWrite(String path, long length);
}
