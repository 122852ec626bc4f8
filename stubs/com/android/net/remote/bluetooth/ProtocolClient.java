package com.android.net.remote.bluetooth;

import com.android.mifileexplorer.FileInfo;
import com.android.remote.Cache;
import com.android.remote.RemoteEntry;
import com.android.transfer.ConnectionException;

import org.apache.commons.io.input.BoundedInputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Bluetooth OBEX file-transfer client and the device at its end; no Bluetooth
 * device can be reached here. The device with address A (as the btgoep:// bookmark gives it) is a
 * local folder, {stubs.dir}/bluetooth/A (stubs.dir: see com.android.remote.Cache.getStubsDir()),
 * made on connect. Paths starting with "/" are from the device's root, others from the current
 * folder. Failures are thrown as IOException, undeclared, as the OBEX client does.
 */
public class ProtocolClient {
    /** Set by the pool that hands the client out while one operation uses it. */
    public boolean busy;

    private String address;
    private File root;
    private String currentPath = "/";

    public void setAddress(String address) {
        this.address = address;
    }

    /** Opens the session with the device; connectionInfo (the bookmark's address) is not needed. */
    public void connect(Object connectionInfo) {
        if (address == null || address.length() == 0)
            throw sneakyThrow(new ConnectionException());
        File dir = new File(new File(Cache.getStubsDir(), "bluetooth"), address.replace(":", ""));
        if (!dir.isDirectory() && !dir.mkdirs())
            throw sneakyThrow(new ConnectionException());
        root = dir;
        currentPath = "/";
    }

    public boolean isConnected() {
        return root != null;
    }

    public void disconnect() {
        root = null;
    }

    public void changeDirectory(String path) {
        File folder = toFile(path);
        if (!folder.isDirectory())
            throw sneakyThrow(new FileNotFoundException(path));
        currentPath = toDevicePath(path);
    }

    /** The entries of a folder; an empty path is the current folder. */
    public List<FileInfo> listFiles(String path) {
        File[] files = toFile(path).listFiles();
        if (files == null)
            throw sneakyThrow(new FileNotFoundException(path));
        List<FileInfo> result = new ArrayList<FileInfo>(files.length);
        for (File file : files) {
            String mimeType = file.isDirectory() ? "" : URLConnection.guessContentTypeFromName(file.getName());
            result.add(new RemoteEntry(file.getName(), file.getName(), file.isDirectory(), file.lastModified(),
                    file.isDirectory() ? 0 : file.length(), mimeType, address));
        }
        return result;
    }

    public void move(String path, String newPath, boolean directory) {
        File source = existing(path);
        File target = toFile(newPath);
        if (target.exists() || !source.renameTo(target))
            throw sneakyThrow(new IOException("Cannot move " + path));
    }

    /** Deletes a file or an empty folder, as OBEX does. */
    public void delete(String path) {
        if (!existing(path).delete())
            throw sneakyThrow(new IOException("Cannot delete " + path));
    }

    public void createDirectory(String path) {
        if (!toFile(path).mkdir())
            throw sneakyThrow(new IOException("Cannot create folder " + path));
    }

    /** Writes the file, replacing it; length is the announced size. */
    public OutputStream openOutputStream(String path, long length) {
        try {
            return new FileOutputStream(toFile(path));
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    /** Reads the file from offset on; length 0 or less reads to the end. */
    public InputStream openInputStream(String path, long offset, long length) {
        try {
            InputStream in = new FileInputStream(existing(path));
            long left = offset;
            while (left > 0) {
                long n = in.skip(left);
                if (n <= 0)
                    break;
                left -= n;
            }
            return length > 0 ? BoundedInputStream.builder().setInputStream(in).setMaxCount(length).get() : in;
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    private String toDevicePath(String path) {
        if (path == null || path.length() == 0)
            return currentPath;
        if (path.startsWith("/"))
            return path;
        return currentPath.endsWith("/") ? currentPath + path : currentPath + "/" + path;
    }

    private File toFile(String path) {
        if (root == null)
            throw sneakyThrow(new ConnectionException());
        File file = new File(root, toDevicePath(path));
        try {
            String rootPath = root.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            if (!filePath.equals(rootPath) && !filePath.startsWith(rootPath + File.separator))
                throw new FileNotFoundException(path);
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
        return file;
    }

    private File existing(String path) {
        File file = toFile(path);
        if (!file.exists())
            throw sneakyThrow(new FileNotFoundException(path));
        return file;
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
