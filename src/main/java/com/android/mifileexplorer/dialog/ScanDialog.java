/*
 * Dialog that lists network and Bluetooth hosts found by two scanner threads and passes the tapped
 * one to an ItemPickListener. It starts out with the scanners' cached results; show scans only
 * when that list is empty, and the ok button, relabelled Refresh, starts a new scan. Scanner
 * callbacks reach the list through ScanDialogListener, which posts AddItemTask and
 * ScanFinishedTask to uiHandler. setScanning keeps the spinner, the ok button and the empty text
 * in step, and dismiss interrupts both threads.
 */
package com.android.mifileexplorer.dialog;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.mifileexplorer.R;
import com.android.mifileexplorer.fileops.AppStrings;
import com.android.mifileexplorer.fileops.SkinResources;
import com.android.mifileexplorer.scan.BluetoothScanner;
import com.android.mifileexplorer.scan.NetworkScanner;
import com.android.mifileexplorer.scan.ScanResult;
import com.android.mifileexplorer.scan.ScanThread;
import com.android.miwidgets.MiListView;
import com.android.miwidgets.MiSpinner;

import java.util.List;

public class ScanDialog extends BaseDialog implements View.OnClickListener, AdapterView.OnItemClickListener
{
	/**
	 * Bound to the looper of the thread that builds the dialog; scanner callbacks post here, so
	 * adapter and view changes run on that thread.
	 */
	final Handler uiHandler = new Handler();
	
	/**
	 * This is static, so across all ScanDialog instances at most one is shown through show at a
	 * time; dismiss clears it.
	 */
	private static boolean showing;
	
	private MiSpinner progressBar;
	private TextView emptyView;
	
	private ScanThread subnetThread, bluetoothThread;
	
	/**
	 * Package-visible so AddItemTask can append results.
	 */
	ResultAdapter resultAdapter;
	
	private com.android.mifileexplorer.scan.ScanListener scanListener = new ScanDialogListener(this);

	private ItemPickListener itemListener;
	
	public ScanDialog(Context context, ItemPickListener callback)
    {
		super(context, true);
		
		setContentView(R.layout.dialog_list);
		setTitleResWithIcon(R.string.scan, 0);
		
		progressBar = (MiSpinner)findViewById(R.id.dialog_progress);
		
		emptyView = (TextView)findViewById(R.id.dialog_empty_view);
		emptyView.setTextColor(SkinResources.getColorProperty("dialog_primary_text"));
		emptyView.setText(AppStrings.getPlainString(R.string.no_item));
		
		okButton.setText(AppStrings.getPlainString(R.string.refresh));
		
		MiListView listView = (MiListView)findViewById(R.id.list);
		listView.setDivider(SkinResources.loadDrawable(R.drawable.dialog_list_divider, true));
		resultAdapter = new ResultAdapter(getContext(), R.layout.item_simple);
		listView.setAdapter(resultAdapter);
		listView.setOnItemClickListener(this);
		listView.setVisibility(View.VISIBLE);
		listView.enableWrapContent();
		
		// Seeds the list with results already held in the scanners' static lists, so reopening the
		// dialog can skip a fresh scan.
		addItems(BluetoothScanner.results);
		addItems(NetworkScanner.results);
		
		itemListener = callback;
    }

	/**
	 * The list is raw and each element is cast to ScanResult, so an element of any other type
	 * throws ClassCastException.
	 */
	private void addItems(List items)
	{
		for (Object item : items) {
			resultAdapter.add((ScanResult)item);
		}
	}
	
	/**
	 * Stops scanning and then closes the dialog; cancel uses it, and so does a picked item.
	 */
	private void updateFooterVisibility()
	{
		stopScan();
		dismiss();
	}

	
	private void stopScan()
	{
		if (subnetThread != null && !subnetThread.isInterrupted())
			subnetThread.interrupt();
		if (bluetoothThread != null && !bluetoothThread.isInterrupted())
			bluetoothThread.interrupt();

		setScanning(false);
	}
	
	private void startScan() 
	{
		// New threads start only when neither scanner is still running; a thread counts as
		// finished if it is null, interrupted or no longer alive. Otherwise the call does nothing.
		if ((subnetThread == null || subnetThread.isInterrupted() || !subnetThread.isAlive())
				&& (bluetoothThread == null || bluetoothThread.isInterrupted() || !bluetoothThread.isAlive()))
		{
			subnetThread = new NetworkScanner(scanListener);
			subnetThread.setName("Subnet_Scanner");
			bluetoothThread = new BluetoothScanner(scanListener);
			bluetoothThread.setName("Bluetooth_Scanner");
			
			// Old results are cleared before the threads start, so the new scan's results are not
			// mixed with stale ones.
			resultAdapter.clear();
			setScanning(true);
			
			if (subnetThread != null)
				subnetThread.start();
			if (bluetoothThread != null)
				bluetoothThread.start();
		}
	}
	
	/**
	 * Package-visible for ScanFinishedTask. The empty text shows only when idle with no results,
	 * and ok is disabled while scanning so a refresh cannot overlap a running scan.
	 */
	final void setScanning(boolean scanning)
	{
		progressBar.setVisibility(scanning ? View.VISIBLE : View.GONE);
		
		if (scanning) {
			progressBar.startSpinning();
		} else {
			progressBar.reset();
		}
		
		okButton.setEnabled(!scanning);
		emptyView.setVisibility(scanning || !resultAdapter.isEmpty() ? View.GONE : View.VISIBLE);
	}

	@Override
	public void dismiss()
	{
		// The flag is reset first so the dialog can be shown again; any running scan is then
		// interrupted.
		showing = false;
		stopScan();
		super.dismiss();
	}
	
	@Override
    public void onClick(View view)
    {
        if (view.getId() == R.id.ok) {
			startScan();
		} else if (view.getId() == R.id.cancel) {
			updateFooterVisibility();
        }
    }

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) 
	{
		if (itemListener != null)
			itemListener.onItemPicked((ScanResult) adapterView.getItemAtPosition(position));

		updateFooterVisibility();
	}

	@Override
	public void show()
	{
		if (!showing)
		{
			showing = true;
			super.show();

			// A list already filled from cached results skips the scan and just puts the views in
			// idle state.
			if (resultAdapter.isEmpty())
				startScan();
			else
				setScanning(false);
		}
	}
}
