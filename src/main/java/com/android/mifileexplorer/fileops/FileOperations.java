package com.android.mifileexplorer.fileops;

import android.content.pm.ApplicationInfo;

import com.android.mifileexplorer.AppImpl;
import com.android.mifileexplorer.FileItem;
import com.android.mifileexplorer.archive.BaseFileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * File operations run as shell commands: through "su" when a root shell answers, otherwise
 * through a plain "sh" with the app's own rights. Each command starts its own shell, gets the
 * command on its stdin and is read to its end; a command counts as done when it exits with 0.
 */
public class FileOperations {
	private static final Pattern FIELD = Pattern.compile("\\S+");
	private static final Pattern ISO_DATE = Pattern.compile("\\d{4}-\\d{2}-\\d{2}");
	private static final Pattern MONTH = Pattern.compile("Jan|Feb|Mar|Apr|May|Jun|Jul|Aug|Sep|Oct|Nov|Dec");

	/** Android's fixed user and group ids (android_filesystem_config.h) with their names. */
	private static final int[] SYSTEM_IDS = {0, 1000, 1001, 1002, 1003, 1004, 1005, 1006, 1007, 1008, 1009,
			1010, 1011, 1012, 1013, 1014, 1015, 1016, 1017, 1018, 1019, 1020, 1021, 1023, 1024, 1026, 1027,
			1028, 1029, 1030, 1031, 1032, 1033, 1034, 1035, 1036, 1037, 2000, 2001, 2002, 3001, 3002, 3003,
			3004, 3005, 3006, 3007, 3008, 9997, 9998, 9999};
	private static final String[] SYSTEM_NAMES = {"root", "system", "radio", "bluetooth", "graphics", "input",
			"audio", "camera", "log", "compass", "mount", "wifi", "adb", "install", "media", "dhcp", "sdcard_rw",
			"vpn", "keystore", "usb", "drm", "mdnsr", "gps", "media_rw", "mtp", "drmrpc", "nfc", "sdcard_r",
			"clat", "loop_radio", "mediadrm", "package_info", "sdcard_pics", "sdcard_av", "sdcard_all", "logd",
			"shared_relro", "shell", "cache", "diag", "net_bt_admin", "net_bt", "inet", "net_raw", "net_admin",
			"net_bw_stats", "net_bw_acct", "net_bt_stack", "everybody", "misc", "nobody"};

	private Boolean rootAvailable;

	/**
	 * Returns whether a root shell answers; asked once.
	 */
	public synchronized boolean isRootAvailable() {
		if (rootAvailable == null) {
			byte[] out = exec("su", "id");
			rootAvailable = out != null && new String(out).contains("uid=0");
		}
		return rootAvailable;
	}

