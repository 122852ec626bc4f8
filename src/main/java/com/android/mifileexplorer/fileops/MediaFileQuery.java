/*
 * Builds MediaStore queries and cursors for browsing files by category, and keeps the media
 * database in step with file changes. query picks one of three paths from the category: PACKAGE
 * filters the installed-file list from PackageUtils in memory into a MatrixCursor, ALL goes to
 * queryAllCategories, and every other category goes through queryMediaStore. queryMediaStore joins
 * buildSelection (with buildMimeClause or buildDataClause) and buildSortClause into one resolver
 * call. Selection text and bind values are built together, so the ? marks and the argument list
 * stay in the same order. Static fields cache the two volume roots and the last directory checked
 * before a scan broadcast.
 */
package com.android.mifileexplorer.fileops;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.android.mifileexplorer.AppImpl;
import com.android.mifileexplorer.FileItem;
import com.android.mifileexplorer.archive.MatchMode;
import com.android.mifileexplorer.settings.PathUtils;
import com.android.mifileexplorer.settings.SortOrder;
import com.android.util.HashUtils;
import com.android.util.UriUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

public class MediaFileQuery {
    private static final String TAG = MediaFileQuery.class.getSimpleName();
    /**
     * Column order of every cursor returned here; queryFiles fills its rows by position against
     * this array.
     */
    public static final String[] PROJECTION = new String[] { BaseColumns._ID,
            MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.DATE_MODIFIED };
    /**
     * Filled lazily by getInternalRoot and getExternalRoot; while a lookup yields an empty string,
     * it is repeated on the next call.
     */
    private static String cachedInternalRoot, cachedExternalRoot;
    /**
     * Parent directory whose scan decision is held in skipScan; only a change of parent recomputes
     * that decision.
     */
    private static String lastScannedPath;
    // true when files below lastScannedPath are not handed to the media scanner
    private static boolean skipScan;
    /**
     * Union of the category sets below; MISC uses it with include set to false, so only files with
     * none of these extensions match. The list repeats "3gpp", which the set keeps once.
     */
    public static final Set allExtensions = new HashSet(Arrays.asList("doc", "ppt", "docx", "pptx", "xsl", "xslx",
            "txt", "log", "pdf", "ini", "lrc", "rtf", "html", "htm", "xls", "xlt", "xml", "snappy", "arj", "lzma",
            "tgz", "tbz2", "txz", "gz", "bz2", "xz", "zip", "rar", "tar", "pack", "mtz", "mib", "jar", "dump", "ar",
            "cpio", "7z", "b1", "cbr", "cbz", "gtar", "ejb3", "par", "ear", "sar", "mp4", "wmv", "mpeg", "m4v", "3gp",
            "3gpp", "3g2", "3gpp2", "asf", "mkv", "mpg", "flv", "webm", "ts", "avi", "rmvb", "mts", "m2ts", "mov",
            "m2v", "mod", "mpe", "mpeg2", "mpeg4", "mpv", "nsv", "rm", "tod", "trp", "tp", "vob", "vro", "m3u", "ogm",
            "ogv", "jpg", "jpeg", "jpe", "gif", "png", "bmp", "wbmp", "webp", "wv", "mpc", "ape", "mp3", "m4a", "wav",
            "mid", "ogg", "amr", "wma", "3gpp", "flac", "aif", "aiff", "awb", "oga", "aac", "mka", "apk"));
    public static final Set apkExtensions = new HashSet(Arrays.asList("apk"));
    public static final Set documentExtensions = new HashSet(Arrays.asList("doc", "ppt", "docx", "pptx", "xsl",
            "xslx", "txt", "log", "pdf", "ini", "lrc", "rtf", "html", "htm", "xls", "xlt", "xml"));
    public static final Set archiveExtensions = new HashSet(Arrays.asList("snappy", "arj", "lzma", "tgz", "tbz2",
            "txz", "gz", "bz2", "xz", "zip", "rar", "tar", "pack", "mtz", "mib", "jar", "dump", "ar", "cpio", "7z",
            "b1", "cbr", "cbz", "gtar", "ejb3", "par", "ear", "sar"));
    /**
     * Shares "3gpp" with audioExtensions; categoryOfName tests video first, so that extension is
     * classed as VIDEO.
     */
    public static final Set videoExtensions = new HashSet(Arrays.asList("mp4", "wmv", "mpeg", "m4v", "3gp", "3gpp",
            "3g2", "3gpp2", "asf", "mkv", "mpg", "flv", "webm", "ts", "avi", "rmvb", "mts", "m2ts", "mov", "m2v", "mod",
            "mpe", "mpeg2", "mpeg4", "mpv", "nsv", "rm", "tod", "trp", "tp", "vob", "vro", "m3u", "ogm", "ogv"));
    public static final Set imageExtensions = new HashSet(Arrays.asList("jpg", "jpeg", "jpe", "gif", "png", "bmp",
            "wbmp", "webp"));
    public static final Set audioExtensions = new HashSet(Arrays.asList("wv", "mpc", "ape", "mp3", "m4a", "wav", "mid",
            "ogg", "amr", "wma", "3gpp", "flac", "aif", "aiff", "awb", "oga", "aac", "mka"));

