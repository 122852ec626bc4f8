/*
 * Closes the text editor activity on any click of the view it is attached to.
 */
package com.android.mifileexplorer.activities;

import android.view.View;

/**
 * Listener for simple single-time button clicks
 */
class FinishClickListener implements View.OnClickListener {

	final TextEditorActivity editor;
	
	FinishClickListener(TextEditorActivity editor) {
		this.editor = editor;
	}
	
	
	@Override
	public void onClick(View v) {
		editor.finish();
	}

}
