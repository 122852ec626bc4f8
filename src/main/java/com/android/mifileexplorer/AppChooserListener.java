/*
 * Handles a tap in an app-chooser list. The tapped row's first extra is the ResolveInfo of a
 * candidate activity, and its package and class name are set on the given intent before
 * IntentLauncher starts it. When the file has an extension and the sibling "remember" checkbox is
 * ticked, the choice is also saved as the default app for that extension through
 * AppImpl.bookmarks.
 */
package com.android.mifileexplorer;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;

import com.android.mifileexplorer.dialog.BaseDialog;
import com.android.mifileexplorer.dialog.ItemClickCallback;
import com.android.mifileexplorer.dialog.ListItem;
import com.android.mifileexplorer.settings.PathUtils;

import java.util.List;

final class AppChooserListener implements ItemClickCallback {
	AppChooserListener(List items, Activity activity, FileItem fileItem, Intent intent) {
		this.items = items;
		this.activity = activity;
		this.fileItem = fileItem;
		this.intent = intent;
	}

	@Override
	public void onItemClick(View v, int pos) {
		ResolveInfo resInfo = ((ResolveInfo)((ListItem) this.items.get(pos)).getExtra(0));
		ActivityInfo actInfo = resInfo.activityInfo;
		// A resolve entry without activity info cannot be targeted, so the user gets a failure
		// message and nothing is launched.
		if (actInfo == null) {
			PathUtils.showMessage(this.activity, Integer.valueOf(R.string.failed));
			return;
		}
		// Saving is skipped for a null file item, an empty extension or an unticked checkbox.
		// Because of short-circuiting, the checkbox is looked up only when the first two tests
		// pass.
		if (!(this.fileItem == null || TextUtils.isEmpty(this.fileItem.extension) || !((CheckBox) BaseDialog.findSiblingView(v, R.string.remember)).isChecked())) {
			AppImpl.bookmarks.saveDefaultApp(this.fileItem.extension, actInfo.packageName, actInfo.name);
		}
		this.intent.setClassName(actInfo.packageName, actInfo.name);
		IntentLauncher.startIntent(this.activity, this.intent);
	}

	final List items;
	final Activity activity;
	final FileItem fileItem;
	final Intent intent;
}