    /**
     * Returns null when buildMediaUri has no content URI for the category on this platform,
     * otherwise the resolver's cursor.
     */
    private Cursor queryMediaStore(MediaCategory fileType, SortOrder sortOrder, String keyword, MatchMode matchMode,
            long minSize, long maxSize, long minModified, long maxModified, StorageLocation storageType, String glob, boolean showFolders) {
        Cursor c;
        final Uri uri = buildMediaUri(fileType, storageType);
        if (uri == null) {
            Log.e(TAG, "invalid uri, category:" + fileType.name());
            c = null;
        } else {
            final List bind = new ArrayList();
            // bind is filled as a side effect in the same order as the ? marks in cs; an empty
            // list becomes null so the resolver gets no arguments.
            final String cs = buildSelection(fileType, keyword, bind, matchMode, glob, showFolders);
            final String[] bindArgs = (bind.size() > 0) ? (String[]) bind
                    .toArray(new String[bind.size()]) : null;
            c = AppImpl.appContext.getContentResolver().query(uri, PROJECTION, cs,
                    bindArgs, buildSortClause(fileType, sortOrder));
        }
        return c;
    }

    /**
     * Sorts the installed-file list with FileComparator first, then filters each path by keyword
     * and glob in memory, since these entries are not read from MediaStore.
     */
    private Cursor queryFiles(SortOrder sortOrder, String keyword, MatchMode matchMode,
            long minSize, long maxSize, long minModified, long maxModified, StorageLocation storageType, String glob) {
        final MatrixCursor cu = new MatrixCursor(PROJECTION);
        final List apps = PackageUtils.getInstalledFiles(storageType);
        Collections.sort(apps, new FileComparator(this, sortOrder));
        int r = 0;
        Pattern pattern = null;
        // An invalid regular expression makes the whole query return null instead of a cursor.
        if (!TextUtils.isEmpty(keyword) && matchMode == MatchMode.REGEX) {
            try {
                pattern = Pattern.compile(keyword);
            } catch (Exception e) {
                return null;
            }
        }
        for (FileItem info : (List<FileItem>) apps) {
            final String name = info.getPath();
            // Matching is case-insensitive against getPath(); any match mode not named below falls
            // to a substring test.
            if (!TextUtils.isEmpty(keyword)) {
                switch (matchMode) {
                case PREFIX:
                    if (!name.toLowerCase().startsWith(keyword.toLowerCase())) {
                        continue;
                    }
                    break;
                case SUFFIX:
                    if (!name.toLowerCase().endsWith(keyword.toLowerCase())) {
                        continue;
                    }
                    break;
                case WHOLE:
                    if (!name.equalsIgnoreCase(keyword.toLowerCase())) {
                        continue;
                    }
                    break;
                case REGEX:
                    if (!PathUtils.matchesPattern(pattern, name)) {
                        continue;
                    }
                    break;
                default:
                    if (!name.toLowerCase().contains(keyword.toLowerCase())) {
                        continue;
                    }
                    break;
                }
            }
            if (!TextUtils.isEmpty(glob)) {
                // Stars are stripped to one literal piece: "*.apk" gives ".apk", which must end
                // the path; "app*" gives "app", which must start it; a glob with no star at either
                // end must appear anywhere in the path.
                final String part = glob.replace("*", "").toLowerCase();
                if (glob.startsWith("*") && !name.toLowerCase().endsWith(part)) {
                    continue;
                } else if (glob.endsWith("*") && !name.toLowerCase().startsWith(part)) {
                    continue;
                } else if (!name.toLowerCase().contains(part)) {
                    continue;
                }
            }
            // r counts only accepted rows, so ids run 0, 1, 2 in sorted order with no gaps.
            cu.addRow(new Object[] { r, info.getPath2(), info.getModified(), info.getSize() / 1000 });
            r++;
        }
        return cu;
    }

