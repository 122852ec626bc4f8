/*
 * Caches a result row's name and info text views for ResultAdapter. Each child view is looked up
 * only on first access and styled then with the dialog text colors, so recycled rows skip repeated
 * lookups.
 */
package com.android.mifileexplorer.dialog;

import android.view.View;
import android.widget.TextView;

import com.android.mifileexplorer.R;
import com.android.mifileexplorer.fileops.SkinResources;

class ViewHolder
{
	private View itemView;
	private TextView nameView;
	private TextView infoView;
	
	final ResultAdapter adapter;

    public ViewHolder(ResultAdapter adapter, View view)
    {
    	this.adapter = adapter;
    	itemView = view;
    }

    public TextView getNameView()
    {
    	if (nameView == null) {
			nameView = (TextView)itemView.findViewById(R.id.file_name);
    		nameView.setTextColor(SkinResources.getDialogPrimaryTextColors());
    	}
    	return nameView;
    }
    
    public TextView getInfoView()
    {
    	if (infoView == null) {
			infoView = (TextView)itemView.findViewById(R.id.file_info);
			infoView.setTextColor(SkinResources.getDialogSecondaryTextColors());
			// Made visible on first use, since every result row fills it with the result's URL.
			infoView.setVisibility(View.VISIBLE);
    	}
    	return infoView;
    }
}
