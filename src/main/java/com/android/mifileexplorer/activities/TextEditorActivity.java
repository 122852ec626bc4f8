/*
 * Opens a text file in an editor whose content is loaded and saved on background threads. onCreate
 * resolves the intent's URI, turning a content URI into a file path through its _data column, and
 * styles the header. It then calls restartLoading, which interrupts any earlier load thread and
 * starts a FileLoadRunnable thread. The modified flag is set on the first edit by
 * beforeTextChanged; it drives the asterisk in the title and decides whether Back asks to save.
 * The menu button or key shows a popup with save and charset entries.
 */
package com.android.mifileexplorer.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.mifileexplorer.R;
import com.android.mifileexplorer.a.SimpleItemAdapter;
import com.android.mifileexplorer.dialog.ListItem;
import com.android.mifileexplorer.dialog.MessageDialog;
import com.android.mifileexplorer.dialog.PopupWindowHelper;
import com.android.mifileexplorer.fileops.AppStrings;
import com.android.mifileexplorer.fileops.SkinResources;
import com.android.mifileexplorer.settings.PathUtils;
import com.android.miwidgets.MiListView;
import com.android.miwidgets.MiSpinner;
import com.android.util.UriUtils;

import java.util.ArrayList;
import java.util.List;

public class TextEditorActivity extends BaseActivity implements TextWatcher {
    /**
     * Created in onCreate on the main thread, so messages it runs execute there; restartLoading
     * clears everything pending on it.
     */
    Handler handler;
    Uri fileUri;
    boolean modified = false;
    /**
     * Set only when the intent carries a realPath extra; otherwise it stays null.
     */
    String realPath;
    EditText editor;
    PopupWindowHelper popupMenu;
    /**
     * Thread currently loading the file; registerMediaReceiver interrupts it and restartLoading
     * replaces it.
     */
    Thread loadThread;
    private MiSpinner progressSpinner;
    private AdapterView.OnItemClickListener itemClickListener = new TextEditorItemClickListener(this);
    private View.OnLongClickListener longClickListener = new TextEditorLongClickListener(this);
    private View.OnClickListener clickListener = new TextEditorClickListener(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_text_editor);
        setTitle(AppStrings.getPlainString(R.string.editor));
        Intent intent = getIntent();
        fileUri = intent.getData();
        // Without a data URI there is nothing to edit, so the activity closes before any view
        // setup.
        if (fileUri == null) {
            finish();
            return;
        }
        if (intent.hasExtra("realPath")) {
            assert intent.getExtras() != null;
            realPath = intent.getExtras().getString("realPath");
        }
        // A content URI is mapped to a file URI through its _data column; if the query or
        // conversion throws, the editor closes.
        if ("content".equalsIgnoreCase(fileUri.getScheme())) {
            try {
                fileUri = UriUtils.toUri(PathUtils.queryColumn(this, fileUri, "_data"));
            } catch (Exception e) {
                e.printStackTrace();
                finish();
                return;
            }
        }
        // Created only after the URI checks pass, so the early finish paths leave handler and
        // popup unset.
        handler = new Handler();
        popupMenu = new PopupWindowHelper(this);
        editor = (EditText) findViewById(R.id.text_editor);
        PathUtils.setBackground(editor, SkinResources.getEditTextBackground());
        editor.setTextColor(SkinResources.getColorProperty("edit_foreground"));
        editor.setHintTextColor(SkinResources.getColorProperty("edit_hint_foreground"));
        editor.setHighlightColor(SkinResources.getColorProperty("highlight"));
        // The editor starts hidden.
        editor.setVisibility(View.GONE);

        ImageView exitBtn = (ImageView) findViewById(R.id.exit);
        exitBtn.setTag(AppStrings.getPlainString(R.string.exit));
        exitBtn.setPadding(0, 0, 0, 0);
        exitBtn.setScaleType(ImageView.ScaleType.CENTER);
        PathUtils.setBackground(exitBtn, SkinResources.getActionButtonBackground());
        exitBtn.setImageDrawable(SkinResources.getPressableDrawable(R.drawable.button_back));
        exitBtn.setOnClickListener(clickListener);
        exitBtn.setOnLongClickListener(longClickListener);

        ImageView menuBtn = (ImageView) findViewById(R.id.menu);
        menuBtn.setTag(AppStrings.getPlainString(R.string.menu));
        menuBtn.setPadding(0, 0, 0, 0);
        menuBtn.setScaleType(ImageView.ScaleType.CENTER);
        PathUtils.setBackground(menuBtn, SkinResources.getActionButtonBackground());
        menuBtn.setImageDrawable(SkinResources.getPressableDrawable(R.drawable.button_more));
        menuBtn.setOnClickListener(clickListener);
        menuBtn.setOnLongClickListener(longClickListener);

