/*
 * Forwards scanner callbacks to the dialog by posting tasks to its uiHandler. Each result becomes
 * an AddItemTask, but only the network scanner's finish posts a ScanFinishedTask, so the Bluetooth
 * scanner finishing leaves the spinner state as it is.
 */
package com.android.mifileexplorer.dialog;

import com.android.mifileexplorer.scan.NetworkScanner;
import com.android.mifileexplorer.scan.ScanResult;
import com.android.mifileexplorer.scan.ScanThread;

class ScanDialogListener implements com.android.mifileexplorer.scan.ScanListener
{
	final ScanDialog dialog;
	
	ScanDialogListener(ScanDialog dialog)
	{
		this.dialog = dialog;
	}
	
	@Override
	public void onScanFinished(ScanThread scanner)
	{
		if (scanner instanceof NetworkScanner) {
			dialog.uiHandler.post(new ScanFinishedTask(this, scanner));
		}
	}

	@Override
	public void onResultFound(ScanThread scanner, ScanResult result)
	{
		dialog.uiHandler.post(new AddItemTask(this, result));	
	}
}
