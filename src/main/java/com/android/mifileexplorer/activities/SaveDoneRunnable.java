/*
 * Step after SaveFileRunnable writes successfully: it shows the saved toast, clears the modified
 * state through both setModified and the field, and finishes the activity when closeWhenDone is
 * set.
 */
package com.android.mifileexplorer.activities;

import com.android.mifileexplorer.R;
import com.android.mifileexplorer.fileops.AppStrings;
import com.android.mifileexplorer.settings.PathUtils;

class SaveDoneRunnable implements Runnable {

    final SaveFileRunnable saveTask;

    SaveDoneRunnable(SaveFileRunnable saveTask) {
        this.saveTask = saveTask;
    }

    @Override
    public void run() {
        PathUtils.showToast(saveTask.activity, AppStrings.getPlainString(R.string.save_ok));
        saveTask.activity.setModified(false);
        saveTask.activity.modified = false;
        if (saveTask.closeWhenDone)
            saveTask.activity.finish();
    }
}
