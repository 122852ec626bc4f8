package com.android.mifileexplorer.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import com.android.mifileexplorer.R;
import com.android.mifileexplorer.fileops.SkinResources;
import com.android.mifileexplorer.scan.ScanResult;
import com.android.mifileexplorer.settings.PathUtils;

/**
 * Shows each ScanResult as a row with its name on the first line and its url on the second.
 */
public class ResultAdapter extends ArrayAdapter
{
	private int layoutRes;
	private LayoutInflater inflater;

	/**
	 * Reassigned on every getView call, so only the row being bound uses it.
	 */
	private ViewHolder holder = null;
	private final int paddingPx, itemHeight;
	
	public ResultAdapter(Context context, int layoutId)
	{
		super(context, layoutId);
		
		layoutRes = layoutId;
		inflater = LayoutInflater.from(context);
    	// Padding and height are read once here and applied only to freshly inflated rows;
    	// recycled rows already carry them.
    	paddingPx = context.getResources().getDimensionPixelSize(R.dimen.size_10);
		itemHeight = context.getResources().getDimensionPixelSize(R.dimen.popup_item_height);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A ViewHolder keeps references to children views to avoid unnecessary calls
		// to findViewById() on each row.
		
		if (convertView != null) {
			// We have recycled a view, so reuse its ViewHolder.
		    holder = (ViewHolder) convertView.getTag();
		
		} else {
			 // There is no recycled view to reuse, we will inflate it.
			convertView = inflater.inflate(layoutRes, parent, false);
			assert convertView != null;

		    // Creates a ViewHolder and store references to the corresponding items views
		    holder = new ViewHolder(this, convertView);
			// The tag is how a recycled row gets its holder back in the branch above.
			convertView.setTag(holder);

			// set touch background
			PathUtils.setBackground(convertView,
					SkinResources.createStateDrawable(SkinResources.emptyDrawable, SkinResources.highlightBackground, null));
			
			// AbsListView params are needed because rows sit inside a list view; width fills the
			// list, height is fixed in pixels.
			convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemHeight));
			convertView.setPadding(paddingPx, 0, paddingPx, 0);
        }

		// The cast holds because ScanDialog only ever adds ScanResult items.
		ScanResult info = (ScanResult) getItem(position);

		// set text
		holder.getNameView().setText(info.name);
		holder.getInfoView().setText(info.url);

	    return convertView;
	}

}
