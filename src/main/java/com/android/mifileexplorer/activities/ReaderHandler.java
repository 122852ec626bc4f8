/*
 * Handler on the looper of the thread that creates it, applying loaded text: NEXT sets the text
 * view, and BACK also scrolls to startOffset.
 */
package com.android.mifileexplorer.activities;

import android.os.Handler;
import android.os.Message;

import java.nio.CharBuffer;

class ReaderHandler extends Handler {

	final TextReaderActivity activity;

	ReaderHandler(TextReaderActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// msg.what must be a PageDirection ordinal (0 BACK, 1 NEXT) and msg.obj a CharBuffer; any
		// other what value throws here before reaching default.
		switch (PageDirection.values()[msg.what]) {
            case NEXT:
                CharBuffer nextText = (CharBuffer)msg.obj;
                activity.textView.setText(nextText);
                break;

            case BACK:
                CharBuffer prevText = (CharBuffer)msg.obj;
                activity.textView.setText(prevText);
                activity.scrollView.scrollTo(0, activity.startOffset);
                break;

            default:
                super.handleMessage(msg);
                break;
		}
	}
}
