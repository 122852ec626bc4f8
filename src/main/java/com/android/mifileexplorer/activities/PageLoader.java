/*
 * Each run reopens activity.file with the stored text encoding and updates state shared with
 * TextReaderActivity: offset counts characters consumed, chunkIndex counts buffers read and
 * textBuilder holds the window of text given to sendChunk. NEXT extends or slides that window;
 * BACK rebuilds it by rereading from the start of the file.
 */
package com.android.mifileexplorer.activities;

import com.android.mifileexplorer.AppImpl;
import com.android.mifileexplorer.R;
import com.android.mifileexplorer.settings.PathUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Reads chunks of activity.file into the shared readBuffer on a worker thread, moving forward or
 * back by chunk count.
 */
class PageLoader implements Runnable {

	final TextReaderActivity activity;
	private PageDirection direction;

	PageLoader(TextReaderActivity activity, PageDirection direction) {
		this.activity = activity;
		this.direction = direction;
	}

	@Override
	public void run() {
		InputStreamReader stream = null;
		try {
			stream = new InputStreamReader(new FileInputStream(activity.file), AppImpl.settings.getTextEncoding());
			if (direction == PageDirection.NEXT) {
                // Reader.skip counts characters, and its return value becomes offset, so a file
                // that is now shorter leaves offset at what was really skipped.
                activity.offset = stream.skip(activity.offset);
                int readed = stream.read(TextReaderActivity.readBuffer);
                if (readed <= 0) {
                    return;
                }
                activity.offset += readed;
                activity.chunkIndex++;

                // Past 8192 characters the window slides: one buffer length leaves the front, the
                // trimmed text is sent, and the new chunk is appended after that and kept in
                // pendingText.
                if (activity.textBuilder.length() > 8192L) {
                    int size = TextReaderActivity.readBuffer.length;
                    activity.textBuilder.delete(0, size);
                    activity.anchorY = activity.endOffset;
                    activity.sendChunk(activity.textBuilder.toString(), PageDirection.NEXT);
                    activity.pendingText = activity.textBuilder.append(TextReaderActivity.readBuffer, 0, readed).toString();
                } else {
                    // First fill: reading continues until at least 8192 characters are buffered
                    // or the file ends. Only the characters each read returned are appended.
                    while (activity.textBuilder.length() < 8192L) {
                        activity.textBuilder.append(TextReaderActivity.readBuffer, 0, readed);
                        readed = stream.read(TextReaderActivity.readBuffer);
                        if (readed <= 0) {
                            break;
                        }
                        activity.offset += readed;
                        activity.chunkIndex++;
                    }
                    // The loop's last read is still pending when the length reaches 8192. Example:
                    // reads of 3000 from offset 0 build 3000, 6000 and 9000, then this adds the
                    // fourth, sending 12000 characters with offset 12000 and chunkIndex raised by
                    // 4.
                    if (readed > 0) {
                        activity.textBuilder.append(TextReaderActivity.readBuffer, 0, readed);
                    }
                    activity.sendChunk(activity.textBuilder.toString(), PageDirection.NEXT);
                }
            } else if (direction == PageDirection.BACK) {
                // BACK needs more than three chunks read, the same guard ReaderScrollListener
                // checks before asking for it.
                if(activity.chunkIndex>3){
                    activity.offset = 0;
                    int toSkip = activity.chunkIndex-3;
                    // The fresh stream begins at the file start, so chunkIndex-4 buffers are read
                    // and dropped before three are loaded. Example: chunkIndex 6 drops 2, loads
                    // chunks 3 to 5 and ends at chunkIndex 5.
                    for (int i = 0; i < toSkip - 1; i++) {
                        int readed = stream.read(TextReaderActivity.readBuffer);
                        if (readed <= 0) {
                            break;
                        }
                        activity.offset += readed;
                    }
                    StringBuilder sb = activity.textBuilder.delete(0, activity.textBuilder.length());
                    for (int i = 0; i < 3; i++) {
                        int readed = stream.read(TextReaderActivity.readBuffer);
                        if (readed <= 0) {
                            break;
                        }
                        activity.offset += readed;
                        sb.append(TextReaderActivity.readBuffer, 0, readed);
                    }
                    activity.chunkIndex--;
                    activity.sendChunk(sb.toString(), PageDirection.BACK);
                }
			}
		} catch (Exception e) {
			// An unsupported encoding name or a read error lands here and shows the failed toast;
			// state changed before the failure stays changed.
			e.printStackTrace();
			PathUtils.showToast(Integer.valueOf(R.string.failed));
		} finally {
			if(stream!=null)
				try {
					stream.close();
				} catch (IOException ignored) {
				}
		}
	}
}
