/*
 * Saves the server form of a ServerConfigActivity into that type's settings when the save or stop
 * button is clicked. Home and username are stored as typed, a newly entered password is hashed or
 * Base64-encoded, a port equal to the type's default is stored as empty, and the SSL box as "true"
 * or "false". The stop button then toggles the server, while save shows a toast and sets RESULT_OK
 * with the type's widget id.
 */
package com.android.mifileexplorer.activities;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.android.util.Base64Utils;
import com.android.util.HashUtils;
import com.android.mifileexplorer.R;
import com.android.mifileexplorer.settings.PathUtils;

/**
 *	Handler for save and stop buttons on settings page
 */
class SaveClickListener implements android.view.View.OnClickListener {

	final ServerConfigActivity settingsActivity;
	
	SaveClickListener(ServerConfigActivity settingsActivity) {
		this.settingsActivity = settingsActivity;
	}

	@Override
	public void onClick(View v) {

		assert settingsActivity.homeEdit.getText() != null;
		assert settingsActivity.usernameEdit.getText() != null;
		assert settingsActivity.passwordEdit.getText() != null;
		assert settingsActivity.portEdit.getText() != null;
		
		ServerConfigActivity.putServerSetting("home", settingsActivity.homeEdit.getText().toString(), settingsActivity.serverType);
		ServerConfigActivity.putServerSetting("username", settingsActivity.usernameEdit.getText().toString(), settingsActivity.serverType);
		
		String passwordText = "";
		
		// A non-empty password is hashed for FTP and Base64-encoded for other
		// types. Empty input stays "".
		if (!TextUtils.isEmpty(settingsActivity.passwordEdit.getText())) {

			passwordText = settingsActivity.serverType == ServerType.FTP ? 
					HashUtils.hash(settingsActivity.passwordEdit.getText().toString().getBytes()) : Base64Utils.encode(settingsActivity.passwordEdit.getText().toString().getBytes());
		}

		/*
		 * Save password only if it was changed
		 */
		if (TextUtils.isEmpty(settingsActivity.passwordEdit.getHint())) {

			// A non-empty hint means no new password was entered, so the stored one is kept; with
			// an empty hint the value, possibly "", replaces it.
			ServerConfigActivity.putServerSetting("password", passwordText, settingsActivity.serverType);
		}
		
		// Restoring the asterisk hint makes the next save skip the password while the hint stays
		// set.
		settingsActivity.passwordEdit.setText("");
		settingsActivity.passwordEdit.setHint("*******");
		
		String portStr = settingsActivity.portEdit.getText().toString();
		
		if (settingsActivity.serverType == ServerType.FTP) {

			// Defaults are stored as empty: an FTP port of "2121" becomes "".
			ServerConfigActivity.putServerSetting("port", "2121".equals(portStr) ? "" : portStr, settingsActivity.serverType);
			
		} else if (settingsActivity.serverType == ServerType.HTTP) {

			// HTTP treats 8080 without SSL and 8181 with SSL as defaults, so 8181 with SSL off is
			// kept as "8181".
			ServerConfigActivity.putServerSetting("port",
					("8080".equals(portStr) && !settingsActivity.sslCheck.isChecked()) ||
					("8181".equals(portStr) && settingsActivity.sslCheck.isChecked())
					? "" : portStr, settingsActivity.serverType);
			
		} else {
			
			// Any type other than FTP and HTTP drops the default "4357".
			ServerConfigActivity.putServerSetting("port", "4357".equals(portStr) ? "" : portStr, settingsActivity.serverType);
		}
		
		ServerConfigActivity.putServerSetting("ssl", settingsActivity.sslCheck.isChecked() ? "true" : "false", settingsActivity.serverType);
		
		// stop server clicked
		if (v.getId() == R.id.stop_button) {
			
			// Settings are written first, then the service is started or stopped according to
			// whether it is running.
			ServerConfigActivity.toggleServerFrom(settingsActivity, v);
			
		} else {
		
			Intent returnIntent = new Intent();
			// The widget id is 132465 for FTP, 132466 for HTTP and 132468 otherwise, the same
			// mapping toggleServer puts in its service intent.
			returnIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
				settingsActivity.serverType == ServerType.FTP ? 132465 : (settingsActivity.serverType == ServerType.HTTP ? 132466 : 132468));
			
			PathUtils.showToast(settingsActivity, R.string.done);
			settingsActivity.setResult(Activity.RESULT_OK, returnIntent);
		}
	}

}
