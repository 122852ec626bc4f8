/*
 * Abstract file entry whose subclasses supply the name, path, MIME type, size, permissions,
 * modification time, owner and directory flag.
 */
package com.android.mifileexplorer;

public abstract class FileInfo {
    public abstract String getName();
    public abstract boolean isDirectory();
    
    public abstract String getPath();
    
    public abstract String getMimeType();
    
    public abstract long getSize();
    public abstract String getPermissions();
    public abstract long getModified();
    
    public abstract String getOwner();
}
