package com.android.remote;

import android.net.Uri;

import com.android.auth.AuthResult;
import com.android.mifileexplorer.FileInfo;
import com.android.mifileexplorer.FileItem;
import com.android.progress.ProgressListener;
import com.android.transfer.LoginRequiredException;

import org.apache.commons.io.input.BoundedInputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the cloud services' API clients (the REST client, its path-to-entry cache and its
 * sign-in); the services can't be reached here. Each account's files live in a local folder,
 * {stubs.dir}/cloud/{service}/{account}, where stubs.dir is the system property "stubs.dir"
 * (default {java.io.tmpdir}/stubs); listing, reading, writing, copying, moving, renaming,
 * deleting, searching and the quota are done for real on that folder. An entry's id is its path
 * from the account folder ("/" is the root). Sign-in accepts the entered account: the user name,
 * or the account typed into the form of getAuthUrl(), becomes the token that picks the folder.
 */
public abstract class Cache implements com.android.auth.Cache {
    private final String service;
    private final String title;
    private boolean trusted;
    private String account;
    /** Entries the storage handed back, by cache path (the path inside the account). */
    private final Map<String, FileInfo> entries = new HashMap<String, FileInfo>();

    protected Cache(String service, String title, boolean trusted) {
        this.service = service;
        this.title = title;
        this.trusted = trusted;
    }

    /** The folder all stand-in storages keep their files in. */
    public static File getStubsDir() {
        String dir = System.getProperty("stubs.dir");
        return dir != null ? new File(dir) : new File(System.getProperty("java.io.tmpdir"), "stubs");
    }

    private File getServiceDir() {
        return new File(new File(getStubsDir(), "cloud"), service);
    }

    /** The signed-in account's folder, made on first use. */
    protected File getAccountDir() throws IOException {
        if (account == null || account.length() == 0)
            throw new LoginRequiredException();
        String name = account.replace('/', '_');
        File dir = new File(getServiceDir(), name.startsWith(".") ? "_" + name : name);
        if (!dir.isDirectory() && !dir.mkdirs())
            throw new IOException("Cannot create " + dir);
        return dir;
    }

    protected File toFile(String id) throws IOException {
        File root = getAccountDir();
        File file = id == null || id.length() == 0 || id.equals("/") ? root : new File(root, id);
        String rootPath = root.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        if (!filePath.equals(rootPath) && !filePath.startsWith(rootPath + File.separator))
            throw new FileNotFoundException(id);
        return file;
    }

    private static String childId(String parentId, String name) {
        if (parentId == null || parentId.length() == 0 || parentId.equals("/"))
            return "/" + name;
        return (parentId.endsWith("/") ? parentId : parentId + "/") + name;
    }

    private static String parentOf(String path) {
        int slash = path.lastIndexOf('/');
        return slash <= 0 ? "/" : path.substring(0, slash);
    }

