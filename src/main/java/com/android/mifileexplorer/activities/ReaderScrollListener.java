/*
 * Turns vertical scrolling into page loads: reaching endOffset while not moving up asks for NEXT,
 * and reaching the top with more than three chunks read asks for BACK.
 */
package com.android.mifileexplorer.activities;

import com.android.miwidgets.OnScrollChangedListener;

class ReaderScrollListener implements OnScrollChangedListener {

	final TextReaderActivity activity;

	ReaderScrollListener(TextReaderActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
        int scrollDiff = t - oldt;
        // Events without vertical movement are ignored.
        if (scrollDiff == 0)
            return;

        int curOffsetY = activity.scrollView.getScrollY();

        if (activity.endOffset == curOffsetY && activity.anchorOffset <= curOffsetY) {
            activity.startReading(PageDirection.NEXT);
        } else if (activity.chunkIndex > 3 && curOffsetY == 0 && activity.anchorOffset >= 0) {
            activity.startReading(PageDirection.BACK);
        }
        // anchorOffset keeps this position, so the next event compares against it.
        activity.anchorOffset = curOffsetY;
	}
}
