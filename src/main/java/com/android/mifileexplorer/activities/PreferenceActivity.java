/*
 * Builds the settings screen and opens a dialog or action for each row tapped. onCreate calls
 * setupSettingsView, which inflates the layout and styles the header and exit button. It fills
 * each row through setupRow, which makes the activity the row's click handler and renders the text
 * with setTitleAndSummary. onClick branches on the row id to show the skin, language,
 * option-toggle or reset dialogs, clear the icon cache, or open the website. Two static helpers
 * export bookmarks and settings to a JSON file on the primary volume and import them back from
 * such a file.
 */
package com.android.mifileexplorer.activities;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.mifileexplorer.AppImpl;
import com.android.mifileexplorer.MediaScanner;
import com.android.mifileexplorer.R;
import com.android.mifileexplorer.dialog.BaseDialog;
import com.android.mifileexplorer.dialog.ListItem;
import com.android.mifileexplorer.dialog.MessageDialog;
import com.android.mifileexplorer.fileops.AppStrings;
import com.android.mifileexplorer.fileops.Dimens;
import com.android.mifileexplorer.fileops.FileIconCache;
import com.android.mifileexplorer.fileops.PackageUtils;
import com.android.mifileexplorer.fileops.SkinResources;
import com.android.mifileexplorer.settings.PathUtils;
import com.android.util.IoUtils;
import com.android.util.UriUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PreferenceActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Size spans shared by the rows' text. setTitleAndSummary creates them lazily and
     * setupSettingsView resets them to null, so a rebuilt screen takes the current Dimens sizes.
     */
    private AbsoluteSizeSpan summarySpan;
    private AbsoluteSizeSpan titleSpan;
    /**
     * Header button listeners, created once per activity and attached to the exit button in
     * setupSettingsView.
     */
    private View.OnLongClickListener longClickListener = new TagToastLongClickListener(this);
    private View.OnClickListener clickListener = new ExitClickListener(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupSettingsView();
    }

    /**
     * The id must exist in page_settings: otherwise findViewById returns null and the next call
     * throws. Each row gets this activity as its click listener, which is why onClick switches on
     * view ids.
     */
    private TextView setupRow(int sid, String title, String summary) {
        TextView row = (TextView) findViewById(sid);
        PathUtils.setBackground(row, SkinResources.getHighlightBackground());
        row.setClickable(true);
        row.setOnClickListener(this);
        setTitleAndSummary(row, title, summary);
        row.setTextColor(SkinResources.getPrimaryTextColors());
        return row;
    }

    // Label and description of an installed skin or language package, else the given summary.
    private String buildAppSummary(final String pid, String summary) {
        try {
            String appLabel = null;
            String version = null;
            // The app's own package needs no lookup. Any other id, such as an installed skin or
            // language package, is read from the package manager.
            if (!AppImpl.appContext.getPackageName().equals(pid)) {
                PackageInfo info = AppImpl.getPkgManager().getPackageInfo(pid, PackageManager.GET_META_DATA);
                assert info.applicationInfo != null;
                // Only the language row passes "English" as its fallback, so this suffix selects
                // the language name from AppStrings instead of the package label.
                if (summary.endsWith("English")) {
                    appLabel = AppStrings.getLanguageName(pid);
                } else {
                    appLabel = (String) info.applicationInfo.loadLabel(AppImpl.getPkgManager());
                }
                // The package description, when present, becomes a second line of the summary.
                version = (String) info.applicationInfo.loadDescription(AppImpl.getPkgManager());
            }
            assert appLabel != null;
            if (!TextUtils.isEmpty(appLabel)) {
                // The marker substring is removed from the label and the rest is trimmed. If there
                // is a description, the result is the label, a newline, then the description; an
                // empty label keeps the caller's fallback.
                summary = appLabel.replace("MiSkin", "").trim() + (!TextUtils.isEmpty(version) ? "\n" + version : "");
            }
        } catch (Exception e) {
            // Any failure, for example a package that is not installed, shows the raw package id
            // instead of the fallback.
            return pid;
        }
        return summary;
    }

    /**
     * Exports the bookmark database and the settings as one JSON object, along with title, package
     * and timestamp fields, to the root of the primary storage volume. JSON and write errors are
     * thrown to the caller; an unwritable root only shows a failure toast and writes nothing.
     */
    public static void registerMediaReceiver() throws IOException, JSONException {
        JSONObject obj = new JSONObject();
        // The same formatted string is stored in the JSON and reused in the file name; hh is the
        // 12-hour field.
        String date = DateFormat.format("yyyy-MM-dd hh:mm:ss", new Date()).toString();
        obj.put("title", "MiXplorer");
        obj.put("package", AppImpl.appContext.getPackageName());
        obj.put("date", date);
        obj.put("db", AppImpl.bookmarks.exportDb());
        obj.put("pref", AppImpl.settings.exportSettings());
        String path = AppImpl.cacheManager.getPrimaryVolume().path;
        File root = new File(path);
        if (!root.canWrite()) {
            PathUtils.showToast(R.string.failed);
        } else {
            // A stamp in the form yyyy-MM-dd hh:mm:ss becomes yyyy-MM-dd_hh-mm-ss, so the name has
            // no spaces or colons; FAT-formatted storage does not allow colons in names.
            File f = new File(path, "MiXplorer_" + date.replace(" ", "_").replace(":", "-") + ".micfg");
            // The JSON text is encoded explicitly as UTF-8, so the file's bytes do not depend on
            // the platform charset.
            IoUtils.copyToFile(new ByteArrayInputStream(obj.toString().getBytes("UTF-8")), f, 4096, null);
            // Registers the new file with the media scanner, then shows its full path as the
            // result toast.
            MediaScanner.scan(f.getAbsolutePath());
            PathUtils.showToast(f.getAbsolutePath());
        }
    }

    /**
     * Uppercases the title and appends the summary after a newline, then applies bold and the
     * title size to the title and the summary size to the rest. For title "About" and summary
     * "v1", the text is "ABOUT\nv1": bold and title size cover 0 to 5, and summary size covers 5
     * to 8. With an empty or null summary, the text is just "ABOUT" and the summary span is empty
     * at 5.
     */
    void setTitleAndSummary(TextView row, CharSequence title, CharSequence summary) {
        String t = title.toString().toUpperCase();
        String s = !TextUtils.isEmpty(summary) ? summary.toString() : "";
        // Both spans are created together, so checking one is enough. The same two span objects
        // are reused for every row.
        if (summarySpan == null) {
            titleSpan = new AbsoluteSizeSpan(Dimens.titleTextSize);
            summarySpan = new AbsoluteSizeSpan(Dimens.summaryTextSize);
        }
        SpannableStringBuilder ssb = new SpannableStringBuilder(t + (s.length() > 0 ? "\n" + s : ""));
        ssb.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, t.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(titleSpan, 0, t.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // the line break only exists when there is a summary
        ssb.setSpan(summarySpan, t.length(), t.length() + (s.length() > 0 ? 1 + s.length() : 0), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        row.setText(ssb);
    }

    final void setupSettingsView() {
        try {
            // Cleared so setTitleAndSummary builds new spans from the current Dimens values.
            summarySpan = titleSpan = null;

            setContentView(R.layout.page_settings);
            setTitle(AppStrings.getPlainString(R.string.settings));

            ImageView btn = (ImageView) findViewById(R.id.exit);
            btn.setTag(AppStrings.getPlainString(R.string.exit));
            btn.setPadding(0, 0, 0, 0);
            btn.setScaleType(ImageView.ScaleType.CENTER);
            PathUtils.setBackground(btn, SkinResources.getActionButtonBackground());
            btn.setImageDrawable(SkinResources.getPressableDrawable(R.drawable.button_back));
            btn.setOnClickListener(clickListener);
            btn.setOnLongClickListener(longClickListener);

            TextView title = (TextView) findViewById(R.id.title);
            title.setTextColor(SkinResources.getColorProperty("nav_primary_text"));
            title.setText(getTitle());

            // One arrow drawable is shared by the four rows that open a dialog; the clear-cache
            // and about rows act directly and get none.
            Drawable arrowDrawable = SkinResources.loadDrawable(R.drawable.icon_arrow_down, false);

            // The skins row shows the current skin package's label, with the default-skin string
            // as fallback. The language row below does the same with the language package.
            TextView row = setupRow(R.id.settings_skins, AppStrings.getPlainString(R.string.settings_skins), buildAppSummary(AppImpl.settings.getSkin(), AppStrings.getPlainString(R.string.def)));
            row.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDrawable, null);

            row = setupRow(R.id.settings_langs, AppStrings.getPlainString(R.string.settings_localization), buildAppSummary(AppImpl.settings.getLanguage(), "English"));
            row.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDrawable, null);

            row = setupRow(R.id.settings_more, AppStrings.getPlainString(R.string.settings_more), AppStrings.getPlainString(R.string.summary_click_to_see));
            row.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDrawable, null);

            row = setupRow(R.id.settings_modify, AppStrings.getPlainString(R.string.settings_modify), AppStrings.getPlainString(R.string.summary_click_to_see));
            row.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDrawable, null);

            setupRow(R.id.settings_clear_thumb_cache, AppStrings.getPlainString(R.string.settings_clear_cache), AppStrings.getPlainString(R.string.summary_clear_cache));

            // The about summary spans three lines: version name with version code, the developer
            // line, and an update hint.
            setupRow(R.id.settings_about, AppStrings.getPlainString(R.string.settings_about),
                    AppStrings.getPlainString(R.string.version) + ": " + PackageUtils.getVersionName() + " (" + PackageUtils.getVersionCode() + ")\n"
                            + AppStrings.getPlainString(R.string.dev) + ": Jordan Reeve\n" + AppStrings.getPlainString(R.string.click_to_update) + " >>");

            // Only direct children of the list tagged "line" are separators; they get the themed
            // divider, and the other rows keep their highlight backgrounds.
            Drawable d = SkinResources.loadDrawable(R.drawable.page_section_divider, true);
            ViewGroup list = (ViewGroup) findViewById(R.id.settings_list);
            int n = list.getChildCount();
            for (int i = 0; i < n; i++) {
                final View child = list.getChildAt(i);
                assert child != null;
                if ("line".equals(child.getTag())) {
                    PathUtils.setBackground(child, d);
                }
            }
        } catch (Exception e) {
            // Any failure is only logged, which can leave the screen partly set up.
            e.printStackTrace();
        }
    }

    /**
     * Reads a file in the format written by registerMediaReceiver and restores its db and pref
     * sections. optJSONObject yields null for a missing section, and that null is passed on to the
     * import methods as is. The done toast appears only on success; a missing file or any
     * exception ends with the failure toast.
     */
    public static void importSettings(String f) {
        try {
            File configFile = new File(f);
            if (configFile.exists()) {
                // The path parameter is reused to hold the file's text before parsing.
                f = IoUtils.readString(new FileInputStream(configFile), 4096);
                JSONObject obj = new JSONObject(f);
                AppImpl.bookmarks.importDb(obj.optJSONObject("db"));
                AppImpl.settings.importSettings(obj.optJSONObject("pref"));
                PathUtils.showToast(AppStrings.getPlainString(R.string.done));
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        PathUtils.showToast(R.string.failed);
    }

    private void openAboutLink() {
        // Opens the configured website with whatever app handles ACTION_VIEW; if no app handles
        // it, startActivity throws ActivityNotFoundException.
        startActivity(new Intent(Intent.ACTION_VIEW, UriUtils.toUri(AppImpl.settings.getWebsite())));
    }

    @Override
    public void onClick(View v) {
        // Each case matches a row id set up in setupSettingsView; any other id does nothing.
        switch (v.getId()) {
            case R.id.settings_skins: {
                List<ListItem> items = SkinResources.getSkinList();

                // The dialog has a message and a 0 to 100 dim seek bar, both starting at the saved
                // percentage, above the skin list; the listener reacts to seek bar changes.
                BaseDialog md = new MessageDialog(this, AppStrings.getPlainString(R.string.settings_skins), null)
                        .addMessage(R.string.background_dim, new String[]{AppImpl.settings.getSkinPref() + "%"})
                        .addSeekBar(R.string.enter_key, 100, AppImpl.settings.getSkinPref(), new DimSeekBarListener(this));
                // One array is given to both the dialog and the item listener, so both see the
                // same entries. The delete icon and uninstall label add a secondary action to each
                // item.
                final ListItem[] o = items.toArray(new ListItem[items.size()]);
                ((MessageDialog) md).setItems(o, new SkinPickListener(this, items), new DialogItemClickListener(this, o, md),
                        R.drawable.icon_delete, R.string.uninstall);
                md.setOkVisible(false);
                md.show();
            }
            break;

            case R.id.settings_langs: {
                List<ListItem> items = AppStrings.getLanguageItems();

                MessageDialog md = new MessageDialog(this, AppStrings.getPlainString(R.string.settings_localization), null);
                final ListItem[] o = items.toArray(new ListItem[items.size()]);
                // Same layout as the skins dialog without the seek bar: language items, a pick
                // listener and an uninstall action per item.
                md.setItems(o, new LanguagePickListener(this, items), new ItemPickClickListener(this, o, md), R.drawable.icon_delete, R.string.uninstall);
                md.setOkVisible(false);
                md.show();
            }
            break;

            case R.id.settings_more: {
                Drawable d = SkinResources.loadDrawable(R.drawable.btn_check_on, false);
                Drawable d2 = SkinResources.loadDrawable(R.drawable.btn_check_off, false);
                // Item 0 is checked when isKillApp is true. Item 1 is inverted: it is checked when
                // isLeaveMediaStore is false, meaning the media store is updated.
                ListItem[] items = {
                        new ListItem(0, AppImpl.settings.isKillApp() ? d : d2, AppStrings.getPlainString(R.string.settings_kill_app), AppStrings.getPlainString(R.string.summary_kill_app)),
                        new ListItem(1, AppImpl.settings.isLeaveMediaStore() ? d2 : d, AppStrings.getPlainString(R.string.settings_update_media_store), AppStrings.getPlainString(R.string.summary_update_media_store)),
                };
                new MessageDialog(this, AppStrings.getPlainString(R.string.settings_more), null)
                        .setItems(items, new ToggleOptionListener(this))
                        .setOkVisible(false).show();
            }
            break;

            case R.id.settings_modify: {
                // Ids 0 to 4 are resets for everything, startup lock, bookmarks, servers and
                // associations; id 5 is export. ResetActionListener receives these items, so the
                // ids and order must stay in step with it.
                ListItem[] items = {
                        new ListItem(0, null, AppStrings.getFormattedString(R.string.reset, new Object[]{AppStrings.getPlainString(R.string.all)}), ""),
                        new ListItem(1, null, AppStrings.getFormattedString(R.string.reset, new Object[]{AppStrings.getPlainString(R.string.startup_lock)}), ""),
                        new ListItem(2, null, AppStrings.getFormattedString(R.string.reset, new Object[]{AppStrings.getPlainString(R.string.bookmarks)}), ""),
                        new ListItem(3, null, AppStrings.getFormattedString(R.string.reset, new Object[]{AppStrings.getPlainString(R.string.servers)}), ""),
                        new ListItem(4, null, AppStrings.getFormattedString(R.string.reset, new Object[]{AppStrings.getPlainString(R.string.associations)}), ""),
                        new ListItem(5, null, AppStrings.getPlainString(R.string.export), ""),
                };
                new MessageDialog(this, AppStrings.getPlainString(R.string.settings_modify), null)
                        .setItems(items, new ResetActionListener(this))
                        .setOkVisible(false).show();
            }
            break;

            case R.id.settings_clear_thumb_cache:
                // Clearing the thumbnail cache is handed to the icon cache singleton together with
                // this activity.
                FileIconCache.getInstance().bindActivity(this);
                break;
            case R.id.settings_about:
                openAboutLink();
                break;
        }
    }
}
