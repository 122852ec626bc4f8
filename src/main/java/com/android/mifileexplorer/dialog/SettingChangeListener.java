/*
 * Writes the checked radio button's id into the int setting named by settingKey on every selection
 * change. addRadioGroup attaches one to each group it builds.
 */
package com.android.mifileexplorer.dialog;

import android.widget.RadioGroup;

import com.android.mifileexplorer.AppImpl;

class SettingChangeListener implements android.widget.RadioGroup.OnCheckedChangeListener {

	final BaseDialog dialog;
	final String settingKey;

	SettingChangeListener(BaseDialog basedialog, String s)
	{
		dialog = basedialog;
		settingKey = s;
	}

	@Override
	public void onCheckedChanged(RadioGroup radiogroup, int i)
	{
		AppImpl.settings.putIntSetting(settingKey, i);
	}
}
