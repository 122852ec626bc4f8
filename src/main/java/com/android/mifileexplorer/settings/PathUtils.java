/*
 * Static helpers that classify and rewrite paths and URIs (local versus remote, content URIs,
 * archive and EncFS containers), format sizes, durations and dates, and wrap Android services such
 * as the clipboard, toasts, the soft keyboard, connectivity and the SDK level. Most classification
 * methods build on isLocalPath and on two regexes whose group 4 holds whatever follows a
 * container's extension. Shared state is limited to lazily filled caches: sdkVersion, the date and
 * time formats, otherFileSupported and patternCache. AppImpl.appContext must be set before the
 * class is first used, because a static initializer reads it, and many methods call it again.
 */
package com.android.mifileexplorer.settings;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.Vibrator;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.WebViewDatabase;
import android.widget.Toast;

import com.android.mifileexplorer.AppImpl;
import com.android.mifileexplorer.FileItem;
import com.android.mifileexplorer.R;
import com.android.mifileexplorer.TextType;
import com.android.mifileexplorer.activities.BrowseActivity;
import com.android.mifileexplorer.archive.CloudService;
import com.android.mifileexplorer.archive.SearchKey;
import com.android.mifileexplorer.fileops.AppStrings;
import com.android.mifileexplorer.fileops.FileIconCache;
import com.android.mifileexplorer.fileops.MediaFileQuery;
import com.android.util.IoUtils;
import com.android.util.UriUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PathUtils {
	/**
	 * Read once during class initialization, so AppImpl.appContext has to exist before any
	 * PathUtils member is touched or class loading fails.
	 */
	private static final float displayDensity = AppImpl.appContext.getResources().getDisplayMetrics().density;

	/**
	 * Groups: 1 is the folder before the container, 2 its base name, 3 the extension (matched
	 * case-insensitively from the (?i) on), and 4 whatever follows. For "/sd/a.zip/x/y", group 1
	 * is "/sd", 2 is "a", 3 is "zip" and 4 is "/x/y". The lazy first group stops at the first
	 * container along the path.
	 */
	private static final Pattern archivePattern =
		Pattern.compile("(.*?)/([^/]+)\\.(?i)(tar.gz|tar.bz2|tgz|tbz2|tar|gz|bz2|mtz|mib|apk|jar|rar|zip)(.*?)$");
	private static final Pattern encfsPattern =
		Pattern.compile("(.*?)/([^/]+)\\.(?i)(encfs|encdroid)(.*?)$");
	private static Pattern ipv4Pattern =
		Pattern.compile("^(([0-9]|[1-9][0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5])\\.){3}([0-9]|[1-9][0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5])$");
	
	/**
	 * Keyed by regex source text and filled by splitWithCache. Nothing in this class removes
	 * entries, so it holds one compiled Pattern per distinct regex string.
	 */
	private static Map patternCache = new HashMap();

    /**
     * Starts at 0 and is filled by getSdkInt. It is set to -1 when both reflective lookups fail,
     * and because the check there is "<= 0", the lookup then runs again on every call.
     */
    private static int sdkVersion;

    public static String encodePathSpaces(String path) {
        // Spaces are left as they are and every other reserved character is escaped, so "/a b#c"
        // becomes "%2Fa b%23c".
        return Uri.encode(path, " ");
    }

    public static String encodeUri(String data) {
        return Uri.encode(data, ":/");
    }

    public static String decodeUri(String data) {
        return Uri.decode(data);
    }
    
    public static final String[] charsetNames = 
    	new String[] { "ASCII", "BIG5", "EUC-JP", "EUC-KR", "EUC-TW", "GB18030", "GBK", 
    					"HZ-GB-23121", "IBM855", "IBM866", "ISO-2022-CN", "ISO-2022-JP",
    					"ISO-2022-KR", "ISO-8859-1", "ISO-8859-2", "ISO-8859-3", "ISO-8859-4", "ISO-8859-5",
    					"ISO-8859-6", "ISO-8859-7", "ISO-8859-8", "ISO-8859-9", "ISO-8859-10",
    					"ISO-8859-11", "ISO-8859-13", "ISO-8859-14", "ISO-8859-15", "ISO-8859-16",
    					"KOI8-R", "MACCYRILLIC", "Shift_JIS", "UTF-8", "UTF-16BE", "UTF-16LE",
    					"UTF-32BE", "UTF-32LE", "Windows-1251", "Windows-1252",
    					"WINDOWS-1253", "WINDOWS-1255", "X-ISO-10646-UCS-4-21431",
    					"X-ISO-10646-UCS-4-34121"
    	};

	/**
	 * A null or empty name, an illegal name or a name the runtime does not support all give UTF-8.
	 * The catch turns IllegalCharsetNameException and UnsupportedCharsetException into that
	 * fallback.
	 */
	public static Charset charsetFor(String charsetName) {
		Charset charset = null;
		try {
			if (!TextUtils.isEmpty(charsetName)) {
				charset = Charset.forName(charsetName);
			} else {
				charset = Charset.forName("UTF-8");
			}
		} catch (Exception e) {
			charset = Charset.forName("UTF-8");
		}
		return charset;
	}

    public static String toRemoteRoot(String path) {
		if (!PathUtils.isLocalPath(path) && !PathUtils.isSpecialUri(path)) {
            Uri uri = UriUtils.parse(path);
            return uri.getScheme() + "://" + uri.getEncodedAuthority();
        } else {
            return path;
        }
    }

    /**
     * ClipData exists only from API 11, which is why copyToClipboard sends older devices to the
     * legacy text clipboard instead of calling this.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static void copyTextToClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) AppImpl.appContext.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("text", text);
        clipboard.setPrimaryClip(clip);
    }

    /**
     * Any failure, including a null string or a pattern mismatch, yields 0. formatDateTime shows a
     * time of 0 or less as the empty-date text.
     */
    public static long parseTime(String timeString, SimpleDateFormat sdf) {
		long lastModified = 0;
        try {
            Date lmDate = sdf.parse(timeString);
            lastModified = lmDate.getTime();
        } catch (Exception e) {
        }

        return lastModified;
    }

    public static File copyDefaultAsset(String targetName, TextType textType) throws IOException {
		InputStream in = null;
		try {
			in = AppImpl.appContext.getAssets().open("default/default." + textType.name().toLowerCase(Locale.US));
	        // getTempPath must already exist as a folder. ensureTempDirs creates both folders it
	        // can resolve to.
	        File file = new File(getTempPath(), targetName);
	        if (file.exists()) file.delete();
	        IoUtils.copyToFile(in, file, 131072, null, null);
	        return file;
		} finally {
			IoUtils.closeQuietly(in);
		}
    }

    /**
     * Weeks and days are shown alone as the only unit. Below a day, seconds appear only when there
     * are no hours, and "h " and "m " keep a trailing space. For example, 3725 gives "1h 2m ", 125
     * gives "2m 5s", 0 gives "0s", 90000 gives "1d" and 604800 gives "1w".
     */
    public static String formatDuration(int seconds) {
        StringBuilder sb = new StringBuilder();

        int hours = seconds / 60 / 60;
        int weeks = hours / 24 / 7;
        if (weeks > 0) {
            sb.append(weeks).append("w");
            return sb.toString();
        }

        int days = hours / 24;
        if (days > 0) {
            sb.append(days).append("d");
            return sb.toString();
        }

        int minutes = (seconds - hours * 60 * 60) / 60;
        seconds = seconds - (hours * 60 * 60) - minutes * 60;

        if (hours > 0) {
            sb.append(hours);
            sb.append("h ");
        }

        if (minutes > 0) {
            sb.append(minutes);
            sb.append("m ");
        }

        if ((hours == 0 && seconds > 0) || (hours == 0 && minutes == 0)) {
            sb.append(seconds);
            sb.append("s");
        }

        return sb.toString();
    }

    public static String weekdayName(long time) {
    	String weekday = "";
    	// Date.getDay uses the default time zone and returns 0 for Sunday through 6 for Saturday.
    	switch (new Date(time).getDay()) {
    	case 1:
    		weekday = AppStrings.getPlainString(R.string.monday);
    		break;
    	case 2:
    		weekday = AppStrings.getPlainString(R.string.tuesday);
    		break;
    	case 3:
    		weekday = AppStrings.getPlainString(R.string.wednesday);
    		break;
    	case 4:
    		weekday = AppStrings.getPlainString(R.string.thursday);
    		break;
    	case 5:
    		weekday = AppStrings.getPlainString(R.string.friday);
    		break;
    	case 6:
    		weekday = AppStrings.getPlainString(R.string.saturday);
    		break;
    	case 0:
    		weekday = AppStrings.getPlainString(R.string.sunday);
    		break;
    	}
    	return weekday;
    }
    
    /**
     * Created on first use from the device's locale and 12/24-hour setting, then kept for the life
     * of the process.
     */
    private static DateFormat dateFormat, timeFormat;

	/**
	 * With showFullDates the result is date plus time. Otherwise it is relative to now: 10 minutes
	 * back gives the 10-minutes text, 30–44 minutes gives the half-hour text, 90 minutes gives 1
	 * hour, and 3 days gives "3 days, <weekday>". Months count as 30 days and years as 365. A time
	 * in the future (negative minutes) shows only the date.
	 */
	public static String formatDateTime(long time, boolean showFullDates) {
		if (timeFormat == null) {
			timeFormat = android.text.format.DateFormat.getTimeFormat(AppImpl.appContext);
		}
		if (time <= 0) {
			return AppStrings.getPlainString(R.string.empty_date);
		}
		if (showFullDates) {
			if (dateFormat == null) {
				dateFormat = android.text.format.DateFormat.getDateFormat(AppImpl.appContext);
			}
			return dateFormat.format(time) + " " + timeFormat.format(time);
		}
		long minutes = (System.currentTimeMillis() - time) / 1000 / 60;

		String weekday = weekdayName(time);
		if (minutes < 0) {
			if (dateFormat == null) {
				dateFormat = android.text.format.DateFormat.getDateFormat(AppImpl.appContext);
			}
			return dateFormat.format(time);
		} else if (minutes < 1) {
			return AppStrings.getText(R.plurals.less_than_one_minute);
		} else if (minutes < 30) {
			return AppStrings.getQuantityText(R.plurals.num_minutes_ago, (int) minutes);
		} else if (minutes < 45) {
			return AppStrings.getText(R.plurals.half_hour_ago);
		} else if (minutes < 60) {
			return AppStrings.getQuantityText(R.plurals.num_minutes_ago, (int) minutes);
		} else if (minutes < 1440) {
			return AppStrings.getQuantityText(R.plurals.num_hours_ago, (int) ((minutes / 60)));
		} else if (minutes < 10080) {
			return AppStrings.getQuantityText(R.plurals.num_days_ago, (int) ((minutes / 24 / 60))) + ", " + weekday;
		} else if (minutes < 43200) {
			return AppStrings.getQuantityText(R.plurals.num_weeks_ago, (int) ((minutes / 24 / 60 / 7))) + ", " + weekday;
		} else if (minutes < 525600) {
			return AppStrings.getQuantityText(R.plurals.num_months_ago, (int) ((minutes / 24 / 60 / 30)));
		} else {
			return AppStrings.getQuantityText(R.plurals.num_years_ago, (int) ((minutes / 24 / 60 / 365)));
		}
	}

    public static String queryColumn(Context context, Uri uri, String myColumn) {
        Cursor myCursor = null;
        try {
            // Projects only the wanted column. The result is null when the provider returns no
            // cursor or no rows, and a missing column throws IllegalArgumentException from
            // getColumnIndexOrThrow.
            myCursor = context.getContentResolver().query(uri, new String[]{myColumn}, null, null, null);
            if (myCursor == null) return null;

            int columnIndex = myCursor.getColumnIndexOrThrow(myColumn);
            if (!myCursor.moveToFirst()) return null;
            return myCursor.getString(columnIndex);
        } finally {
            // Runs on every exit path, including the early null returns and exceptions.
            IoUtils.closeQuietly(myCursor);
        }
    }

    public static String describePoint(Point point) {
        return describePointOrdered(point, false);
    }

    /**
     * x is the file count and y the folder count. For (3,2), the plain form is the "2 folders, 3
     * files" plural texts and the reversed form is the bare "2/3". A negative count gives "", both
     * zero or a null point give the no-item text.
     */
    public static String describePointOrdered(Point point, boolean reverseOrder) {
        if (point == null) return AppStrings.getPlainString(R.string.no_item);

        if (point.x < 0 || point.y < 0) return "";
        else if (point.x > 0 && point.y > 0) {
            if (reverseOrder) return point.y + "/" + point.x;
            return AppStrings.getQuantityText(R.plurals.num_folders, point.y) + ", " + AppStrings.getQuantityText(R.plurals.num_files, point.x);
        } else if (point.x > 0) {
            if (reverseOrder) return point.y + "/" + point.x;
            return AppStrings.getQuantityText(R.plurals.num_files, point.x);
        } else if (point.y > 0) {
            if (reverseOrder) return point.y + "/" + point.x;
            return AppStrings.getQuantityText(R.plurals.num_folders, point.y);
        }

        return AppStrings.getPlainString(R.string.no_item);
    }

    public static String getNameWithoutExtension(FileItem item) {
        // Returns the whole path, not only the name, cut before the dot of the extension:
        // "/a/Photo.JPG" with extension "jpg" gives "/a/Photo". The search runs on the lower-cased
        // path, so the extension has to be lower-case and present in the path for lastIndexOf to
        // find it.
        return TextUtils.isEmpty(item.extension) ? item.getPath() : item.getPath().substring(0, item.getPath().toLowerCase(Locale.getDefault()).lastIndexOf(item.extension) - 1);
    }

    public static String appendIndexToName(String path, int index) {
        String extension = PathUtils.getFileExtension(path);
        // getFileExtension lower-cases, so "/a/B.TXT" with 2 gives "/a/B_2.txt". Without an
        // extension, "/a/b" gives "/a/b_2".
        return TextUtils.isEmpty(extension) ? path + "_" + index : path.substring(0, path.lastIndexOf('.')) + "_" + index + "." + extension;
    }

    public static String ellipsize(String text, int textSize, int maxWidth) {
        Paint p = new Paint();
        p.setTextSize(textSize);
        int length = text.length();
        float[] widths = new float[]{p.measureText(text)};
        // breakText returns how many leading characters fit in maxWidth at this text size. "..."
        // is added after a cut, so the result can end up wider than maxWidth.
        int size = p.breakText(text.toCharArray(), 0, length, maxWidth, widths);
        return text.substring(0, size) + (size == length ? "" : "...");
    }
    
    public static String joinPath(String basePath, String childPath) {

	// A null basePath is returned as null here when the child is empty. It only becomes "/"
	// further down.
	if (TextUtils.isEmpty(childPath) || childPath.equals("/")) return basePath;
	if (TextUtils.isEmpty(basePath)) basePath = "/";
	// Only one leading and one trailing slash are removed, so "//x" still keeps a slash.
	if (childPath.charAt(0) == '/') {
	    childPath = childPath.substring(1);
	}
	if (childPath.endsWith("/")) {
	    childPath = childPath.substring(0, childPath.length() - 1);
	}
	// Local example: "/sd" with "/x/" gives "/sd/x", and "/" with "x" gives "/x".
	if (PathUtils.isLocalPath(basePath)) {
	    // Not appending uri-encoded path, but need to clean up slashes
	    if (basePath.endsWith("/")) {
		return basePath + childPath;
	    }
	    return basePath + "/" + childPath;
	}
	
	Uri parent = UriUtils.parse(basePath);
	basePath = parent.buildUpon().appendEncodedPath(childPath).build().toString();
	
	return basePath;
    }
    
    /**
     * Empty pieces are skipped and do not count toward max, and a max of zero or less never stops
     * the loop. For example, "a//b/c" with '/', start 0 and max 2 gives ["a","b"].
     */
    public static List splitString(String str, char divider, int start, int max) {
        List<String> pieces = new ArrayList();
        if (str == null || str.length() <= 0) return pieces;

        int index = str.indexOf(divider, start);
        while (index >= 0) {
            String next = str.substring(start, index);
            if (next.length() > 0) {
                pieces.add(next);
                if (pieces.size() == max) return pieces;
            }
            start = index + 1;
            index = str.indexOf(divider, start);
        }

        // Text after the last divider is added as a piece of its own, which the loop above never
        // reaches.
        if (start < str.length()) {
            String next = str.substring(start);
            if (next.length() > 0) pieces.add(next);
        }

        return pieces;
    }

    public static void setSoftInputForView(Activity activity, View v, boolean visible) {
        InputMethodManager manager = (InputMethodManager) activity.
                getSystemService(Context.INPUT_METHOD_SERVICE);
        // Nothing happens unless the input method manager reports it is active. Hiding needs an
        // attached view, because a detached view has no window token.
        if (manager.isActive()) {
            if (v == null) v = activity.getCurrentFocus();
            if (visible)
                manager.showSoftInput(v, InputMethodManager.SHOW_FORCED);
            else if (v != null) {
                IBinder binder = v.getWindowToken();
                if (binder != null)
                    manager.hideSoftInputFromWindow(binder, 0);
            }
        }
    }

    public static void setSoftInputVisible(Activity activity, boolean visible) {
        setSoftInputForView(activity, null, visible);
    }
    
    public static void showToast(Context context, Object message) {
        showToastWithDuration(context, message, Toast.LENGTH_SHORT);
    }

    public static void showToastWithDuration(Context context, Object message, int length) {
        if (message != null) {
            try {
                // An Integer is taken as a string resource id and resolved through AppStrings.
                // Anything else is shown through toString.
                String messageString = message instanceof Integer ?
                        AppStrings.getPlainString(Integer.parseInt(message.toString())) : message.toString();
                Toast.makeText(context, messageString, length).show();
            } catch (Exception ignore) {
            }
        }
    }

    public static void createShortcut(
			Context context, 
			String path, 
			String name,
			String mimeType, 
			boolean isDir
	) {
        try {
            Intent browseIntent = new Intent(context, BrowseActivity.class);
            // With CLEAR_TOP and SINGLE_TOP, a running BrowseActivity is brought forward and given
            // the new data instead of a new instance being stacked on top.
            browseIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            browseIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            browseIntent.setData(UriUtils.parse(path));

            Intent selfIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            // Asks the launcher not to create a second shortcut with the same name and intent.
            selfIntent.putExtra("duplicate", false);
            selfIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
            selfIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, browseIntent);

            // When no thumbnail is available, no icon extra is sent and the launcher chooses its
            // own icon.
            Bitmap bitmap = FileIconCache.getInstance().loadThumbnail(null, path, isDir, mimeType);
            if (bitmap != null)
                selfIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap);
            context.sendBroadcast(selfIntent);
        } catch (Exception e) {
            // The only report of a failed shortcut is a toast of the exception message.
            showToast(context, e.getMessage());
        }
    }

    public static void setBackground(View view, Drawable drawable) {
        if (view != null) {
            // Setting the same drawable again is skipped. A null drawable is always applied, so it
            // clears the background.
            if (drawable == null || !drawable.equals(view.getBackground()))
                view.setBackgroundDrawable(drawable);
        }
    }

    public static void showMessage(Object message) {
        showMessageWithDuration(message, Toast.LENGTH_SHORT);
    }

    /**
     * The message is dropped when there is no current activity or it is finishing. Otherwise it is
     * posted with runOnUiThread, so any thread may call this.
     */
    public static void showMessageWithDuration(Object message, int duration) {
        final Activity activity = AppImpl.getCurrentActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new ActivityRunnable(activity, message, duration));
        }
    }

    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static boolean isLocalUri(Uri uri) {
        // Null gives false. No scheme, or "file" in any case, counts as local.
        return uri != null && (uri.getScheme() == null || uri.getScheme().equalsIgnoreCase("file"));
    }

    public static boolean isSameStorage(FileItem item, String compareTo) {
        boolean sameFile = false;
        final boolean family1IsLocal = PathUtils.isLocalPath(item.getPath2());
        final boolean family2IsLocal = PathUtils.isLocalPath(compareTo);
		final boolean family1Archive = PathUtils.isArchiveName(item.getPath2());
		// Only the target may be the archive file itself; the item counts only when its path lies
		// inside an archive.
		final boolean family2Archive = PathUtils.hasArchiveSuffix(compareTo) || PathUtils.isArchiveName(compareTo);
		final boolean family1Encfs = isEncfsPath(item.getPath2());
		final boolean family2Encfs = isArchive(compareTo) || isEncfsPath(compareTo);
        if (family1Encfs && family2Encfs) {
			sameFile = stripEncfsSuffix(item.getPath2()).equals(stripEncfsSuffix(compareTo));
        } else if (family1Archive && family2Archive) {
			sameFile = getArchiveBaseName(item.getPath2()).equals(getArchiveBaseName(compareTo));
        } else if ((family1Archive || family2Archive || family1Encfs || family2Encfs)) { // Not same.
        } else if (family1IsLocal && family2IsLocal) { // Both local.
			sameFile = AppImpl.cacheManager.sameVolume(item.getPath2(), compareTo);
        } else if (family1IsLocal || family2IsLocal) { // One is local.
        } else {
			String host1 = PathUtils.getHost2(item.getPath2());
            String host2 = PathUtils.getHost2(compareTo);
            sameFile = host1.equals(host2);
        }

        return sameFile;
    }
    
    /**
     * Same decision table as isSameStorage, but the caller supplies the flags. They must be computed
     * the same way or the two methods will disagree.
     */
    public static boolean isSameStorageWithFlags(FileItem item, String compareTo,
    		final boolean family1IsLocal, final boolean family2IsLocal, 
    		final boolean family1Archive, final boolean family2Archive, 
    		final boolean family1Encfs, final boolean family2Encfs) {
		if (family1Encfs && family2Encfs) {
			return stripEncfsSuffix(item.getPath2()).equals(stripEncfsSuffix(compareTo));
		} else if (family1Archive && family2Archive) {
			return getArchiveBaseName(item.getPath2()).equals(getArchiveBaseName(compareTo));
		} else if (family1Archive || family2Archive || family1Encfs || family2Encfs) { // Not same.
			return false;
		} else if (family1IsLocal && family2IsLocal) { // Both local.
			return AppImpl.cacheManager.sameVolume(item.getPath2(), compareTo);
		} else if (family1IsLocal || family2IsLocal) { // One is local.
			return false;
		} else {
			return getHost2(item.getPath2()).equals(getHost2(compareTo));
		}
    }

    public static boolean isAllowedItem(FileItem item, boolean hideHidden) {
		// A hidden item passes only when hideHidden is false.
		return !hideHidden || !item.isHidden();
    }
    
    public static boolean isMalformedXml(File file) throws FileNotFoundException {
    	// Only ".xml" files of at most 100 KiB are checked, and anything else reports false.
    	if (!file.getName().endsWith(".xml") || file.length() > 100*1024) return false;
    	Scanner scanner = null;
    	try {
    		scanner = new Scanner(file);
    		// The first whitespace-delimited token must start with "<" for the file to pass. An
    		// empty file passes as not malformed.
    		if (scanner.hasNext()) {
    			String next = scanner.next().trim();
    			if (!next.startsWith("<")) {
    				return true;
    			}
    		}
    	} finally {
    		if (scanner != null) {
    			scanner.close();
    		}
    	}
    	return false;
    }
    
    public static boolean isEncfsPath(String filePath) {
    	return hasSubPath(filePath, encfsPattern);
    }
    
    private static boolean hasSubPath(String filePath, Pattern pattern) {
    	Matcher matcher = pattern.matcher(filePath);
    	// True only when the container is followed by "/", meaning the path points inside it:
    	// "/sd/v.encfs/doc" gives true, while "/sd/v.encfs" and "/sd/v.encfsx/doc" give false.
    	if (!matcher.find() || !matcher.group(4).startsWith("/")) return false;
    	return true;
    }
    
    /**
	 * @param filePaths List of file/uri path strings.
	 */
	public static boolean allLocal(List<String> filePaths) {
		// An empty list gives true.
		for (String path : filePaths) {
			if (!isLocalPath(path)) return false;
		}
		return true;
	}
	
	public static boolean matchesPattern(Pattern pattern, String sourcePath) {
		if (pattern == null) return false;
		Matcher matcher = pattern.matcher(sourcePath);
		// matches() requires the whole path to match, not just a part of it.
		return matcher.matches();
	}
    
	public static byte[] copyBytes(byte[] bytes, int minSize) {
		// The tail past bytes.length is zero-filled. minSize must be at least bytes.length or
		// arraycopy throws IndexOutOfBoundsException.
		byte[] b2 = new byte[minSize];
		System.arraycopy(bytes, 0, b2, 0, bytes.length);
		return b2;
	}
	
	public static byte[] copyBytesRange(byte[] bytes, int start, int end) {
		byte[] b2 = new byte[end - start];
		// Copies only the bytes that exist and zero-fills the rest: a 4-byte source with start 2
		// and end 6 gives {b2, b3, 0, 0}. start beyond the array, or end below start, throws.
		System.arraycopy(bytes, start, b2, 0, Math.min(b2.length, bytes.length - start));
		return b2;
	}
	
	public static byte[] concatBytes(byte[] bytes1, byte[] bytes2) {
		byte[] total = new byte[bytes1.length + bytes2.length];
		System.arraycopy(bytes1, 0, total, 0, bytes1.length);
		System.arraycopy(bytes2, 0, total, bytes1.length, bytes2.length);
		return total;
	}
	
	/**
	 * Binary units of 1024. A whole value prints without decimals and any other value prints with
	 * two: 2048 gives "2 KB", 1536 gives "1.50 KB" and 1023 gives "1023 B". The default locale
	 * chooses the decimal separator.
	 */
	public static String formatSize(long bytes) {
    	float size;
    	String text;
    	if (bytes >= 1024*1024*1024*1024L) {
    		size = (float) bytes/(float) (1024*1024*1024*1024L);
    		text = String.format(Locale.getDefault(), (size == (int) size ? "%.0f" : "%.2f") + " TB", size);
    	} else if (bytes >= 1024*1024*1024) {
    		size = (float) bytes/(float) (1024*1024*1024);
    		text = String.format(Locale.getDefault(), (size == (int) size ? "%.0f" : "%.2f") + " GB", size);
    	} else if (bytes >= 1024*1024) {
    		size = (float) bytes/(float) (1024*1024);
    		text = String.format(Locale.getDefault(), (size == (int) size ? "%.0f" : "%.2f") + " MB", size);
    	} else if (bytes >= 1024) {
    		size = (float) bytes/(float) 1024;
    		text = String.format(Locale.getDefault(), (size == (int) size ? "%.0f" : "%.2f") + " KB", size);
    	} else {
    		text = String.format(Locale.getDefault(), "%d B", bytes);
    	}
    	return text;
    }
	
	public static String getPathWithQuery(Uri uri) {
		String subPath;
		subPath = uri.getPath()
				+ (uri.getQuery() != null ? "?" + uri.getQuery() : "")
				+ (uri.getFragment() != null ? "#" + uri.getFragment() : "");
		return TextUtils.isEmpty(subPath) ? "/" : subPath;
	}

	public static String stripEncfsSuffix(String filePath) {
		return stripByPattern(filePath, encfsPattern);
	}

	// Returns the container path (folder, name and extension) or null when the pattern does not match.
	private static String stripByPattern(String filePath, Pattern pattern) {
		Matcher matcher = pattern.matcher(filePath);
		// Example: "/sd/v.encfs/doc" gives "/sd/v.encfs", so everything after the container is
		// dropped.
		return matcher.find() ? matcher.group(1) + "/" + matcher.group(2) + "." + matcher.group(3) : null;
	}

	public static void vibrate2(int millis) {
		Vibrator v = (Vibrator) AppImpl.appContext.getSystemService(Context.VIBRATOR_SERVICE);
		v.vibrate(millis);
	}
	
	private static AtomicBoolean otherFileSupported;
	
	/**
	 * The result is computed once and memoized, with null meaning not yet checked. It can only be
	 * true below API 11, where the presence of the MediaStore nested class decides. From API 11
	 * on, it is always false.
	 */
	public static boolean isOtherFileSupported() {
		if (otherFileSupported == null) {
			otherFileSupported = new AtomicBoolean(false);
			if (getSdkInt() < 11) {
				try {
					Class.forName("android.provider.MediaStore$OtherFile");
					otherFileSupported.set(true);
				} catch (Exception e) {
				}
			}
		}
		return otherFileSupported.get();
	}
	
	public static String[] splitWithCache(String data, String pattern) {
		Pattern p = (Pattern) patternCache.get(pattern);
		if (p == null) {
			p = Pattern.compile(pattern);
			patternCache.put(pattern, p);
		}
		// Pattern.split drops trailing empty strings, so "a,b,," split on "," gives ["a","b"].
		return p.split(data);
	}
	
	public static CharSequence boldPrefix(String prefix, String data) {
		// The space is added only when data is non-empty, and the bold span covers just the prefix
		// characters.
		String text = prefix + (data.length() > 0 ? " " + data : "");
		SpannableStringBuilder ssb = new SpannableStringBuilder(text);
	    ssb.setSpan(new StyleSpan(Typeface.BOLD), 0, prefix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    return ssb;
	}

	public static String uriToPath(Uri uri) {
		String uriString = uri.toString();
		if (uriString.toLowerCase().startsWith("file://")) {
			uriString = uriString.substring("file://".length());
		}
		try {
			String decoded = decodeUri(uriString);
			uriString = decoded;
		} catch (Exception ignore) {
		}
		return uriString;
	}

    public static void sleepMillis(long millis) {
        try {
            // An interrupt ends the sleep early and is otherwise ignored.
            Thread.sleep(millis);
        } catch (InterruptedException e) {
        }
    }
    
	public static boolean isHoneycombOrLater() {
		// getSdkInt returns -1 when the level cannot be read, which gives false here.
		return getSdkInt() >= 11;
	}

    public static boolean isArchive(String fileName) {
    	return matchesWithoutSuffix(fileName, encfsPattern);
    }
    
    /**
     * True when the container extension ends the path: "/sd/a.zip" gives true and "/sd/a.zip/x"
     * gives false.
     */
    private static boolean matchesWithoutSuffix(String filePath, Pattern pattern) {
    	Matcher matcher = pattern.matcher(filePath);
    	return matcher.find() && matcher.group(4).length() <= 0;
    }
    
	public static String toRemoteRootUri(Uri uri) {
		// Same result as toRemoteRoot, taking a Uri. A Uri with no scheme or "file" is returned
		// whole.
		return (!PathUtils.isLocalUri(uri) 
				&& !PathUtils.isSpecialUri(uri.toString()))
			? uri.getScheme() + "://" + uri.getEncodedAuthority()
			: uri.toString();
	}

	
	/**
	 * Both folders getTempDir can choose are created, so getTempPath works whichever one applies
	 * later. The results of mkdirs are not checked.
	 */
	public static void ensureTempDirs() {
		File file = new File(PathUtils.getCacheDirPath(), "temp");
		if (!file.exists()) {
			file.mkdirs();
		}
		file = new File(getExternalAppDataDir(), "temp");
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	public static boolean isArchiveName(String fileName) {
		// True only for paths that lie inside an archive, for example "/sd/a.zip/x".
		return hasSubPath(fileName, archivePattern);
	}

	public static byte[] getBytesSafe(String searchKey, String charsetName) {
		byte[] keyBytes;
		try {
			// An unknown charset name, or a null one, falls back to the platform default encoding.
			keyBytes = searchKey.getBytes(charsetName);
		} catch (Exception e) {
			keyBytes = searchKey.getBytes();
		}
		return keyBytes;
	}

	public static String getTempDir() {
		// This is decided on each call, so a change in mount state moves the temp folder between
		// calls.
		return isExternalStorageMounted() ? getExternalAppDataDir() 
				: getCacheDirPath();
	}

	public static String getArchiveBaseName(String srcPath) {
		// Example: "/sd/a.zip/x" gives "/sd/a.zip". The result is null when no archive appears in
		// the path.
		return stripByPattern(srcPath, PathUtils.archivePattern);
	}

	public static String getCacheDirPath() {
		return AppImpl.appContext.getCacheDir().getAbsolutePath();
	}

	public static boolean hasArchiveSuffix(String fileName) {
		return matchesWithoutSuffix(fileName, PathUtils.archivePattern);
	}

	public static String getTempPath() {
		return joinPath(getTempDir(), "temp"); 
	}

	public static boolean isApk(String fileName) {
		return getFileExtension(fileName).equals("apk");
	}

	public static void clearTempDir() {
		// Only direct children are deleted. File.delete fails on folders that are not empty, so
		// those stay, and failures are not reported.
		final File tempDir = new File(PathUtils.getTempPath());
		File[] files = tempDir.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}

	public static boolean isSpecialUri(String filePath) {
		return MediaFileQuery.isContentUri(filePath);
	}

	public static boolean isExternalStorageRemovable() {
		boolean removable = true;
		try {
			// Reflection is used because Environment.isExternalStorageRemovable is missing on
			// older platforms. Any failure leaves the default of true.
			Method removableMethod = Environment.class.getMethod("isExternalStorageRemovable");
			removable = Boolean.parseBoolean(removableMethod.invoke(Environment.class).toString());
		} catch (Exception ignore) {
		}
		return removable;
	}

	public static boolean isTextUri(String uri) {
		// Text searches carry SearchKey.TEXT as a "key=" parameter in the URI.
		return uri.contains(SearchKey.TEXT.toString() + "=");
	}

	public static String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		// When the model already begins with the manufacturer's name, only the capitalized model
		// is returned, which avoids a doubled name.
		if (model.startsWith(manufacturer)) {
			return capitalize(model);
		} else {
			return capitalize(manufacturer) + " " + model;
		}
	}
	
	/** A search of the media database, listed from its cursor; folder searches are not. */
	public static boolean isSearchPath(String path) {
		return MediaFileQuery.isContentUri(path);
	}

	public static boolean isTextOrSpecial(String path) {
		return MediaFileQuery.isContentUri(path)
			|| path.contains(SearchKey.TEXT.toString() + "=");
	}
	
	/**
	 * A successful lookup is cached. The int SDK_INT field is tried first and the older string SDK
	 * field second, and both are static, so the receiver passed to get is ignored.
	 */
	public static int getSdkInt() {
		if (sdkVersion <= 0) {
			try {
				Field fld = Class.forName("android.os.Build$VERSION").getField("SDK_INT");
				sdkVersion = fld.getInt(fld);
			} catch (Exception ignore) {
				try {
					// Get Android version from the SDK string field instead of SDK_INT int.
					Field fld = Class.forName("android.os.Build$VERSION").getField("SDK");
					String sdkVes = (String) fld.get(fld);
					sdkVersion = Integer.parseInt(sdkVes);
				} catch (Exception ignore3) {
                    sdkVersion = -1;
				}
			}
		}
		return sdkVersion;
	}

	public static boolean isNetworkPath(String path) {
		return isLocalPath(path) 
			|| path.startsWith(CloudService.SMB + "://") 
			|| path.startsWith(CloudService.NFS + "://") 
			|| path.startsWith(CloudService.BLUETOOTH + "://");
	}

	public static CharSequence getClipboardText() {
		// On newer platforms the clipboard service object extends this legacy class, so the cast
		// works on every level.
		android.text.ClipboardManager clipboard = (android.text.ClipboardManager) AppImpl.appContext.getSystemService(Context.CLIPBOARD_SERVICE);
		return clipboard.getText();
	}

	public static boolean isSmbOrNfs(String path) {
		return isLocalPath(path) 
				|| path.startsWith(CloudService.SMB + "://") 
				|| path.startsWith(CloudService.NFS + "://");
	}


	public static boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) AppImpl.appContext
		        .getSystemService(Context.CONNECTIVITY_SERVICE);

		// True for any active network that is connected, whatever its type.
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

		if (activeNetwork != null) { // connected to the internet
		    if (activeNetwork.isConnected()) {
		        return true;
		    }
		}
		
		return false;
	}

	/**
	 * A path without a scheme, or a file:/// uri, is local.
	 */
	public static boolean isLocalPath(String path) {
		return !TextUtils.isEmpty(path) && (!path.contains("://") || path.startsWith("file:///"));
	}

	/**
	 * Text shorter than two characters, or containing "://", is returned unchanged. "ab" gives
	 * "Ab".
	 */
	public static String capitalize(String text) {
		if (TextUtils.isEmpty(text)) return text;
		if (text.length() < 2) return text;
		if (text.contains("://")) return text;
		char letter = text.charAt(0);
		if (!Character.isUpperCase(letter)) {
			return Character.toUpperCase(letter) + text.substring(1);
		} else {
			return text;
		}
	}
	
	public static InetAddress getLocalIpAddress() {
		// Returns null right away when no usable network is connected.
		if (!isNetworkUsable()) return null;
		
		WifiManager wifiManager = (WifiManager) AppImpl.appContext.getSystemService(Context.WIFI_SERVICE);
		// Assuming Wifi if connected and wifi hotspot if not.
		
		if (isWifiConnected()) {
	        int address = wifiManager.getConnectionInfo().getIpAddress();
	        
	        if (address == 0) return null;
	        
	        byte[] ipByteArray = new byte[4];
	        for (int k = 0; k < 4; k++) {
	        	ipByteArray[k] = (byte) ((address >> k * 8) & 0xFF);
	        }

	        try {
				return InetAddress.getByAddress(ipByteArray);
			} catch (UnknownHostException e) {
				return null;
			}
		}
		
		Method method = null;
		
	    try {
	        // Wi-Fi access point state is read by reflection. When the method is missing or the
	        // call fails, ap_state stays -1 and the result is null.
	        method = wifiManager.getClass().getDeclaredMethod("getWifiApState");
	    } catch (NoSuchMethodException e) {
	        e.printStackTrace();
	    }

	    if (method != null) {
	    	method.setAccessible(true);
	    }
	    
	    int ap_state = -1;
	    if (method != null) {
	    	try {
	            ap_state = (Integer) method.invoke(wifiManager);
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	    }

	    if (ap_state == 13) { //Wifi hotspot is actually enabled
	    	try {
	    		Enumeration<NetworkInterface> enumNetworkInterfaces = NetworkInterface.getNetworkInterfaces();
	            while (enumNetworkInterfaces.hasMoreElements()) {
	                NetworkInterface networkInterface = enumNetworkInterfaces.nextElement();
	                Enumeration<InetAddress> enumInetAddress = networkInterface.getInetAddresses();
	                while (enumInetAddress.hasMoreElements()) {
	                    InetAddress inetAddress = enumInetAddress.nextElement();
	                    // The first address that is neither loopback nor link-local wins. It can
	                    // belong to any interface and can be IPv6.
	                    if (inetAddress.isLoopbackAddress()
	                    	|| inetAddress.isLinkLocalAddress()) {
	                    	continue;
	                    }
	                    return inetAddress;
	                }
	            }   
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    	}
	    }
	    
	    return null;
	}
	
	/**
	 * Takes the text after the last dot of the last path segment, lower-cased, ignoring one
	 * trailing slash. "/a/B.TXT" gives "txt"; with no dot in the name it gives "", so "/a.b/c" gives "".
	 */
	public static String getFileExtension(String fileName) {
		if (fileName.endsWith("/")) {
			fileName = fileName.substring(0, fileName.length() - 1);
		}
		String extension;
		int slashIndex = fileName.lastIndexOf('.');
		// The last dot counts only when it follows the last slash, so a dot in a folder name is
		// ignored. "/a/.b" gives "b".
		if (slashIndex > fileName.lastIndexOf('/')) {
			extension = fileName.substring(slashIndex + 1, fileName.length()).toLowerCase(Locale.getDefault());
		} else {
			extension = "";
		}
		return extension;
	}
	
	public static boolean isNetworkUsable() {
		ConnectivityManager cm = (ConnectivityManager) AppImpl.appContext
		        .getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		if (activeNetwork != null) { // connected to the internet
		    if (activeNetwork.isConnected()) {
		        if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE || (activeNetwork.getType() & 9) != 0) {
		            return true;
		        }
		    }
		}
		return false;
	}
	
	
	
	public static String getHost2(String filePath) {
		// Null host for paths without an authority, as local paths have.
		Uri uri = UriUtils.parse(filePath);
		return uri.getHost();
	}

	public static boolean isWifiConnected() {
		ConnectivityManager cm = (ConnectivityManager) AppImpl.appContext
		        .getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		if (activeNetwork != null) { // connected to the internet
		    if (activeNetwork.isConnected()) {
		        // Only an active Wi-Fi connection counts. Mobile data and other types give false.
		        if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
		            return true;
		        }
		    }
		}
		return false;
	}

	public static String getFullPath(String rootPath) {
		Uri uri = UriUtils.parse(rootPath);
		return getPathWithQuery(uri);
	}

	public static void clearWebViewData() {
		// Removes all WebView cookies as well as stored HTTP-auth and form credentials and form
		// data for this app.
		CookieManager.getInstance().removeAllCookie();
		WebViewDatabase db = WebViewDatabase.getInstance(AppImpl.appContext);
		db.clearHttpAuthUsernamePassword();
		db.clearUsernamePassword();
		db.clearFormData();
	}

	private static String getExternalAppDataDir() {
		// Resolves to "<external storage>/Android/data/<package name>", and the folder is not
		// created here.
		return Environment.getExternalStorageDirectory() + "/Android/data/" + AppImpl.appContext.getPackageName();
	}

	/** True when path is folder itself or lies below it; "/a/bc" is not inside "/a/b". */
	public static boolean isSameOrInside(String path, String folder) {
		// A folder of "/" is used as the prefix directly, so every absolute path is inside it.
		return path.equals(folder) || path.startsWith(folder.endsWith("/") ? folder : folder + "/");
	}

	public static String getParentPath(String path) {
		// Local example: "/a/b" gives "/a", "/a" gives "/", and a name without a slash gives "/".
		if (TextUtils.isEmpty(path)) path = "/";
		if (isLocalPath(path)) {
        	int index = path.lastIndexOf('/');
        	if (index > 0) { // Leave "/" at beginning.
        		return path.substring(0, index);
        	}
        	return "/";
		} else {
			Uri uri = UriUtils.parse(path);
			String parentPart = getParentPath(uri.getPath()
					+ (uri.getQuery() != null ? "?" + uri.getQuery() : "")
					+ (uri.getFragment() != null ? "#" + uri.getFragment() : ""));
			if (!TextUtils.isEmpty(parentPart) && parentPart.charAt(0) == '/') {
				parentPart = parentPart.substring(1);
			}
			Uri.Builder builder = new Uri.Builder();
			builder.scheme(uri.getScheme());
			builder.encodedAuthority(uri.getEncodedAuthority());
			if (!TextUtils.isEmpty(parentPart)) {
				builder.appendEncodedPath(parentPart);
			}
			String query = uri.getQuery();
			// The query is appended again unless the original ended in "/?query", meaning the
			// query hung off a folder.
			String querySuffix = (TextUtils.isEmpty(query) || path.endsWith("/?" + query) ? "" : "?" + query);
			return builder.build().toString() + querySuffix;
		}
	}

	public static String getFileName(String path) {
		if (TextUtils.isEmpty(path)) return path;
		if (isLocalPath(path)) {
			// "/" is its own name.
			if (path.equals("/")) return path;
		} else {
			Uri uri = UriUtils.parse(path);
			String subPath = uri.getPath()
					+ (uri.getQuery() != null ? "?" + uri.getQuery() : "")
					+ (uri.getFragment() != null ? "#" + uri.getFragment() : "")
					;
			if (TextUtils.isEmpty(subPath) || subPath.equals("/")) {
				return uri.getHost();
			}
			path = subPath;
		}

		if (path.endsWith("/"))
			path = path.substring(0, path.length() - 1);

		int index = path.lastIndexOf('/');
		if (index >= 0)
			return path.substring(index + 1);
		return path;
	}

	public static String stripExtension(String filePath) {
		final String extension = PathUtils.getFileExtension(filePath);
        // Same cut as getNameWithoutExtension, on a plain string: "/a/B.TXT" gives "/a/B".
        return TextUtils.isEmpty(extension) ? filePath : filePath.substring(0, filePath.toLowerCase(Locale.getDefault()).lastIndexOf(extension) - 1);
	}

	/**
	 * Adds a leading slash and drops one trailing slash: "share/" gives "/share" and empty gives
	 * "/". The input "/" itself becomes "".
	 */
	public static String normalizeRootPath(String text) {
		String uncText;
		if (TextUtils.isEmpty(text)) {
			uncText = "/";
		} else {
			if (text.charAt(0) != '/') {
				uncText = "/" + text;
			} else {
				uncText = text;
			}
			if (uncText.charAt(uncText.length() - 1) == '/') {
				uncText = uncText.substring(0, uncText.length() - 1);
			}
		}
		return uncText;
	}
	
	public static String stripScheme(String address) {
		return address.contains(":") ? address.substring(address.indexOf(":") + 1) : address;
	}

	public static void copyToClipboard(String str) {
		if (PathUtils.getSdkInt() < 11) {
			android.text.ClipboardManager clipboard = (android.text.ClipboardManager) AppImpl.appContext.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(str);
		} else {
			copyTextToClipboard(str);
		}
	}

	/**
	 * Two hex digits per byte, and an odd last character is ignored: "0aFF" gives {10, -1}. A
	 * non-hex pair throws NumberFormatException.
	 */
	public static byte[] hexToBytes(String str) {
		byte[] val = new byte[str.length() / 2];
		for (int i=0; i<val.length; i++) {
			int index = i * 2;
			int j = Integer.parseInt(str.substring(index, index + 2), 16);
			val[i] = (byte) j;
		}
		return val;
	}

    public static String urlEncodeSpaces(String url) {
        return urlEncode(url).replace(" ", "%20");
    }

	public static String urlEncode(String track) {
		try {
			// URLEncoder form-encodes (a space becomes "+"). The replacements then turn this into
			// path-style encoding and restore "/", ":", "?", "=", "&" and "+".
			track = URLEncoder.encode(track, "UTF-8");
			// The order matters: the form "+" becomes "%20" before "%2B" goes back to "+", so a
			// literal plus survives. "a b/c+d" gives "a%20b/c+d".
			track = track.replace(" ", "%20").replace("+", "%20")
					.replace("*", "%2A") 
					.replace("%2B", "+")
					.replace("%2F", "/")
					.replace("%3A", ":")
					.replace("%3F", "?")
					.replace("%3D", "=")
					.replace("%26", "&");
		} catch (UnsupportedEncodingException ignore) {}
		return track;
	}

	/**
	 * Can be called from any thread: the message goes through showMessage to the current activity.
	 */
	public static void showToast(Object message) {
		showMessage(message);
	}

	/**
	 * Can be called from any thread, like showMessage(Object), but on the given activity.
	 */
	public static void showMessage(Context context, Object message) {
		if (context instanceof Activity) {
			((Activity) context).runOnUiThread(new ActivityRunnable((Activity) context, message, Toast.LENGTH_SHORT));
		} else {
			showMessage(message);
		}
	}

	/**
	 * True when the path ends at an archive file rather than a folder. A local folder named like an
	 * archive does not count.
	 */
	public static boolean isRegularFile(String path) {
		return hasArchiveSuffix(path) && (!isLocalPath(path) || new File(path).isFile());
	}

	/**
	 * Paths inside an archive or an EncFS container have no file of their own on the device.
	 */
	public static boolean isVirtualPath(String path) {
		return isArchiveName(path) || isEncfsPath(path);
	}

	/**
	 * The analyzed views measure real local folders, so search results, archives and paths inside
	 * containers are left out.
	 */
	public static boolean supportsAnalysis(String path) {
		return isLocalPath(path) && !isTextUri(path) && !isVirtualPath(path) && !isRegularFile(path);
	}

	/**
	 * Archives are browsed from a local file (see FileSystemRegistry.openArchive), so one on a
	 * remote storage is opened as a file instead.
	 */
	public static boolean isUnsupportedArchive(String path) {
		return !isLocalPath(path);
	}

	/**
	 * Remote storages keep their own listing cache, so a folder state saved for them is used once.
	 */
	public static boolean isCacheable(String path) {
		return !isLocalPath(path) && !isSpecialUri(path);
	}

	/**
	 * A cloud service path: remote, but neither SMB, NFS, Bluetooth nor an FTP or SFTP server.
	 */
	public static boolean isCloud(String path) {
		return !TextUtils.isEmpty(path) && !isNetworkPath(path) && !isSpecialUri(path)
				&& !path.matches("(?i)^(sftp|ftp|ftps|ftpes)://.*");
	}

	/**
	 * A local path the app cannot read by itself; it needs the root shell.
	 */
	public static boolean isRestrictedPath(String path) {
		return isLocalPath(path) && !isVirtualPath(path) && !new File(path).canRead();
	}

	public static boolean isStoragePath(String path) {
		return path.startsWith("/storage/") || path.startsWith("/mnt/")
				|| path.startsWith(Environment.getExternalStorageDirectory().getPath());
	}

	public static boolean isAppPath(String path) {
		return path.startsWith("/data/app") || path.startsWith("/system/app") || path.startsWith("/system/priv-app");
	}

	/** A file that doesn't exist yet is writable where its folder is. */
	public static boolean isWritable(String path) {
		File file = new File(path);
		return file.exists() ? file.canWrite() : file.getParentFile() != null && file.getParentFile().canWrite();
	}

	public static boolean isExecutable(String path) {
		return isLocalPath(path) && !isVirtualPath(path) && new File(path).canExecute();
	}

	/**
	 * Remote and container paths are taken to exist; the file system's findItem decides.
	 */
	public static boolean exists(String path) {
		return !isLocalPath(path) || isVirtualPath(path) || new File(path).exists();
	}

	/**
	 * Text typed with a trailing slash names a folder.
	 */
	public static boolean isFolderPath(String path) {
		return path.endsWith("/");
	}

	public static boolean hasPath(Uri uri) {
		String path = uri.getPath();
		return !TextUtils.isEmpty(path) && !path.equals("/");
	}

	/**
	 * A NUL byte in the first 8 KiB marks the file as binary. An unreadable file counts as binary.
	 */
	public static boolean isBinaryFile(File file) {
		InputStream in = null;
		try {
			in = new java.io.FileInputStream(file);
			byte[] buffer = new byte[8192];
			// For an empty file, read returns -1, the loop never runs, and the file counts as
			// text.
			int read = in.read(buffer);
			for (int i = 0; i < read; i++) {
				if (buffer[i] == 0) return true;
			}
			return false;
		} catch (IOException e) {
			return true;
		} finally {
			IoUtils.closeQuietly(in);
		}
	}

	public static String getThumbnailDir() {
		// Created on demand in the app's internal cache, where the platform may clear it.
		File dir = new File(getCacheDirPath(), "thumbnails");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}

	/**
	 * The second key of the type sort, after the extension: the item's name, as the other orders
	 * break ties (its file type follows from the extension and could never break one).
	 */
	public static String typeLabelOf(FileItem item) {
		return item.getPath();
	}

	/**
	 * Mode 0 keeps the end of the text (the file name of a path), any other mode keeps the start.
	 */
	public static String abbreviate(String text, int maxLength, int mode) {
		// The result has maxLength characters plus the three dots. "/sd/photos/a.jpg" with 5 and
		// mode 0 gives "...a.jpg".
		if (text.length() <= maxLength) return text;
		return mode == 0 ? "..." + text.substring(text.length() - maxLength)
				: text.substring(0, maxLength) + "...";
	}

	/**
	 * Drops the exception class that Throwable.toString puts in front of the message.
	 */
	public static String formatErrorMessage(String error) {
		// Only the first ": " counts, so "java.io.IOException: disk full" gives "disk full", and a
		// later colon in the message stays.
		int index = error.indexOf(": ");
		return index >= 0 ? error.substring(index + 2) : error;
	}

	public static void log(String message) {
		// Logged at warning level, with the package name as the tag.
		android.util.Log.w(AppImpl.appContext.getPackageName(), message);
	}
}
