/*
 * Runnable posted by ScanDialogListener that appends one scan result to the scan dialog's list
 * adapter, running on the handler's thread.
 */
package com.android.mifileexplorer.dialog;

import com.android.mifileexplorer.scan.ScanResult;

class AddItemTask implements Runnable
{
	final ScanDialogListener listener;
	final ScanResult item;
	
	AddItemTask(ScanDialogListener listener, ScanResult result)
	{
		this.listener = listener;
		this.item = result;
	}

	@Override
	public void run()
	{
		listener.dialog.resultAdapter.add(item);
	}

}
