/*
 * Shows a view's tag as a toast when the view is long-pressed, and returns true so the long press
 * is consumed and no click follows.
 */
package com.android.mifileexplorer.activities;

import android.view.View;

import com.android.mifileexplorer.settings.PathUtils;

/**
 * Listener for long clicks on views with tooltips
 */
class TextEditorLongClickListener implements View.OnLongClickListener {

	final TextEditorActivity editor;
	
	TextEditorLongClickListener(TextEditorActivity editor) {
		this.editor = editor;
	}

	
	@Override
	public boolean onLongClick(View v) {
	
		PathUtils.showToast(editor, v.getTag());
		return true;
	}
}
