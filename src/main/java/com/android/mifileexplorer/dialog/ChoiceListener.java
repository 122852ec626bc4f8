/*
 * Receives the conflict action picked in FileExistsDialog and the remember-checkbox state.
 */
package com.android.mifileexplorer.dialog;

import com.android.mifileexplorer.fileops.ConflictAction;

public interface ChoiceListener {
    void onChoice(ConflictAction conflictaction, boolean remember);
}
