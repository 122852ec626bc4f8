/*
 * Shows the app's preference screen and gives the rest of the app static getters over the default
 * SharedPreferences. The getters read the static preferences field, which stays null until
 * getInstance runs with a Context, so getInstance has to come first. onCreate loads the preference
 * XML, fills in list entries and summaries, writes a default primary folder, and ties the mount
 * checkbox to root mode. Clicks go to onPreferenceTreeClick and stored changes go to
 * onSharedPreferenceChanged, which both push updates into screens found through FragmentTracker.
 * The change listener is attached only between onResume and onPause.
 */
package com.android.mifileexplorer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.SpannableString;
import android.text.TextUtils;

import com.android.mifileexplorer.helpers.Category;
import com.android.mifileexplorer.helpers.RootHelper;

import java.io.File;
import java.util.ArrayList;

public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener
{
	/**
	 * Built with the constructor in getInstance, apart from any instance the system starts for
	 * this screen; the static getters never use it.
	 */
	private static SettingsActivity instance = null;
	/**
	 * Default SharedPreferences that every static getter reads; null until getInstance has run.
	 */
	private static SharedPreferences preferences = null;
	
	public static SettingsActivity getInstance(Context context)
	{
		// Both fields are replaced together whenever either is null, so a later call with another
		// Context changes nothing once they are set.
		if(instance == null || preferences == null)
		{
			instance = new SettingsActivity();	
			preferences = PreferenceManager.getDefaultSharedPreferences(context);
		}
		
		return instance;
	}

	//All getters
	public static String getLocalization()
	{
		return preferences.getString("settings_localization", "");
	}
	
	public static boolean isShowHidden()
	{
		return preferences.getBoolean("settings_hidden_dir", false);
	}
	
	public static boolean isRootExplorer()
	{
		return preferences.getBoolean("settings_root_explorer", false);
	}
	
	/**
	 * Returns one size for each Category in declaration order, skipping All, Custom and Favorite,
	 * the same three that onCreate and onSharedPreferenceChanged skip. A missing key falls back to
	 * "0" and an empty string is turned into "0", but a non-numeric string makes Long.parseLong
	 * throw.
	 */
	public static ArrayList getSizeValues()
	{
		Category[] category_list = Category.values();
		ArrayList<Long> size_list = new ArrayList();
		
		for(Category category : category_list)
		{
			if (category == Category.All || category == Category.Custom || category == Category.Favorite)
				continue;
			
			// The enum constant's name is the preference key, the same key updateSizeSummary
			// passes to findPreference and onSharedPreferenceChanged compares with.
			String size_string = preferences.getString(category.name(), "0");
			if(size_string.equals(""))
				size_string = "0";
			long size = Long.parseLong(size_string);
			size_list.add(size);
		}
		
		return size_list;
	}
	
	public static boolean isAutoUpdate()
	{
		return preferences.getBoolean("settings_auto_update", true);
	}
	
	/**
	 * Removes one trailing separator, but only when the path is longer than one character, so
	 * "/sdcard/" becomes "/sdcard" and "/" stays "/".
	 */
	public static String getPrimaryFolder()
	{
		String primary_folder = preferences.getString("settings_primary_folder", "");
		int primary_folder_length = primary_folder.length();
		
		if(primary_folder_length > 1)
		{
			if(File.separator.equals(primary_folder.substring(primary_folder_length-1)))
				primary_folder = primary_folder.substring(0, primary_folder_length-1);
		}
		return primary_folder;
	}
	
	public static ViewMode getViewMode()
	{
		// valueOf throws IllegalArgumentException if the stored text names no ViewMode constant;
		// onCreate offers only "List" and "Grid" as values.
		return ViewMode.valueOf(preferences.getString("settings_view_mode", "List"));
	}
	
	public static boolean isHideTabs()
	{
		return preferences.getBoolean("settings_hide_tabs", false);
	}
	
	/**
	 * Writes a summary such as "1024 bytes" from the stored text, with the same empty-to-zero rule
	 * as getSizeValues. Only sizes above 1 get the plural, so 0 shows "0 byte" and 1 shows "1
	 * byte".
	 */
	public final void updateSizeSummary(String name)
	{
		EditTextPreference pref = (EditTextPreference) findPreference(name); 
		String size_string = pref.getText(); 
		if(size_string.equals("")) size_string = "0"; 
		long size = Long.parseLong(size_string); 
		String byte_string = (size > 1) ? "bytes" : "byte" ;
		SpannableString span_string = new SpannableString(size + " " + byte_string);
		pref.setSummary(span_string);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must run before every findPreference call below, which would otherwise return null.
		addPreferencesFromResource(R.xml.preferences);
				
		//Primary folder Setter
		EditTextPreference primary_folder_preference = (EditTextPreference) findPreference("settings_primary_folder"); 
		String primary_folder = primary_folder_preference.getText(); 
		// setText persists the default folder, so getPrimaryFolder and the summary on the next
		// line both see it.
		if(TextUtils.isEmpty(primary_folder)) 
			primary_folder_preference.setText(CommonUtils.getDefaultFolder());
		
		primary_folder_preference.setSummary(getString(R.string.summary_primary_folder, primary_folder_preference.getText())); 
		
		//View mode setter
		ListPreference view_mode_preference = (ListPreference) findPreference("settings_view_mode");
		// Entries and values pair by index; the values must match ViewMode constant names because
		// getViewMode parses them with valueOf.
		CharSequence[] view_mode_entries = {getString(R.string.view_list), getString(R.string.view_grid)};
		CharSequence[] view_mode_entryValues = {"List", "Grid"};
		view_mode_preference.setEntries(view_mode_entries);
		view_mode_preference.setEntryValues(view_mode_entryValues);
		view_mode_preference.setSummary(getString(R.string.summary_view_mode, view_mode_preference.getEntry()));
		
		//Root Explorer and Mount File System Setter
		boolean root_explorer = isRootExplorer();
		// The mount option can only be changed while root mode is on. When root mode is on, its
		// tick is taken from RootHelper's current mount state, not from the stored value.
		CheckBoxPreference mount_file_system = (CheckBoxPreference) findPreference("settings_mount_file_system");
		mount_file_system.setEnabled(root_explorer);
		if (!root_explorer)
		{
			mount_file_system.setChecked(false);
		}
		else
		{
			mount_file_system.setChecked(RootHelper.isMountedReadWrite());
		}
				
		//Sizes settings summary updater
		Category[] size_category_list = Category.values();
		// Gives every size key its summary; the three skipped categories have no size preference.
		for(Category category : size_category_list)
		{
			if (category == Category.All || category == Category.Custom || category == Category.Favorite)
				continue;
			updateSizeSummary(category.name());
		}
		
		//Localization
		CharSequence[] localization_entries =
			{
		        "English",
		        "Arabic",
		        "Czech",
		        "German",
		        "Greek",
		        "Spanish",
		        "Persian",
		        "French",
		        "Hindi",
		        "Hungarian",
		        "Italian",
		        "Hebrew",
		        "Korean",
		        "Dutch",
		        "Polish",
		        "Portuguese",
		        "Portuguese (Brazilian)",
		        "Romanian",
		        "Russian",
		        "Slovak",
		        "Swedish",
		        "Chinese (Simplified)",
			};
		// Must stay the same length and order as localization_entries. For example, index 16 pairs
		// "Portuguese (Brazilian)" with "pt-BR".
		CharSequence[] localization_entry_values = 
			{
		        "en",
		        "ar",
		        "cs",
		        "de",
		        "el",
		        "es",
		        "fa",
		        "fr",
		        "hi",
		        "hu",
		        "it",
		        "iw",
		        "ko",
		        "nl",
		        "pl",
		        "pt",
		        "pt-BR",
		        "ro",
		        "ru",
		        "sk",
		        "sv",
		        "zh-CN",
			};
		ListPreference localization_preference = (ListPreference) findPreference("settings_localization");
		localization_preference.setEntries(localization_entries);
		localization_preference.setEntryValues(localization_entry_values);
		// getEntry gives the label for the stored code, which is what the summary shows, while
		// getLocalization returns the code itself.
		localization_preference.setSummary(getString(R.string.summary_localization, localization_preference.getEntry()));
		
		Preference resetSizesPreference = findPreference("settings_reset_sizes");
		resetSizesPreference.setOnPreferenceClickListener(new ResetSizesListener(this));				
	}
		
	@Override
    protected void onPause()
	{
        super.onPause();
        // Paired with the registration in onResume, so change callbacks arrive only while this
        // screen is in the foreground.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

	@Override
	public boolean onPreferenceTreeClick (PreferenceScreen preferenceScreen, Preference preference)
	{
		// Stays false unless a branch below sets it; the about, ftp and hide-tabs branches never
		// do.
		boolean result = false;
		
		// This test stands apart from the else-if chain below, so the about key also reaches the
		// final else and its result comes from super.onPreferenceTreeClick.
		if(preference.getKey().equals("settings_about"))
		{
			Intent about_intent = new Intent(this, AboutActivity.class);
			startActivity(about_intent);		
		}
		
		if(preference.getKey().equals("settings_ftp"))
		{
			Intent ftp_intent = new Intent(this, ConfigureActivity.class);
			startActivity(ftp_intent);
		}
		else if(preference.getKey().equals("settings_hide_tabs"))
		{
	        // The tab state is applied through a static setter, but only while the tab activity is
	        // being tracked.
	        FileExplorerTabActivity fileExplorerTabActivity = (FileExplorerTabActivity) FragmentTracker.getInstance().getActivity("FileExplorerTab");
	        if(fileExplorerTabActivity != null)
	        	FileExplorerTabActivity.setTabsHidden(((CheckBoxPreference) findPreference("settings_hide_tabs")).isChecked());
		}
		else if(preference.getKey().equals("settings_hidden_dir"))
		{
			FileViewFragment file_view_fragment = (FileViewFragment) FragmentTracker.getInstance().getFragment("FileView");
			if(file_view_fragment != null)
			{
				file_view_fragment.refresh();
				result = true;
			}
		}
		else if(preference.getKey().equals("settings_root_explorer"))
		{
			SharedPreferences default_shared_preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
			CheckBoxPreference root_preference = (CheckBoxPreference) findPreference("settings_root_explorer");
			
			FileViewFragment file_view_fragment = (FileViewFragment) FragmentTracker.getInstance().getFragment("FileView");
			if(file_view_fragment != null)
			{
				// Turning root mode on for a device that isn't rooted shows a message, then writes
				// false back and unticks the box, so the stored value and the checkbox both
				// revert.
				if(root_preference.isChecked() && !RootHelper.isRooted())
				{
					CommonUtils.showMessage(file_view_fragment.getActivity(), Integer.valueOf(R.string.not_rooted));
					SharedPreferences.Editor editor = default_shared_preferences.edit();
					editor.putBoolean("settings_root_explorer", false);
					editor.commit();
					root_preference.setChecked(false);
				}
				else
				{
					file_view_fragment.reset();
					file_view_fragment.refresh();
					file_view_fragment.updateRootMode();
					result = true;
				}
			}
			
			// Uncheck and disable "mount file system" when root explorer is unchecked
			CheckBoxPreference mount_file_system_preference = (CheckBoxPreference) findPreference("settings_mount_file_system");
			// Runs even when no FileView fragment is tracked. Turning root mode off therefore
			// always clears the stored mount flag, and on a rooted device it also calls
			// setMountedReadWrite(false).
			if (!root_preference.isChecked())
			{
				if(RootHelper.isRooted())
				{
					RootHelper.setMountedReadWrite(false);
				}
				SharedPreferences.Editor editor = default_shared_preferences.edit();
				editor.putBoolean("settings_mount_file_system", false);
				editor.commit();
				mount_file_system_preference.setChecked(false);
			}
			// Reads the checkbox after any revert above, so a refused enable leaves the mount
			// option disabled.
			mount_file_system_preference.setEnabled(root_preference.isChecked());
		}
		else if(preference.getKey().equals("settings_mount_file_system"))
		{
			// On a device that isn't rooted, the tick changes but nothing is remounted and the
			// result stays false.
			if(RootHelper.isRooted())
			{
				CheckBoxPreference mount_file_system_preference = (CheckBoxPreference) findPreference("settings_mount_file_system");
				RootHelper.setMountedReadWrite(mount_file_system_preference.isChecked());
				result = true;
			}
		}
		else
		{
			result = super.onPreferenceTreeClick(preferenceScreen, preference);
		}
		
		return result;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		// This test stands apart from the chain below, so the localization key also reaches the
		// final else, where it matches no category and has no further effect.
		if(key.equals("settings_localization"))
		{
			ListPreference localization_preference = (ListPreference) findPreference("settings_localization");
			localization_preference.setSummary(getString(R.string.summary_localization, localization_preference.getEntry()));
		}
		
		// Besides the summary, the file view is reset and refreshed so it picks up the new folder
		// value.
		if(key.equals("settings_primary_folder"))
		{
			EditTextPreference primary_folder_preference = (EditTextPreference) findPreference("settings_primary_folder");
			primary_folder_preference.setSummary(getString(R.string.summary_primary_folder, primary_folder_preference.getText()));
			
			FileViewFragment file_view_fragment = (FileViewFragment) FragmentTracker.getInstance().getFragment("FileView");
			if(file_view_fragment != null)
			{
				file_view_fragment.reset();
				file_view_fragment.refresh();
			}
		}
		else if (key.equals("settings_view_mode"))
		{
			ListPreference view_mode_preference = (ListPreference) findPreference("settings_view_mode");
			view_mode_preference.setSummary(getString(R.string.summary_view_mode, view_mode_preference.getEntry()));
			
			FileViewFragment file_view_fragment = (FileViewFragment) FragmentTracker.getInstance().getFragment("FileView");
			if(file_view_fragment != null)
			{
				file_view_fragment.updateViewMode();
				file_view_fragment.refresh();
			}
			
			FileCategoryFragment file_category_fragment = (FileCategoryFragment) FragmentTracker.getInstance().getFragment("FileCategory");
			if(file_category_fragment != null)
			{
				file_category_fragment.updateViewMode();
				file_category_fragment.refresh();
			}
		}
		else
		{
			// Any other key is compared with the size category names. A match updates that summary
			// and refreshes the category sizes, while keys such as "settings_hide_tabs" match none
			// and are ignored.
			Category[] size_category_list = Category.values();
			boolean found_category = false;
			for(Category category : size_category_list)
			{
				if (category == Category.All || category == Category.Custom || category == Category.Favorite)
					continue;
				if(category.name().equals(key))
				{
					found_category = true;
					break;
				}
			}
			if(found_category)
			{
				updateSizeSummary(key);
				
				FileCategoryFragment file_category_fragment = (FileCategoryFragment) FragmentTracker.getInstance().getFragment("FileCategory");
				if(file_category_fragment != null)
				{
					file_category_fragment.refreshSizes();
				}
			}
		}				
	}

}
