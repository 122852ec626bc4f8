/*
 * Shows the soft keyboard for the dialog's focusInput. addTextInput posts this task 300 ms after
 * adding a field that has its focus flag set.
 */
package com.android.mifileexplorer.dialog;

import com.android.mifileexplorer.AppImpl;
import com.android.mifileexplorer.settings.PathUtils;

class ShowKeyboardTask2 implements Runnable {

	final BaseDialog dialog;

	ShowKeyboardTask2(BaseDialog basedialog)
	{
		dialog = basedialog;
	}

	@Override
	public void run()
	{
		PathUtils.setSoftInputForView(AppImpl.getCurrentActivity(), dialog.focusInput, true);
	}
}
