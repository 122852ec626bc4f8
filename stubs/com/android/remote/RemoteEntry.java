package com.android.remote;

import com.android.mifileexplorer.FileInfo;

import java.io.InputStream;

/**
 * Stand-in for the cloud API clients' entry type: one file or folder of a storage (cloud account
 * or Bluetooth device), as a listing, a search, a lookup (resolve) or a download gives it back.
 * Read the way the app reads a FileInfo: getName() is the entry's id, getPath() its name,
 * getSize() its modification time and getModified() its length in bytes.
 */
public class RemoteEntry extends FileInfo {
    private final String id;
    private final String name;
    private final boolean directory;
    private final long time;
    private final long length;
    private final String mimeType;
    private final String owner;
    private InputStream stream;

    public RemoteEntry(String id, String name, boolean directory, long time, long length, String mimeType,
                       String owner) {
        this.id = id;
        this.name = name;
        this.directory = directory;
        this.time = time;
        this.length = length;
        this.mimeType = mimeType != null ? mimeType : "";
        this.owner = owner != null ? owner : "";
    }

    /** The id the client addresses the entry by. */
    public String getId() {
        return id;
    }

    /** The content of a download; null for other entries. */
    public InputStream getInputStream() {
        return stream;
    }

    RemoteEntry withStream(InputStream stream) {
        this.stream = stream;
        return this;
    }

    @Override
    public String getName() {
        return id;
    }

    @Override
    public boolean isDirectory() {
        return directory;
    }

    @Override
    public String getPath() {
        return name;
    }

    @Override
    public String getMimeType() {
        return mimeType;
    }

    @Override
    public long getSize() {
        return time;
    }

    @Override
    public String getPermissions() {
        return "";
    }

    @Override
    public long getModified() {
        return length;
    }

    @Override
    public String getOwner() {
        return owner;
    }
}
