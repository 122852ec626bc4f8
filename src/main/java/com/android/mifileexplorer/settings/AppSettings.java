/*
 * Wraps the default SharedPreferences as a read-through cache. Most getters load their key into a
 * field on first use and reuse it after that. Each caching setter writes through the shared
 * editor, commits at once, and then refreshes its field. Boolean settings are held in
 * AtomicBoolean holders that setters update only after a getter has created them. exportSettings
 * gathers the default preferences and the separate ServersConfig preferences into one two-part
 * JSON object. importSettings writes such an object back and nulls every cache field, so the next
 * reads come from storage.
 */
package com.android.mifileexplorer.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.android.mifileexplorer.AppImpl;
import com.android.mifileexplorer.archive.MatchMode;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class AppSettings {

	/**
	 * One editor is created in the constructor and shared by every setter; each setter calls
	 * commit, which writes synchronously before returning.
	 */
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;

	/**
	 * A null field means the value has not been read from preferences yet; importSettings sets
	 * them back to null to force a reload.
	 */
	private String startupPass;
	private String skinPref;
	private String skin;
	private String language;
	/**
	 * Stays null until isAutoUpdate runs; the same holds for the other AtomicBoolean holders and
	 * their getters.
	 */
	private AtomicBoolean autoUpdate;
	private AtomicBoolean killApp;
	private String hiddenFiles;
	private String website;
	private AtomicBoolean showBookmarkIcons;
	private String primaryFolder;
	private AtomicBoolean openDrawerAnywhere;
	private AtomicBoolean editMode;
	private String archiveEncoding;
	private String textEncoding;
	private AtomicBoolean leaveMediaStore;
	private MatchMode searchAlign;

	public AppSettings() {
		preferences = PreferenceManager.getDefaultSharedPreferences(AppImpl.appContext);
		editor = preferences.edit();
	}

	/**
	 * Comma-terminated list of view ids such as "3,7,"; an empty string means nothing is hidden.
	 */
	private String getHiddenFiles() {
		if (hiddenFiles == null) {
			hiddenFiles = preferences.getString("hidden_files", "");
		}
		return hiddenFiles;
	}

	/**
	 * Chooses the editor method from the runtime type of each value: Integer, Long, Float or
	 * Double (stored as a float, so precision is lost), String, and Boolean. Values of any other
	 * type, such as nested objects or arrays, are skipped. The changes are committed once, after
	 * the loop; a null object returns before any commit.
	 */
	private void applyJson(JSONObject json, SharedPreferences.Editor editor) throws JSONException {
		if (json == null)
			return;
		Iterator<String> iterator = json.keys();
		while (iterator.hasNext()) {
			String key = iterator.next();
			Object obj = json.get(key);

			if (obj == null)
				continue;

			if (obj instanceof Integer) {
				editor.putInt(key, Integer.parseInt(obj.toString()));
			} else if (obj instanceof Long) {
				editor.putLong(key, Long.parseLong(obj.toString()));
			} else if (obj instanceof Float || obj instanceof Double) {
				editor.putFloat(key, Float.parseFloat(obj.toString()));
			} else if (obj instanceof String) {
				editor.putString(key, obj.toString());
			} else if (obj instanceof Boolean) {
				editor.putBoolean(key, Boolean.parseBoolean(obj.toString()));
			}
		}
		editor.commit();
	}

	/**
	 * Server entries live in their own private preferences file, so they are exported apart from
	 * the default preferences.
	 */
	private JSONObject serversToJson() throws JSONException {
		JSONObject json = new JSONObject();
		SharedPreferences serversPrefs = AppImpl.appContext.getSharedPreferences("ServersConfig",
				Context.MODE_PRIVATE);
		if (serversPrefs != null) {
			Map<String, ?> servers = serversPrefs.getAll();
			if (servers != null) {
				for (String server : servers.keySet()) {
					json.put(server, servers.get(server));
				}
			}
		}
		return json;
	}

	/**
	 * Copies every key of the default preferences with its stored value; hidden_files and
	 * startup_pass are included like any other key.
	 */
	private JSONObject mainToJson() throws JSONException {
		JSONObject json = new JSONObject();
		Map<String, ?> all = preferences.getAll();
		if (all != null) {
			for (String key : all.keySet()) {
				json.put(key, all.get(key));
			}
		}
		return json;
	}

	public String getSkin() {
		if (skin == null) {
			skin = preferences.getString("settings_skins", AppImpl.appContext.getPackageName());
		}
		return skin;
	}

	/**
	 * Stores the ordinal, so getSearchAlign depends on MatchMode keeping the same constant order.
	 */
	public void setSearchAlign(MatchMode align) {
		editor.putInt("search_align", align.ordinal());
		editor.commit();
		searchAlign = align;
	}

	public void setSkin(String skin) {
		editor.putString("settings_skins", skin);
		editor.commit();
		this.skin = skin;
	}

	public void putIntSetting(String pref, int value) {
		editor.putInt(pref, value);
		editor.commit();
	}

	public void importSettings(JSONObject json) throws JSONException {
		if (json != null) {
			JSONObject main = json.optJSONObject("main");
			JSONObject servers = json.optJSONObject("servers");

			applyJson(main, editor);
			applyJson(servers, AppImpl.appContext.getSharedPreferences("ServersConfig", Context.MODE_PRIVATE).edit());
			// Imported values bypass the cached fields, so the caches are dropped here; otherwise
			// the getters would keep returning the values from before the import.
			startupPass = skinPref = skin = language = hiddenFiles = website = primaryFolder = null;
			archiveEncoding = textEncoding = null;
			autoUpdate = killApp = showBookmarkIcons = openDrawerAnywhere = editMode = leaveMediaStore = null;
			searchAlign = null;
		}
	}

	/**
	 * If the holder was never created, nothing more is needed, because isAutoUpdate will read the
	 * committed value later.
	 */
	public void setAutoUpdate(boolean option) {
		editor.putBoolean("auto_update", option);
		editor.commit();
		if (autoUpdate != null) {
			autoUpdate.set(option);
		}
	}

	/**
	 * The leading comma lets the first entry match and stops partial matches. With "3,7," stored,
	 * ",3,7," contains ",7,", but view 13 does not match ",3,".
	 */
	public boolean isHidden(int view) {
		return ("," + getHiddenFiles()).contains("," + view + ",");
	}

	public String getLanguage() {
		if (language == null) {
			language = preferences.getString("settings_langs", AppImpl.appContext.getPackageName());
		}
		return language;
	}

	public void setLanguage(String lang) {
		editor.putString("settings_langs", lang);
		editor.commit();
		this.language = lang;
	}

	public void setKillApp(boolean option) {
		editor.putBoolean("kill_app", option);
		editor.commit();
		if (killApp != null) {
			killApp.set(option);
		}
	}

	/**
	 * Synchronized so that concurrent toggles don't lose each other's read-modify-write. Removal
	 * example for view 3 with "3,7,": ",3,7," becomes ",7," and then "7,". Adding view 3 to "7,"
	 * gives "7,3,". The method returns the new hidden state.
	 */
	public synchronized boolean toggleHidden(int view) {
		String files = getHiddenFiles();
		boolean isHidden = isHidden(view);
		if (isHidden)
			files = ("," + files).replace("," + view + ",", ",").substring(1);
		else
			files += view + ",";
		editor.putString("hidden_files", files);
		editor.commit();
		hiddenFiles = files;
		return !isHidden;
	}

	public String getWebsite() {
		if (website == null) {
			website = preferences.getString("website", "http://forum.example/showthread.php?t=1000000");
		}
		return website;
	}

	public void setWebsite(String url) {
		editor.putString("website", url);
		editor.commit();
		website = url;
	}

	public void setShowBookmarkIcons(boolean option) {
		editor.putBoolean("show_bookmark_icons", option);
		editor.commit();
		if (showBookmarkIcons != null) {
			showBookmarkIcons.set(option);
		}
	}

	/**
	 * Fixed value, not read from preferences.
	 */
	public SortOrder getSortOrder() {
		return SortOrder.TYPE_ASC;
	}

	public MatchMode getSearchAlign() {
		if (searchAlign == null) {
			// The stored int must be a valid MatchMode ordinal; when the key is absent, index 0 is
			// used.
			searchAlign = MatchMode.values()[preferences.getInt("search_align", 0)];
		}
		return searchAlign;
	}

	public void setPrimaryFolder(String path) {
		editor.putString("settings_primary_Folder", path);
		editor.commit();
		primaryFolder = path;
	}

	public void setOpenDrawerAnywhere(boolean option) {
		editor.putBoolean("open_drawer_anywhere", option);
		editor.commit();
		if (openDrawerAnywhere != null) {
			openDrawerAnywhere.set(option);
		}
	}

	public void setEditMode(boolean option) {
		editor.putBoolean("edit_mode", option);
		editor.commit();
		if (editMode != null) {
			editMode.set(option);
		}
	}

	public boolean isEditMode() {
		if (editMode == null) {
			editMode = new AtomicBoolean(preferences.getBoolean("edit_mode", false));
		}
		return editMode.get();
	}

	public boolean isFilterEnabled() {
		return false;
	}

	public void setArchiveEncoding(String encoding) {
		editor.putString("archive_encoding", encoding);
		editor.commit();
		archiveEncoding = encoding;
	}

	public void setLeaveMediaStore(boolean option) {
		editor.putBoolean("leave_media_store", option);
		editor.commit();
		if (leaveMediaStore != null) {
			leaveMediaStore.set(option);
		}
	}

	public void setTextEncoding(String encoding) {
		editor.putString("text_encoding", encoding);
		editor.commit();
		textEncoding = encoding;
	}

	/**
	 * 1000*60*60*24 is one day in milliseconds. The method returns true when last_update is more
	 * than a day old or was never stored (it defaults to 0).
	 */
	public boolean shouldCheckUpdate() {
		return preferences.getLong("last_update", 0) + 1000 * 60 * 60 * 24 < System.currentTimeMillis();
	}

	public boolean isShowBookmarkIcons() {
		if (showBookmarkIcons == null) {
			showBookmarkIcons = new AtomicBoolean(preferences.getBoolean("show_bookmark_icons", true));
		}
		return showBookmarkIcons.get();
	}

	public boolean isOpenDrawerAnywhere() {
		if (openDrawerAnywhere == null) {
			openDrawerAnywhere = new AtomicBoolean(preferences.getBoolean("open_drawer_anywhere", false));
		}
		return openDrawerAnywhere.get();
	}

	public String getArchiveEncoding() {
		if (archiveEncoding == null) {
			// The default is the first entry of PathUtils.charsetNames.
			archiveEncoding = preferences.getString("archive_encoding", PathUtils.charsetNames[0]);
		}
		return archiveEncoding;
	}

	public boolean isLeaveMediaStore() {
		if (leaveMediaStore == null) {
			leaveMediaStore = new AtomicBoolean(preferences.getBoolean("leave_media_store", true));
		}
		return leaveMediaStore.get();
	}

	public String getTextEncoding() {
		if (textEncoding == null) {
			textEncoding = preferences.getString("text_encoding", "UTF-8");
		}
		return textEncoding;
	}

	public boolean isShowThumbnails() {
		return true;
	}

	public boolean isShowPreviews() {
		return true;
	}

	public boolean isKillApp() {
		if (killApp == null) {
			killApp = new AtomicBoolean(preferences.getBoolean("kill_app", false));
		}
		return killApp.get();
	}

	public ViewMode getViewMode() {
		return ViewMode.defaultMode;
	}

	public boolean isAutoUpdate() {
		if (autoUpdate == null) {
			autoUpdate = new AtomicBoolean(preferences.getBoolean("auto_update", true));
		}
		return autoUpdate.get();
	}

	public String getStartupPass() {
		if (startupPass == null) {
			startupPass = preferences.getString("startup_pass", null);
		}
		return startupPass;
	}

	public void setStartupPass(String startupPass) {
		editor.putString("startup_pass", startupPass);
		editor.commit();
		this.startupPass = startupPass;
	}

	public String getPrimaryFolder() {
		if (primaryFolder == null) {
			primaryFolder = preferences.getString("settings_primary_Folder", null);
		}
		return primaryFolder;
	}

	/**
	 * Stored as a string and parsed on every call; the default "75" yields 75, and a non-numeric
	 * stored value makes parseInt throw.
	 */
	public int getSkinPref() {
		if (skinPref == null) {
			skinPref = preferences.getString("skin_pref", "75");
		}
		return Integer.parseInt(skinPref);
	}

	public void setSkinPref(String skinPref) {
		editor.putString("skin_pref", skinPref);
		editor.commit();
		this.skinPref = skinPref;
	}

	/**
	 * Uncached read that returns 0 for a missing key; it pairs with putIntSetting.
	 */
	public int getIntSetting(String key) {
		return preferences.getInt(key, 0);
	}

	/**
	 * Produces {"main": ..., "servers": ...}, the shape importSettings reads back.
	 */
	public JSONObject exportSettings() throws JSONException {
		JSONObject export = new JSONObject();
		export.put("main", mainToJson());
		export.put("servers", serversToJson());
		return export;
	}
}
