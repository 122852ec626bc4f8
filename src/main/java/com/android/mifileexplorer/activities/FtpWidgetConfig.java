/*
 * Sets up the server configuration screen for FTP: the server type is set before the base onCreate
 * and onNewIntent run, so the base class sees FTP, and the screen is titled accordingly.
 */
package com.android.mifileexplorer.activities;

import android.content.Intent;
import android.os.Bundle;

import com.android.mifileexplorer.R;
import com.android.mifileexplorer.fileops.AppStrings;

public class FtpWidgetConfig extends ServerConfigActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		serverType = ServerType.FTP;
		setTitle(AppStrings.getPlainString(R.string.ftp_server));
		super.onCreate(savedInstanceState);
    }


	@Override
	protected void onNewIntent(Intent newIntent) {
		serverType = ServerType.FTP;
		super.onNewIntent(newIntent);
	}
	
	
	
}
