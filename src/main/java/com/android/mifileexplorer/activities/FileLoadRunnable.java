/*
 * Reads the editor's file on the editor's load thread and posts the text, or an error message,
 * back through the editor's handler. Non-local URIs and virtual paths are skipped. Files over
 * 153600 bytes (2 * 76800) or detected as binary are reopened in TextReaderActivity and the editor
 * closes. Results are posted only while this thread is still the editor's loadThread, so an
 * outdated load leaves the UI alone.
 */
package com.android.mifileexplorer.activities;

import android.content.Intent;

import com.android.util.IoUtils;
import com.android.mifileexplorer.AppImpl;
import com.android.mifileexplorer.settings.PathUtils;

import java.io.File;
import java.io.FileInputStream;

/**
 * Runnable for load requests processing
 */
class FileLoadRunnable implements Runnable {

	final TextEditorActivity editor;
	
	FileLoadRunnable(TextEditorActivity editor) {
		this.editor = editor;
	}
	
	
	@Override
	public void run() {
		
		try {
			
			if (!PathUtils.isLocalUri(editor.fileUri)) {
				
				return;
			}
			
			if (PathUtils.isVirtualPath(editor.fileUri.getPath())) {
				
				return;
			}

			editor.handler.postDelayed(new ResetWatcherRunnable(this), 100);

			File file = new File(editor.fileUri.getPath());
			
			/*
			 * File is too big or binary
			 */
			if (file.length() > 2 * 76800 || PathUtils.isBinaryFile(file)) {
				
				Intent intent = new Intent(editor, TextReaderActivity.class);
				intent.setData(editor.fileUri);
				
				editor.startActivity(intent);
				editor.finish();
				
				return;
			}
			
			String fileContent;
			
			if (!file.canRead()) {
				
				// A file the app cannot read directly is read through AppImpl.fileOps instead.
				fileContent = AppImpl.fileOps.readText(file.getAbsolutePath());
				
			} else {
				
				FileInputStream inputStream = new FileInputStream(file);
				fileContent = IoUtils.readString(inputStream, AppImpl.settings.getTextEncoding(), 65536);
			}

			if (Thread.currentThread().equals(editor.loadThread)) {
				
				// Clearing the handler also drops the ResetWatcherRunnable posted earlier if its
				// 100 ms delay has not yet passed.
				editor.handler.removeCallbacksAndMessages(null);
				editor.handler.post(new ShowTextRunnable(this, fileContent));
			}
			
		} catch (Exception e) {

			if (Thread.currentThread().equals(editor.loadThread)) {
				
				// Keeps only the text after the first ": ", so "java.io.IOException: disk full"
				// becomes "disk full".
				String message = e.toString().contains(": ") ? e.toString().substring(e.toString().indexOf(": ") + 2) : e.toString();
				editor.handler.removeCallbacksAndMessages(null);
				editor.handler.post(new ShowMessageRunnable(this, message));
			}
		}
	}

}
