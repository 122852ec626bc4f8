/*
 * Presents a tar archive, plain or compressed, as a browsable file system. It lists the direct
 * children of a folder inside the archive, counts and searches entries, extracts entries to a
 * local folder, streams one entry, and adds or deletes an entry by rewriting the whole archive
 * into a temp file that then replaces it. Incoming paths are the archive's own path followed by an
 * inner path, and stripPrefix cuts the archive path off before matching normalized entry names.
 * Each read reopens the archive through openArchive and walks the entries forward in order,
 * because archive streams cannot seek. setDelegate must run before addRecent or runTask, which
 * read fileSystem.
 */
package com.android.mifileexplorer.archive;

import android.graphics.Point;
import android.text.TextUtils;

import com.android.mifileexplorer.AppImpl;
import com.android.mifileexplorer.FileItem;
import com.android.mifileexplorer.TextType;
import com.android.mifileexplorer.a.LoadListener;
import com.android.mifileexplorer.settings.DeleteMode;
import com.android.mifileexplorer.settings.PathUtils;
import com.android.miwidgets.MiItemLayout;
import com.android.util.IoUtils;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Pattern;

import lombok.SneakyThrows;

import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.ArchiveException;
import org.apache.commons.compress.archivers.ArchiveInputStream;
import org.apache.commons.compress.archivers.ArchiveOutputStream;
import org.apache.commons.compress.archivers.ArchiveStreamFactory;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.changes.ChangeSet;
import org.apache.commons.compress.changes.ChangeSetPerformer;
import org.apache.commons.compress.compressors.CompressorException;
import org.apache.commons.compress.compressors.CompressorStreamFactory;
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream;
import org.apache.commons.compress.compressors.xz.XZCompressorOutputStream;

public class ArchiveProvider extends BaseFileProvider {

	/**
	 * Full path of the archive file on disk, which is also the prefix that stripPrefix removes
	 * from every incoming path.
	 */
	private String path;
	/**
	 * Null until setDelegate is called, and addRecent and runTask dereference it.
	 */
	private FileSystem fileSystem;
	
	/**
	 * Set to "tar" only when detectFormat recognizes a tar name and null otherwise; the same value
	 * selects both the reader and the writer format, and createEntry checks it.
	 */
	private String format;
	private ArchiveStreamFactory reader;
	/**
	 * Byte length of the archive file, refreshed by every openArchive call and used as the
	 * progress total during extraction.
	 */
	private long archiveSize;
	
	protected ArchiveProvider(String path) {
		this.path = path;
		// The format is fixed here from the file name alone, before any byte of the archive is
		// read.
		detectFormat(this.path);
		reader = new ArchiveStreamFactory();
		// The entry-name encoding from settings applies to every stream this factory creates, for
		// both reading and writing.
		reader.setEntryEncoding(AppImpl.settings.getArchiveEncoding());
		
	}
	
	/**
	 * A null argument returns null at once, so every entry loop below ends immediately on a null
	 * stream instead of throwing.
	 */
	private ArchiveEntry entryOf(Object entry) throws IOException {
		if (entry instanceof ArchiveInputStream) {
			return ((ArchiveInputStream) entry).getNextEntry();
		}
		return null;
	}
	
	/**
	 * Only the tar format produces an entry, and any other format returns null. For example,
	 * ("tar", "a/b.txt", 120) gives an entry of size 120, while ("tar", "a/", -1) keeps the
	 * entry's default size.
	 */
	private ArchiveEntry createEntry(String format, String path, long size) {
		TarArchiveEntry result = null;
		if (format.equals("tar")) {
			result = new TarArchiveEntry(path);
		}
		if (result != null && size >= 0) {
			result.setSize(size);
		}
		
		return result;
	}
	
