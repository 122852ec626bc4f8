/*
 * Builds and caches a list of storage volumes and answers which volume a path belongs to.
 * getVolumes is the entry point: on first use or after invalidate it loads mountPoints once via
 * getMountPoints, then rebuilds the list from the external storage directory and /proc/mounts,
 * always appending root last. Lookups call getVolumes first and scan the list in order, so
 * earlier, more specific volumes beat root. getVolumes and the lookups built on it are
 * synchronized on the instance.
 */
package com.android.mifileexplorer.fileops;

import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.android.mifileexplorer.R;
import com.android.mifileexplorer.StorageInfo;
import com.android.mifileexplorer.StorageType;
import com.android.mifileexplorer.settings.PathUtils;
import com.android.util.UriUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class StorageVolumes {
	private static final File voldFstab = new File("/etc/vold.fstab");
	private static File mountsFile = new File("/proc/mounts");

	/**
	 * Set by invalidate and cleared only after a load succeeds, so a failed load is retried on the
	 * next call.
	 */
	private boolean needsRefresh = true;

	private List<StorageInfo> volumes;

	/**
	 * Holds the external storage directory plus vold.fstab mount points; it is loaded once and
	 * never reset by invalidate.
	 */
	private List mountPoints;

	/**
	 * Returns free and used bytes, or -1 for both when the path is empty, virtual or non-local, or
	 * when StatFs throws. "/" is measured on the data directory. For example, 4096-byte blocks
	 * with 1000 total and 250 available give {1024000, 3072000}.
	 */
	public static long[] getSpace(String path) {
		if (path.equals("/"))
			path = Environment.getDataDirectory().getPath();

		try {
			if (!TextUtils.isEmpty(path))
				if (!PathUtils.isVirtualPath(path)) {
					if (PathUtils.isLocalPath(path)) {
						StatFs stat = new StatFs(path);
						long blkSize = stat.getBlockSize();
						long total = stat.getBlockCount() * blkSize;
						long free = stat.getAvailableBlocks() * blkSize;
						return new long[] { free, total - free };
					}
					return new long[] { -1, -1 };
				} else {
					return new long[] { -1, -1 };
				}

		} catch (RuntimeException e) {
		}

		return new long[] { -1, -1 };
	}

	/**
	 * Requires mountPoints to be loaded first. Below SDK 9 the external storage directory is
	 * always added as the SD card. Otherwise it is the SD card when not removable, and an external
	 * SD only while it is removable and mounted. addGeneric is true below SDK 9 or when the
	 * storage is removable.
	 */
	private void loadVolumes() throws FileNotFoundException {
		volumes = new ArrayList<StorageInfo>();

		boolean addGeneric = false;

		if (PathUtils.getSdkInt() < 9) {
			volumes.add(new StorageInfo(Environment
					.getExternalStorageDirectory().getPath(),
					AppStrings.getPlainString(R.string.sd_card), StorageType.SD_CARD));
			addGeneric = true;
		} else {
			addGeneric = PathUtils.isExternalStorageRemovable();
			if (!addGeneric) {
				volumes.add(new StorageInfo(Environment
						.getExternalStorageDirectory().getPath(),
						AppStrings.getPlainString(R.string.sd_card), StorageType.SD_CARD));
			} else {
				if (PathUtils.isExternalStorageMounted()) {
					volumes.add(new StorageInfo(Environment
							.getExternalStorageDirectory().getPath(),
							AppStrings.getPlainString(R.string.ext_sd), StorageType.EXT_SD));
				}
			}
		}

		if (mountsFile.exists()) {
			Scanner scanner = null;
			try {
				int usbDeviceNumber = 0;
				int sdCardNumber = 0;
				scanner = new Scanner(mountsFile);
				while (scanner.hasNext()) {
					String line = scanner.nextLine();
					// The check matches anywhere in the line, so tmpfs or /obb in any field drops
					// the entry.
					if (line.contains("tmpfs") || line.contains("/obb"))
						continue;

					// the second field of a mounts line is the mount point
					String path = PathUtils.normalizeRootPath(PathUtils.splitWithCache(line, "\\s+")[1]);

					// Path-segment test: a mount under a volume already listed is skipped, so the
					// first entry for a tree wins.
					if (isInVolume(path))
						continue;

					// Only paths under /removable or /storage, or listed in mountPoints, are
					// considered, and only if they are writable directories whose listing can be
					// read.
					if (path.toLowerCase().startsWith("/removable")
							|| path.toLowerCase().startsWith("/storage")
							|| mountPoints.contains(path)) {
						File volPath = new File(path);
						if (volPath.exists() && volPath.isDirectory()
								&& volPath.canWrite() && volPath.list() != null) {
							StorageInfo newVolume = null;
							String filesystem = PathUtils.getFileName(path);
							// Labels are chosen in order: emulated storage gets the SD card label,
							// names containing usb get a numbered USB label, and other /storage,
							// /removable or ext paths get the external SD label with a counter
							// appended, the first ending in 0.
							if (path.startsWith("/storage/emulated/")) {
								newVolume = new StorageInfo(path,
										AppStrings.getPlainString(R.string.sd_card),
										StorageType.SD_CARD);
							} else if (filesystem.contains("usb")) {
								newVolume = new StorageInfo(path,
										AppStrings.getFormattedString(R.string.usb_storage,
												new Object[] { usbDeviceNumber++ }),
										StorageType.USB);
							} else if (path.toLowerCase().startsWith("/storage")|| path.toLowerCase().startsWith("/removable")|| 
									    filesystem.contains("ext")) {
								newVolume = new StorageInfo(path,
										AppStrings.getPlainString(R.string.ext_sd) + sdCardNumber,
										StorageType.EXT_SD);
								sdCardNumber++;
							} else if (addGeneric
									&& (volumes.size() == 0 || volumes.size() == 1)) {
								// The generic SD card label applies only while the list holds at
								// most one volume; later entries fall through to UNKNOWN, named by
								// their last path segment.
								newVolume = new StorageInfo(path,
										AppStrings.getPlainString(R.string.sd_card),
										StorageType.SD_CARD);
							} else {
								newVolume = new StorageInfo(path, filesystem,
										StorageType.UNKNOWN);
							}
							volumes.add(newVolume);
						}
					}
				}
			} finally {
				if (scanner != null)
					scanner.close();
			}
		}

		// Root goes last so the ordered lookups prefer any more specific volume.
		volumes.add(new StorageInfo("/", AppStrings.getPlainString(R.string.root),
				StorageType.SYSTEM));
	}

	/**
	 * Appending / to both sides keeps a segment boundary: /storage/sdcard1 is not inside
	 * /storage/sdcard, but /storage/sdcard/x is.
	 */
	private boolean isInVolume(String path) {
		for (StorageInfo volume : volumes) {
			if ((path + "/").startsWith(volume.path + "/"))
				return true;
		}
		return false;
	}

	public synchronized StorageInfo getPrimaryVolume() {
		getVolumes();
		return volumes.size() > 0 ? volumes.get(0) : null;
	}

	/**
	 * Volumes are compared by path, and two paths that lie outside every volume count as the same
	 * volume.
	 */
	public boolean sameVolume(String path1, String path2) {
		StorageInfo volume1 = volumeContaining(path1);
		StorageInfo volume2 = volumeContaining(path2);

		if (volume1 == null && volume2 == null)
			return true;

		if (volume1 != null && volume2 != null)
			return volume1.path.equals(volume2.path);

		return false;
	}

	public void invalidate() {
		needsRefresh = true;
	}

	/**
	 * False when the mount that holds the path is mounted noexec, or when the mount list cannot be
	 * read. The longest mount point that contains the path decides.
	 */
	public boolean canExecute(String path) {
		String mountPoint = null;
		boolean noexec = false;
		Scanner scanner = null;
		try {
			scanner = new Scanner(mountsFile);
			while (scanner.hasNextLine()) {
				// device, mount point, type, options
				String[] fields = scanner.nextLine().split("\\s+");
				if (fields.length < 4)
					continue;
				// A tie in length goes to the later line, so a later mount at the same point
				// decides. Wrapping the options in commas matches the whole token: rw,noexec
				// becomes ,rw,noexec, which contains ,noexec,.
				if ((path + "/").startsWith(fields[1].equals("/") ? "/" : fields[1] + "/")
						&& (mountPoint == null || fields[1].length() >= mountPoint.length())) {
					mountPoint = fields[1];
					noexec = ("," + fields[3] + ",").contains(",noexec,");
				}
			}
		} catch (IOException e) {
			return false;
		} finally {
			if (scanner != null)
				scanner.close();
		}
		return !noexec;
	}

	/**
	 * Uses a plain string prefix test against each non-root volume; a path matching none of them,
	 * or only root, is internal.
	 */
	public final synchronized boolean isInternal(String path) {
		getVolumes();

		for (StorageInfo volume : volumes) {
			if (!volume.path.equals("/") && path.startsWith(volume.path))
				return false;
		}

		return true;
	}

	/**
	 * Local paths need an exact match on a volume path. Other paths give a new NETWORK volume
	 * named by the URI host, but only at their root; deeper remote paths give null.
	 */
	public synchronized StorageInfo findVolume(String path) {
		getVolumes();

		if (PathUtils.isLocalPath(path)) {
			for (StorageInfo volume : volumes) {
				if (volume.path.equals(path))
					return volume;
			}
			return null;
		} else {
			Uri uri = UriUtils.toUri(path);
			String root = PathUtils.getFullPath(path);

			if (TextUtils.isEmpty(root) || root.equals("/")) {
				return new StorageInfo(root, uri.getHost(), StorageType.NETWORK);
			}
		}

		return null;
	}

	/**
	 * On IOException this returns a new empty list and leaves needsRefresh set, so the next call
	 * loads again.
	 */
	public synchronized List<StorageInfo> getVolumes() {
		try {
			if (volumes == null || needsRefresh) {
				getMountPoints();
				loadVolumes();
				needsRefresh = false;
			}

			return volumes;
		} catch (IOException e) {
			return new ArrayList<StorageInfo>();
		}
	}

	/**
	 * Returns the first volume in list order whose path is a segment prefix. Root matches any path
	 * that starts with /, so null means the path has no leading slash.
	 */
	public synchronized StorageInfo volumeContaining(String path) {
		getVolumes();

		for (StorageInfo volume : volumes) {
			if ((path + "/").startsWith(volume.path.equals("/") ? "/"
					: volume.path + "/")) {
				return volume;
			}
		}

		return null;
	}

	/**
	 * The body runs only while mountPoints is null; the primary path is stored first and is not
	 * repeated.
	 */
	public List getMountPoints() throws FileNotFoundException {
		if (mountPoints == null) {
			mountPoints = new ArrayList();
			String primaryPath = Environment.getExternalStorageDirectory()
					.getPath();
			mountPoints.add(primaryPath);

			if (voldFstab.exists()) {
				Scanner scanner = null;
				try {
					scanner = new Scanner(voldFstab);
					while (scanner.hasNext()) {
						String line = scanner.nextLine();
						if (line.startsWith("dev_mount")) {
							// the third field is the mount point, optionally followed by ':'
							String[] fields = PathUtils.splitWithCache(line, "\\s+");
							String mountPoint = fields[2];
							// A mount point field such as /mnt/ext:opt is cut at the first colon,
							// giving /mnt/ext.
							if (mountPoint.contains(":")) {
								mountPoint = mountPoint.substring(0,
										mountPoint.indexOf(":"));
							}
							if (!mountPoint.equals(primaryPath))
								mountPoints.add(mountPoint);
						}
					}
				} finally {
					if (scanner != null)
						scanner.close();
				}
			}
		}

		return mountPoints;
	}
}
