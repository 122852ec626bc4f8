/*
 * Relays the choice made in the file-exists dialog back to the running operation. The conflict
 * action and the apply-to-all flag are packed, in that order, into one Object array and passed to
 * the owner runnable's ResultCallback.onRow.
 */
package com.android.mifileexplorer;

import com.android.mifileexplorer.fileops.ConflictAction;
import com.android.mifileexplorer.dialog.ChoiceListener;

class DiffResultCallback implements ChoiceListener {

	DiffResultCallback(ShowDiffDialogRunnable diffDialogRunnable) {
		this.owner = diffDialogRunnable;
	}

	@Override
	public void onChoice(ConflictAction action, boolean applyToAll) {
		this.owner.callback.onRow(new Object[]{action, applyToAll});
	}

	final ShowDiffDialogRunnable owner;
}