    private static String nameOf(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    protected RemoteEntry toEntry(String id, File file) {
        String mimeType = file.isDirectory() ? "" : URLConnection.guessContentTypeFromName(file.getName());
        return new RemoteEntry(id, file.getName(), file.isDirectory(), file.lastModified(),
                file.isDirectory() ? 0 : file.length(), mimeType, account);
    }

    private File existing(String id) throws IOException {
        File file = toFile(id);
        if (!file.exists())
            throw new FileNotFoundException(id);
        return file;
    }

    // ---- sign-in ----

    @Override
    public String getTitle() {
        return title;
    }

    /** The service's folder stands for its web site. */
    @Override
    public String getUrl() {
        return Uri.fromFile(getServiceDir()).toString();
    }

    /** A sign-in form that sends the typed account to the callback address. */
    @Override
    public String getAuthUrl() throws Exception {
        String html = "<html><head><title>" + title + "</title></head><body>"
                + "<form method=\"get\" action=\"" + getCallbackUrl() + "\">"
                + "<p>Account <input name=\"account\"/></p>"
                + "<p>Password <input name=\"secret\" type=\"password\"/></p>"
                + "<p><input type=\"submit\" value=\"Sign in\"/></p></form></body></html>";
        return "data:text/html;charset=utf-8," + URLEncoder.encode(html, "UTF-8").replace("+", "%20");
    }

    private String getCallbackUrl() {
        return "remotestub://" + service + "/callback";
    }

    @Override
    public boolean isCallbackUrl(String url) {
        return url != null && url.startsWith(getCallbackUrl());
    }

    /**
     * Accepts any non-empty account: from the web form's callback address (the page title is not
     * needed), or the user name and password typed into the login dialog. Null when none is given.
     */
    @Override
    public AuthResult authenticate(String user, String password) throws Exception {
        if (isCallbackUrl(user)) {
            Uri uri = Uri.parse(user);
            user = uri.getQueryParameter("account");
            password = uri.getQueryParameter("secret");
        }
        if (user == null || user.trim().length() == 0)
            return null;
        return new AuthResult(user.trim(), password != null ? password : "");
    }

    /** The token names the account; the secret is not needed by the local folder. */
    @Override
    public void setCredentials(String path, String token, String secret) {
        if (token == null || !token.equals(account))
            entries.clear();
        account = token;
    }

    @Override
    public void setTrusted(boolean trusted) {
        this.trusted = trusted;
    }

    // ---- storage ----

    public List<FileInfo> list(String id) throws IOException {
        File folder = existing(id);
        File[] files = folder.listFiles();
        if (files == null)
            throw new IOException("Not a folder: " + id);
        List<FileInfo> result = new ArrayList<FileInfo>(files.length);
        for (File file : files)
            result.add(toEntry(childId(id, file.getName()), file));
        return result;
    }

    /** Every entry below the folder whose name holds the text, ignoring case (all for no text). */
    public List<FileInfo> search(String id, String text) throws IOException {
        String query = text != null ? text.toLowerCase() : "";
        List<FileInfo> result = new ArrayList<FileInfo>();
        LinkedList<String> folders = new LinkedList<String>();
        folders.add(id);
        while (!folders.isEmpty()) {
            String folderId = folders.removeFirst();
            File[] files = existing(folderId).listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                String fileId = childId(folderId, files[i].getName());
                if (files[i].isDirectory())
                    folders.add(fileId);
                if (files[i].getName().toLowerCase().contains(query))
                    result.add(toEntry(fileId, files[i]));
            }
        }
        return result;
    }

    public FileInfo createFolder(String parentId, String name) throws IOException {
        File folder = new File(existing(parentId), name);
        if (!folder.mkdir())
            throw new IOException("Cannot create folder " + name);
        return toEntry(childId(parentId, name), folder);
    }