	/**
	 * Runs the command in a new shell; returns its output (stderr included) if it exits with 0,
	 * else null.
	 */
	private static byte[] exec(String shell, String command) {
		Process process = null;
		try {
			process = new ProcessBuilder(shell).redirectErrorStream(true).start();
			OutputStream stdin = process.getOutputStream();
			stdin.write((command + "\n").getBytes("UTF-8"));
			stdin.close();
			InputStream stdout = process.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = stdout.read(buffer)) != -1)
				out.write(buffer, 0, n);
			return process.waitFor() == 0 ? out.toByteArray() : null;
		} catch (IOException e) {
			return null;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return null;
		} finally {
			if (process != null)
				process.destroy();
		}
	}

	private byte[] exec(String command) {
		return exec(isRootAvailable() ? "su" : "sh", command);
	}

	private String run(String command) {
		byte[] out = exec(command);
		return out != null ? new String(out) : null;
	}

	private static String quote(String s) {
		return "'" + s.replace("'", "'\\''") + "'";
	}

	public boolean exists(File file) {
		if (file.exists())
			return true;
		// Only in a folder the app can't read can a root shell see more than File does.
		File parent = file.getParentFile();
		return parent != null && !parent.canRead() && isRootAvailable()
				&& run("[ -e " + quote(file.getPath()) + " ]") != null;
	}

	/**
	 * Returns the item of an "ls -l" of the file, or the item File gives when the shell can't list it.
	 */
	public FileItem getFileItem(File file) {
		String out = run("ls -l -d " + quote(file.getPath()));
		if (out != null) {
			// ls -d names the item by the path given, so no folder is put before it.
			for (String line : out.split("\n")) {
				FileItem item = parseLine(null, line);
				if (item != null)
					return item;
			}
		}
		return BaseFileProvider.fromFile(file);
	}

	/**
	 * Returns the items of an "ls -l -a" of the folder, or null when the shell can't list it.
	 */
	public List<FileItem> listItems(File dir) {
		String out = run("ls -l -a " + quote(dir.getPath()));
		if (out == null)
			return null;
		List<FileItem> items = new ArrayList<FileItem>();
		for (String line : out.split("\n")) {
			FileItem item = parseLine(dir.getPath(), line);
			if (item != null && !item.getPath2().endsWith("/.") && !item.getPath2().endsWith("/.."))
				items.add(item);
		}
		return items;
	}

	/**
	 * Reads one "ls -l" line in the toolbox/toybox form (mode [links] owner group [size]
	 * yyyy-MM-dd HH:mm name) or the busybox/GNU form (mode links owner group size Mon d HH:mm|yyyy
	 * name). The display name holds the mode string, subtitle and description owner and group,
	 * the alias a link's target.
	 */
	private static FileItem parseLine(String dir, String line) {
		List<String> fields = new ArrayList<String>();
		List<Integer> starts = new ArrayList<Integer>();
		Matcher m = FIELD.matcher(line);
		while (m.find()) {
			fields.add(m.group());
			starts.add(m.start());
		}
		if (fields.size() < 5 || fields.get(0).length() < 10 || "-bcdlps".indexOf(fields.get(0).charAt(0)) < 0)
			return null;
		int d = 3;
		boolean iso = false;
		for (; d < fields.size() - 2; d++) {
			if (ISO_DATE.matcher(fields.get(d)).matches()) {
				iso = true;
				break;
			}
			if (d >= 5 && MONTH.matcher(fields.get(d)).matches() && fields.get(d + 1).matches("\\d{1,2}"))
				break;
		}
		int nameIndex = iso ? d + 2 : d + 3;
		if (nameIndex >= fields.size())
			return null;
		String mode = fields.get(0);
		// Between mode and date: links owner group size, or without links (toolbox), where
		// folders have no size either.
		boolean hasLinks = d - 1 >= 4;
		String owner = fields.get(hasLinks ? 2 : 1);
		String group = fields.get(hasLinks ? 3 : 2);
		long size = 0;
		if (d - 1 >= 3 && fields.get(d - 1).matches("\\d+"))
			size = Long.parseLong(fields.get(d - 1));
		long time = iso ? parseDate("yyyy-MM-dd HH:mm", fields.get(d) + " " + fields.get(d + 1))
				: parseShortDate(fields.get(d) + " " + fields.get(d + 1), fields.get(d + 2));
		String name = line.substring(starts.get(nameIndex)).trim();
		String target = "";
		boolean link = mode.charAt(0) == 'l';
		if (link && name.contains(" -> ")) {
			target = name.substring(name.indexOf(" -> ") + 4);
			name = name.substring(0, name.indexOf(" -> "));
		}
		String path = dir == null ? name : dir.endsWith("/") ? dir + name : dir + "/" + name;
		File file = new File(path);
		FileItem item = FileItem.create(mode.charAt(0) == 'd' || (link && file.isDirectory()));
		item.setPermissions(file.canRead(), file.canWrite());
		item.setHidden(file.isHidden());
		// The app's convention: setSize takes the time, setDate the length.
		item.setSize(time);
		item.setPath(path);
		if (!item.isDirectory())
			item.setDate(size);
		item.setDisplayName(mode);
		item.setExtras(owner, group);
		item.setAlias(target);
		return item;
	}

	private static long parseDate(String format, String text) {
		try {
			return new SimpleDateFormat(format, Locale.US).parse(text).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	/** "Mon d" with a time of this year (or the last, if that would be ahead), or with a year. */
	private static long parseShortDate(String monthDay, String timeOrYear) {
		if (!timeOrYear.contains(":"))
			return parseDate("MMM d yyyy", monthDay + " " + timeOrYear);
		Calendar now = Calendar.getInstance();
		int year = now.get(Calendar.YEAR);
		long time = parseDate("MMM d yyyy HH:mm", monthDay + " " + year + " " + timeOrYear);
		return time > now.getTimeInMillis() ? parseDate("MMM d yyyy HH:mm", monthDay + " " + (year - 1) + " " + timeOrYear) : time;
	}

	/**
	 * Returns the octal form of a nine-character mode string such as "rwsr-xr-t" ("4755" style
	 * when setuid, setgid or sticky is set, else three digits).
	 */
	public String getOctalPermission(String mode) {
		int special = 0;
		StringBuilder digits = new StringBuilder();
		for (int i = 0; i < 3; i++) {
			int value = 0;
			if (mode.charAt(i * 3) == 'r')
				value += 4;
			if (mode.charAt(i * 3 + 1) == 'w')
				value += 2;
			char exec = mode.charAt(i * 3 + 2);
			if (exec == 'x' || exec == 's' || exec == 't')
				value += 1;
			if (exec == 's' || exec == 'S' || exec == 't' || exec == 'T')
				special += 4 >> i;
			digits.append(value);
		}
		return special > 0 ? special + digits.toString() : digits.toString();
	}

	public boolean chmod(String path, String mode, boolean recursive) {
		return run("chmod " + (recursive ? "-R " : "") + getOctalPermission(mode) + " " + quote(path)) != null;
	}

	public boolean chown(String path, String uid, String gid, boolean recursive) {
		return run("chown " + (recursive ? "-R " : "") + uid + ":" + gid + " " + quote(path)) != null;
	}

	/**
	 * Returns the user and group ids by id: Android's fixed ids and the installed apps' ids,
	 * named as ls names them (u0_a12).
	 */
	public SortedMap<Integer, String> getUserMap() {
		SortedMap<Integer, String> users = new TreeMap<Integer, String>();
		for (int i = 0; i < SYSTEM_IDS.length; i++)
			users.put(SYSTEM_IDS[i], SYSTEM_NAMES[i]);
		for (ApplicationInfo app : AppImpl.getPkgManager().getInstalledApplications(0)) {
			if (app.uid % 100000 >= 10000)
				users.put(app.uid, "u" + app.uid / 100000 + "_a" + (app.uid % 100000 - 10000));
		}
		return users;
	}

	/**
	 * Makes a symbolic link at path to target; the item takes its mode, owner and group from attrs.
	 */
	public FileItem createLink(String path, String target, String[] attrs) {
		if (run("ln -s " + quote(target) + " " + quote(path)) == null)
			return null;
		FileItem item = FileItem.create(attrs[0].charAt(0) == 'd');
		item.setPath(path);
		item.setDisplayName(attrs[0]);
		item.setExtras(attrs[1], attrs[2]);
		item.setAlias(target);
		item.symlink = true;
		return item;
	}

	private String firstField(String out) {
		if (out == null)
			return null;
		Matcher m = FIELD.matcher(out);
		return m.find() ? m.group() : null;
	}

	public String getMd5(String path) {
		return firstField(run("md5sum " + quote(path)));
	}

	public String getSha1(String path) {
		return firstField(run("sha1sum " + quote(path)));
	}

	public boolean installPackage(String apkPath) {
		String out = run("pm install -r " + quote(apkPath));
		return out != null && out.contains("Success");
	}

	public boolean uninstallPackage(String packageName) {
		String out = run("pm uninstall " + quote(packageName));
		return out != null && out.contains("Success");
	}

	/**
	 * Opens the folder and all below it to everyone, so files can be copied into it.
	 */
	public boolean makeAccessible(File dir) {
		return run("chmod -R 777 " + quote(dir.getPath())) != null;
	}

	public boolean mkdirs(File dir) {
		return run("mkdir -p " + quote(dir.getPath())) != null;
	}

	/**
	 * Returns the file's text in the text encoding of the settings, or null if it can't be read.
	 */
	public String readText(String path) {
		byte[] out = exec("cat " + quote(path));
		try {
			return out != null ? new String(out, AppImpl.settings.getTextEncoding()) : null;
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Returns the item at dest after moving source there, or null if it failed.
	 */
	public FileItem rename(File source, File dest) {
		if (run("mv " + quote(source.getPath()) + " " + quote(dest.getPath())) == null)
			return null;
		return getFileItem(dest);
	}

	/**
	 * Writes the text, in the text encoding of the settings, over the file's contents; the file
	 * keeps its owner and mode.
	 */
	public boolean writeWithShell(String path, String text) {
		File temp = null;
		try {
			temp = File.createTempFile("shell", null, AppImpl.appContext.getCacheDir());
			OutputStream out = new FileOutputStream(temp);
			try {
				out.write(text.getBytes(AppImpl.settings.getTextEncoding()));
			} finally {
				out.close();
			}
			return run("cat " + quote(temp.getPath()) + " > " + quote(path)) != null;
		} catch (IOException e) {
			return false;
		} finally {
			if (temp != null)
				temp.delete();
		}
	}
}
