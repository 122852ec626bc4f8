package com.android.mifileexplorer;

import android.graphics.Point;

import com.android.mifileexplorer.fileops.LocationType;
import com.android.mifileexplorer.fileops.MediaCategory;
import com.android.mifileexplorer.fileops.MediaFileQuery;
import com.android.mifileexplorer.settings.PathUtils;

/**
 * Information about a single file
 */
public class FileItem extends FileInfo implements
		Cloneable, Comparable {
	public String extension; // File extension
	private String extraInfo = "";
	public boolean symlink; // Symlink flag
	public boolean starred; // Hidden by the settings
	public boolean loaded;
	public boolean pinned;
	public boolean checked; // Checkbox checked flag
	public boolean selectable; // Checkbox selectable flag
	public boolean bookmarked; // Flag
	public boolean executable; // Executable flag
	public long pixelCount;
	public Point thumbnailSize;
	public MediaCategory fileType; // Internal file type
	public MediaCategory category; // Category of the file
	public boolean skipThumbnail; // Shows the type icon instead of a thumbnail
	
	/**
	 * Set only by setPath, and 0 before it. equals, hashCode and compareTo all depend on it.
	 */
	private int hash; // Hash code of the path
	private long size;
	private long date;
	private boolean hidden; // Hidden flag
	private boolean readable; // Readable flag
	private boolean writable; // Writable flag
	private boolean directory; // Directory flag
	private boolean humanSize; // Cached value formatting flag
	private String path; // Absolute path of the file or directory
	private String name; // File or directory name
	private String alias = ""; // Item pathname alias
	private String sizeText; // Cached formatted value
	private String subtitle; // Subtitle for user display
	private String iconCode = "0";
	private String mimeType = "";
	private String iconPath = "";
	private String typeLabel = "";
	private String description;
	private String displayName = "";
	
	/**
	 * Creates a new instance of this class
	 */
	public FileItem(boolean directory) {
		// New items start readable, writable and selectable, with empty subtitle and description.
		selectable = true;
		readable = writable = true;
		setExtras("", "");
		setDirectory(directory);
	}
	
	/**
	 * Creates a new instance of this class
	 */
	public static FileItem create(boolean directory) {
		return new FileItem(directory);
	}
	
	@Override
	public String getName() {
		return iconCode;
	}
	
	public void setDate(long date) {
		this.date = date;
	}
	
	/**
	 * The path must be non-empty. Only one trailing slash is removed, so "/sdcard//" becomes
	 * "/sdcard/" and "/" becomes "".
	 */
	public void setPath(String path) {
		// Remove trailing slash from path
		if (path.charAt(path.length() - 1) == '/')
			path = path.substring(0, path.length() - 1);
		this.path = path;
		// Get the file or directory name from path
		this.name = PathUtils.getFileName(path);
		// Directories do not have a file extension
		extension = directory ? "" : PathUtils.getFileExtension(name);
		fileType = directory ? MediaCategory.MISC : MediaFileQuery.categoryOfName(extension);
		symlink = PathUtils.isLocalPath(path);
		executable = PathUtils.isExecutable(path);
		hash = path.hashCode();
		// The hidden state and the bookmark flag are read from AppImpl at this moment and are not
		// refreshed afterwards.
		starred = (AppImpl.settings.isHidden(hash));
		bookmarked = AppImpl.bookmarks.isBookmarked(path, LocationType.BOOKMARK);
	}
	
	public void setExtras(String subtitle, String description) {
		this.subtitle = subtitle;
		this.description = description;
	}
	
	public void setPermissions(boolean readable, boolean writable) {
		this.readable = readable;
		this.writable = writable;
	}
	
	/**
	 * @return name
	 */
	@Override
	public final String getPath() {
		return name;
	}
	
	public void setSize(long size) {
		this.size = size;
		// Clear cached string value
		sizeText = null;
	}
	
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	
	public void setDirectory(boolean directory) {
		this.directory = directory;
	}
	
	/**
	 * Returns the formatted value, cached per formatting flag
	 */
	public final String getSizeText(boolean pretty) {
		// The cache holds one format. Alternating the pretty flag reformats on every call.
		if (sizeText == null || humanSize != pretty) {
			humanSize = pretty;
			sizeText = PathUtils.formatDateTime(size, pretty);
		}
		return sizeText;
	}
	
	public void setAlias(String alias) {
		this.alias = alias;
	}
	
	@Override
	public boolean isDirectory() {
		return directory;
	}
	
	@Override
	public Object clone() {
		return this.copy();
	}
	
	@Override
	public int compareTo(Object another) {
		// Orders by path hash, not by name. Returns 0 for null or for objects that are not
		// FileItem.
		return another == null ||
				another instanceof FileItem == false ? 0 :
					hash - ((FileItem) another).hash;
	}
	
	@Override
	public final long getSize() {
		return size;
	}
	
	public void setIconCode(String iconCode) {
		this.iconCode = iconCode;
	}
	
	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}
	
	@Override
	public final long getModified() {
		return date;
	}
	
	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}
	
	public void setChecked(boolean state) {
		checked = state;
	}
	
	@Override
	public boolean equals(Object obj) {
		// Only the hash and the directory flag are compared. Two paths with the same String hash
		// count as equal.
		return obj != null && obj instanceof FileItem &&
				((FileItem) obj).isDirectory() == directory &&
				((FileItem) obj).hash == hash;
	}
	
	@Override
	public String getOwner() {
		return typeLabel;
	}
	
	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}
	
	@Override
	public String getPermissions() {
		return mimeType;
	}
	
	public void setTypeLabel(String label) {
		// A null label is stored as "".
		typeLabel = label != null ? label : "";
	}
	
	@Override
	public String getMimeType() {
		return iconPath;
	}
	
	/**
	 * @return hash code of the path
	 */
	@Override
	public int hashCode() {
		return hash;
	}

	public String getPath2() {
		return path;
	}

	public final boolean isHidden() {
		// The name must be non-empty. Names starting with a dot always count as hidden.
		return hidden || starred || name.charAt(0) == '.';
	}

	public boolean isReadable() {
		return readable;
	}

	public boolean isWritable() {
		return writable;
	}

	public final String getDisplayName() {
		return displayName;
	}

	public final String getAlias() {
		return alias;
	}

	/**
	 * Returns the alias if set, otherwise the path
	 */
	public final String getDisplayPath() {
		// An empty alias means none is set.
		return alias.length() > 0 ? alias : path;
	}

	public final String getSubtitle() {
		return subtitle;
	}

	public final String getDescription() {
		return description;
	}

	public String getParentPath() {
		return PathUtils.getParentPath(path);
	}
	
	/**
	 * Returns a shallow copy, or null if cloning fails
	 */
	public FileItem copy() {
		FileItem result = null;
		try {
			result = (FileItem) super.clone();
		}
		catch (CloneNotSupportedException e) {
		}
		return result;
	}
	
	/**
	 * Clears loaded data only. Path, size, flags and permissions are kept, and fileType stays null
	 * until it is set again.
	 */
	public void reset() {
		loaded = false;
		fileType = null;
		category = MediaCategory.MISC;
		typeLabel = "";
		date = 0L;
		thumbnailSize = null;
		pixelCount = 0;
	}
	
	@Override
	public String toString() {
		return path;
	}
}