    /** Writes the stream (closed at the end) as the named file of the folder, replacing it. */
    public FileInfo upload(String parentId, String name, InputStream in, long length, ProgressListener listener)
            throws IOException {
        File file = new File(existing(parentId), name);
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[16384];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                if (listener != null)
                    listener.onProgress(n, length);
            }
        } finally {
            out.close();
            in.close();
        }
        return toEntry(childId(parentId, name), file);
    }

    /** The file's content from skip on; length 0 reads to the end. */
    public RemoteEntry download(String id, long skip, long length) throws IOException {
        File file = existing(id);
        InputStream in = new FileInputStream(file);
        long left = skip;
        while (left > 0) {
            long n = in.skip(left);
            if (n <= 0)
                break;
            left -= n;
        }
        if (length > 0)
            in = BoundedInputStream.builder().setInputStream(in).setMaxCount(length).get();
        return toEntry(id, file).withStream(in);
    }

    /** Moves the entry into the folder parentId, keeping its name. */
    public FileInfo move(String id, String parentId, boolean directory) throws IOException {
        File source = existing(id);
        File target = new File(existing(parentId), source.getName());
        if (target.exists() || !source.renameTo(target))
            throw new IOException("Cannot move " + id);
        return toEntry(childId(parentId, source.getName()), target);
    }

    /** Copies the entry (a folder with all it holds) into the folder parentId, keeping its name. */
    public FileInfo copy(String id, String parentId, boolean directory) throws IOException {
        File source = existing(id);
        File target = new File(existing(parentId), source.getName());
        if (target.exists())
            throw new IOException("Exists: " + target.getName());
        copyTree(source, target);
        return toEntry(childId(parentId, source.getName()), target);
    }

    private static void copyTree(File source, File target) throws IOException {
        if (source.isDirectory()) {
            if (!target.mkdir())
                throw new IOException("Cannot create folder " + target.getName());
            File[] files = source.listFiles();
            for (int i = 0; files != null && i < files.length; i++)
                copyTree(files[i], new File(target, files[i].getName()));
            return;
        }
        InputStream in = new FileInputStream(source);
        try {
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[16384];
                int n;
                while ((n = in.read(buffer)) != -1)
                    out.write(buffer, 0, n);
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        target.setLastModified(source.lastModified());
    }

    public void rename(String id, String newName, boolean directory) throws IOException {
        File source = existing(id);
        File target = new File(source.getParentFile(), newName);
        if (target.exists() || !source.renameTo(target))
            throw new IOException("Cannot rename " + id);
    }

    /** Deletes the entry, a folder with all it holds. */
    public void delete(String id, boolean directory) throws IOException {
        File file = existing(id);
        if (file.equals(getAccountDir()))
            throw new IOException("Cannot delete the root");
        deleteTree(file);
    }

    private static void deleteTree(File file) throws IOException {
        File[] files = file.listFiles();
        for (int i = 0; files != null && i < files.length; i++)
            deleteTree(files[i]);
        if (!file.delete())
            throw new IOException("Cannot delete " + file.getName());
    }

    /** Total is what the account holds plus the free space of its folder's disk. */
    public AccountInfo getAccountInfo() throws IOException {
        File dir = getAccountDir();
        long used = sizeOf(dir);
        return new AccountInfo(new AccountInfo.Quota(used + dir.getUsableSpace(), used));
    }

    private static long sizeOf(File file) {
        if (!file.isDirectory())
            return file.length();
        long size = 0;
        File[] files = file.listFiles();
        for (int i = 0; files != null && i < files.length; i++)
            size += sizeOf(files[i]);
        return size;
    }

    /** The address of the entry's file; null when it can't be had. */
    public String getLink(String id, boolean makeCopy, boolean directory) {
        try {
            return Uri.fromFile(existing(id)).toString();
        } catch (IOException e) {
            return null;
        }
    }

    /** An image file's content for the preview of the path (a storage uri); null for other files. */
    public InputStream openPreview(String path) {
        try {
            File file = existing(Uri.parse(path).getPath());
            String mimeType = URLConnection.guessContentTypeFromName(file.getName());
            if (file.isFile() && mimeType != null && mimeType.startsWith("image/"))
                return new FileInputStream(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /** The entry at the cache path: the one handed back before, or else the one the path names. */
    public RemoteEntry resolve(String path) {
        FileInfo known = entries.get(path);
        if (known instanceof RemoteEntry && path.equals(((RemoteEntry) known).getId()))
            return (RemoteEntry) known;
        try {
            File file = toFile(path);
            if (file.exists())
                return toEntry(path, file);
        } catch (IOException e) {
            // not signed in yet: the path is the id all the same
        }
        return new RemoteEntry(path, nameOf(path), true, 0, 0, "", account);
    }

    /** No connection is kept open to a local folder. */
    public void disconnect() {
    }

    /** Drops the cached entries. */
    public void release() {
        entries.clear();
    }

    // ---- cache of entries, by cache path ----

    public void putItem(String path, FileItem item) {
        entries.put(path, item);
    }

    public void putInfo(String path, FileInfo info) {
        entries.put(path, info);
    }

    /** Forgets what was below the folder. */
    public void clearEntry(String path) {
        String prefix = path.endsWith("/") ? path : path + "/";
        Iterator<String> keys = entries.keySet().iterator();
        while (keys.hasNext())
            if (keys.next().startsWith(prefix))
                keys.remove();
    }

    /** Forgets the entry and what was below it. */
    public void removeEntry(String path) {
        entries.remove(path);
        clearEntry(path);
    }

    /** Moves the entry and what was below it into the folder newParent. */
    public void moveEntry(String path, String newParent) {
        rekey(path, childId(newParent, nameOf(path)));
    }

    public void renameEntry(String path, String newName) {
        rekey(path, childId(parentOf(path), newName));
    }

    private void rekey(String from, String to) {
        Map<String, FileInfo> moved = new HashMap<String, FileInfo>();
        Iterator<Map.Entry<String, FileInfo>> it = entries.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, FileInfo> entry = it.next();
            String key = entry.getKey();
            if (key.equals(from) || key.startsWith(from + "/")) {
                moved.put(to + key.substring(from.length()), entry.getValue());
                it.remove();
            }
        }
        entries.putAll(moved);
    }
}
