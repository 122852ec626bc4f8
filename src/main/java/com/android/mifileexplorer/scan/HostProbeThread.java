/*
 * Probes one address on its own thread for NetworkScanner and reports the scan finished when it is
 * the last pending probe.
 */
package com.android.mifileexplorer.scan;

import java.net.InetAddress;

class HostProbeThread extends Thread {
	final NetworkScanner scanner;
	private final InetAddress address;

	protected HostProbeThread(NetworkScanner aThis, String name,
			ThreadGroup aGroup, InetAddress addr) {
		super(aGroup, name);
		scanner = aThis;
		address = addr;
		// Counted in the constructor, before start(), so the count cannot reach zero while run()
		// is still creating probes.
		scanner.pending.incrementAndGet();
	}

	public void run() {
		try {
			// Exceptions such as a failed connect are swallowed, so the count below still drops.
			scanner.probeHost(address);
		} catch (Exception e) {
		}
		// Ensure we know when scanning is done
		if (scanner.pending.decrementAndGet() == 0) {
			scanner.listener.onScanFinished(this.scanner);
		}
	}

}
