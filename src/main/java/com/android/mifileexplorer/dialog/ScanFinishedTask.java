/*
 * Runnable, run on the dialog's handler thread, that returns the scan dialog to idle after the
 * network scanner ends and logs that thread's name.
 */
package com.android.mifileexplorer.dialog;

import android.util.Log;

import com.android.mifileexplorer.scan.ScanThread;

class ScanFinishedTask implements Runnable
{
	final ScanDialogListener listener;
	final ScanThread scanner;
	
	ScanFinishedTask(ScanDialogListener listener, ScanThread scanner)
	{
		this.listener = listener;
		this.scanner = scanner;
	}

	@Override
	public void run()
	{
		listener.dialog.setScanning(false);
		Log.d("Scanner Dialog", scanner.getName() + " Finished");
	}

}
