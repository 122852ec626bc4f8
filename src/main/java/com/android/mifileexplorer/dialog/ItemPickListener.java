/*
 * Callback that receives the scan result the user taps in ScanDialog.
 */
package com.android.mifileexplorer.dialog;

import com.android.mifileexplorer.scan.ScanResult;

public interface ItemPickListener 
{
	void onItemPicked(ScanResult item);
}
