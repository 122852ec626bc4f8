/*
 * Applies a language picked from the list: stores the item's package as the language setting,
 * shows the item's title and subtitle as the localization entry's summary, points string lookups
 * at that package, rebuilds the settings view and sets result code 1112.
 */
package com.android.mifileexplorer.activities;

import android.view.View;
import android.widget.TextView;

import com.android.mifileexplorer.AppImpl;
import com.android.mifileexplorer.R;
import com.android.mifileexplorer.dialog.ItemClickCallback;
import com.android.mifileexplorer.dialog.ListItem;
import com.android.mifileexplorer.fileops.AppStrings;

import java.util.List;

class LanguagePickListener implements ItemClickCallback {

	final PreferenceActivity activity;
	final List list;
	
	LanguagePickListener(PreferenceActivity activity, List list) {
		this.activity = activity;
		this.list = list;
	}
	

	@SuppressWarnings("unchecked")
	@Override
	public void onItemClick(View v, int position) {
		
		// position indexes the list given at construction, and the item's first extra must be a
		// String package name, or the cast fails.
		ListItem item = (ListItem)list.get(position);
		String languagePackage = (String)item.getExtra(0);
		AppImpl.settings.setLanguage(languagePackage);
		activity.setTitleAndSummary((TextView)activity.findViewById(R.id.settings_langs), AppStrings.getPlainString(R.string.settings_localization), item.getTitle() + "\n" + item.getSubtitle());
		AppStrings.setPackageContext(languagePackage);
		activity.setupSettingsView();
		activity.setResult(1112);
	}

}
