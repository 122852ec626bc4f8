/*
 * Handles a click on a dialog row whose view tag holds its index: index 0 only shows a failure
 * toast, and any other index uninstalls the package named by that item's first extra and closes
 * the dialog.
 */
package com.android.mifileexplorer.activities;

import android.view.View;

import com.android.mifileexplorer.R;
import com.android.mifileexplorer.dialog.BaseDialog;
import com.android.mifileexplorer.dialog.ListItem;
import com.android.mifileexplorer.fileops.PackageUtils;
import com.android.mifileexplorer.settings.PathUtils;

/**
 * Listener for simple button click
 */
class DialogItemClickListener implements View.OnClickListener {

	final PreferenceActivity activity;
	final ListItem[] items;
	final BaseDialog dialog;
	
	DialogItemClickListener(PreferenceActivity activity, ListItem[] items, BaseDialog dialog) {
		this.activity = activity;
		this.items = items;
		this.dialog = dialog;
	}


	@Override
	public void onClick(View v) {
		
		// The tag's text must parse as an int, or parseInt throws NumberFormatException.
		int index = Integer.parseInt(v.getTag().toString());
		
		if (index == 0) {
			
			PathUtils.showToast(R.string.failed);
			
		} else {
			
			PackageUtils.uninstall((String)items[index].getExtra(0));
			dialog.dismiss();
		}
	}

}
