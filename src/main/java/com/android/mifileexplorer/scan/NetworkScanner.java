package com.android.mifileexplorer.scan;

import com.android.mifileexplorer.settings.PathUtils;

import jcifs.netbios.NbtAddress;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Probes every host in the local address's last-octet range, one thread per address.
 */
public class NetworkScanner extends ScanThread {

	public final static List<ScanResult> results = Collections.synchronizedList(new ArrayList<ScanResult>());
	/**
	 * Probe threads join this group, so that interrupt() reaches all of them.
	 */
	ThreadGroup threadGroup = new ThreadGroup("MiGroup");
	/** Probes not yet finished, plus one held by run() until every probe is started. */
	final AtomicInteger pending = new AtomicInteger(1);

	public NetworkScanner(ScanListener prop) {
		super(prop);
		threadGroup.setMaxPriority(Thread.MAX_PRIORITY);
	}

	/**
	 * Reports the host under the first name returned by NbtAddress.getAllByAddress. If that fails,
	 * it tries a socket connect with a 3000 ms timeout. A failed connect throws and the host is not
	 * reported.
	 */
	final void probeHost(InetAddress address) throws IOException {

		String hostAddress = address.getHostAddress();
		try {
		NbtAddress[] netbiosNames = NbtAddress.getAllByAddress(hostAddress);
		
		final ScanResult nameDetails = new ScanResult(
				this, netbiosNames[0].getHostName().trim(),
				String.format(
						"smb://%s", hostAddress));

		results.add(nameDetails);

		listener.onResultFound(this, nameDetails);
		} catch (Exception ex){
		
		Socket s = new Socket();
		try {
			s.connect(new InetSocketAddress(address, 445), 3000);
		} finally {
			s.close();
		}
		
		final ScanResult nameDetails = new ScanResult(
				this, address.getHostName().trim(),
				String.format("smb://%s",hostAddress));

		results.add(nameDetails);

		listener.onResultFound(this, nameDetails);
		}

	}

	public void interrupt() {

		if (threadGroup != null) {
			threadGroup.interrupt();
		}
		super.interrupt();
	}

	public void run() {
		cancelled = false;

		results.clear();

		try {
			InetAddress inetAddress = PathUtils.getLocalIpAddress();
			if (inetAddress == null)
				throw new Exception("InetAddress null");

			String localAddress = inetAddress.getHostAddress();
			String subnetPrefix = localAddress.substring(0,
					localAddress.lastIndexOf('.') + 1);

			int lastAddressbyte = Integer.valueOf(localAddress
					.substring(localAddress.lastIndexOf('.') + 1));

			boolean jumpList = false;
			int end = 256;
			// For a last byte of 20, this probes .20 through .255 and then .1 through .19.
			for (int i = lastAddressbyte; i < end && !interrupted(); i++) {
				try {
					new HostProbeThread(this, "subnetscanner" + i,
							threadGroup, InetAddress.getByName(subnetPrefix
									+ i)).start();
				} catch (UnknownHostException ex) {

				}
				// after the top of the subnet, continue from 1 up to the own address
				if (!jumpList && i == end - 1) {
					jumpList = true;
					end = lastAddressbyte;
					i = 0;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			// onScanFinished is called here only on failure. On success, whichever of run() and
			// the probes finishes last calls it.
			listener.onScanFinished(this);
			return;
		}
		if (pending.decrementAndGet() == 0)
			listener.onScanFinished(this);
		
	}
}
