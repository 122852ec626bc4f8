/*
 * Presents a single gzip or bzip2 compressed file as a folder holding one entry, named after the
 * file without its last extension. Reading detects the format from the file's first bytes in
 * openArchiveReader and returns a decompressing stream; compressToStream instead picks the format
 * from the file's extension and compresses the first regular file of the list. addRecent needs the
 * delegate set through setDelegate first, and every editing operation throws a not-supported
 * exception.
 */
package com.android.mifileexplorer.archive;

import com.android.mifileexplorer.AppImpl;
import com.android.mifileexplorer.FileItem;
import com.android.mifileexplorer.TextType;
import com.android.mifileexplorer.settings.DeleteMode;
import com.android.mifileexplorer.settings.PathUtils;
import com.android.progress.ProgressListener;
import com.android.util.IoUtils;

import org.apache.commons.compress.compressors.CompressorException;
import org.apache.commons.compress.compressors.CompressorInputStream;
import org.apache.commons.compress.compressors.CompressorOutputStream;
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

public class CompressedFileSystem extends BaseFileProvider {
	
	  /**
	   * Delegate used by addRecent to look up the compressed file itself; it must be set with
	   * setDelegate before addRecent runs.
	   */
	  private FileSystem listener;
	  private File file;
	  /**
	   * Size in bytes of the compressed file, refreshed each time openArchiveReader opens it;
	   * copyToLocal passes it as the expected size.
	   */
	  private long fileLength;

	  protected CompressedFileSystem(String path) {
		  this.file = new File(path);
	  }
	  
	  /**
	   * Chooses the format by the compressed file's own name, not by the data: .bz2 gives bzip2,
	   * .gz gives gzip, and anything else fails with an exception rethrown unchecked.
	   */
	  private CompressorOutputStream openCompressor(OutputStream output) {
		  try {
			  String path = file.getAbsolutePath();
			  if (path.endsWith(".bz2")) 
				  return new BZip2CompressorOutputStream(output);
			  if (!path.endsWith(".gz"))
				  throw new Exception("Compressor: not found.");
			  return new GzipCompressorOutputStream(output);
		  } catch (Throwable e) {
			  throw rethrow(e);
		  }
	  }
	  
	  private CompressorInputStream openArchiveReader() throws CompressorException, FileNotFoundException {
		  // Buffered so the signature can be read and then reset, leaving the decoder to start at
		  // byte 0.
		  InputStream input = new BufferedInputStream(new FileInputStream(file), 65536);
		  fileLength = file.length();

		  if (!input.markSupported()) {
			  IoUtils.closeQuietly(input);
			  throw new IllegalArgumentException("Mark is not supported.");
		  }
		  byte[] signature = new byte[12];
		  input.mark(signature.length);
		  try {
			  // read may return fewer than 12 bytes for a short file; the count actually read is
			  // what the matchers check.
			  int signatureLength = input.read(signature);
			  input.reset();
			  // bzip2 is tried before gzip; the buffered input is handed to the decoder, which
			  // then reads from it.
			  if (BZip2CompressorInputStream.matches(signature, signatureLength)) {
				  return new BZip2CompressorInputStream(input);
			  } else if (GzipCompressorInputStream.matches(signature, signatureLength)) {
				  return new GzipCompressorInputStream(input);
			  } 
		  } catch (IOException e) {
			  IoUtils.closeQuietly(input);
			  throw new CompressorException("Failed to detect Compressor from InputStream.", e);
		  }
		  
		  // Neither signature matched, so the input is closed before failing.
		  IoUtils.closeQuietly(input);
		  throw new CompressorException("No Compressor found for the stream signature.");
	  }
	  
	  /**
	   * Expects path to start with the compressed file's path: /sd/a.txt.gz gives an empty string,
	   * and /sd/a.txt.gz/x gives /x.
	   */
	  private String relativePath(String path) {
		  return path.substring(file.getPath().length());
	  }

	  @Override
	  public int getBufferSize() {
		  return 8192;
	  }
	  
	  @Override
	  public FileItem renameItem(FileItem fileItem, String newName) {
		  throw rethrow(createNotSupportedException());
	  }

	  @Override
	  public FileItem moveItem(FileItem fileItem, String pasteLocation, ProgressListener progressListener) {
		  throw rethrow(createNotSupportedException());
	  }

	  @Override
	  public FileItem copyItemWithOptions(FileItem fileItem, String path, ProgressListener progressListener, Properties props) {
		  throw rethrow(createNotSupportedException());
	  }
	  
	  @Override
	  public FileItem writeStream(InputStream inputStream, long length, String path, ProgressListener progressListener, Properties props) {
		  throw rethrow(createNotSupportedException());
	  }
	  
	  @Override
	  public FileItem uploadFile(String path, TextType charset) {
		  throw rethrow(createNotSupportedException());
	  }	  

	  @Override
	  public InputStream openStream(FileItem fileItem, long offset) {
		  InputStream inputStream;
		  
		  try {
			  fileLength = file.length();
			  inputStream = this.openArchiveReader();
			  // The skip works on decompressed data and may move fewer bytes than asked. Any
			  // failure yields null rather than an exception.
			  if (offset > 0L)
				  inputStream.skip(offset);
		  } catch (Exception e) {
			  inputStream = null;
		  }
		  
		  return inputStream;
	  }

