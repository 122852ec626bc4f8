/*
 * Dispatches clicks on the editor's toolbar: the menu view opens the overflow popup, the exit view
 * acts as the back key, and other ids are ignored.
 */
package com.android.mifileexplorer.activities;

import android.view.View;

import com.android.mifileexplorer.R;

/**
 * Listener for simple single-time button clicks
 */
class TextEditorClickListener implements View.OnClickListener {

	final TextEditorActivity editor;
	
	TextEditorClickListener(TextEditorActivity editor) {
		this.editor = editor;
	}
	
	
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		
		case R.id.menu:
			editor.showPopupMenu();
			break;
			
		case R.id.exit:
			editor.onBackPressed();
			break;
		}
	}

}
