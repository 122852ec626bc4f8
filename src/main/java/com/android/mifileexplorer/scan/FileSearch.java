/*
 * Walks a local directory tree depth-first from a root and hands each entry that passes the name,
 * date, size, visibility and extension filters to a SearchListener. searchFiles lists java.io.File
 * entries directly. searchFilesIndexed lists FileItem entries through AppImpl.fileOps and queues
 * string paths. Both build the static skip set with initExcludedPaths before shouldSearchDirectory
 * reads it, and both stop once the calling thread is interrupted. A .nosearch entry in the root
 * aborts the search with a thrown Exception, while one inside a subdirectory only keeps the walk
 * out of that subdirectory.
 */
package com.android.mifileexplorer.scan;

import android.text.TextUtils;

import com.android.mifileexplorer.AppImpl;
import com.android.mifileexplorer.FileItem;
import com.android.mifileexplorer.archive.BaseFileProvider;
import com.android.mifileexplorer.archive.MatchMode;
import com.android.mifileexplorer.archive.SearchListener;
import com.android.mifileexplorer.settings.PathUtils;

import java.io.File;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

public class FileSearch {

	/**
	 * Built from the root it is given, and rebuilt whenever a search starts from a different root.
	 */
	private static Set<String> skipDirs;

	/**
	 * The root that skipDirs was last built for, compared on each call to decide whether a rebuild
	 * is needed.
	 */
	private static String skipRoot;

	/**
	 * For root /sdcard the set holds /sdcard/lost.dir through /sdcard/backup/allbackup, all
	 * lower-case, so /sdcard/Android is skipped as well.
	 */
	private static void initExcludedPaths(String root) {
		if (skipDirs == null || !TextUtils.equals(root, skipRoot)) {
			skipRoot = root;
			skipDirs = new HashSet<String>();
			// Stored lower-case, since lookups use the lower-cased path
			skipDirs.add((root + "/lost.dir").toLowerCase());
			skipDirs.add((root + "/picstore").toLowerCase());
			skipDirs.add((root + "/android").toLowerCase());
			skipDirs.add((root + "/navione").toLowerCase());
			skipDirs.add((root + "/brut.googlemaps").toLowerCase());
			skipDirs.add((root + "/backup/AllBackup").toLowerCase());
		}
	}

