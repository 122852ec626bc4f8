/*
 * Makes the text editor load its text again, passing true to loadText, whenever the attached view
 * is clicked.
 */
package com.android.mifileexplorer.activities;

import android.view.View;

/**
 * Listener for simple single-time button clicks
 */
class ReloadClickListener implements View.OnClickListener {

	final TextEditorActivity editor;
	
	ReloadClickListener(TextEditorActivity editor) {
		this.editor = editor;
	}
	
	
	@Override
	public void onClick(View v) {
		editor.loadText(true);
	}

}