    /**
     * On Honeycomb or later one query over the files table covers every category; otherwise, where
     * the otherfile table exists, four per-category cursors are stacked into a MergeCursor in
     * audio, video, image, misc order; on neither platform the result is null.
     */
    private Cursor queryAllCategories(SortOrder sortOrder, String keyword, MatchMode matchMode,
            long minSize, long maxSize, long minModified, long maxModified, StorageLocation storageType, String glob, boolean showFolders) {
        Cursor result = null;
        MediaCategory category;
        if (PathUtils.isHoneycombOrLater()) {
            category = MediaCategory.ALL;
            result = this.queryMediaStore(category, sortOrder, keyword, matchMode, minSize, maxSize, minModified, maxModified, storageType, glob, showFolders);
        } else if (PathUtils.isOtherFileSupported()) {
            category = MediaCategory.AUDIO;
            Cursor c1 = this.queryMediaStore(category, sortOrder, keyword, matchMode, minSize, maxSize, minModified, maxModified, storageType, glob, showFolders);
            category = MediaCategory.VIDEO;
            Cursor c2 = this.queryMediaStore(category, sortOrder, keyword, matchMode, minSize, maxSize, minModified, maxModified, storageType, glob, showFolders);
            category = MediaCategory.IMAGE;
            Cursor c3 = this.queryMediaStore(category, sortOrder, keyword, matchMode, minSize, maxSize, minModified, maxModified, storageType, glob, showFolders);
            category = MediaCategory.MISC;
            Cursor c4 = this.queryMediaStore(category, sortOrder, keyword, matchMode, minSize, maxSize, minModified, maxModified, storageType, glob, showFolders);
            result = new MergeCursor(new Cursor[] { c1, c2, c3, c4 });
        }
        return result;
    }

    /**
     * Takes the volume from the URI prefix, then returns the first category, in enum order, whose
     * base URI is a prefix of the string; if none matches the result is ALL. Because the test is a
     * prefix match, enum order decides between base URIs that share a prefix.
     */
    public static MediaCategory categoryOf(Uri uri) {
        final String sUri = uri.toString();
        StorageLocation storageType = volumeOf(sUri);
        MediaCategory result = MediaCategory.ALL;
        for (MediaCategory category : MediaCategory.values()) {
            if (sUri.startsWith(buildBaseUri(category, storageType))) {
                result = category;
                break;
            }
        }
        return result;
    }

    /**
     * Expects a bare extension and compares it exactly, so it must already be lowercase to hit
     * these sets. Empty or null input and any unknown extension give MISC. The checks run archive,
     * video, apk, audio, document, image, which settles overlaps such as "3gpp".
     */
    public static MediaCategory categoryOfName(String name) {
        MediaCategory v = MediaCategory.MISC;
        if (TextUtils.isEmpty(name)) {
            return v;
        } else if (archiveExtensions.contains(name)) {
            v = MediaCategory.ARCHIVE;
        } else if (videoExtensions.contains(name)) {
            v = MediaCategory.VIDEO;
        } else if (apkExtensions.contains(name)) {
            v = MediaCategory.APK;
        } else if (audioExtensions.contains(name)) {
            v = MediaCategory.AUDIO;
        } else if (documentExtensions.contains(name)) {
            v = MediaCategory.DOCUMENT;
        } else if (imageExtensions.contains(name)) {
            v = MediaCategory.IMAGE;
        }
        return v;
    }

