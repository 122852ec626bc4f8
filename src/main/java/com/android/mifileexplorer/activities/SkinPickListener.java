/*
 * Applies a skin picked from the list: stores the item's package as the skin setting, shows the
 * item's title and subtitle as the skins entry's summary, loads skin resources from that package,
 * rebuilds the settings view and sets result code 1113.
 */
package com.android.mifileexplorer.activities;

import android.view.View;
import android.widget.TextView;

import com.android.mifileexplorer.AppImpl;
import com.android.mifileexplorer.R;
import com.android.mifileexplorer.dialog.ItemClickCallback;
import com.android.mifileexplorer.dialog.ListItem;
import com.android.mifileexplorer.fileops.AppStrings;
import com.android.mifileexplorer.fileops.SkinResources;

import java.util.List;

/**
 * Skin selection dialog callback
 */
class SkinPickListener implements ItemClickCallback {

	final PreferenceActivity activity;
	final List list;
	
	SkinPickListener(PreferenceActivity activity, List list) {
		this.activity = activity;
		this.list = list;
	}
	

	@SuppressWarnings("unchecked")
	@Override
	public void onItemClick(View v, int position) {
		
		// position indexes the list given at construction, and the first extra must be a String,
		// or the cast fails.
		ListItem item = (ListItem)list.get(position);
		String skinPackage = (String)item.getExtra(0);
		AppImpl.settings.setSkin(skinPackage);
		activity.setTitleAndSummary((TextView)activity.findViewById(R.id.settings_skins), AppStrings.getPlainString(R.string.settings_skins), item.getTitle() + "\n" + item.getSubtitle());
		SkinResources.setSkinPackage(skinPackage);
		activity.setupSettingsView();
		activity.setResult(1113);
	}

}
