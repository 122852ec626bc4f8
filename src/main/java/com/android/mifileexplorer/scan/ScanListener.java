package com.android.mifileexplorer.scan;

/**
 * Callbacks are made on scanner or probe threads, not on the thread that started the scan.
 */
public interface ScanListener {
	/**
	 * Result found
	 * 
	 * @param scanner
	 *            Scanner instance
	 * @param result
	 *            Found result with its name and url.
	 */
	abstract public void onResultFound(ScanThread scanner, ScanResult result);

	/**
	 * Scanner has finished scanning.
	 * 
	 * @param scanner
	 *            Scanner instance
	 */
	abstract public void onScanFinished(ScanThread scanner);

}
