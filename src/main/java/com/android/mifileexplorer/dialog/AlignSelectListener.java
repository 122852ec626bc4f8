/*
 * Saves the match mode chosen in the search dialog's align combo to app settings by mapping the
 * spinner position straight to MatchMode.values()[position].
 */
package com.android.mifileexplorer.dialog;

import android.view.View;
import android.widget.AdapterView;

import com.android.mifileexplorer.AppImpl;
import com.android.mifileexplorer.archive.MatchMode;

class AlignSelectListener implements AdapterView.OnItemSelectedListener
{
	final SearchDialog dialog;
	
	AlignSelectListener(SearchDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void onItemSelected(AdapterView<?> adapter, View view, int position, long id)
	{
		// This works only while the combo's adapter lists MatchMode.values() in declared order,
		// which is how SearchDialog builds it.
		AppImpl.settings.setSearchAlign(MatchMode.values()[position]);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {}
}
