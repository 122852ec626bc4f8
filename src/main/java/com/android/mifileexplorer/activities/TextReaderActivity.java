/*
 * Read-only text viewer that opens the file named by the intent's data URI. It loads text through
 * a CancellableTask running a PageLoader, and text comes back through ReaderHandler. sendChunk
 * posts text with the page direction as the message code. onPreDraw records how far the text
 * extends past the visible height and flushes pendingText as a NEXT chunk. resetState returns the
 * paging fields to their start values, as onCreate does once before the first read.
 */
package com.android.mifileexplorer.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.util.CancellableTask;
import com.android.mifileexplorer.R;
import com.android.mifileexplorer.a.SimpleItemAdapter;
import com.android.mifileexplorer.dialog.ListItem;
import com.android.mifileexplorer.dialog.MessageDialog;
import com.android.mifileexplorer.dialog.PopupWindowHelper;
import com.android.mifileexplorer.fileops.AppStrings;
import com.android.mifileexplorer.fileops.Dimens;
import com.android.mifileexplorer.fileops.SkinResources;
import com.android.mifileexplorer.settings.PathUtils;
import com.android.miwidgets.MiListView;
import com.android.miwidgets.MiScrollView;
import com.android.miwidgets.MiTextView;
import com.android.miwidgets.ScrollCallback;

import java.io.File;
import java.nio.CharBuffer;
import java.util.ArrayList;
import java.util.List;

public class TextReaderActivity extends BaseActivity implements ScrollCallback {

	/**
	 * Being static, this one 4096-char array is shared by every instance of the activity.
	 */
	final static char[] readBuffer = new char[4096];
	private final Handler handler = new ReaderHandler(this);
	long offset;
	/**
	 * current file
	 */
	File file;
	/**
	 * scroll controller
	 */
	MiScrollView scrollView;
	/**
	 * Display textView
	 */
	MiTextView textView;
	PopupWindowHelper menuPopup;
	/**
	 * These offsets and anchors use -1 for unset, and resetState puts them back to -1.
	 */
	int startOffset = -1;
	int endOffset = -1;
	int anchorY = -1;
	int anchorOffset = -1;
	int chunkIndex = 0;
	String pendingText = null;
	/**
	 * Text chunks builder
	 */
	StringBuilder textBuilder = new StringBuilder();
	private CancellableTask textLoader;
	/**
	 * Long click handler
	 */
	private final View.OnLongClickListener longClickListener = new ReaderLongClickListener(this);
	/**
	 * Click handler
	 */
	private final View.OnClickListener clickListener = new ReaderClickListener(this);
	private final AdapterView.OnItemClickListener itemClickListener = new ReaderItemClickListener(this);

	/**
	 * Any loader still running is interrupted first, so only the newest loader is left
	 * uninterrupted.
	 */
	void startReading(final PageDirection d) {
		if (textLoader != null && !textLoader.isInterrupted())
			textLoader.interrupt();
		textLoader = new CancellableTask(new PageLoader(this, d));
		textLoader.start();
	}

	void sendChunk(final String text, final PageDirection d) {
		// The message code is the direction's ordinal, letting the handler tell directions apart;
		// the text travels as a CharBuffer in msg.obj.
		final Message msg = handler.obtainMessage(d.ordinal());
		msg.obj = CharBuffer.wrap(text);
		handler.sendMessage(msg);
	}

	@Override
	public void onPreDraw(final int pos) {
		// endOffset is pos less the scroll view's height: pos 5000 with an 800 px tall view gives
		// 4200.
		endOffset = pos - scrollView.getHeight();
		// Queued text is sent only during a draw pass. startOffset records the anchor relative to
		// the current scroll, and pendingText is cleared so the same text is not sent twice.
		if (!TextUtils.isEmpty(pendingText)) {
			startOffset = anchorY - scrollView.getScrollY();
			sendChunk(pendingText, PageDirection.NEXT);
			pendingText = null;
		}
	}

	final void resetState() {
		offset = 0;
		startOffset = endOffset = -1;
		anchorY = anchorOffset = -1;
		chunkIndex = 0;
		pendingText = null;
		textBuilder = new StringBuilder();
		// This clears the shown text and scrolls to the top, so textView and scrollView must
		// already be assigned.
		textView.setText("");
		scrollView.scrollTo(0, 0);
	}

