package com.android.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.android.mifileexplorer.AppImpl;

/**
 * Reads what the package manager knows of an installed package.
 */
public class PackageUtils {

	/**
	 * The digest (HashUtils.hash, lower-case hex) of the package's first signing certificate, or ""
	 * when the package is not installed or carries no signature.
	 */
	public static String getSignature(String packageName) {
		try {
			PackageInfo info = AppImpl.getPkgManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			Signature[] signatures = info.signatures;
			if (signatures == null || signatures.length == 0)
				return "";
			return HashUtils.hash(signatures[0].toByteArray());
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
