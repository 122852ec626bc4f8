/*
 * Click handler that marks the path's file system connection as trusted. If the dialog's remember
 * box is checked, it also writes trust=true into the bookmark's raw properties and saves the
 * bookmark. The try-again toast is shown in every case, after success or after a caught exception.
 */
package com.android.mifileexplorer.activities;

import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;

import com.android.mifileexplorer.AppImpl;
import com.android.mifileexplorer.Bookmark;
import com.android.mifileexplorer.R;
import com.android.mifileexplorer.dialog.BaseDialog;
import com.android.mifileexplorer.archive.FileSystemRegistry;
import com.android.mifileexplorer.settings.PathUtils;

class TrustRememberClickListener implements View.OnClickListener {
	final BrowseActivity activity;
	final String path;
	final Bookmark settings;

	TrustRememberClickListener(final BrowseActivity activity, final String path, final Bookmark settings) {
		this.activity = activity;
		this.path = path;
		this.settings = settings;
	}

	@Override
	public void onClick(final View v) {
		try {
			FileSystemRegistry.get(path, true).getConnectionInfo().setTrusted(true);
			final CheckBox cb = (CheckBox) BaseDialog.findSiblingView(v, R.string.remember);
			if (cb.isChecked()) {
				// Existing "trust=0" and "trust=false" text is removed before appending. For
				// example, "host=a\ntrust=false" trims to "host=a" and becomes
				// "host=a\ntrust=true"; null or empty properties give just "trust=true".
				String props = settings.getRawProperties();
				if (props == null)
					props = "";
				else
					props = props.replace("trust=0", "").trim().replace("trust=false", "").trim();
				if (!TextUtils.isEmpty(props))
					props += "\n";
				props += "trust=true";
				settings.setRawProperties(props.trim());
				AppImpl.bookmarks.saveBookmark(settings);
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
		PathUtils.showToast(Integer.valueOf(R.string.try_again));
	}
}
