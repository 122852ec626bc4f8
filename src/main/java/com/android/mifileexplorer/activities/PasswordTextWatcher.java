package com.android.mifileexplorer.activities;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Clears the password field's hint once it is edited: SaveClickListener saves the password only
 * when the hint is gone.
 */
class PasswordTextWatcher implements TextWatcher {

	final ServerConfigActivity settingsActivity;

	PasswordTextWatcher(ServerConfigActivity settingsActivity) {
		this.settingsActivity = settingsActivity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		settingsActivity.passwordEdit.setHint(null);
	}
}
