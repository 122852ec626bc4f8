/*
 * Base thread for scanners: holds the result listener, and interrupt() also sets cancelled.
 */
package com.android.mifileexplorer.scan;

public class ScanThread extends Thread {	
	
	protected boolean cancelled = false;
	protected ScanListener listener;
	
	public ScanThread(ScanListener prop) {
		listener = prop;
	}
	
	@Override
	public void interrupt() {
		super.interrupt();
		cancelled  = true;
	}
	
	

}