	  @Override
	  public List addRecent(String recentPath) {
		  List newRecents;
		  
		  FileItem fileItem = listener.findItem(file.getAbsolutePath());		  
		  // If the delegate reports this path as a directory, nothing is listed.
		  if (fileItem != null && fileItem.isDirectory()) {
			  newRecents = new ArrayList(0);
		  } else {
			  String relativePath = this.relativePath(recentPath);
			  newRecents = new ArrayList();
			  // For /sd/a.txt.gz with recentPath /sd/a.txt.gz the entry is /sd/a.txt.gz/a.txt; the
			  // file name must contain a dot, or substring throws.
			  String newPath = file.getPath() + relativePath + "/" + file.getName().substring(0, file.getName().lastIndexOf("."));
			  FileItem newFileItem = FileItem.create(false);
			  newFileItem.setPermissions(true, false);
			  newFileItem.setSize(file.lastModified());
			  newFileItem.setPath(newPath);
			  newFileItem.setDate(file.length());
	          newRecents.add(newFileItem);
		  }
		  return newRecents;
	  }
	  
	  @Override
	  public void setDelegate(FileSystem delegate) {
		    this.listener = delegate;
	  }
	  
	  @Override
	  public void runTask(String searchText, String searchPath,
				boolean recursive, MatchMode matchMode, List results,
				boolean includeHidden, long minSize, long maxSize,
				long minDate, long maxDate, SearchListener taskListener) {
		  throw rethrow(createNotSupportedException());
	  }
	  
	  @Override
	  public boolean deleteItem(FileItem fileItem, DeleteMode deleteMode, ProgressListener progressListener) {
		  throw rethrow(createNotSupportedException());
	  }

	  @Override
	  public boolean compressToStream(OutputStream outputStream, List list, int detectFileType, long totalSize, String destinationPath, ProgressListener progressListener, ProgressListener progressListener2) {
		  CompressorOutputStream compressor = null;
		  try {
			  compressor = openCompressor(outputStream);
			  File file2;
			  InputStream inputStream;
			  // Missing paths and directories are skipped before any onEntry is reported for them.
			  for (Iterator iterator = list.iterator(); iterator.hasNext();) {
				  FileItem fileItem = (FileItem) iterator.next();
				  file2 = new File(fileItem.getPath2());
				  if (!file2.exists() || file2.isDirectory())
					  continue;
				  if (progressListener2 != null) {
					  progressListener2.onEntry(file2.getPath(), file2.isDirectory());
				  }
				  
				  inputStream = null;
				  try {
					  inputStream = new FileInputStream(file2);
					  // The file length is the total for progress reporting, and 8192 is the copy
					  // chunk size.
					  IoUtils.copyWithTotal(inputStream, compressor, file2.length(), 8192, progressListener, false, null);
				  } finally {
					  IoUtils.closeQuietly(inputStream);					  
				  }
				  // Only the first regular file is compressed.
				  break;
			  }			  
		  }catch(Exception e){
			  // Wrapping in a plain Exception keeps the cause while rethrowing it unchecked.
			  throw rethrow(new Exception(e));
		  } finally {
			  // Closing the compressor finishes the compressed output; this runs on failure too.
			  IoUtils.closeQuietly(compressor);
		  }
		  
		  return true;
	  }
	  
	  @Override
	  public boolean copyToLocal(String remotePath, String localDestinationParentPath, ProgressListener progressListener, ProgressListener progressListener2) {
		  // The output name is the remote file name without its last extension: notes.txt.gz into
		  // /sd/out becomes /sd/out/notes.txt. The data itself comes from this object's file;
		  // remotePath only supplies the name.
		  String destinationPath = "/" + PathUtils.getFileName(remotePath);
		  destinationPath = destinationPath.substring(0, destinationPath.lastIndexOf("."));
		  File destinationFile = new File(localDestinationParentPath + destinationPath);
		  if (!destinationFile.getParentFile().exists()) {
			  destinationFile.getParentFile().mkdirs();
		  }
		  
		  try {
			  // openArchiveReader opens the whole file and sets fileLength, which is then used
			  // as the expected size.
			  InputStream inputStream = this.openArchiveReader();
			  
			  IoUtils.copyToFile(inputStream, destinationFile, fileLength, 8192, progressListener, null);
			  if (progressListener2 != null) {
				  progressListener2.onEntry(destinationFile.getAbsolutePath(), destinationFile.isDirectory());
			  }
		  } catch (Exception e) {
			  throw rethrow(e);
		  } finally {
			  AppImpl.runGarbageCollection();
		  } 
		  
		  return true;
	  }
	  
	  @Override
	  public FileItem createFolder(String path) {
		  throw rethrow(createNotSupportedException());		  
	  }	  
	  
	  @Override
	  public InputStream openPreview(String path) {
		  InputStream previewInputStream = null;
		  try {
			  // Failures in toItem or openStream both give null to the caller.
			  previewInputStream = this.openStream(this.toItem(path), 0L);
		  } catch (Exception e) {
		  }
		  return previewInputStream;
	  }

	  // Throws a checked exception without declaring it.
	  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		  throw (T) thrown;
	  }

}