	public static void searchFiles(String fileRoot, String filename,
			boolean recursive, MatchMode matchMode, List<String> extLimits,
			boolean shouldMatchExtensions, long modifiedEnd, long modifiedBeg,
			long sizeMin, long sizeMax, final SearchListener listener) {

		// An empty name returns at once, without any listener call.
		if (TextUtils.isEmpty(filename))
			return;
		File directory;
		boolean isDirectory = false;
		Pattern pattern;
        
		// This check runs before any listing, so a marked root yields no results.
		File ntf = new File(fileRoot, ".nosearch");
  		if (ntf.exists()) {
  			throw sneakyThrow(new Exception(".nosearch"));
  		}

		initExcludedPaths(fileRoot);
		directory = new File(fileRoot);
		final LinkedList<File> dirsToSearch = new LinkedList<File>();
		// Directories are added at the head and remove() takes from the head, so the list works as
		// a stack and the walk is depth-first.
		dirsToSearch.addFirst(directory);

		// An invalid regex ends the search silently, with no results.
		if (matchMode == MatchMode.REGEX) {
			try {
				pattern = Pattern.compile(filename, 0);
			} catch (Exception ex) {
				return;
			}
		} else {
			pattern = null;
		}

		Thread cth = Thread.currentThread();
		while (!dirsToSearch.isEmpty() && !cth.isInterrupted()) {
			File anyDir = dirsToSearch.remove();
			
			File[] afis = anyDir.listFiles();
			if (afis != null) {
				for (File fi : afis) {
					if (cth.isInterrupted())
						break;
					
					isDirectory = fi.isDirectory();

					// Directories are queued before the name filters run, so a directory whose
					// name does not match is still searched, and one that matches is also reported
					// itself.
					if (isDirectory) {
						if (recursive
								&& shouldSearchDirectory(fi.getPath(),
										fi.getName(), fi.isHidden(), false)) {
							dirsToSearch.addFirst(fi);
						}
					}

					if (!TextUtils.isEmpty(filename)) {
						switch (matchMode) {
						default:
							if (!fi.getName().toLowerCase()
									.contains(filename.toLowerCase()))
								continue;
							break;
						case PREFIX:
							if (!fi.getName().toLowerCase()
									.startsWith(filename.toLowerCase()))
								continue;
							break;
						case SUFFIX:
							if (!fi.getName().toLowerCase()
									.endsWith(filename.toLowerCase()))
								continue;
							break;
						case WHOLE:
							if (!fi.getName().equalsIgnoreCase(
									filename.toLowerCase()))
								continue;
							break;
						case REGEX:
							if (!PathUtils.matchesPattern(pattern, fi.getName()))
								continue;
							break;
						}
					}
					
					// A modifiedEnd of 0 sets no upper bound. An entry whose lastModified is 0
					// passes both date checks.
					if ((modifiedEnd > 0 && fi.lastModified() > 0)
							&& (fi.lastModified() > modifiedEnd))
						continue;

					if ((fi.lastModified() > 0) && (fi.lastModified() < modifiedBeg))
						continue;

					// A sizeMax of 0 means no limit, and a sizeMin of 0 keeps every size.
					if ((sizeMax > 0) && (fi.length() > sizeMax))
						continue;

					if (fi.length() < sizeMin)
						continue;
					
					if (!isVisibleFile(fi.getName(), fi.isHidden()))
						continue;
					
					
					// With a null list, extensions are not filtered. Otherwise
					// shouldMatchExtensions true keeps only the listed extensions and false keeps
					// only the unlisted ones.
					if (extLimits != null) {
						String ext = PathUtils.getFileExtension(fi.getName());
						if (shouldMatchExtensions) {
							if (extLimits.contains(ext)) {
								FileItem fii = BaseFileProvider.fromFile(fi);
								if (listener != null)
									listener.onItemProcessed(fii);
							}
						} else {
							if (!extLimits.contains(ext)) {
								FileItem fii = BaseFileProvider.fromFile(fi);
								if (listener != null) {
									listener.onItemProcessed(fii);
								}
							}
						}

					} else {
						FileItem it = BaseFileProvider.fromFile(fi);
						if (listener != null) {
							listener.onItemProcessed(it);
						}

					}
					

				}
			}
		}

	}
	
	/**
	 * Reads skipDirs, so initExcludedPaths must run first. Each call also checks the disk for a
	 * .nosearch entry inside the directory.
	 */
	private static boolean shouldSearchDirectory(String path, String name,
			boolean hidden, boolean isLink) {
		return (
		// Ignore "." and ".."
		(!name.equals(".")) && (!name.equals(".."))

		// Don't search hidden directories
				&& (!name.startsWith(".")) && (!hidden)

				// Don't search links
				&& (!isLink)

				// Don't search restricted directories
				&& (!skipDirs.contains(path.toLowerCase()))

				// Don't search .nosearch directories
        && !AppImpl.fileOps.exists(new File(path, ".nosearch")));
	}
	
	/**
	 * A name starting with a dot counts as hidden even when the flag is false.
	 */
	private static boolean isVisibleFile(String filename, boolean isHidden) {
		return (
		// Ignore hidden files
		(!filename.startsWith(".")) && (!isHidden));

	}
	

