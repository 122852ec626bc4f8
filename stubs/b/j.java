package b;

import android.graphics.Point;
import android.text.TextUtils;
import android.util.Base64;

import com.android.exceptions.ProviderException;
import com.android.mifileexplorer.FileItem;
import com.android.mifileexplorer.a.LoadListener;
import com.android.mifileexplorer.archive.FileSystem;
import com.android.mifileexplorer.archive.MatchMode;
import com.android.mifileexplorer.archive.SearchListener;
import com.android.mifileexplorer.settings.DeleteMode;
import com.android.mifileexplorer.settings.PathUtils;
import com.android.miwidgets.MiItemLayout;
import com.android.progress.ProgressListener;
import com.android.util.IoUtils;

import org.apache.commons.compress.archivers.ArchiveException;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import encfs.config.EncfsConfig;

/**
 * Stand-in for the EncFS library's volume as the app uses it (the library is not available
 * here): an encrypted folder at getRootPath() on another storage (FileSystem), worked on like a
 * FileSystem with plain paths under the root. Each name in a path is stored AES-CTR encrypted
 * under a synthetic IV (the start of its HMAC-SHA256, which also tells the volume's names from
 * other files such as the configuration), in URL-safe Base64. Each file's content is stored
 * AES-CTR encrypted after a random 16-byte IV, so it can be read from any offset. The volume key
 * comes from the configuration and the password (see o); without it (g() null) nothing inside
 * can be read.
 */
public class j {
    private static final int HEADER = 16;
    private static final int TAG = 8;
    private static final int NAME_FLAGS = Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP;

    private final VolumeFiles files;
    private EncfsConfig config;
    private byte[] key;

    /** A locked volume at the path; its storage is set with a(FileSystem). */
    public j(String rootPath) {
        files = new VolumeFiles(rootPath);
    }

    j(VolumeFiles files, EncfsConfig config, byte[] key) {
        this.files = files;
        this.config = config;
        this.key = key;
    }

    public String getRootPath() {
        return files.root;
    }

    public VolumeFiles k() {
        return files;
    }

    public EncfsConfig l() {
        return config;
    }

    /** The volume key, null while the volume is locked. */
    public byte[] g() {
        return key;
    }

    /** Sets the volume key; null locks the volume. */
    public void a(byte[] key) {
        this.key = key;
    }

    /** The storage the volume's folder is on. */
    public void a(FileSystem storage) {
        files.storage = storage;
    }

    /** True when the folder holds a volume configuration (read on first call). */
    public boolean b() {
        if (config == null) {
            try {
                config = files.readConfig();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return config != null;
    }

    // ---- names and paths ----

    private byte[] requireKey() throws IOException {
        if (key == null)
            throw new IOException("EncFS volume is locked");
        return key;
    }

    private byte[] nameTag(byte[] name) throws GeneralSecurityException, IOException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(requireKey(), "HmacSHA256"));
        return Arrays.copyOf(mac.doFinal(name), TAG);
    }

    private Cipher ctr(int mode, byte[] iv) throws GeneralSecurityException, IOException {
        Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
        cipher.init(mode, new SecretKeySpec(requireKey(), "AES"), new IvParameterSpec(iv));
        return cipher;
    }

