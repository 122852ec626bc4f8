/*
 * Wraps Android's PackageManager, reached through AppImpl.getPkgManager, for the explorer's app
 * features. It keeps this app's own version code and name in static caches and parses APK files
 * into PackageInfo and ApplicationInfo with their paths filled in. It resolves icons and labels by
 * falling back from resolve info to activity to application, and lists installed APKs filtered by
 * the system flag. Installs and uninstalls go through the root operations in AppImpl.fileOps or
 * through the system installer; installApk blocks its caller on resultLock until another thread
 * notifies it.
 */
package com.android.mifileexplorer.fileops;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import com.android.mifileexplorer.AppImpl;
import com.android.mifileexplorer.R;
import com.android.mifileexplorer.archive.BaseFileProvider;
import com.android.mifileexplorer.settings.BitmapUtils;
import com.android.mifileexplorer.settings.PathUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class PackageUtils {
	/**
	 * Created on first use by getAppName and then shared by all callers.
	 */
	private static SimpleDateFormat dateFormat;
	private static String cachedVersionName;
	/**
	 * Returned by installApk once resultLock is notified, so whatever last set it decides that
	 * result.
	 */
	public static boolean installed;
	private static int cachedVersionCode;
	/**
	 * Monitor that installApk waits on for the install outcome.
	 */
	public static final Object resultLock = new Object();
	
	public static int getVersionCode() {
		try {
			// A failed lookup returns 0 without caching, so later calls retry; once a positive
			// code is cached the package manager is not asked again.
			if (cachedVersionCode <= 0) cachedVersionCode = 
					AppImpl.getPkgManager().getPackageInfo(
					AppImpl.appContext.getPackageName(), 0).versionCode;
			return cachedVersionCode;
		} catch (Exception e) {
			return 0;
		}
	}
	
	/**
	 * Returns null for a package that is not installed instead of throwing.
	 */
	public static PackageInfo getInstalledPackageInfo(String packageName) {
		try {
			return AppImpl.getPkgManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
	
	/**
	 * Falls back to the owning application's icon when the activity yields none.
	 */
	public static Drawable getIcon(ActivityInfo info) {
		Drawable src_dr = null;
		if (info != null) {
			src_dr = info.loadIcon(AppImpl.getPkgManager());
			if (src_dr == null) src_dr = getIcon(info.applicationInfo);
		}
		return src_dr;
	}
	
	public static Drawable getIcon(ApplicationInfo info) {
		Drawable src_dr = null;
		if (info != null) src_dr = info.loadIcon(AppImpl.getPkgManager());
		return src_dr;
	}
	
	/**
	 * Chains to the activity icon, which in turn falls back to the application icon.
	 */
	public static Drawable getIcon(ResolveInfo info) {
		Drawable src_dr = null;
		if (info != null) {
			src_dr = info.loadIcon(AppImpl.getPkgManager());
			if (src_dr == null) src_dr = getIcon(info.activityInfo);
		}
		return src_dr;
	}
	
	public static String getAppName(ApplicationInfo info, boolean include_time) {
		if (info == null) return "";
		final String s_version_name;
		// The version comes from parsing the APK at sourceDir, not from the installed package
		// record.
		PackageInfo pkg_info = getArchiveInfo(info.sourceDir, PackageManager.GET_ACTIVITIES);
		if (pkg_info != null && !TextUtils.isEmpty(pkg_info.versionName)) {
			s_version_name = "_" + pkg_info.versionName;
		}
		else s_version_name = "";
		String app_name;
		try {
			app_name = AppImpl.getPkgManager().getApplicationLabel(info) + s_version_name;
		}
		catch (Exception e) {
			app_name = "no_name" + s_version_name;
		}
		// Example: label Foo, version 1.2 and include_time give Foo_1.2_ followed by the current
		// time in yyyy.MM.dd-HH.mm.ss form; a failing label lookup gives no_name_1.2 instead.
		if (include_time) {
			if (dateFormat == null) {
				dateFormat =
					new SimpleDateFormat("yyyy.MM.dd-HH.mm.ss");
			}
			app_name = app_name + "_" + dateFormat.format(System.
					currentTimeMillis());
		}
		return app_name;
	}
	
	/**
	 * Null when the file cannot be parsed as an APK.
	 */
	public static String getPackageName(String apk_path, int flags) {
		final ApplicationInfo info = getApplicationInfo(apk_path, flags);
		return info == null?null: info.packageName;
	}
	
	public static List queryActivities(Intent intent, int flags) {
		return AppImpl.getPkgManager().queryIntentActivities(intent, flags);
	}
	
	public static List getInstalledFiles(StorageLocation type) {
		final List list = new ArrayList();
		List<PackageInfo> packages = AppImpl.getPkgManager().getInstalledPackages(0);
		if (packages != null) {
			for (final PackageInfo p_info : packages) {
				final ApplicationInfo a_info = p_info.applicationInfo;
				if (a_info == null || TextUtils.isEmpty(a_info.sourceDir)) {
					continue;
				}
				// FLAG_SYSTEM drives the filter: NONE keeps every package, INTERNAL only system
				// ones and EXTERNAL only the rest; packages without application info or a source
				// path are skipped.
				final boolean is_system = (a_info.flags &
						ApplicationInfo.FLAG_SYSTEM) > 0;
				if (type == StorageLocation.NONE || (type == StorageLocation.INTERNAL &&
						is_system) || (type == StorageLocation.EXTERNAL &&
						!is_system)) {
					// Each entry is a file item for the package's APK path, not the package
					// record.
					list.add(BaseFileProvider.fromFile(new File(a_info.sourceDir)));
				}
			}
		}
		return list;
	}
	
	public static void showInstallNotification(String apk_path, 
			boolean install, int notif_id) {
		AppImpl.showNotification(null,
			apk_path, AppStrings.getFormattedString(install?R.string.installing_x:R.string.uninstalling_x,
			apk_path), R.drawable.icon, notif_id);
	}
	
	/**
	 * With root, install goes to uninstallWithService and uninstall to uninstallSilently, and
	 * their result is returned; without root the installer or uninstall screen is started and true
	 * is returned regardless of the outcome.
	 */
	public static boolean installOrUninstall(String apk_path, boolean install) {
		boolean result = true;
		if (AppImpl.fileOps.isRootAvailable()) {
			result = install?uninstallWithService(apk_path):uninstallSilently(apk_path);
		}
		else if (install) {
			installApk(apk_path);
		}
		else uninstall(getPackageName(apk_path, PackageManager.GET_ACTIVITIES));
		return result;
	}
	
	public static CharSequence getLabel(ActivityInfo info) {
		CharSequence label = null;
		if (info != null) {
			label = info.loadLabel(AppImpl.getPkgManager());
			// Uses the application label when the activity has none.
			if (label == null) label = getLabel(info.applicationInfo);
		}
		return label;
	}
	
	public static CharSequence getLabel(ApplicationInfo info) {
		CharSequence label = null;
		if (info != null) label = info.loadLabel(AppImpl.getPkgManager());
		return label;
	}
	
	public static CharSequence getLabel(ResolveInfo info) {
		CharSequence label = null;
		if (info != null) {
			label = info.loadLabel(AppImpl.getPkgManager());
			if (label == null) label = getLabel(info.activityInfo);
		}
		return label;
	}
	
	public static String getVersionName() {
		try {
			// Only a non-null name is cached; an exception returns an empty string.
			if (cachedVersionName == null) cachedVersionName = 
					AppImpl.getPkgManager().getPackageInfo(
					AppImpl.appContext.getPackageName(), 0).versionName;
			return cachedVersionName;
		} catch (Exception e) {
			return "";
		}
	}
	
	public static String getDataDir(String package_name) {
		// Built by concatenation only; nothing checks that the directory exists.
		return "/data/data/" + package_name;
	}

	public static String getAppLabel(String apk_path, int flags) {
		String app_name = null;
		final ApplicationInfo info = getApplicationInfo(apk_path, flags);
		if (info != null) {
			app_name = AppImpl.getPkgManager().getApplicationLabel(info).
					toString();
			// An empty label from getApplicationLabel is retried through loadLabel; an unparsable
			// APK leaves the result null.
			if (TextUtils.isEmpty(app_name)) {
				app_name = info.loadLabel(AppImpl.getPkgManager()) + "";
			}
		}
		return app_name;
	}
	
	/**
	 * getPackageArchiveInfo leaves the source paths unset, so from SDK 8 on they are set to the
	 * APK path, which lets icon and label loading read the APK's resources; dataDir gets the path
	 * from getDataDir.
	 */
	public static ApplicationInfo getApplicationInfo(String apk_path, int flags) {
		final PackageInfo pkg_info = getArchiveInfo(apk_path, flags);
		if (pkg_info == null || pkg_info.applicationInfo ==
				null) return null;
		else if (PathUtils.getSdkInt() >= 8) {
			pkg_info.applicationInfo.sourceDir = apk_path;
			pkg_info.applicationInfo.publicSourceDir = apk_path;
			pkg_info.applicationInfo.dataDir = getDataDir(pkg_info.packageName);
		}
		return pkg_info.applicationInfo;
	}
	
	public static boolean isInstalled(String apk_path) {
		return isPackageInstalled(getPackageName(apk_path, 
				PackageManager.GET_UNINSTALLED_PACKAGES));
	}
	
	/**
	 * Any exception while parsing becomes null, the same as a file that is not a valid APK.
	 */
	public static PackageInfo getArchiveInfo(String file_path, int flags) {
		PackageInfo pkg_info = null;
		try {
			pkg_info = AppImpl.getPkgManager().getPackageArchiveInfo(file_path, flags);
		} catch (Exception e) {
			
		}
		return pkg_info;
	}
	
	public static boolean isPackageInstalled(String package_name) {
		try {
			PackageInfo pkg_info = AppImpl.getPkgManager().getPackageInfo(package_name, 
					PackageManager.GET_META_DATA|PackageManager.GET_ACTIVITIES);
			// getPackageInfo either returns a record or throws NameNotFoundException, which ends
			// as false.
			if (pkg_info != null) return true;
		} catch (PackageManager.NameNotFoundException e) {
			
		}
		return false;
	}
	
	public static boolean installApk(String file_path) {
		final Intent intent = new Intent(Intent.ACTION_VIEW);
		final File file = new File(file_path);
		// Opens the APK with the package-archive MIME type, aimed explicitly at the platform
		// installer activity, with request code 113.
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		intent.setComponent(new ComponentName("com.android.packageinstaller",
				"com.android.packageinstaller.PackageInstallerActivity"));
		AppImpl.getCurrentActivity().startActivityForResult(intent, 113);
		
		// wait for result.
	    synchronized (resultLock)
	    {
	        // The caller waits with no timeout until resultLock is notified; an interrupt also
	        // ends the wait and returns the current installed value.
	        try { resultLock.wait(); }catch (InterruptedException ex){}
	    }
		return installed;
	}
	
	public static boolean uninstall(String package_name) {
        // An empty or null name returns false without starting anything.
        if (TextUtils.isEmpty(package_name)) return false;
		Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" +
				package_name));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The uninstall dialog is only started; true means it was launched, not that the package
		// was removed.
		AppImpl.getCurrentActivity().startActivity(intent);
		return true;
	}
	
	public static boolean uninstallSilently(String package_path) {
		boolean result = true;
		// false if the APK has no readable package name or the package is still installed after
		// the root uninstall; a package that was not installed counts as success.
		String package_name = getPackageName(package_path, PackageManager.GET_ACTIVITIES);
        if (TextUtils.isEmpty(package_name)) {
            result = false;
        }
		else if (isPackageInstalled(package_name)) {
			AppImpl.fileOps.uninstallPackage(package_name);
			if (isPackageInstalled(package_name)) {
				result = false;
			}
		}
		return result;
	}
	
	public static boolean uninstallWithService(String package_path) {
		return AppImpl.fileOps.installPackage(package_path);
	}
	
	public static Bitmap getIconBitmap(String apk_path) {
		Bitmap result = null;
		final ApplicationInfo info = getApplicationInfo(apk_path, PackageManager.GET_UNINSTALLED_PACKAGES);
		if (info != null) {
			try {
				Drawable icon = AppImpl.getPkgManager().getApplicationIcon(info);
				// Only a BitmapDrawable can be turned into a bitmap here; if neither the
				// application icon nor loadIcon gives one, null is returned.
				if (icon == null || !(icon instanceof BitmapDrawable)) {
					icon = info.loadIcon(AppImpl.getPkgManager());
					if (icon == null || !(icon instanceof BitmapDrawable)) return null;
				}
				final Bitmap b = BitmapUtils.copyBitmap(((BitmapDrawable) icon).getBitmap());
				// Example: with defaultThumbSize 96, a 192x144 icon has smaller side 144 > 96 and
				// is scaled to 96x96, ignoring aspect ratio; a 72x72 icon is returned as the copy.
				if (Math.min(b.getHeight(), b.getWidth()) > BitmapUtils.defaultThumbSize) {
					result = Bitmap.createScaledBitmap(b, BitmapUtils.defaultThumbSize,
							BitmapUtils.defaultThumbSize, false);
					// The copy is recycled only when scaling produced a different bitmap, since
					// createScaledBitmap may hand back its input.
					if (!result.equals(b)) b.recycle();
				}
				else result = b;
			}
			catch (Exception e) {
				// Any failure while loading, copying or scaling yields null.
				result = null;
				e.printStackTrace();
			}
		}
		return result;
	}
}
