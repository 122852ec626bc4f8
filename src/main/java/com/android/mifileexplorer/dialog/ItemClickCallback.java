/*
 * Callback that receives a clicked item's position and an anchor view.
 */
package com.android.mifileexplorer.dialog;

import android.view.View;

public interface ItemClickCallback {    
	public void onItemClick(View anchorView, int position);
}