        TextView title = (TextView) findViewById(R.id.title);
        title.setTextColor(SkinResources.getColorProperty("nav_primary_text"));
        title.setText(PathUtils.getFileName(fileUri.getPath()));
        progressSpinner = (MiSpinner) findViewById(R.id.editor_progress);
        ((ScrollView) findViewById(R.id.text_editor_scroll)).setSmoothScrollingEnabled(true);
        // Loading starts only after the handler, the views and the spinner exist.
        restartLoading();
    }

    @Override
    public void handleIntent(String s, Intent i) {
    }

    @Override
    public void onBackPressed() {
        // An open popup takes the first Back press and nothing else happens.
        if (popupMenu != null && popupMenu.isShowing()) {
            popupMenu.dismiss();
            return;
        }

        // The soft keyboard is hidden before finishing or showing the save prompt.
        PathUtils.setSoftInputVisible(this, false);
        if (!modified) {
            finish();
            return;
        }

        // Confirm goes to ReloadClickListener and Discard to FinishClickListener.
        new MessageDialog(this, AppStrings.getPlainString(R.string.save), AppStrings.getPlainString(R.string.save_ask))
                .setOkListener(new ReloadClickListener(this)).setCancelListener(new FinishClickListener(this))
                .setOkText(R.string.confirm).setCancelText(R.string.discard).show();
    }

    /**
     * Adds or removes a leading "*" on the title, for example "notes.txt" becomes "*notes.txt" and
     * back. Clearing always drops the first character, so call it with false only after a call
     * with true.
     */
    void setModified(boolean b) {
        modified = b;
        String t = ((TextView) findViewById(R.id.title)).getText().toString();
        ((TextView) findViewById(R.id.title)).setText(b ? "*" + t : t.substring(1));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled here whole; passed on to super.onKeyDown, Activity would call
        // onBackPressed again on key-up. The menu key toggles the popup and returns false without
        // calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (popupMenu != null && popupMenu.isShowing()) {
                popupMenu.dismiss();
            } else {
                showPopupMenu();
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Lists PathUtils.charsetNames; the chosen entry goes to CharsetSelectListener.
     */
    final void showCharsetDialog() {
        new MessageDialog(this, AppStrings.getPlainString(R.string.charset), null)
                .setItems(PathUtils.charsetNames, new CharsetSelectListener(this)).setOkVisible(false).show();
    }

    /**
     * Each call starts a new thread running SaveFileRunnable and passes finishWhenDone to it.
     */
    final void loadText(boolean finishWhenDone) {
        new Thread(new SaveFileRunnable(this, finishWhenDone)).start();
    }

    /**
     * Builds a new list and list view each time the popup opens. Each item's id is its string
     * resource id, and the item click listener is shared across openings.
     */
    final void showPopupMenu() {
        List<ListItem> list = new ArrayList<>();

        list.add(new ListItem(R.string.save, null, AppStrings.getPlainString(R.string.save)));
        list.add(new ListItem(R.string.charset, null, AppStrings.getPlainString(R.string.charset)));

        SimpleItemAdapter adapter = new SimpleItemAdapter(this, list, R.dimen.popup_item_height);
        MiListView listView = new MiListView(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        popupMenu.setContent(listView);
        popupMenu.showAt(findViewById(R.id.menu));
    }

    /**
     * Hiding also resets the spinner, so it is not left spinning while invisible.
     */
    final void setProgressVisible(boolean visible) {
        progressSpinner.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            progressSpinner.startSpinning();
        } else {
            progressSpinner.reset();
        }
    }

    /**
     * Removes every pending handler callback, so nothing queued by an earlier run executes. It
     * then stops the previous load thread before starting a new FileLoadRunnable.
     */
    final void restartLoading() {
        handler.removeCallbacksAndMessages(null);
        registerMediaReceiver();
        loadThread = new Thread(new FileLoadRunnable(this));
        loadThread.start();
    }

    /**
     * Interrupts the current load thread and drops the reference. A thread already marked as
     * interrupted is left referenced, and restartLoading overwrites it either way.
     */
    public void registerMediaReceiver() {
        if (loadThread != null && !loadThread.isInterrupted()) {
            loadThread.interrupt();
            loadThread = null;
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Only the first edit flips the flag, so the asterisk is added once and later keystrokes
        // skip setModified.
        if (!modified) {
            setModified(true);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

}
