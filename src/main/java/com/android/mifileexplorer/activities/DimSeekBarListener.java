/*
 * Drives the background-dim seek bar: each progress change is remembered and shown as a percentage
 * in a label found next to the bar. Releasing the bar stores the value as the skin preference and,
 * for transparent skins, applies it to the window's dim.
 */
package com.android.mifileexplorer.activities;

import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.mifileexplorer.AppImpl;
import com.android.mifileexplorer.R;
import com.android.mifileexplorer.dialog.BaseDialog;
import com.android.mifileexplorer.fileops.AppStrings;
import com.android.mifileexplorer.fileops.SkinResources;

/**
 * Listener for seek bar change event
 */
class DimSeekBarListener implements android.widget.SeekBar.OnSeekBarChangeListener {

	private int progress;
	private TextView valueView;
	private String format;
	
	final PreferenceActivity activity;
	
	DimSeekBarListener(PreferenceActivity activity) {
		this.activity = activity;
		this.format = AppStrings.getPlainString(R.string.background_dim);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

		this.progress = progress;
		
		if (this.valueView == null) {
			// The label is looked up on the first change only and reused after that.
			this.valueView = (TextView)BaseDialog.findSiblingView(seekBar, R.string.background_dim);
		}
		
		this.valueView.setText(String.format(this.format, progress + "%"));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

		AppImpl.settings.setSkinPref("" + this.progress);
		
		if (SkinResources.transparent) {
			
			// Progress is a percentage, so 40 becomes a dimAmount of 0.4f; FLAG_DIM_BEHIND must be
			// set for the amount to apply.
			activity.getWindow().getAttributes().dimAmount = this.progress / 100.0f;
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}
	}

}