	/**
	 * The compression is chosen from this provider's archive path, not from the stream being
	 * written, and the local path shadows the field. For example, "/sdcard/x.tar.gz" wraps os in
	 * gzip and then in a tar writer, while ".tar" writes an uncompressed tar.
	 */
	@SneakyThrows
	private ArchiveOutputStream createOutput(OutputStream os) {
		File archiveFile = new File(path);
		String path = archiveFile.getAbsolutePath();
		// The suffixes "tgz", "tbz2" and "txz" have no dot, so they match the tar shorthand names
		// that detectFormat also accepts.
		if (path.endsWith(".bz2") || path.endsWith("tbz2")) {
			os = new BZip2CompressorOutputStream(os);
		} else if (path.endsWith(".gz") || path.endsWith("tgz")) {
			os = new GzipCompressorOutputStream(os);
		} else if (path.endsWith(".xz") || path.endsWith("txz")) {
			os = new XZCompressorOutputStream(os);
		} else if (path.endsWith(".pack")) {
			// Through @SneakyThrows, these checked exceptions reach callers that declare none.
			throw new ArchiveException("Not Support!");
		} else if (path.endsWith(".lzma")) {
			throw new ArchiveException("Not Support!");
		} else if (path.endsWith(".snappy")) {
			throw new ArchiveException("Not Support!");
		}
		return reader.createArchiveOutputStream(format, os);
	}
	