	/**
	 * Same walk as searchFiles, but entries come from AppImpl.fileOps.listItems as FileItem values
	 * and are passed to the listener without conversion.
	 */
	public static void searchFilesIndexed(String fileRoot, String filename,
			boolean recursive, MatchMode matchMode, List<String> extLimits,
			boolean shouldMatchExtensions, long sizeMax, long sizeMin,
			long modifiedBeg, long modifiedEnd,
			final SearchListener listener) {

		if (TextUtils.isEmpty(filename))
			return;
		String directory;

		boolean isDirectory = false;
		Pattern pattern;

  		File ntf = new File(fileRoot, ".nosearch");
  		// The root marker is checked through AppImpl.fileOps rather than File.exists.
  		if (AppImpl.fileOps.exists(ntf)) {
  			throw sneakyThrow(new Exception(".nosearch"));
  		}

		initExcludedPaths(fileRoot);
		directory = fileRoot;
		final LinkedList<String> dirsToSearch = new LinkedList<String>();
		dirsToSearch.addFirst(directory);

		if (matchMode == MatchMode.REGEX) {
			try {
				pattern = Pattern.compile(filename, 0);
			} catch (Exception ex) {
				return;
			}
		} else {
			pattern = null;
		}

		Thread cth = Thread.currentThread();
		while (!dirsToSearch.isEmpty() && !cth.isInterrupted()) {
			// The queue holds path strings, which are wrapped back into a File only for listing.
			File anyDir = new File(dirsToSearch.remove());

			List<FileItem> afis = AppImpl.fileOps.listItems(anyDir);
			if (afis != null) {
				for (FileItem fi : afis) {
					if (cth.isInterrupted())
						break;

					isDirectory = fi.isDirectory();

					if (isDirectory) {
						// getPath2 is the path matched against the skip set and queued, getPath is
						// passed as the name, and a non-empty alias marks the entry as a link so
						// it is not entered.
						if (recursive
								&& shouldSearchDirectory(fi.getPath2(),
										fi.getPath(), fi.isHidden(),
										!fi.getAlias().isEmpty())) {
							dirsToSearch.addFirst(fi.getPath2());
						}
					}

					if (!TextUtils.isEmpty(filename)) {
						switch (matchMode) {
						default:
							if (!fi.getPath().toLowerCase()
									.contains(filename.toLowerCase()))
								continue;
							break;
						case PREFIX:
							if (!fi.getPath().toLowerCase()
									.startsWith(filename.toLowerCase()))
								continue;
							break;
						case SUFFIX:
							if (!fi.getPath().toLowerCase()
									.endsWith(filename.toLowerCase()))
								continue;
							break;
						case WHOLE:
							if (!fi.getPath().equalsIgnoreCase(
									filename.toLowerCase()))
								continue;
							break;
						case REGEX:
							if (!PathUtils.matchesPattern(pattern, fi.getPath()))
								continue;
							break;
						}
					}

					if ((sizeMax > 0 && fi.getModified() > 0)
							&& (fi.getModified() > sizeMax))
						continue;

					if ((fi.getModified() > 0) && (fi.getModified() < sizeMin))
						continue;

					if ((modifiedEnd > 0) && (fi.getSize() > modifiedEnd))
						continue;

					if (fi.getSize() < modifiedBeg)
						continue;

					if (!isVisibleFile(fi.getPath(), fi.isHidden()))
						continue;

					if (extLimits != null) {
						String ext = PathUtils.getFileExtension(fi.getPath());
						if (shouldMatchExtensions) {
							if (extLimits.contains(ext)) {
								if (listener != null)
									listener.onItemProcessed(fi);
							}
						} else {
							if (!extLimits.contains(ext)) {
								if (listener != null) {
									listener.onItemProcessed(fi);
								}
							}
						}

					} else {
						if (listener != null) {
							listener.onItemProcessed(fi);
						}

					}

				}
			}
		}

	}

	// Throws a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(
			Throwable thrown) throws T {
		// The cast to T is erased, so a checked Throwable passes without a throws clause. The
		// return type lets callers write throw sneakyThrow(...).
		throw (T) thrown;
	}

}
