/*
 * Drives the settings page from the browser's top-bar menu and checks its lists, the configuration
 * export and import, the skin result and thumbnail-cache clearing, plus the About page. Before
 * each test the browser is started from the launcher intent and the menu's settings entry is
 * tapped. The recorded start-for-result intent is then used to build PreferenceActivity, so the
 * settings page gets exactly what the browser sent. The pick helper opens a row's dialog and taps
 * a list position; the polling helper until comes from TextEditorActivityTest.
 */
package com.android.mifileexplorer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static com.android.mifileexplorer.activities.TextEditorActivityTest.*;
import static org.robolectric.Shadows.shadowOf;

import com.android.mifileexplorer.Host;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.android.mifileexplorer.AppImpl;
import com.android.mifileexplorer.R;
import com.android.mifileexplorer.dialog.ListItem;
import com.android.mifileexplorer.fileops.LocationType;
import com.android.mifileexplorer.settings.PathUtils;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The settings page as the browser opens it, its lists, export and import of a .micfg; About. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-mdpi")
public class PreferenceActivityTest {
	private ActivityController<BrowseActivity> browser;
	private PreferenceActivity settings;
	/**
	 * Kept so that a result can be handed back to the browser against the same intent it started.
	 */
	private Intent opened;

	@Before
	public void openSettingsFromBrowser() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		browser = Host.startBrowser(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		// The top bar's menu, then its "settings" entry.
		browser.get().findViewById(R.id.menu).performClick();
		ListView menu = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
		// Finds the settings entry by id rather than by position; if no entry matches, nothing is
		// clicked, no activity is recorded and the next line fails.
		for (int i = 0; i < menu.getAdapter().getCount(); i++)
			if (((ListItem) menu.getAdapter().getItem(i)).getId() == R.id.menu_settings)
				menu.performItemClick(null, i, i);
		ShadowActivity.IntentForResult started = shadowOf(browser.get()).getNextStartedActivityForResult();
		// Settings must be started for a result, with request code 111.
		assertEquals(111, started.requestCode);
		assertEquals(PreferenceActivity.class.getName(), (opened = started.intent).getComponent().getClassName());
		settings = Robolectric.buildActivity(PreferenceActivity.class, opened).setup().visible().get();
	}

	/** Taps a row of the page, then the entry at the position in the list it opens. */
	private void pick(int row, int position) throws Exception {
		settings.findViewById(row).performClick();
		// The row opens a dialog whose list has id R.id.list, and the latest dialog is taken to be
		// that one.
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
		list.performItemClick(null, position, position);
		Host.settle(100);
	}

	@Test
	public void toggleExportResetAndImportOfTheExport() throws Exception {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(settings);
		assertTrue(((TextView) settings.findViewById(R.id.settings_langs)).getText().toString().contains("English"));
		// "More", first entry: kill the app on exit.
		pick(R.id.settings_more, 0);
		assertTrue(prefs.getBoolean("kill_app", false));
		String folder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Music";
		// The bookmark is added before the export, so the exported .micfg must carry it together
		// with kill_app set to true.
		AppImpl.bookmarks.addEntry(LocationType.BOOKMARK.ordinal(), folder, "Music", null, null, null);

		// "Modify", entry 5: export to a .micfg in the primary storage.
		pick(R.id.settings_modify, 5);
		// Exactly one .micfg must appear at the root of the primary volume.
		File[] exports = new File(AppImpl.cacheManager.getPrimaryVolume().path).listFiles((d, n) -> n.endsWith(".micfg"));
		assertEquals(1, exports.length);

		// Tapping the same entry again flips kill_app back to false, so the import below has
		// something to restore.
		pick(R.id.settings_more, 0);
		assertFalse(prefs.getBoolean("kill_app", true));
		// Entry 2: reset the bookmarks.
		pick(R.id.settings_modify, 2);
		assertFalse(AppImpl.bookmarks.isBookmarked(folder, LocationType.BOOKMARK));

		// The browser opens a .micfg by importing it.
		browser.newIntent(new Intent(Intent.ACTION_VIEW, Uri.fromFile(exports[0])));
		Host.settle(100);
		// The import restores kill_app in both the stored preferences and AppImpl.settings, and
		// brings back the bookmark that was reset.
		assertTrue(prefs.getBoolean("kill_app", false));
		assertTrue(AppImpl.settings.isKillApp());
		assertTrue(AppImpl.bookmarks.isBookmarked(folder, LocationType.BOOKMARK));
	}

	@Test
	public void pickingTheBuiltInSkinReturns1113AndTheBrowserRebuilds() throws Exception {
		pick(R.id.settings_skins, 0);
		// Choosing the built-in skin sets the activity's result code to 1113.
		assertEquals(1113, shadowOf(settings).getResultCode());
		Object controller = browser.get().browseController;
		// Delivering that code back for the original request makes the browser rebuild, seen as a
		// new browseController object; assertNotSame compares identity.
		shadowOf(browser.get()).receiveResult(opened, 1113, null);
		assertNotSame(controller, browser.get().browseController);
	}

	@Test
	public void clearCacheEmptiesTheThumbnailFolder() throws Exception {
		File thumbs = new File(PathUtils.getThumbnailDir());
		// Both creations must succeed, so the folder starts with two entries.
		assertTrue(new File(thumbs, "123").createNewFile() && new File(thumbs, "456").createNewFile());
		settings.findViewById(R.id.settings_clear_thumb_cache).performClick();
		// until gives up silently after about 4 s; the next assertion is what fails if the folder
		// never empties.
		until(() -> thumbs.list().length == 0);
		assertEquals(0, thumbs.list().length);
	}

	@Test
	public void aboutShowsVersionAndBuildOfThePackage() throws Exception {
		android.content.pm.PackageInfo info = settings.getPackageManager().getPackageInfo(settings.getPackageName(), 0);
		// AboutActivity is built directly, without going through the settings page.
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		String name = ((TextView) about.findViewById(R.id.project_name)).getText().toString();
		// The project name must end in " V" followed by the package's versionName, and the build
		// line must read "Build " plus its versionCode.
		assertTrue(name, name.endsWith(" V" + info.versionName));
		assertEquals("Build " + info.versionCode, ((TextView) about.findViewById(R.id.buildText)).getText().toString());
		assertTrue(((TextView) about.findViewById(R.id.copyrights_two)).getText().toString().startsWith("Copyright"));
	}
}
