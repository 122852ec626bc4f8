/*
 * Maps paths to FileSystem instances and caches them in one static map keyed by root: "/" for
 * local storage, a remote root URI for each bookmarked server, a stripped path for each encfs
 * mount point, and an archive base name for each opened archive. resolve picks the base system
 * (local or from the bookmark), then may wrap it in a mount point and then in an archive system,
 * each layer taking the previous one as its delegate. Cached layers are reused, and later lookups
 * only replace their delegate. reset, removeByUri and evict drop entries so the next lookup
 * rebuilds them.
 */
package com.android.mifileexplorer.archive;

import android.net.Uri;
import android.text.TextUtils;

import com.android.mifileexplorer.AppImpl;
import com.android.mifileexplorer.Bookmark;
import com.android.mifileexplorer.fileops.LocationType;
import com.android.mifileexplorer.settings.PathUtils;
import com.android.util.UriUtils;

import java.io.File;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class FileSystemRegistry {
    /**
     * Shared by all lookups; mountAt, openArchive and evict lock on this map while reading and
     * writing it, and reset restores the "/" entry.
     */
    private static final Map fileSystems = new HashMap();

    static {
        fileSystems.put("/", new LocalFileProvider());
    }

    private static FileSystem nullSafe(FileSystem fileSystem) {
        return fileSystem == null ? null : fileSystem;
    }

    /**
     * Chooses the concrete system from the service type of a bookmarked URI; the charset and trust
     * flag come from the bookmark and reach only the constructors that take them. A type with no
     * branch ends in an AssertionError.
     */
    private static FileSystem createFileSystem(CloudService type, String charsetName, boolean trustedServer) {
        Charset charset = PathUtils.charsetFor(charsetName);
        if (type == CloudService.FTP) {
            return new FtpFileProvider();
        } else if (type == CloudService.FTPS) {
            return new FtpFileProvider();
        } else if (type == CloudService.FTPES) {
            return new FtpFileProvider();
        } else if (type == CloudService.SFTP) {
            return new SftpProvider();
        } else if (type == CloudService.DROPBOX) {
            return new QuaternaryFileSystem(charset, trustedServer);
        } else if (type == CloudService.BOX) {
            return new SecondaryFileSystem(charset, trustedServer);
        } else if (type == CloudService.SKY_DRIVE) {
            return new CrcStorage(charset, trustedServer);
        } else if (type == CloudService.DRIVE) {
            return new GoogleDriveProvider(charset, trustedServer);
        } else if (type == CloudService.MEGA) {
            return new CharsetStorage(charset, trustedServer);
        } else if (type == CloudService.COPY) {
            return new TertiaryFileSystem(charset, trustedServer);
        } else if (type == CloudService.MEDIA_FIRE) {
            return new FixedKeyStorage(charset, trustedServer);
        } else if (type == CloudService.FOR_SYNC) {
            return new GenericCloudProvider(charset, trustedServer);
        } else if (type == CloudService.RAPID_SHARE) {
            return new ColonNameStorage(charset, trustedServer);
        } else if (type == CloudService.IDRIVE) {
            return new SecureStorageProvider(charset, trustedServer);
        } else if (type == CloudService.BAIDU) {
            return new PrimaryFileSystem(charset, trustedServer);
        } else if (type == CloudService.VDISK) {
            return new KeyedProvider(charset, trustedServer);
        } else if (type == CloudService.KUAIPAN) {
            return new OAuthStorageProvider(charset, trustedServer);
        } else if (type == CloudService.KANBOX) {
            return new WebDavProvider(charset, trustedServer);
        } else if (type == CloudService.HUBIC) {
            return new HubicProvider(charset, trustedServer);
        } else if (type == CloudService.MEO) {
            return new EncodedNameStorage(charset, trustedServer);
        } else if (type == CloudService.SUGAR_SYNC) {
            return new SignedProvider(charset, trustedServer);
        } else if (type == CloudService.DAV || type == CloudService.DAVS ||
            type == CloudService.WEBDAV || type == CloudService.WEBDAVS ||
            type == CloudService.HTTP || type == CloudService.HTTPS) {
            return new PlainProvider(charset, trustedServer);
        } else if (type == CloudService.BLUETOOTH) {
            return new BluetoothFileSystem(charset);
        } else if (type == CloudService.SMB) {
            return new RemoteFileProvider();
        }
        throw new AssertionError("Unknown type");
    }

    /**
     * One FtpSessionProvider is kept per normalized path and only its delegate is swapped. Instances
     * handed out earlier therefore follow the new backend.
     */
    private static FileSystem mountAt(String path, FileSystem fileSystem) {
        // The cache key is the path after stripEncfsSuffix, so paths that strip to the same string
        // share one mount point.
        path = PathUtils.stripEncfsSuffix(path);
        FileSystem mountedPoint;
        synchronized (fileSystems) {
            mountedPoint = (FileSystem) fileSystems.get(path);
            if (mountedPoint == null) {
                mountedPoint = new FtpSessionProvider(path);
                fileSystems.put(path, mountedPoint);
            }
        }
        // Runs outside the lock; each call rebinds the shared instance to this caller's backend.
        mountedPoint.setDelegate(fileSystem);
        return mountedPoint;
    }

    private static FileSystem openArchive(String path, FileSystem backend, String password) {
        // Archives are cached by the path's archive base name, so paths with the same base name
        // reuse one instance.
        String localPath = PathUtils.getArchiveBaseName(path);
        FileSystem fileSystem;
        synchronized (fileSystems) {
            fileSystem = (FileSystem) fileSystems.get(localPath);
            if (fileSystem == null) {
                // The zip, rar and single-compression patterns need a slash after the extension,
                // which is why resolve appends "/!fake"; for example "/sdcard/a.zip/!fake" takes
                // the zip branch. Order matters: "x.tar.gz/!fake" would also match the gz pattern,
                // but the tar test comes first, so it opens as a tar archive.
                if (path.matches("(.*?)/([^/]+)\\.(?i)(zip|mtz|mib|apk|cbz|jar)/(.*?)$")) {
                    fileSystem = new ZipArchive(localPath, password);
                } else if (path.matches("(.*?)/([^/]+)\\.(?i)(rar|cbr)/(.*?)$")) {
                    fileSystem = new RarFileSystem(localPath, password);
                } else if (path.matches("(.*?)/([^/]+)\\.(?i)(tar.lzma|tar.gz|tar.bz2|tar.xz|tgz|tbz2|txz|tar)(.*?)$")) {
                    fileSystem = new ArchiveProvider(localPath);
                } else if (path.matches("(.*?)/([^/]+)\\.(?i)(lzma|gz|bz2|xz|pack|snappy)/(.*?)$")) {
                    fileSystem = new CompressedFileSystem(localPath);
                } else {
                    // A path matching no pattern throws here, before anything is put in the map.
                    throw new NullPointerException();
                }
                fileSystems.put(localPath, fileSystem);
            }
        }

        fileSystem.setDelegate(backend);
        // The password is also applied to an already cached zip or rar system, so a later call
        // with a new password reaches the existing instance; a null or empty password leaves it
        // unchanged.
        if (!TextUtils.isEmpty(password)) {
            if (fileSystem instanceof ZipArchive) {
                ((ZipArchive) fileSystem).setPassword(password);
            } else if (fileSystem instanceof RarFileSystem) {
                ((RarFileSystem) fileSystem).setPassword(password);
            }
        }
        return fileSystem;
    }

    public static FileSystem get(String path, boolean fake) {
        return nullSafe(resolve(path, fake, null));
    }

    public static FileSystem resolve(String path, boolean fake, String password) {
        // With fake set, the encfs and archive checks below see the path with "/!fake" appended.
        String oPath = fake ? path + "/!fake" : path;
        boolean rootPath = PathUtils.isLocalPath(path);
        FileSystem fileSystem = rootPath ? (FileSystem) fileSystems.get("/")
            : createFromBookmark(path);

        // An encfs path is wrapped in its mount point; without fake that mount point is the
        // result, and with fake it becomes the backend for a possible archive layer.
        if (PathUtils.isEncfsPath(oPath)) {
            fileSystem = mountAt(path, fileSystem);
            if (!fake) {
                return fileSystem;
            }
        }
        // A local path whose archive base name is an existing directory is not opened as an
        // archive; remote paths skip this file test.
        if (PathUtils.isArchiveName(oPath)
            && (!rootPath || !new File(PathUtils.getArchiveBaseName(path)).isDirectory())) {
            fileSystem = openArchive(path + "/!fake", fileSystem, password);
        }
        return fileSystem;
    }

    public static void reset() {
        // Clearing the values view empties the whole map, so every cached system is dropped, and
        // the local root is then re-added for later lookups.
        fileSystems.values().clear();
        fileSystems.put("/", new LocalFileProvider());
    }

    public static void removeByUri(Uri uri) {
        // Removes only the bookmark entry keyed by this URI's remote root; mount-point and archive
        // entries stay cached.
        fileSystems.remove(PathUtils.toRemoteRootUri(uri));
    }

    public static void evict(String path) {
        // Resolving with fake set may itself create and cache layers; the loop then removes the
        // first map entry equal to the result, and the break stops after that one removal.
        FileSystem fileSystem = get(path, true);
        if (fileSystem != null) {
            synchronized (fileSystems) {
                Iterator iterator = fileSystems.values().iterator();
                while (iterator.hasNext()) {
                    if (fileSystem.equals(iterator.next())) {
                        iterator.remove();
                        AppImpl.runGarbageCollection();
                        break;
                    }
                }
            }
        }
    }

    public static FileSystem getRaw(String path) {
        return nullSafe(resolve(path, false, null));
    }

    /** Returns the cached file system of the path's bookmark, creating it on first use. */
    private static FileSystem createFromBookmark(String path) {
        Uri uri = UriUtils.toUri(path);
        String key = PathUtils.toRemoteRootUri(uri);
        FileSystem fileSystem;
        // Without a matching bookmark a new NullFileSystem is returned on every call and nothing
        // is cached; with one, the system is built once per remote root URI.
        Bookmark bookmark = AppImpl.bookmarks.findBookmark(key, LocationType.BOOKMARK);
        if (bookmark != null) {
            if ((fileSystem = (FileSystem) fileSystems.get(key)) == null) {
                fileSystem = createFileSystem(CloudService.fromUri(uri),
                    bookmark.getCharset(), bookmark.isTrusted());
                fileSystems.put(key, fileSystem);
            }
        } else {
            fileSystem = new NullFileSystem(PathUtils.charsetFor("UTF-8"));
        }
        return fileSystem;
    }
}