    /**
     * resolveVolumePath reads one stored image path on the volume and asks the cache manager which
     * mounted volume contains it; the result is cached here.
     */
    public static String getInternalRoot() {
        if (TextUtils.isEmpty(cachedInternalRoot)) {
            cachedInternalRoot = resolveVolumePath(AppImpl.appContext, StorageLocation.INTERNAL);
        }
        return cachedInternalRoot;
    }

    private static String resolveVolumePath(Context context, StorageLocation volume) {
        String path = queryDataColumn(context, "content://media/" + volume.toString().toLowerCase() + "/images/media");
        return AppImpl.cacheManager.volumeContaining(path).path;
    }

    /**
     * Returns the DATA column of the first row, or "" when the cursor is null or empty or the
     * query throws; on an empty cursor getString fails and the catch leaves "". The cursor is
     * closed in every case.
     */
    public static String queryDataColumn(Context c, String uri) {
        String sv = "";
        Cursor cu = null;
        try {
            final String[] columns = new String[] { MediaStore.Files.FileColumns.DATA };
            cu = c.getContentResolver().query(UriUtils.toUri(uri), columns, null, null, null);
            if (cu != null) {
                final int ci = cu.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA);
                cu.moveToFirst();
                sv = cu.getString(ci);
            }
        } catch (Exception e) {
        } finally {
            if (cu != null) {
                cu.close();
            }
        }
        return sv;
    }

    public static String buildBaseUri(MediaCategory category, StorageLocation storageType) {
        return "content://" + ((category == MediaCategory.PACKAGE) ? (storageType == StorageLocation.EXTERNAL ? "user" : "system") : storageType.toString().toLowerCase()) + "/" + category.toString().toLowerCase();
    }

    /**
     * Where the otherfile table exists, categories other than audio, video and image sort by
     * file_name and file_name_ext instead of title and MIME type. SIZE_DESC, for example, yields
     * "_size COLLATE NOCASE DESC"; NAME_ASC and any order not listed fall to the default ascending
     * name sort.
     */
    private String buildSortClause(MediaCategory category, SortOrder sortOrder) {
        String nameCol = MediaStore.Files.FileColumns.TITLE;
        String mimeCol = MediaStore.Files.FileColumns.MIME_TYPE;
        if (PathUtils.isOtherFileSupported() && (category != MediaCategory.AUDIO && category != MediaCategory.VIDEO && category != MediaCategory.IMAGE)) {
            nameCol = "file_name";
            mimeCol = "file_name_ext";
        }
        String sortClause = null;
        switch (sortOrder) {
        case NAME_DESC:
            sortClause = nameCol + " COLLATE NOCASE DESC";
            break;
        case SIZE_ASC:
            sortClause = MediaStore.Files.FileColumns.SIZE + " COLLATE NOCASE ASC";
            break;
        case SIZE_DESC:
            sortClause = MediaStore.Files.FileColumns.SIZE + " COLLATE NOCASE DESC";
            break;
        case DATE_ASC:
            sortClause = MediaStore.Files.FileColumns.DATE_MODIFIED + " COLLATE NOCASE ASC";
            break;
        case DATE_DESC:
            sortClause = MediaStore.Files.FileColumns.DATE_MODIFIED + " COLLATE NOCASE DESC";
            break;
        case TYPE_ASC:
            sortClause = mimeCol + " COLLATE NOCASE ASC";
            break;
        case TYPE_DESC:
            sortClause = mimeCol + " COLLATE NOCASE DESC";
            break;
        default:
            sortClause = nameCol + " COLLATE NOCASE ASC";
            break;
        }
        return sortClause;
    }

    private String buildSelection(MediaCategory category, String keyword, List bindArgs,
            MatchMode matchMode, String glob, boolean showFolders) {
        String clause = null;
        String nameCol = MediaStore.Files.FileColumns.TITLE;
        String mimeCol = MediaStore.Files.FileColumns.MIME_TYPE;
        // The name column depends on platform: file_name for non-media categories where the
        // otherfile table exists, the full DATA path on Honeycomb or later otherwise, and title on
        // older platforms.
        if (PathUtils.isOtherFileSupported()) {
            if (category != MediaCategory.AUDIO && category != MediaCategory.VIDEO && category != MediaCategory.IMAGE) {
                nameCol = "file_name";
                mimeCol = "file_name_ext";
            }
        } else if (PathUtils.isHoneycombOrLater()) {
            nameCol = MediaStore.MediaColumns.DATA;
        }
        switch (category) {
        case ALL:
            if (PathUtils.isHoneycombOrLater()) {
                // 12289 is the MTP association (folder) format
                clause = showFolders ? "(format==12289)" : "(format!=12289)";
            }
            break;
        case IMAGE:
            if (PathUtils.isHoneycombOrLater()) {
                clause = buildMimeClause(imageExtensions, mimeCol, true, bindArgs);
            }
            break;
        case APK:
            // Without the otherfile table, APK falls back to a path test: paths ending in .apk
            // that are not under /backup/AllBackup.
            clause = PathUtils.isOtherFileSupported() ? buildMimeClause(apkExtensions, mimeCol, true, bindArgs) : ("(" + MediaStore.Files.FileColumns.DATA + " NOT LIKE '/backup/AllBackup%') AND (" + MediaStore.Files.FileColumns.DATA + " LIKE '%.apk')");
            break;
        case ARCHIVE:
            clause = buildMimeClause(archiveExtensions, mimeCol, true, bindArgs);
            break;
        case VIDEO:
            if (PathUtils.isHoneycombOrLater()) {
                clause = buildMimeClause(videoExtensions, mimeCol, true, bindArgs);
            }
            break;
        case DOCUMENT:
            clause = buildMimeClause(documentExtensions, mimeCol, true, bindArgs);
            break;
        case AUDIO:
            if (PathUtils.isHoneycombOrLater()) {
                clause = buildMimeClause(audioExtensions, mimeCol, true, bindArgs);
            }
            break;
        case MISC:
            // MISC excludes every known extension, either through the MIME or extension column or,
            // without the otherfile table, through NOT LIKE tests on the path plus a folder
            // exclusion.
            clause = PathUtils.isOtherFileSupported() ? buildMimeClause(allExtensions, mimeCol, false, bindArgs) : buildDataClause(allExtensions, false, bindArgs) + " AND (format!=12289)";
            break;
        }
        if (!TextUtils.isEmpty(keyword) && matchMode != null) {
            String matchClause;
            switch (matchMode) {
            case PREFIX:
                matchClause = "LIKE ?";
                bindArgs.add(keyword + "%");
                break;
            case WHOLE:
                matchClause = "=?";
                bindArgs.add(keyword);
                break;
            case SUFFIX:
                matchClause = "LIKE ?";
                bindArgs.add("%" + keyword);
                break;
            case REGEX:
                matchClause = "GLOB ?";
                bindArgs.add(keyword);
                break;
            default:
                matchClause = "LIKE ?";
                bindArgs.add("%" + keyword + "%");
                break;
            }
            String keywordClause = "(" + nameCol + " " + matchClause + ")";
            // Wraps the earlier clause in parentheses so the OR terms of a MIME clause cannot bind
            // to the AND added here.
            clause = (clause != null) ? ("(" + clause + ") AND ") : "";
            clause += keywordClause;
        }
        if (!TextUtils.isEmpty(glob)) {
            if (!glob.contains("*")) {
                // A glob with no star becomes a substring match, so "pdf" turns into "*pdf*";
                // SQLite GLOB is case-sensitive, unlike the LIKE tests above.
                glob = "*" + glob + "*";
            }
            String globClause = "(" + nameCol + " GLOB ?)";
            bindArgs.add(glob);
            clause = (clause != null) ? ("(" + clause + ") AND ") : "";
            clause += globClause;
        }
        return clause;
    }

    /**
     * Emits one test per value, joined by OR of equalities when include is true and by AND of
     * inequalities when false. When the column is the MIME type, the extensions are first mapped
     * through HashUtils.toMimeTypes. With {"apk"}, file_name_ext and include true it yields
     * "(file_name_ext==?)" and adds "apk" to bindArgs.
     */
    private String buildMimeClause(Set values, String mimeCol, boolean include, List bindArgs) {
        final StringBuilder sb = new StringBuilder();
        for (Object value : mimeCol.equals(MediaStore.Files.FileColumns.MIME_TYPE) ? HashUtils.toMimeTypes(values) : values) {
            sb.append("(").append(mimeCol).append(include ? "==" : "!=")
                    .append("?").append(") ")
                    .append(include ? "OR" : "AND").append(" ");
            bindArgs.add(value);
        }
        // Cuts the trailing joiner at the last ")"; on an empty builder lastIndexOf returns -1, so
        // substring(0, 0) gives "".
        return sb.substring(0, sb.lastIndexOf(")") + 1);
    }

    /**
     * Same shape as buildMimeClause but tests the path suffix: each value binds "%." plus the
     * value, so "zip" becomes "%.zip".
     */
    private String buildDataClause(Set values, boolean include, List bindArgs) {
        final StringBuilder sb = new StringBuilder();
        for (Object value : values) {
            sb.append("(").append(MediaStore.MediaColumns.DATA).append(include ? " LIKE " : " NOT LIKE ")
                    .append("?").append(") ").append(include ? "OR" : "AND").append(" ");
            bindArgs.add("%." + value);
        }
        return sb.substring(0, sb.lastIndexOf(")") + 1);
    }

    /**
     * Acts only when the item's symlink flag is set and the leave-MediaStore setting is off; the
     * item's name is parsed as the MediaStore row id, and a non-numeric name throws inside the try
     * and is only printed. The volume comes from whether the path is internal, and the row is
     * deleted under that volume's URI for the item's type. Synchronized on the class, so deletions
     * run one at a time.
     */
    public static synchronized void deleteFromMediaStore(FileItem info) {
        try {
            if (!info.symlink || AppImpl.settings.isLeaveMediaStore()) {
                return;
            }
            final long id = Long.parseLong(info.getName());
            if (id > 0) {
                final StorageLocation storageType = AppImpl.cacheManager.isInternal(info.getPath2()) ? StorageLocation.INTERNAL : StorageLocation.EXTERNAL;
                final Uri baseUri = MediaFileQuery.buildMediaUri(info.fileType, storageType);
                if (baseUri == null) {
                    return;
                }
                final Uri uri = ContentUris.withAppendedId(baseUri, id);
                if (uri != null) {
                    AppImpl.appContext.getContentResolver().delete(uri, null, null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Broadcasts a scan request for one file unless its directory is skipped. The decision is
     * cached per parent, so a run of files in one directory checks the hidden bookmark and
     * .nomedia only once, and isAllowedItem is judged on the first file of that run. A directory
     * is skipped when it holds .nomedia or isAllowedItem rejects that file.
     */
    public static void notifyMediaScanner(FileItem info, boolean init) {
        if (!info.symlink || AppImpl.settings.isLeaveMediaStore()) {
            return;
        }
        final String parent = info.getParentPath();
        if (!parent.equals(lastScannedPath)) {
            lastScannedPath = parent;
            boolean hidden = AppImpl.bookmarks.getEntry(lastScannedPath, LocationType.HIDDEN).equals(true);
            skipScan = !(PathUtils.isAllowedItem(info, hidden) && !new File(lastScannedPath, ".nomedia").exists());
        }
        if (skipScan) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.parse("file://" + info.getPath2()));
            AppImpl.appContext.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same lazy caching as getInternalRoot, resolved against the external volume.
     */
    public static String getExternalRoot() {
        if (TextUtils.isEmpty(cachedExternalRoot)) {
            cachedExternalRoot = resolveVolumePath(AppImpl.appContext, StorageLocation.EXTERNAL);
        }
        return cachedExternalRoot;
    }

    public static boolean isContentUri(String path) {
        return path.startsWith("content://");
    }

    private static Uri buildMediaUri(MediaCategory fileType, StorageLocation storageType) {
        Uri uri = null;
        String volume = storageType.toString().toLowerCase();
        if (PathUtils.isHoneycombOrLater()) {
            uri = Uri.parse("content://media/" + volume + "/file");
        } else {
            switch (fileType) {
            case AUDIO:
                uri = MediaStore.Audio.Media.getContentUri(volume);
                break;
            case VIDEO:
                uri = MediaStore.Video.Media.getContentUri(volume);
                break;
            case IMAGE:
                uri = MediaStore.Images.Media.getContentUri(volume);
                break;
            default:
                if (PathUtils.isOtherFileSupported()) {
                    uri = Uri.parse("content://media/" + volume + "/otherfile/media");
                }
            }
        }
        return uri;
    }

    private static StorageLocation volumeOf(String sUri) {
        StorageLocation storageType = (sUri.startsWith("content://external/") || sUri.startsWith("content://user/")) ? StorageLocation.EXTERNAL : StorageLocation.INTERNAL;
        return storageType;
    }

    public static String getFoldersUri() {
        // The "/folders" suffix is what makes query ask for folder rows in the ALL category.
        return buildBaseUri(MediaCategory.ALL, StorageLocation.EXTERNAL) + "/folders";
    }

    /**
     * The uri string supplies only the volume and the folders flag; the category alone chooses
     * which query path runs.
     */
    public Cursor query(MediaCategory category, SortOrder sortBy, String keyword,
            MatchMode matchMode, long minSize, long maxSize, long minModified, long maxModified, String uri, String glob) {
        StorageLocation storageType = volumeOf(uri);

        boolean showFolders = uri.endsWith("/folders");
        Cursor c = (category == MediaCategory.PACKAGE) ?
                queryFiles (sortBy, keyword, matchMode, minSize, maxSize, minModified, maxModified, storageType, glob)
                : (category == MediaCategory.ALL) ?
                        queryAllCategories (sortBy, keyword, matchMode, minSize, maxSize, minModified, maxModified, storageType, glob, showFolders)
                        : queryMediaStore (category, sortBy, keyword, matchMode, minSize, maxSize, minModified, maxModified, storageType, glob, showFolders);
        return c;
    }

    /**
     * Packs figures into a MediaQuery: minSize holds the row count and maxSize the second figure.
     * For PACKAGE, entries from the installed list are counted and maxSize adds each
     * getModified(); otherwise one resolver query returns COUNT(*) and SUM(size) under the
     * category's selection with no keyword or glob.
     */
    public MediaQuery getStats(MediaCategory category, StorageLocation storageType) {
        MediaQuery stats = null;
        if (category == MediaCategory.PACKAGE) {
            stats = new MediaQuery();
            stats.category = category;
            List apps = PackageUtils.getInstalledFiles(StorageLocation.NONE);
            for (FileItem info : (List<FileItem>) apps) {
                stats.minSize ++ ;
                stats.maxSize += info.getModified();
            }
        } else {
            Uri uri = buildMediaUri(category, storageType);
            // Passes when either platform flag is set or a URI exists; when it fails, an empty
            // MediaQuery with no category is returned.
            if (PathUtils.isOtherFileSupported() || PathUtils.isHoneycombOrLater() || uri != null) {
                final List bind = new ArrayList();
                final String cs = buildSelection(category, null, bind, null, null, false);
                final String[] bindArgs = (bind.size() > 0) ? (String[]) bind
                        .toArray(new String[bind.size()]) : null;
                Cursor c = null;
                try {
                    final String[] SUMS_PROJECTION = new String[] { "COUNT(*)",
                            "SUM(" + MediaStore.MediaColumns.SIZE + ")" };
                    c = AppImpl.appContext.getContentResolver()
                            .query(uri, SUMS_PROJECTION, cs, bindArgs, null);
                } catch (Exception e) {
                }
                stats = new MediaQuery();
                stats.category = category;
                if (c != null) {
                    if (c.moveToNext()) {
                        stats.minSize = c.getLong(0);
                        stats.maxSize = c.getLong(1);
                        c.close();
                    }
                } else {
                    Log.e(TAG, "fail to query uri:" + uri);
                }
            } else {
                stats = new MediaQuery();
            }
        }
        return stats;
    }

}
