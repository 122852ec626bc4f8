/*
 * Runs the optional update check and its follow-up. checkForUpdate fetches an XML description and
 * compares its code with the installed version code. When the remote code is newer, it posts a
 * notification whose intent carries every field as extras to BrowseActivity. When that activity
 * gets those extras, handleAutoUpdate rebuilds the data into a dialog whose OK opens the update
 * and whose cancel turns auto update off. The extra keys written in checkForUpdate must match
 * those read in showUpdateDialog.
 */
package com.android.mifileexplorer.fileops;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.android.mifileexplorer.AppImpl;
import com.android.mifileexplorer.R;
import com.android.mifileexplorer.activities.BrowseActivity;
import com.android.mifileexplorer.dialog.MessageDialog;
import com.android.mifileexplorer.settings.PathUtils;
import com.android.util.XmlUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class UpdateChecker {

	/**
	 * The timestamp query parameter gives each request a distinct address. Any exception, such as
	 * bad XML or a non-numeric code, yields null, and the site value is saved to settings before
	 * the code is parsed. auto is true only for the text true, in any letter case.
	 */
	private static UpdateInfo fetchUpdateInfo() {
		try {

			// The system property "update.url" points the check at another server (the local
			// stand-in in runs and tests).
			Document uDoc = XmlUtils
					.downloadXml(System.getProperty("update.url", "https://updates.example/update.xml")
							+ "?v=" + System.currentTimeMillis());
			Element uElem = uDoc.getDocumentElement();
			String dev = XmlUtils.getChildValue(uElem, "dev");
			String site = XmlUtils.getChildValue(uElem, "site");
			String code = XmlUtils.getChildValue(uElem, "code");
			String name = XmlUtils.getChildValue(uElem, "name");
			String link = XmlUtils.getChildValue(uElem, "link");
			String log = XmlUtils.getChildValue(uElem, "log");
			String donate = XmlUtils.getChildValue(uElem, "donate");
			String auto = XmlUtils.getChildValue(uElem, "auto");

			if (!site.equals(AppImpl.settings.getWebsite()))
				AppImpl.settings.setWebsite(site);

			return new UpdateInfo(dev, site, Integer.parseInt(code), name,
					link, log, donate, Boolean.valueOf(auto));
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Returns true only when a notification was posted: auto update is on, the network is
	 * connected, the fetch succeeded and the remote code exceeds the installed one, for example 12
	 * against 11.
	 */
	public static boolean checkForUpdate(Activity activity) {
		if (AppImpl.settings.isAutoUpdate()) {
			if (PathUtils.isNetworkConnected()) {
				UpdateInfo info = fetchUpdateInfo();
				if (info != null) {
					int vc = PackageUtils.getVersionCode();
					if (vc < info.code) {
						Intent updateIntent = new Intent(activity,
								BrowseActivity.class);
						// SINGLE_TOP delivers the intent to an existing top BrowseActivity instead
						// of stacking a new one.
						updateIntent
								.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						updateIntent.putExtra("auto_update", true);
						updateIntent.putExtra("dev", info.dev);
						updateIntent.putExtra("site", info.site);
						updateIntent.putExtra("code", info.code);
						updateIntent.putExtra("name", info.name);
						updateIntent.putExtra("link", info.link);
						updateIntent.putExtra("log", info.log);
						updateIntent.putExtra("donate", info.donate);
						updateIntent.putExtra("auto", info.auto);
						AppImpl.showNotification(
								updateIntent,
								AppStrings.getPlainString(R.string.update),
								AppStrings.getFormattedString(
										R.string.auto_update_msg, new Object[] { "MiXplorer" }),
								R.drawable.icon, 1112);
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * A null bundle, or one without a true auto_update extra, returns false and shows nothing.
	 */
	public static boolean handleAutoUpdate(Activity activity, Bundle bundle) {
		if (bundle != null && bundle.getBoolean("auto_update", false)) {
			showUpdateDialog(activity, bundle);
			return true;
		}
		return false;
	}

	private static void showUpdateDialog(Activity activity, Bundle bundle) {
		UpdateInfo update = new UpdateInfo(bundle.getString("dev"),
				bundle.getString("site"), bundle.getInt("code"),
				bundle.getString("name"), bundle.getString("link"),
				bundle.getString("log"), bundle.getString("donate"),
				bundle.getBoolean("auto"));
		String msg = update.name + "\n" + update.log + "\n" + "Developer: "
				+ update.dev;
		new MessageDialog(activity,
				AppStrings.getPlainString(R.string.update), msg)
				.setOkListener(new OpenUpdateListener(activity, update))
				.setCancelListener(new DismissUpdateListener())
				.setOkText(R.string.update)
				.setCancelText(R.string.auto_update_disable)
				.show();
	}
}