	final void showMenu() {
		// Each call builds a new one-item list holding the charset entry and shows it in the popup
		// anchored at the menu button.
		final List<ListItem> items = new ArrayList<ListItem>();
		items.add(new ListItem(R.string.charset, null, AppStrings.getPlainString(R.string.charset)));
		final SimpleItemAdapter adapter = new SimpleItemAdapter(this, items, R.dimen.popup_item_height);
		final MiListView listView = new MiListView(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		menuPopup.setContent(listView);
		menuPopup.showAt(findViewById(R.id.menu));
	}

	final void showCharsetDialog() {
		// OK is hidden, so the only choice offered is a charset from PathUtils.charsetNames.
		new MessageDialog(this, AppStrings.getPlainString(R.string.charset), null).setItems(PathUtils.charsetNames, new CharsetSelectListener2(this))
				.setOkVisible(false).show();
	}

	@Override
	public void handleIntent(final String processedPath, final Intent intent) {
	}

	@Override
	protected void onDestroy() {
		// Stopping the loader and removing every queued message keeps late chunks from reaching
		// the views of a destroyed activity.
		if (textLoader != null && !textLoader.isInterrupted())
			textLoader.interrupt();
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back first dismisses an open menu popup; only a later Back closes the reader.
		if (menuPopup != null && menuPopup.isShowing())
			menuPopup.dismiss();
		else
			finish();
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_text_editor);
		setTitle(AppStrings.getPlainString(R.string.editor));
		final Uri d = getIntent().getData();
		// Without a data URI, or when the file is missing, a toast is shown and the activity
		// finishes before any view setup.
		if (d == null) {
			PathUtils.showToast(this, "uri null");
			finish();
			return;
		}
		file = new File(d.getPath());
		if (!file.exists()) {
			PathUtils.showToast(this, Integer.valueOf(R.string.failed));
			finish();
			return;
		}
		menuPopup = new PopupWindowHelper(this);
		// text
		final MiTextView textReader = textView = (MiTextView) findViewById(R.id.text_reader);
		// Background, text size, colors and highlight come from the skin, and registering this
		// activity as pre-draw listener drives onPreDraw.
		PathUtils.setBackground(textView, SkinResources.getEditTextBackground());
		textReader.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.textSize);
		textReader.setTextColor(SkinResources.getColorProperty("edit_foreground"));
		textReader.setHintTextColor(SkinResources.getColorProperty("edit_hint_foreground"));
		textReader.setHighlightColor(SkinResources.getColorProperty("highlight"));
		textReader.setOnPreDrawListener(this);
		// back
		final ImageView backButton = (ImageView) findViewById(R.id.exit);
		backButton.setTag(AppStrings.getPlainString(R.string.exit));
		backButton.setPadding(0, 0, 0, 0);
		backButton.setScaleType(ImageView.ScaleType.CENTER);
		PathUtils.setBackground(backButton, SkinResources.getActionButtonBackground());
		backButton.setImageDrawable(SkinResources.getPressableDrawable(R.drawable.button_back));
		backButton.setOnClickListener(clickListener);
		backButton.setOnLongClickListener(longClickListener);
		// menu
		final ImageView settingsButton = (ImageView) findViewById(R.id.menu);
		settingsButton.setTag(AppStrings.getPlainString(R.string.menu));
		settingsButton.setPadding(0, 0, 0, 0);
		settingsButton.setScaleType(ImageView.ScaleType.CENTER);
		PathUtils.setBackground(settingsButton, SkinResources.getActionButtonBackground());
		settingsButton.setImageDrawable(SkinResources.getPressableDrawable(R.drawable.button_more));
		settingsButton.setOnClickListener(clickListener);
		settingsButton.setOnLongClickListener(longClickListener);
		final TextView title = (TextView) findViewById(R.id.title);
		title.setTextColor(SkinResources.getColorProperty("primary_text"));
		title.setText(file.getName());
		final View textScrollView = findViewById(R.id.text_editor_scroll);
		// The layout also holds an editor scroll view; it is hidden and the read-only scroll view
		// is shown instead.
		textScrollView.setVisibility(View.GONE);
		// text scrollView
		final MiScrollView scrollView = this.scrollView = (MiScrollView) findViewById(R.id.text_reader_scroll);
		scrollView.setVisibility(View.VISIBLE);
		scrollView.setSmoothScrollingEnabled(true);
		scrollView.setOnScrollChanged(new ReaderScrollListener(this));
		// resetState runs only after textView and scrollView are assigned, since it touches both;
		// reading then starts forward from the beginning.
		resetState();
		startReading(PageDirection.NEXT);
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Back is handled here whole; passed on, Activity would call onBackPressed again on key-up.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			// Menu toggles the popup; returning false reports the key as not consumed.
			if (menuPopup != null && menuPopup.isShowing())
				menuPopup.dismiss();
			else
				showMenu();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
