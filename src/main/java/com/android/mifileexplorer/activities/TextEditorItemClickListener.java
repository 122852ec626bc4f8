/*
 * Handles a pick in the editor's overflow menu by the picked item's id, then dismisses the popup
 * whatever was chosen.
 */
package com.android.mifileexplorer.activities;

import android.view.View;
import android.widget.AdapterView;

import com.android.mifileexplorer.R;
import com.android.mifileexplorer.dialog.ListItem;

/**
 * Overflow menu listener
 */
class TextEditorItemClickListener implements AdapterView.OnItemClickListener {

	final TextEditorActivity editor;
	
	TextEditorItemClickListener(TextEditorActivity editor) {
		this.editor = editor;
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	
		ListItem item = (ListItem)parent.getAdapter().getItem(position);
		
		switch (item.getId()) {

		case R.string.charset:
			editor.showCharsetDialog();
			break;
			
		case R.string.save:
			// Save calls loadText(false) only when there are unsaved changes; otherwise it does
			// nothing.
			if (editor.modified) {
				editor.loadText(false);
			}
			break;
		}
		
		editor.popupMenu.dismiss();
	}

}
