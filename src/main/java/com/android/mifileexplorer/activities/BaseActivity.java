/*
 * Shared base for the app's activities. It records itself as the app's current activity on create
 * and on resume. It registers a media/server broadcast receiver in onCreate and unregisters it in
 * onDestroy. Whenever a layout is set, it applies the skin settings: theme, fullscreen, dim,
 * backgrounds and top bar height. The top bar is resized from setContentView,
 * onConfigurationChanged and onNewIntent, so every layout set through setContentView must contain
 * R.id.top_bar. Subclasses override the empty onPathSelected and handleIntent hooks.
 */
package com.android.mifileexplorer.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.android.mifileexplorer.AppImpl;
import com.android.mifileexplorer.R;
import com.android.mifileexplorer.fileops.Dimens;
import com.android.mifileexplorer.fileops.PackageUtils;
import com.android.mifileexplorer.fileops.SkinResources;
import com.android.mifileexplorer.settings.PathUtils;

public class BaseActivity extends Activity {
	private BroadcastReceiver mediaReceiver;

	/**
	 * The filter declares the "file" data scheme, so only intents carrying a file: URI match,
	 * including the custom "SERVER_UPDATED" action; such an intent without data is not delivered.
	 */
	private void registerMediaReceiver() {
		mediaReceiver = new ActivityBroadcastReceiver(this);
		final IntentFilter mediaFilter = new IntentFilter();
		mediaFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		mediaFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		mediaFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		mediaFilter.addAction("SERVER_UPDATED");
		mediaFilter.addDataScheme("file");
		registerReceiver(mediaReceiver, mediaFilter);
	}

	/**
	 * The skin background is skipped for BrowseActivity or when custom colors are on, but the
	 * height is always reset, to the landscape or the portrait dimension according to orientation.
	 */
	private void updateTopBar(final Configuration config) {
		final View topBar = findViewById(R.id.top_bar);
		if (!SkinResources.customColors && !(this instanceof BrowseActivity))
			PathUtils.setBackground(topBar, SkinResources.loadDrawable(R.drawable.bar_top, true));
		topBar.getLayoutParams().height = (config.orientation == Configuration.ORIENTATION_LANDSCAPE
				? Dimens.topBarHeightLandscape
				: Dimens.topBarHeight);
	}

	protected void onPathSelected(final String path) {
	}

	public void handleIntent(final String path, final Intent i) {
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Request 111 calls onPathSelected(null) for either of the two listed result codes; any
		// other result code for it is ignored.
		if (requestCode == 111)
			switch (resultCode) {
			case 0x458:
				onPathSelected(null);
				break;
			case 0x459:
				onPathSelected(null);
				break;
			}
		else if (requestCode == 113) {
			PackageUtils.installed = resultCode == RESULT_CANCELED;
			// notify may only be called while holding the lock's monitor; it wakes one thread
			// waiting on PackageUtils.resultLock after the flag above is written.
			synchronized (PackageUtils.resultLock) {
				PackageUtils.resultLock.notify();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onConfigurationChanged(final Configuration config) {
		super.onConfigurationChanged(config);
		updateTopBar(config);
	}

	@Override
	protected void onCreate(final Bundle state) {
		// Registering here and again in onResume keeps AppImpl pointed at whichever activity was
		// last created or resumed.
		AppImpl.setCurrentActivity(this);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		super.onCreate(state);
		registerMediaReceiver();
	}

	@Override
	protected void onDestroy() {
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered; it is swallowed so destruction still reaches super.onDestroy.
		try {
			if (mediaReceiver != null)
				unregisterReceiver(mediaReceiver);
		} catch (final IllegalArgumentException e) {
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyLongPress(final int keyCode, final KeyEvent event) {
		// A long press on Back vibrates and closes the activity, consuming the event; other keys
		// fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			PathUtils.vibrate2(30);
			finish();
			return true;
		}
		return super.onKeyLongPress(keyCode, event);
	}

	@Override
	protected void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);
		updateTopBar(getResources().getConfiguration());
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		AppImpl.setCurrentActivity(this);
		super.onResume();
	}

	@Override
	public boolean onSearchRequested() {
		// Returning false means the search key starts no search UI.
		return false;
	}

	@Override
	public void setContentView(final int layoutId) {
		// The theme is applied before super.setContentView so the views inflated there pick it up.
		setTheme(SkinResources.transparent ? R.style.Transparent : R.style.MainTheme);
		if (SkinResources.fullScreen)
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if (SkinResources.transparent) {
			// The skin preference is a percentage: a value of 40 gives a dimAmount of 0.4 behind
			// the transparent window.
			getWindow().getAttributes().dimAmount = AppImpl.settings.getSkinPref() / 100.0f;
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		} else {
			getWindow().getAttributes().dimAmount = 0.0f;
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}
		super.setContentView(layoutId);
		// After inflation, the window's decor background is cleared and the skin's bg drawable is
		// put on R.id.content instead.
		if (!SkinResources.customColors) {
			PathUtils.setBackground(getWindow().getDecorView(), null);
			PathUtils.setBackground(findViewById(R.id.content), SkinResources.loadDrawable(R.drawable.bg, true));
		}
		updateTopBar(getResources().getConfiguration());
	}
}
