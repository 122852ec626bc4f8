/*
 * Handles a pick in the charset list: maps the position to a charset name and, only if it differs
 * from the stored text encoding, saves it and makes the editor reload its text.
 */
package com.android.mifileexplorer.activities;

import android.view.View;

import com.android.mifileexplorer.AppImpl;
import com.android.mifileexplorer.dialog.ItemClickCallback;
import com.android.mifileexplorer.settings.PathUtils;

/**
 * Charset selection callback: reloads the text when another charset is picked
 */
class CharsetSelectListener implements ItemClickCallback {

	final TextEditorActivity editor;
	
	CharsetSelectListener(TextEditorActivity editor) {
		this.editor = editor;
	}


	@Override
	public void onItemClick(View v, int position) {
	
		
		String newCharset = PathUtils.charsetNames[position];
		
		// Picking the encoding already in use does nothing, so no reload is started.
		if (!AppImpl.settings.getTextEncoding().equals(newCharset)) {
			
			AppImpl.settings.setTextEncoding(newCharset);
			
			editor.restartLoading();
		}
	}
}