    private String encodeName(String name) throws IOException {
        try {
            byte[] plain = name.getBytes(StandardCharsets.UTF_8);
            byte[] tag = nameTag(plain);
            byte[] encrypted = ctr(Cipher.ENCRYPT_MODE, Arrays.copyOf(tag, HEADER)).doFinal(plain);
            byte[] stored = Arrays.copyOf(tag, TAG + encrypted.length);
            System.arraycopy(encrypted, 0, stored, TAG, encrypted.length);
            return Base64.encodeToString(stored, NAME_FLAGS);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** The plain name, or null when the stored name is not one of this volume's. */
    private String decodeName(String stored) throws IOException {
        try {
            byte[] data = Base64.decode(stored, NAME_FLAGS);
            if (data.length <= TAG)
                return null;
            byte[] tag = Arrays.copyOf(data, TAG);
            byte[] plain = ctr(Cipher.DECRYPT_MODE, Arrays.copyOf(tag, HEADER)).doFinal(data, TAG, data.length - TAG);
            return MessageDigest.isEqual(tag, nameTag(plain)) ? new String(plain, StandardCharsets.UTF_8) : null;
        } catch (IllegalArgumentException e) {
            return null;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** The storage path of a plain path under the root. */
    private String toStoragePath(String path) throws IOException {
        String root = files.root;
        if (path.equals(root) || path.equals(root + "/"))
            return root;
        if (!path.startsWith(root + "/"))
            throw new FileNotFoundException(path);
        StringBuilder result = new StringBuilder(root);
        for (String name : path.substring(root.length() + 1).split("/")) {
            if (name.length() > 0)
                result.append('/').append(encodeName(name));
        }
        return result.toString();
    }

    private FileItem toPlainItem(FileItem stored, String path) {
        FileItem item = FileItem.create(stored.isDirectory());
        item.setPath(path);
        item.setSize(stored.getSize());
        item.setDate(stored.isDirectory() ? stored.getModified() : Math.max(0, stored.getModified() - HEADER));
        item.setPermissions(stored.isReadable(), stored.isWritable());
        return item;
    }

    private FileItem storedItem(String path) throws IOException {
        FileItem stored = files.getStorage().findItem(toStoragePath(path));
        if (stored == null)
            throw new FileNotFoundException(path);
        return stored;
    }

    // ---- the FileSystem calls ----

    /** Lists a folder of the volume. */
    public List e(String path) throws ProviderException, ArchiveException, IOException, InterruptedException {
        String folder = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        List stored = files.getStorage().addRecent(toStoragePath(folder));
        List<FileItem> result = new ArrayList<FileItem>(stored.size());
        for (Object entry : stored) {
            FileItem item = (FileItem) entry;
            String name = decodeName(item.getPath());
            if (name != null)
                result.add(toPlainItem(item, folder + "/" + name));
        }
        return result;
    }

    /** The item at the path, or null when there is none. */
    public FileItem b(String path) throws IOException {
        FileItem stored = files.getStorage().findItem(toStoragePath(path));
        return stored == null ? null : toPlainItem(stored, path);
    }

    /** The file's plain content from offset on. */
    public InputStream a(FileItem item, long offset) throws IOException {
        FileSystem storage = files.getStorage();
        InputStream in = storage.openStream(storedItem(item.getPath2()), 0);
        if (in == null)
            throw new FileNotFoundException(item.getPath2());
        try {
            byte[] iv = new byte[HEADER];
            for (int done = 0; done < HEADER; ) {
                int n = in.read(iv, done, HEADER - done);
                if (n < 0)
                    throw new IOException("Truncated file " + item.getPath2());
                done += n;
            }
            long blocks = offset / 16;
            for (long left = blocks * 16; left > 0; ) {
                long n = in.skip(left);
                if (n <= 0) {
                    if (in.read() < 0)
                        break;
                    n = 1;
                }
                left -= n;
            }
            // the counter of the block the offset falls in
            for (int i = HEADER - 1; i >= 0 && blocks != 0; i--) {
                long sum = (iv[i] & 0xff) + (blocks & 0xff);
                iv[i] = (byte) sum;
                blocks = (blocks >>> 8) + (sum >> 8);
            }
            InputStream plain = new CipherInputStream(in, ctr(Cipher.DECRYPT_MODE, iv));
            for (long left = offset % 16; left > 0; left--) {
                if (plain.read() < 0)
                    break;
            }
            return plain;
        } catch (GeneralSecurityException e) {
            IoUtils.closeQuietly(in);
            throw new IOException(e);
        } catch (IOException e) {
            IoUtils.closeQuietly(in);
            throw e;
        }
    }

    /**
     * Writes the stream as the file at the path. The copy options (AES Crypt "encrypt") apply to
     * the plain content; the storage gets the volume's encryption only.
     */
    public FileItem a(InputStream in, long length, String path, ProgressListener listener, Properties options)
            throws IOException {
        String storagePath = toStoragePath(path);
        InputStream plain = options != null ? IoUtils.wrapStream(in, files.a(), options, length) : in;
        long plainLength = options != null ? IoUtils.getStreamLength(length, options) : length;
        byte[] iv = new byte[HEADER];
        new SecureRandom().nextBytes(iv);
        InputStream encrypted;
        try {
            encrypted = new SequenceInputStream(new ByteArrayInputStream(iv),
                    new CipherInputStream(plain, ctr(Cipher.ENCRYPT_MODE, iv)));
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        FileItem stored = files.getStorage().writeStream(encrypted, plainLength < 0 ? plainLength : plainLength + HEADER,
                storagePath, listener, null);
        if (stored == null)
            stored = files.getStorage().findItem(storagePath);
        return stored == null ? null : toPlainItem(stored, path);
    }

    /** Renames the item within its folder. */
    public FileItem a(FileItem item, String name) throws IOException {
        FileItem renamed = files.getStorage().renameItem(storedItem(item.getPath2()), encodeName(name));
        if (renamed == null)
            throw new IOException("Cannot rename " + item.getPath2());
        return toPlainItem(renamed, PathUtils.joinPath(item.getParentPath(), name));
    }

    /** Moves the item to the path within the volume. */
    public FileItem a(FileItem item, String path, ProgressListener listener) throws IOException {
        FileItem moved = files.getStorage().moveItem(storedItem(item.getPath2()), toStoragePath(path), listener);
        if (moved == null)
            throw new IOException("Cannot move " + item.getPath2());
        return toPlainItem(moved, path);
    }

    /** Copies the item (a folder with all it holds) to the path within the volume. */
    public FileItem a(FileItem item, String path, ProgressListener listener, Properties options) throws IOException {
        if (!item.isDirectory())
            return a(a(item, 0L), item.getModified(), path, listener, options);
        FileItem folder = c(path);
        try {
            for (Object child : e(item.getPath2())) {
                FileItem childItem = (FileItem) child;
                a(childItem, PathUtils.joinPath(path, PathUtils.getFileName(childItem.getPath2())), listener, options);
            }
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
        return folder;
    }

    public boolean a(FileItem item, DeleteMode mode, ProgressListener listener) throws IOException {
        return files.getStorage().deleteItem(storedItem(item.getPath2()), mode, listener);
    }

    public FileItem c(String path) throws IOException {
        FileItem created = files.getStorage().createFolder(toStoragePath(path));
        return created == null ? null : toPlainItem(created, path);
    }

    /** The path, or the first "name_N" form of it that is not taken. */
    public String a(String path) throws IOException {
        String result = path;
        for (int index = 1; b(result) != null; index++)
            result = PathUtils.appendIndexToName(path, index);
        return result;
    }

    /** Counts files, folders and bytes below the folder for the analyzed views. */
    public void a(FileItem folder, MiItemLayout layout, LoadListener listener)
            throws ArchiveException, IOException, InterruptedException {
        if (folder.thumbnailSize == null)
            folder.thumbnailSize = new Point();
        LinkedList<String> folders = new LinkedList<String>();
        folders.add(folder.getPath2());
        try {
            while (!folders.isEmpty()) {
                for (Object child : e(folders.removeFirst())) {
                    FileItem item = (FileItem) child;
                    if (Thread.currentThread().isInterrupted() || folder.hashCode() != layout.itemHash)
                        throw new InterruptedException();
                    if (item.isDirectory()) {
                        folder.thumbnailSize.y++;
                        folders.add(item.getPath2());
                    } else {
                        folder.thumbnailSize.x++;
                        folder.pixelCount += item.getModified();
                    }
                }
                listener.onLoaded(folder, layout);
            }
        } catch (ProviderException e) {
            throw new IOException(e);
        }
    }

    /**
     * Searches below the path by name (mode, case ignored), date (before/after, 0 for no bound),
     * size (bigger/smaller, 0 for no upper bound) and extension, as the local search does.
     */
    public void a(String path, String text, boolean recursive, MatchMode mode, List extensions,
                  boolean matchExtensions, long before, long after, long bigger, long smaller, SearchListener listener)
            throws ProviderException, ArchiveException, IOException, InterruptedException {
        Pattern pattern = null;
        if (mode == MatchMode.REGEX) {
            try {
                pattern = Pattern.compile(text, 0);
            } catch (Exception e) {
                return;
            }
        }
        String query = text != null ? text.toLowerCase() : "";
        LinkedList<String> folders = new LinkedList<String>();
        folders.add(path);
        Thread thread = Thread.currentThread();
        while (!folders.isEmpty() && !thread.isInterrupted()) {
            for (Object child : e(folders.removeFirst())) {
                FileItem item = (FileItem) child;
                String name = PathUtils.getFileName(item.getPath2());
                if (item.isDirectory() && recursive && !name.startsWith("."))
                    folders.add(item.getPath2());
                if (!TextUtils.isEmpty(text)) {
                    String lower = name.toLowerCase();
                    boolean match;
                    switch (mode) {
                        case PREFIX: match = lower.startsWith(query); break;
                        case SUFFIX: match = lower.endsWith(query); break;
                        case WHOLE: match = lower.equals(query); break;
                        case REGEX: match = PathUtils.matchesPattern(pattern, name); break;
                        default: match = lower.contains(query); break;
                    }
                    if (!match)
                        continue;
                }
                long time = item.getSize();
                long length = item.getModified();
                if (before > 0 && time > before || time < after)
                    continue;
                if (smaller > 0 && length > smaller || length < bigger)
                    continue;
                if (extensions != null
                        && extensions.contains(PathUtils.getFileExtension(name)) != matchExtensions)
                    continue;
                if (listener != null)
                    listener.onItemProcessed(item);
            }
        }
    }
}
