/*
 * Any Throwable from the walk, including checked jcifs errors, is rethrown unchecked. An empty
 * name or an invalid regex returns with no results, and a thread interrupt stops the walk.
 */
package com.android.mifileexplorer.scan;

import android.text.TextUtils;

import com.android.mifileexplorer.FileItem;
import com.android.mifileexplorer.archive.MatchMode;
import com.android.mifileexplorer.archive.SearchListener;
import com.android.mifileexplorer.archive.RemoteFileProvider;
import com.android.mifileexplorer.settings.PathUtils;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbFile;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Does the same depth-first filter walk as FileSearch.searchFiles, over SmbFile entries opened with the
 * given credentials.
 */
public class SmbFileSearch {

	/**
	 * Gains an entry for each root it is given.
	 */
	private static Set<String> skipDirs;

	/**
	 * The set is never cleared, so skipped roots pile up across searches. Each entry is
	 * lower-cased and ends in a slash, and is compared with each directory's lower-cased SmbFile
	 * path.
	 */
	private static void initExcludedPaths(String root) {
		if (skipDirs == null) {
			skipDirs = new HashSet<String>();
		}
		skipDirs.add((root + "/lost.dir/").toLowerCase());
	}

	public static void searchSmbFiles(String fileRoot, NtlmPasswordAuthentication credentials,
			String filename, boolean recursive, MatchMode matchMode,
			List<String> extLimits, boolean shouldMatchExtensions,
			long modifiedEnd, long modifiedBeg, long sizeMin, long sizeMax,
			final SearchListener listener) {

		if (TextUtils.isEmpty(filename))
			return;
		try {
			SmbFile directory;
			boolean isDirectory = false;
			Pattern pattern;

			initExcludedPaths(fileRoot);
			// The trailing slash makes jcifs treat the root as a directory that listFiles can
			// list.
			directory = new SmbFile(fileRoot + "/", credentials);
			final LinkedList<SmbFile> dirsToSearch = new LinkedList<SmbFile>();
			// Head insertion plus head removal gives a stack, so the walk is depth-first.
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
				SmbFile anyDir = dirsToSearch.remove();

				SmbFile afis[] = anyDir.listFiles();
				if (afis != null) {
					for (SmbFile fi : afis) {
						if (cth.isInterrupted())
							break;

						String name = fi.getName();

						// Directory names end in a slash, which is stripped so that matching and
						// extension lookup see the bare name, e.g. docs/ becomes docs.
						if (name.endsWith("/")) {
							name = name.substring(0, name.length() - 1);
						}
						isDirectory = fi.isDirectory();

						// Directories are queued before the filters run, so they are searched even
						// when their own name does not match.
						if (isDirectory) {
							if (recursive
									&& shouldSearchDirectory(fi.getPath(),
											name, fi.isHidden(), false)) {
								dirsToSearch.addFirst(fi);
							}
						}

						if (!TextUtils.isEmpty(filename)) {
							switch (matchMode) {
							default:

								if (!name.toLowerCase().contains(
										filename.toLowerCase()))
									continue;
								break;
							case PREFIX:
								if (!name.toLowerCase().startsWith(
										filename.toLowerCase()))
									continue;
								break;
							case SUFFIX:
								if (!name.toLowerCase().endsWith(
										filename.toLowerCase()))
									continue;
								break;
							case WHOLE:
								if (!name.equalsIgnoreCase(filename.toLowerCase()))
									continue;
								break;
							case REGEX:
								if (!PathUtils.matchesPattern(pattern, name))
									continue;
								break;
							}
						}

						// A modifiedEnd of 0 means no upper bound, and entries with lastModified 0
						// pass both date checks.
						if ((modifiedEnd > 0 && fi.lastModified() > 0)
								&& (fi.lastModified() > modifiedEnd))
							continue;

						if ((fi.lastModified() > 0)
								&& (fi.lastModified() < modifiedBeg))
							continue;

						// A sizeMax of 0 means no limit, and sizeMin always applies.
						if ((sizeMax > 0) && (fi.length() > sizeMax))
							continue;

						if (fi.length() < sizeMin)
							continue;

						if (!isVisibleFile(name, fi.isHidden()))
							continue;

						// A null list skips the extension filter. Otherwise shouldMatchExtensions
						// chooses between keeping only the listed extensions and dropping them.
						if (extLimits != null) {
							String ext = PathUtils.getFileExtension(name);
							if (shouldMatchExtensions) {
								if (extLimits.contains(ext)) {
									FileItem fii = RemoteFileProvider
											.toFileInfo(fi);
									if (listener != null)
										listener.onItemProcessed(fii);
								}
							} else {
								if (!extLimits.contains(ext)) {
									FileItem fii = RemoteFileProvider
											.toFileInfo(fi);
									if (listener != null) {
										listener.onItemProcessed(fii);
									}
								}
							}

						} else {
							FileItem it = RemoteFileProvider.toFileInfo(fi);
							if (listener != null) {
								listener.onItemProcessed(it);
							}

						}

					}
				}
			}
		} catch (Throwable thrown) {
			// The catch covers the SmbFile constructor and every listing, so network and
			// authentication failures reach the caller unchanged.
			throw sneakyThrow(thrown);
		}

	}

	/**
	 * Unlike FileSearch, this version checks no .nosearch marker and is always called with isLink
	 * false.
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
				&& (!skipDirs.contains(path.toLowerCase())));
	}

	private static boolean isVisibleFile(String filename, boolean isHidden) {
		return (
		// Ignore hidden files
		(!filename.startsWith(".")) && (!isHidden));

	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(
			Throwable thrown) throws T {
		throw (T) thrown;
	}

}
