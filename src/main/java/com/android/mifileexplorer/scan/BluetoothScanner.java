/*
 * Lists the bonded Bluetooth devices that offer object transfer and reports each one to the
 * listener as a ScanResult, then reports the scan as finished. run() clears the static results
 * list first, so the list holds only the latest scan. getMajorClassName supplies the class suffix
 * added to each device name.
 */
package com.android.mifileexplorer.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class BluetoothScanner extends ScanThread {

	/**
	 * Static, so it is shared by every instance, and each call to run() clears it.
	 */
	public final static List<ScanResult> results = new ArrayList<ScanResult>();

	public BluetoothScanner(ScanListener listener) {
		super(listener);
	}

	/**
	 * Returns the empty string when the device has no class or its major class matches no case;
	 * run() then adds no suffix to the name.
	 */
	public static String getMajorClassName(BluetoothDevice device) {
		String s = "";
		if (device.getBluetoothClass() == null) {
			return s;
		}

		switch (device.getBluetoothClass().getMajorDeviceClass()) {
		case BluetoothClass.Device.Major.AUDIO_VIDEO:
			s = "AUDIO_VIDEO";
			break;
		case BluetoothClass.Device.Major.COMPUTER:
			s = "PC";
			break;
		case BluetoothClass.Device.Major.HEALTH:
			s = "HEALTH";
			break;
		case BluetoothClass.Device.Major.IMAGING:
			s = "IMAGING";
			break;
		case BluetoothClass.Device.Major.MISC:
			s = "MISC";
			break;
		case BluetoothClass.Device.Major.NETWORKING:
			s = "NETWORKING";
			break;
		case BluetoothClass.Device.Major.PERIPHERAL:
			s = "PERIPHERAL";
			break;
		case BluetoothClass.Device.Major.PHONE:
			s = "PHONE";
			break;
		case BluetoothClass.Device.Major.TOY:
			s = "TOY";
			break;
		case BluetoothClass.Device.Major.UNCATEGORIZED:
			s = "UNCATEGORIZED";
			break;
		case BluetoothClass.Device.Major.WEARABLE:
			s = "WEARABLE";
		default:
			break;
		}
		return s;
	}

	public void run() {

		cancelled = false;
		results.clear();
		Set<BluetoothDevice> bondedDevices;
		try {
			final BluetoothAdapter localBluetoothAdapter = BluetoothAdapter
					.getDefaultAdapter();

			// With no adapter, a disabled adapter, or an exception while reading bonded devices,
			// the scan ends at once with no results.
			if ((null == localBluetoothAdapter)
					|| (false == localBluetoothAdapter.isEnabled())) {
				listener.onScanFinished(this);
				return;
			}

			bondedDevices = localBluetoothAdapter
					.getBondedDevices();
		} catch (Exception e) {
			listener.onScanFinished(this);
			return;
		}

		if (null != bondedDevices && bondedDevices.size() > 0) {
			for (BluetoothDevice localBluetoothDevice : bondedDevices) {
				BluetoothClass cls = 
						localBluetoothDevice.getBluetoothClass();
				if ((cls != null))
				{
					if (cls.hasService(BluetoothClass.Service.OBJECT_TRANSFER))  {
					String str1 = localBluetoothDevice.getName();
					if (TextUtils.isEmpty(str1))
						str1 = "No Name";
					String str2 = localBluetoothDevice.getAddress();
					final String path = String.format("btgoep://%s",
							str2.replace(":", ""));
					String cname = getMajorClassName(localBluetoothDevice);
					
					// A device named Tab with major class PHONE becomes Tab-PHONE, and an unnamed
					// one becomes No Name-PHONE.
					final ScanResult result = new ScanResult(this, str1 + (cname.length() >0 ? ("-"+cname) : ""), path);
					results.add(result);
					
					listener.onResultFound(this, result);
					}
				}
			}
		}

		// Every path through run() reaches exactly one onScanFinished call.
		listener.onScanFinished(this);
	}
}