	/**
	 * Walks every entry at any depth below prefix. Files are counted in dir.thumbnailSize.x,
	 * folders in dir.thumbnailSize.y, and each file's getModified value is added to
	 * dir.pixelCount, with loadListener notified after each change. dir.thumbnailSize must already
	 * be non-null.
	 */
	private void computeFolderStats(FileItem dir, MiItemLayout holder, String prefix, LoadListener loadListener, Thread thread) throws ArchiveException, IOException, InterruptedException {
		ArchiveInputStream entry = null;
		Set<String> directories = new HashSet<String>();
		try {
			entry = openArchive();
			
			ArchiveEntry e;
			while ((e = entryOf(entry)) != null) {
				if (thread.isInterrupted()) {
					throw new InterruptedException();
				}
				// A changed itemHash means the holder now shows another item, so the count stops
				// with the same exception an interrupt raises.
				if (dir.hashCode() != holder.itemHash) {
					throw new InterruptedException();
				}
				if (TextUtils.isEmpty(e.getName())) {
					continue;
				}
				String path = PathUtils.normalizeRootPath(e.getName());
				
				// The "/" after prefix keeps a sibling such as "/docs2/x" out of the count for
				// prefix "/docs", and it also drops the folder's own "/docs" entry.
				if (!path.startsWith(prefix + "/")) {
					continue;
				}
				List<String> segments = PathUtils.splitString(path, '/', prefix.length(), 2);
				FileItem element = FileItem.create(e.isDirectory());
				element.setDate(e.getSize());
				
				
				if (element.isDirectory()) {
					// add returns false for a folder already counted as the implied parent of an
					// earlier entry, so the folder is not counted twice, although the listener
					// still fires.
					if (directories.add(path)) {
						dir.thumbnailSize.y ++;
					}
					loadListener.onLoaded(dir, holder);
				} else {
					dir.thumbnailSize.x ++;
					dir.pixelCount += element.getModified();
					loadListener.onLoaded(dir, holder);
				}
				
				// count parent folders that have no entry of their own
				if (segments.size() > 1) {
					String subPath = path;
					// Climbs toward prefix and counts each ancestor not seen yet. With prefix
					// "/docs", the entry "/docs/a/b/c.txt" adds "/docs/a/b" and then "/docs/a".
					// The loop ends only when getParentPath reaches prefix.
					do {
						subPath = PathUtils.getParentPath(subPath);
						if (subPath.equals(prefix)) {
							break;
						}
						if (!directories.contains(subPath)) {
							directories.add(subPath);
							
							dir.thumbnailSize.y ++;
							loadListener.onLoaded(dir, holder);
						}
					} while (true);
				}
			}
		} finally {
			if (entry instanceof ArchiveInputStream) {
				IoUtils.closeQuietly((Closeable) entry);
			}
		}
	}
	
	
	/**
	 * Used when renameTo fails, which happens when the temp directory is on another file system.
	 * An IOException gives false instead of propagating.
	 */
	private static boolean copyFile(File from, File to) {
		try {
			IoUtils.copyToFile(new FileInputStream(from), to, 8192, null);
			return true;
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Missing parents are created first through recursion, so each new folder is reported to
	 * completeListener once, outermost first. The result of mkdir is not checked, and the listener
	 * receives dir.isDirectory().
	 */
	private void ensureDirectory(File dir, com.android.progress.ProgressListener completeListener) {
		if (!dir.exists()) {
			if (!dir.getParentFile().exists()) {
				ensureDirectory(dir.getParentFile(), completeListener);
			}
			
			dir.mkdir();
			if (completeListener != null) {
				completeListener.onEntry(dir.getAbsolutePath(), dir.isDirectory());
			}
		}
	}
	
	/**
	 * Writes a folder entry and then recurses into its children. Names are built as parent + "/" +
	 * name, so with the "" parent passed by compressToStream, a folder "pics" becomes "/pics/" and
	 * its file becomes "/pics/a.jpg". An unreadable folder, where listFiles returns null, still
	 * gets its own entry.
	 */
	@SneakyThrows
	private void addDirectory(File dir, String entryParent, ArchiveOutputStream out, com.android.progress.ProgressListener readListener, com.android.progress.ProgressListener completeListener) {
		String name = entryParent + "/" + dir.getName();
		// A size of -1 leaves the entry size unset, because createEntry sets it only for sizes of
		// 0 or more. The trailing "/" makes it a folder entry.
		ArchiveEntry e = createEntry(format, name + "/", -1);
		out.putArchiveEntry(e);
		out.closeArchiveEntry();
		
		File[] list = dir.listFiles();
		if (list != null) {
			for (File f : list) {
				if (f.isDirectory()) {
					addDirectory(f, name, out, readListener, completeListener);
				} else {
					addFile(f, name, out, readListener, completeListener);
				}
			}
		}
	}
	
	/**
	 * The file is reported to completeListener before its bytes are copied. The entry takes its
	 * size from file.length(), because a tar header records the size before the data.
	 */
	@SneakyThrows
	private void addFile(File file, String entryParent, ArchiveOutputStream out, com.android.progress.ProgressListener readListener, com.android.progress.ProgressListener completeListener) {
		if (completeListener != null) {
			completeListener.onEntry(file.getPath(), file.isDirectory());
		}
		String name = entryParent + "/" + file.getName();
		ArchiveEntry e = createEntry(format, name, file.length());
		out.putArchiveEntry(e);
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			IoUtils.copy(fis, out, 8192, readListener, false, null);
		} finally {
			// The entry is closed in finally, so a failed copy still ends the entry before the
			// stream is closed.
			out.closeArchiveEntry();
			IoUtils.closeQuietly((Closeable) fis);
		}
	}
	
	private ArchiveInputStream openArchive() throws ArchiveException, IOException {
		File arch = new File(path);
		archiveSize = arch.length();
		// A compressed tar (gz, bz2, xz...) is read through the decompressor its signature names.
		InputStream input = new BufferedInputStream(new FileInputStream(arch));
		try {
			input = new CompressorStreamFactory().createCompressorInputStream(input);
		} catch (CompressorException plain) {
		}
		ArchiveInputStream reader = null;
		try {
			reader = this.reader.createArchiveInputStream(format, input);
		} finally {
			// A null reader here means creation threw, so the raw input is closed. On success, the
			// returned stream owns the input.
			if (reader == null) {
				IoUtils.closeQuietly((Closeable) input);
			}
		}
		
		return reader;
	}
	
	/**
	 * Reads the archive up to the entry at path and returns it, or null when there is none. The
	 * stream is then positioned at that entry's data.
	 */
	private ArchiveEntry findEntry(ArchiveInputStream in, String path) throws IOException {
		// For example, with archive "/sdcard/a.tar", the path "/sdcard/a.tar/x/y.txt" becomes
		// "/x/y.txt" and is compared with each normalized entry name; the first match wins.
		String entryPath = stripPrefix(path);
		ArchiveEntry e;
		while ((e = entryOf(in)) != null) {
			if (!TextUtils.isEmpty(e.getName()) && PathUtils.normalizeRootPath(e.getName()).equals(entryPath)) {
				return e;
			}
		}
		return null;
	}
	
	/**
	 * Canonical paths resolve ".." and symbolic links before the comparison. Appending the
	 * separator keeps "/out2/f" from counting as inside "/out".
	 */
	private boolean isWithin(File base, File file) throws IOException {
		String basePath = base.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		if (filePath.equals(basePath)) {
			return true;
		}
		String baseDir = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return filePath.startsWith(baseDir);
	}
	
	/**
	 * The path must begin with the archive path. A shorter path throws
	 * StringIndexOutOfBoundsException, and a path equal to the archive path gives "".
	 */
	private String stripPrefix(String path) {
		return path.substring(this.path.length());
	}
		
	/**
	 * Strips one compression suffix and then tests for a tar name, after lowercasing. For example,
	 * "Backup.TAR.GZ" becomes "backup.tar" and sets tar, "x.tgz" sets tar, and "x.zip" leaves
	 * format null.
	 */
	private void detectFormat(String path) {
		path = path.toLowerCase();
		if (path.endsWith(".bz2") || path.endsWith(".gz") || path.endsWith(".xz") || path.endsWith(".pack") || path.endsWith(".lzma")) {
			path = path.substring(0, path.lastIndexOf("."));
		}
		
		if (path.endsWith(".tar") || path.endsWith(".tgz") || path.endsWith(".tbz2") || path.endsWith(".txz")) {
			format = "tar";
		}
	}
	
	@Override
	@SneakyThrows
	public boolean copyToLocal(String path, String dest, com.android.progress.ProgressListener readListener, com.android.progress.ProgressListener completeListener) {
		ArchiveInputStream entry = null;
		try {
			// throws for a path shorter than the archive path
			String prefix = stripPrefix(path);
			entry = openArchive();
			File destDir = new File(dest);
			ArchiveEntry e_entry;
			while ((e_entry = entryOf(entry)) != null) {
				String entryPath = PathUtils.normalizeRootPath(e_entry.getName());
				if (!PathUtils.isSameOrInside(entryPath, prefix)) {
					continue;
				}
				String outputRealSubPath = dest + PathUtils.normalizeRootPath(e_entry.getName());
				File outputFile = new File(outputRealSubPath);
				// An entry whose resolved output falls outside dest, for example through "..", is
				// skipped instead of written.
				if (!isWithin(destDir, outputFile)) {
					continue;
				}
				if (e_entry.isDirectory()) {
					ensureDirectory(outputFile, completeListener);
				} else {
					ensureDirectory(outputFile.getParentFile(), completeListener);
					
					FileOutputStream fos = null;
					try {
						fos = new FileOutputStream(outputFile);
						// At this point the archive stream yields only the current entry's bytes.
						// The progress total is the whole archive size, not the entry size.
						IoUtils.copyWithTotal(entry, fos, archiveSize, 8192, readListener, false, null);
					} finally {
						IoUtils.closeQuietly(fos);
					}
					if (completeListener != null) {
						completeListener.onEntry(outputFile.getAbsolutePath(), outputFile.isDirectory());
					}
				}
			}
			
			
		} finally {
			IoUtils.closeQuietly((Closeable) entry);
			AppImpl.runGarbageCollection();
		}
		
		// Returns true whenever no exception occurs, including when no entry matched.
		return true;
	}

	@Override
	public List addRecent(String path) throws ArchiveException, IOException, InterruptedException {
		FileItem dir = fileSystem.findItem(this.path);
		if (dir != null && dir.isDirectory()) {
			return new ArrayList(0);
		}
		
		String prefix = stripPrefix(path);
		Map<String, FileItem> result = new HashMap<String, FileItem>();
		Set<String> directories = new HashSet<String>();
		ArchiveInputStream entry = null;
		Thread thread = Thread.currentThread();
		try {
			entry = this.openArchive();
			ArchiveEntry e;
			while ((e = entryOf(entry)) != null) {
				if (thread.isInterrupted()) {
					break;
				}
				if (TextUtils.isEmpty(e.getName())) {
					continue;
				}
				String entryPath = PathUtils.normalizeRootPath(e.getName());
				if (!entryPath.startsWith(prefix + "/")) {
					continue;
				}
				List<String> segments = PathUtils.splitString(entryPath, '/', prefix.length(), 2);
				String element = segments.get(0);
				FileItem entryFile;
				// A direct child replaces any item stored earlier under the same name, including a
				// folder item made up for a deeper entry.
				if (segments.size() == 1) {
					entryFile = FileItem.create(e.isDirectory());
					entryFile.loaded = true;
					
					result.put(element, entryFile);
				} else {
					entryFile = result.get(element);
					if (entryFile == null) {
						// A deeper entry with no item yet gets a made-up folder whose setDate
						// counter starts at 1. The counter grows by one for each new
						// second-segment key seen below it.
						entryFile = FileItem.create(true);
						entryFile.loaded = true;
						result.put(element, entryFile);
						entryFile.setDate(1);
						directories.add(element + "/" + segments.get(1));
					} else {
						if (entryPath.startsWith(prefix + "/" + element + "/")) {
							String key = element + "/" + segments.get(1);
							if (!directories.contains(key)) {
								entryFile.setDate(entryFile.getModified() + 1);
								directories.add(key);
							}
						}
						// Cleared so that only newly created items receive metadata below.
						entryFile = null;
					}
				}
				if (entryFile != null) {
					// setSize receives the entry's last-modified time in milliseconds. Files also
					// get their byte size through setDate.
					entryFile.setSize(e.getLastModifiedDate().getTime());
					entryFile.setPath(path + "/" + element);
					if (!entryFile.isDirectory()) {
						entryFile.setDate(e.getSize());
					}
				}
			}
		} catch (Exception e) {
			// An interrupt that arrives wrapped as the cause of another exception is re-raised as
			// a plain InterruptedException.
			if (e.getCause() instanceof InterruptedException) {
				throw new InterruptedException();
			} else {
				throw e;
			}
		} finally {
			if (entry instanceof ArchiveInputStream) {
				IoUtils.closeQuietly((Closeable) entry);
			}
		}
		
		return new ArrayList(result.values());
	}
	
	@Override
	public void scanFolder(FileItem parent, MiItemLayout holder, LoadListener loadListener) throws ArchiveException, IOException, InterruptedException {
		String prefix = null;
		try {
			prefix = stripPrefix(parent.getPath2());
		} catch (Exception e) {
			
		}
		if (TextUtils.isEmpty(prefix)) {
            parent.thumbnailSize = new Point();
			parent.loaded = true;
		} else {
			if (holder.viewMode.isAnalyzed()) { 
				if (parent.thumbnailSize == null) {
					parent.thumbnailSize = new Point();
				}
			}
			Thread thread = Thread.currentThread();
			computeFolderStats(parent, holder, prefix, loadListener, thread);
		}
	}

	@Override
	public void setDelegate(FileSystem delegate) {
		this.fileSystem = delegate;
	}

	/**
	 * Searches entry names below startPath and reports each hit to progressListener. An invalid
	 * regex ends the search silently, and an empty keyword matches every entry. maxSize and
	 * minSize bound the entry's last-modified time, and maxDate and minDate bound its byte size. A
	 * zero maximum removes the upper bound, but the lower bound always applies, so an entry with
	 * an unknown size of -1 fails a minDate of 0.
	 */
	@Override
	public void runTask(String startPath, final String keyword, final boolean recursive, 
			final MatchMode matchMode, List targets, final boolean skipHidden, 
			final long maxSize, final long minSize, final long minDate, final long maxDate, 
			SearchListener progressListener) throws ArchiveException, IOException, InterruptedException {
		FileItem dir = fileSystem.findItem(this.path);
		if (dir != null && dir.isDirectory()) {
			return;
		}
		String prefix = stripPrefix(startPath);
		ArchiveInputStream entry = null;
		try {
			entry = openArchive();
			Pattern pattern = null;
			if (matchMode == MatchMode.REGEX) {
				try {
					pattern = Pattern.compile(keyword, 0);
				} catch (Exception e) {
					return;
				}
			}
			ArchiveEntry e;
			Thread thread = Thread.currentThread();
			while ((e = entryOf(entry)) != null) {
				if (thread.isInterrupted()) {
					break;
				}
				if (TextUtils.isEmpty(e.getName())) {
					continue;
				}
				String entryPath = PathUtils.normalizeRootPath(e.getName());
				if (!entryPath.startsWith(prefix + "/")) {
					continue;
				}
				String entryName = PathUtils.getFileName(entryPath);
				boolean match;
				if (TextUtils.isEmpty(keyword)) {
					match = true;
				} else {
					switch (matchMode) {
					case PREFIX:
						match = entryName.toLowerCase().startsWith(keyword.toLowerCase());
						break;
					case SUFFIX:
						match = entryName.toLowerCase().endsWith(keyword.toLowerCase());
						break;
					case WHOLE:
						// equalsIgnoreCase already ignores case, so lowercasing the keyword
						// changes nothing.
						match = entryName.equalsIgnoreCase(keyword.toLowerCase());
						break;
					case REGEX:
						match = PathUtils.matchesPattern(pattern, entryName);
						break;
					default:
						match = entryName.toLowerCase().contains(keyword.toLowerCase());
					}
				}
				if (!match) {
					continue;
				}
				if ((maxSize > 0 && e.getLastModifiedDate().getTime() > maxSize) || (e.getLastModifiedDate().getTime() < minSize)) {
					continue;
				}
				if ((maxDate > 0 && e.getSize() > maxDate) || (e.getSize() < minDate)) {
					continue;
				}
				FileItem entryFile = FileItem.create(false);
				entryFile.setSize(e.getLastModifiedDate().getTime());
				// For example, startPath "/sdcard/a.tar/docs", prefix "/docs" and entry
				// "/docs/x/y.txt" give "/sdcard/a.tar/docs/x/y.txt".
				entryFile.setPath(startPath + entryPath.substring(prefix.length()));
				entryFile.setDate(e.getSize());
				
				if (progressListener != null) {
					progressListener.onItemProcessed(entryFile);
				}
			}
		} catch (Exception e) {
			if (e.getCause() instanceof InterruptedException) {
				throw new InterruptedException();
			}
			throw e;
		} finally {
			if (entry instanceof ArchiveInputStream) {
				IoUtils.closeQuietly((Closeable) entry);
			}
		}
	}

	
	/**
	 * Copies the archive into a temp file without the named entry, then swaps the temp file in for
	 * the original.
	 */
	@Override
	@SneakyThrows
	public boolean deleteItem(FileItem file, DeleteMode mode, com.android.progress.ProgressListener progressListener) {
		ArchiveOutputStream out = null;
		ArchiveInputStream in = null;
		// Dropping the first character turns "/x.txt" into "x.txt", the form in which entry names
		// are matched here.
		String prefix = stripPrefix(file.getPath2()).substring(1);
		File temp = new File(PathUtils.getTempDir(), PathUtils.getFileName(file.getPath2()));
		FileOutputStream tempOut = null;
		try {
			in = openArchive();
			tempOut = new FileOutputStream(temp);
			out = createOutput(tempOut);
			
			ChangeSet options = new ChangeSet();
			options.delete(prefix);
			
			
			ChangeSetPerformer performer = new ChangeSetPerformer(options);
			// The original is replaced only when something was deleted. Otherwise false is
			// returned, and the temp file is removed in finally.
			if (performer.perform(in, out).getDeleted().size() > 0) {
				// Closing before the swap writes the tar trailer and flushes the compressor into
				// the temp file.
				out.close();
				File orig = new File(path);
				// The original is deleted before the temp file takes its place, trying rename
				// first and copying second.
				if (!orig.delete()) {
					throw new Exception("cannot delete old zip file");
				}
				if (!temp.renameTo(orig) && !copyFile(temp, orig)) {
					throw new Exception("cannot rename modified zip file");
				}
				return true;
			} else {
				return false;
			}
		} finally {
			temp.delete();
			IoUtils.closeQuietly(out);
			IoUtils.closeQuietly((Closeable) tempOut);
			IoUtils.closeQuietly((Closeable) in);
		}
	}

	@Override
	@SneakyThrows
	public FileItem renameItem(FileItem file, String newName) {
		throw createNotSupportedException();
	}

	@Override
	public boolean canHandle(String path) {
		return false;
	}

	@Override
	public int getBufferSize() {
		// Matches the 8 KiB buffers used by the copies in this class.
		return 8 * 1024;
	}

	@Override
	@SneakyThrows
	public FileItem moveItem(FileItem srcFile, String destDir,
			com.android.progress.ProgressListener progressListener) {
		throw createNotSupportedException();
	}

	@Override
	@SneakyThrows
	public FileItem copyItemWithOptions(FileItem srcFile, String destDir,
			com.android.progress.ProgressListener progressListener, Properties options) {
		throw createNotSupportedException();
	}

	@Override
	@SneakyThrows
	public FileItem createFolder(String name) {
		throw createNotSupportedException();
	}

	@Override
	public InputStream openPreview(String path) {
		// null is returned when the entry cannot be found or opened.
		InputStream is = null;
		try {
			is = openStream(toItem(path), 0);
		} catch (Exception e) {
		}
		return is;
	}

	@Override
	public FileItem findItem(String path) {
		FileItem item = null;
		ArchiveInputStream in = null;
		try {
			in = openArchive();
			// When no entry matches, resolveEntry throws on the null entry and the catch leaves
			// item null.
			item = resolveEntry(path, findEntry(in, path));
		} catch (Exception e) {
		} finally {
			IoUtils.closeQuietly((Closeable) in);
		}
		return item;
	}

	@Override
	@SneakyThrows
	public FileItem uploadFile(String path, TextType contentType) {
		throw createNotSupportedException();
	}

	/**
	 * Adds or replaces the entry at the inner path with length bytes read from is, writes the
	 * result to a temp file and swaps it in for the archive. The returned item is built from the
	 * new entry. is is closed in every case.
	 */
	@Override
	@SneakyThrows
	public FileItem writeStream(InputStream is, long length, String path,
			com.android.progress.ProgressListener progressListener, Properties options) {
		ArchiveInputStream in = null;
		ArchiveOutputStream out = null;
		String prefix = stripPrefix(path).substring(1);
		File temp = new File(PathUtils.getTempDir(), PathUtils.getFileName(path));
		
		try {
			in = openArchive();
			// The FileOutputStream to the temp file is closed only through out.
			out = createOutput(new FileOutputStream(temp));
			
			ChangeSet options2 = new ChangeSet();
			
			ArchiveEntry createEntry = createEntry(format, prefix, length);
			options2.add(createEntry, is, true);
			ChangeSetPerformer copier = new ChangeSetPerformer(options2);
			
			if (copier.perform(in, out).getAddedFromChangeSet().size() > 0) {
				out.close();
				File orig = new File(this.path);
				if (!orig.delete()) {
					throw new Exception("cannot delete old zip file");
				}
				if (!temp.renameTo(orig) && !copyFile(temp, orig)) {
					throw new Exception("cannot rename modified zip file");
				}
				// The item comes from the entry just added.
				return resolveEntry(path, createEntry);
			} else {
				return null;
			}
		} finally {
			IoUtils.closeQuietly((Closeable) is);
			temp.delete();
			IoUtils.closeQuietly(out);
			IoUtils.closeQuietly((Closeable) in);
		}
	}

	/**
	 * Each existing file or folder goes in at the top level of the new archive, and missing paths
	 * are skipped. The compression is chosen from this provider's archive path by createOutput.
	 */
	@Override
	@SneakyThrows
	public boolean compressToStream(OutputStream out, List files,
			int format, long totalSize, String rootPath,
			com.android.progress.ProgressListener readListener, com.android.progress.ProgressListener completeListener) {
		ArchiveOutputStream archiveOutput = null;
		try {
			archiveOutput = createOutput(out);
			
			for (FileItem file : (List<FileItem>) files) {
				File file2 = new File(file.getPath2());
				if (file2.exists()) {
					if (file2.isDirectory()) {
						addDirectory(file2, "", archiveOutput, readListener, completeListener);
					} else {
						addFile(file2, "", archiveOutput, readListener, completeListener);
					}
				}
			}
			
			// finish writes the archive trailer before the stream is closed in finally.
			archiveOutput.finish();
		} finally {
			IoUtils.closeQuietly(archiveOutput);
			AppImpl.runGarbageCollection();
		}

		return true;
	}
	
	/**
	 * Folder items get no setDate value. setSize receives the last-modified time in milliseconds.
	 */
	public FileItem resolveEntry(String path, ArchiveEntry entry) {

		FileItem file = FileItem.create(entry.isDirectory());
		file.setPath(path);
		file.setSize(entry.getLastModifiedDate().getTime());
		if (!file.isDirectory()) {
			file.setDate(entry.getSize());
		}
		return file;
	}

	@Override
	public InputStream openStream(FileItem file, long offset) {
		ArchiveInputStream is = null;
		try {
			is = openArchive();
			if (findEntry(is, file.getPath2()) != null) {
				if (offset > 0) {
					is.skip(offset);
				}
				return is;
			}
		} catch (Exception e) {
		}
		IoUtils.closeQuietly((Closeable) is);
		return null;
	}


	
}
