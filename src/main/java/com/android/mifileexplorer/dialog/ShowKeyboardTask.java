/*
 * Runnable posted from TextInputDialog's constructor that opens the soft keyboard for the dialog's
 * input field in the current activity.
 */
package com.android.mifileexplorer.dialog;

import com.android.mifileexplorer.AppImpl;
import com.android.mifileexplorer.settings.PathUtils;

class ShowKeyboardTask implements Runnable 
{
	final TextInputDialog dialog;
	ShowKeyboardTask(TextInputDialog dialog)
	{
		this.dialog = dialog;
	}
	
	@Override
	public void run() {
		PathUtils.setSoftInputForView(AppImpl.getCurrentActivity(), dialog.inputView, true);
	}
}
